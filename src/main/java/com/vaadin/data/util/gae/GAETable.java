/*
 * Extends the Vaadin Table so a user can edit one bean row at a time and write it back through
 * JDO. editableRowIds holds each row in edit mode with a BeanUtils clone taken when editing began.
 * Comparing the live bean with that clone decides which context-menu actions appear and whether a
 * confirmation dialog is shown. Save Change persists the bean and keeps its values, while Cancel
 * copies the clone back onto it. GAETableFieldFactory asks isRowEditable to make each field
 * read-only or not, and it registers this table as a listener on every property, so edits come
 * back through valueChange.
 */
package com.vaadin.data.util.gae;

import com.googlecode.mcvaadin.McEvent;
import com.googlecode.mcvaadin.McListener;
import com.googlecode.mcvaadin.helpers.UserMessages;
import com.vaadin.data.Container;
import com.vaadin.data.Property;
import com.vaadin.event.Action;
import com.vaadin.event.ItemClickEvent;
import com.vaadin.ui.Table;
import com.vaadin.ui.TableFieldFactory;

import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.logging.Logger;

import javax.jdo.PersistenceManager;
import javax.jdo.spi.PersistenceCapable;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.commons.lang.builder.EqualsBuilder;

@SuppressWarnings("serial")
public class GAETable extends Table {

	private static final long serialVersionUID = 6792479172150069624L;
	private static final transient Logger logger = Logger.getLogger(GAETable.class.getName());
	
    /** - Contextual menu actions -  */
    static final Action   ACTION_EDIT          = new Action("Edit");
    static final Action   ACTION_SAVE_CHANGE   = new Action("Save Change");
    static final Action   ACTION_CANCEL        = new Action("Cancel");

    static final Action[] ACTIONS_EDIT           = new Action[] { ACTION_EDIT };
    static final Action[] ACTIONS_CANCEL         = new Action[] { ACTION_CANCEL };

    /**
     * getActions returns these shared arrays, and handleAction tells actions apart by caption
     * rather than by object identity.
     */
    static final Action[] ACTIONS_SAVE_OR_CANCEL = new Action[] { ACTION_SAVE_CHANGE, ACTION_CANCEL };

    // editable rows, each mapped to a copy of its original values
    private final HashMap<Object, Object> editableRowIds = new HashMap<Object,Object>();
    
    
    // editing more than one row at a time is not supported
    private static final boolean allowEditingMultipleRows = false;

    
    /**
     * Every constructor runs configureGAETable after super, so the field factory, action handler
     * and double-click listener are set up whichever constructor is used.
     */
    public GAETable() {
		super();
		configureGAETable();
	}

    public GAETable(String caption) {
        super(caption);
        configureGAETable();
    }
    
    public GAETable(String caption, Container dataSource) {
        super(caption, dataSource);
        configureGAETable();
    }
    
    /**
     * Keys are item ids; in a bean container the id is the bean itself, so lookups rely on the
     * bean's equals and hashCode.
     */
    public boolean isRowEditable(Object target){
    	
    	return this.editableRowIds.containsKey(target);
    }
    
    /**
     * Returns true at the first edited row that differs from its snapshot; an empty map gives
     * false.
     */
    private boolean anyRowsWithChanges() {
        Iterator<Object> i = editableRowIds.keySet().iterator();
        while(i.hasNext()){
        	Object key = i.next();
        	if (hasRowChanged(key)){
        		return true;
        	}
        }
        return false;
    }
    
    /**
     * Compares the live bean's non-transient fields with its snapshot by reflection, leaving out
     * the enhancer's jdoDetachedState, which the snapshot never has. A null snapshot never equals
     * the bean, so the row counts as changed.
     */
    private boolean hasRowChanged(Object itemId){
    	
    	if (EqualsBuilder.reflectionEquals(itemId, editableRowIds.get(itemId), new String[] { "jdoDetachedState" })){
            	return false;    //all fields match, so nothing has changed
        } else {
        	    //whoops! something isn't equal -- so this row has changed!
            return true;
        }
    }
    
    /**
     * With keepChanges false, each row gets its snapshot values copied back before it leaves edit
     * mode.
     */
    private void resetAllEditableRows(boolean keepChanges){
    	Iterator<Object> i = editableRowIds.keySet().iterator();
        while(i.hasNext()){
        	resetRow(i.next(),keepChanges);
        }
        editableRowIds.clear();
    }

    /**
     * A null id or a row not in edit mode is only logged. When changes are discarded and the copy
     * fails, the error is printed and the row still leaves edit mode with its current values.
     */
    private void resetRow(Object itemId, boolean keepAnyChanges) {
    	
    	if (itemId == null){
    		logger.warning("We shouldn't try to reset a null row.");
    		return;
    	}
    	
    	if (!editableRowIds.containsKey(itemId)){
    		logger.warning("We shouldn't try to reset a row that is not already editable.");
    		return;
    	}

        Object originalRowValuesBean = null;
        if (!keepAnyChanges){
        	//first roll back our changes to the original values
            originalRowValuesBean = editableRowIds.get(itemId);
        	try {
				// BeanUtils.copyProperties takes the destination first, so the live bean receives
				// the snapshot's values.
				BeanUtils.copyProperties(itemId, originalRowValuesBean);
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			}        	
        }

        //then remove from editable
        editableRowIds.remove(itemId);

        //allow you to edit the table again
        this.setEditable(true);
        this.setImmediate(true);
        this.requestRepaint();
    }
    
    /**
     * A null id is logged and ignored. An id already in edit mode keeps its first snapshot, so
     * changes are still measured from when editing began.
     */
    private void makeARowEditable(Object itemId) {
    	
    	if (itemId == null){
    		logger.warning("We shouldn't try to make a null row editable.");
    		return;
    	}
    	
    	if (editableRowIds.containsKey(itemId)){
    		logger.warning("We shouldn't try to make a row editable, that is already editable.");
    	} else {
	    	try {
				// The snapshot is a shallow clone made through the bean's getters and setters. If
				// cloning fails, the error is printed and the row does not become editable.
				editableRowIds.put(itemId, BeanUtils.cloneBean(itemId));
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InstantiationException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			}
    	}

        //enable editing on the table
        this.setEditable(true);
        this.setImmediate(true);
        this.requestRepaint();
    }

	@Override
	public void setContainerDataSource(Container newDataSource) {
		super.setContainerDataSource(newDataSource);
	}
	
	/**
	 * GAETableFieldFactory and its subclasses pass. Anything else throws ClassCastException, and a
	 * null factory fails with NullPointerException at getClass.
	 */
	@Override
	public void setTableFieldFactory(TableFieldFactory fieldFactory) {
		if(!GAETableFieldFactory.class.isAssignableFrom(fieldFactory.getClass()) ) {
			throw new ClassCastException("The TableFieldFactory for a GAETable must be a GAETableFieldFactory");
		}
		super.setTableFieldFactory(fieldFactory);
	}
	
	private void configureGAETable() {
    	this.setTableFieldFactory(new GAETableFieldFactory());
        this.addActionHandler(new Action.Handler() {
            // ------------------------------------------
            private static final long serialVersionUID = 4733986863854732354L;

            // Example: right after a double-click the row is editable and equal to its snapshot,
            // so only Cancel shows. Once a field changes, Save Change and Cancel show. Any row not
            // in edit mode offers Edit.
            public Action[] getActions(Object target, Object sender) {
            	if (editableRowIds.containsKey(target)) {
                	if (hasRowChanged(target)) {
                		return ACTIONS_SAVE_OR_CANCEL;
					} else {
						return ACTIONS_CANCEL;
					}
            	} else {
            		return ACTIONS_EDIT;
				}
            }

            // target is final because the confirmation listeners below use it after this method
            // has returned.
            public void handleAction(Action action, Object sender, final Object target) {
            	
            	if (editableRowIds.containsKey(target)) {	//the row is being edited, now handle the chosen action 
                	if (action.getCaption().equals(ACTION_EDIT.getCaption())) {
                		logger.warning("We shouldn't be able choose to edit a row we're already editing.");
                	} else if (action.getCaption().equals(ACTION_SAVE_CHANGE.getCaption())) {
                        // ------------------------------------------
                        persistChanges((PersistenceCapable)target);
                		//clear all the contextual menu items and fields
                        resetRow(target, true);
        				return;
                	} else if (action.getCaption().equals(ACTION_CANCEL.getCaption())) {
                		// An unchanged row is rolled back at once. A changed row is rolled back
                		// only if the user confirms; otherwise it stays in edit mode.
                		if (hasRowChanged(target)){
                            // ------------------------------------------
                            new UserMessages(getApplication().getMainWindow()).confirm("Really cancel?", 
                            		"Your changes will be lost",
                            		"Lose Changes", "Keep Editing", 
                            		new McListener() {
										private static final long serialVersionUID = -1918265982070494917L;

										public void exec(McEvent e) throws Exception {
											if (e.isConfirmed()) {
                                                resetRow(target, false);
											}
										}
                            		}
                            );
                		} else {
                            resetRow(target, false);
            				return;
                		}
                	}
            	} else {	//the user wasn't editing this row...
                	if (action.getCaption().equals(ACTION_EDIT.getCaption())) {
                		// Opening another row discards every other row's edits. The dialog appears
                		// only when some row actually has changes, and without confirmation
                		// nothing is reset.
                		if (anyRowsWithChanges()){
                            // ------------------------------------------
                            new UserMessages(getApplication().getMainWindow()).confirm("Really edit another row?", 
                            		"Your changes will be lost",
                            		"Edit New Row", "Cancel", 
                            		new McListener() {
										private static final long serialVersionUID = 2042522359118631488L;

										public void exec(McEvent e) throws Exception {
											if (e.isConfirmed()) {
												
												//drop the previous changes, start editing...
		                                        resetAllEditableRows(false);
		                                        // Resetting first empties the map, so this row
		                                        // becomes the only one in edit mode.
		                                        makeARowEditable(target);
												return;
											}
										}
                            		}
                            );
                		} else {
                            //there are no previous changes, start editing...
                            resetAllEditableRows(false);
                            makeARowEditable(target);
							return;
                		}
                		
                	} else if (action.getCaption().equals(ACTION_SAVE_CHANGE.getCaption())) {
                		// getActions offers only Edit for rows not in edit mode, so these two
                		// branches only log.
                		logger.warning("We shouldn't be able to save changes without there having been changes.");
                	} else if (action.getCaption().equals(ACTION_CANCEL.getCaption())) {
                		logger.warning("We shouldn't be able to cancel changes without there having been changes.");
                	}
            	}
            }
        });
        
        // A double-click follows the Edit action's logic. Example: row A is editable and
        // unchanged, and A is double-clicked. The map is not empty and nothing has changed, so A
        // is reset and made editable again with a fresh snapshot.
        this.addListener(new ItemClickEvent.ItemClickListener() {
			private static final long serialVersionUID = -8695976942651003813L;

			public void itemClick(final ItemClickEvent event) {
    			if (event.isDoubleClick()){
            		if (editableRowIds.isEmpty()) {
                        makeARowEditable(event.getItemId());
            		} else if(anyRowsWithChanges()){
                        // ------------------------------------------
                        McListener mc = new McListener() {
							private static final long serialVersionUID = -2336952903672962691L;

							public void exec(McEvent e) throws Exception {
								if (e.isConfirmed()) {
									resetAllEditableRows(false);
                                    makeARowEditable(event.getItemId());
								}
							}
                        };
                        // Nothing is reset unless the user confirms.
                        new UserMessages(getApplication().getMainWindow()).confirm("Really cancel?", "Your changes will be lost", "Lose Changes", "Keep Editing", mc);
            		} else{
                        //there are no previous changes, start editing...
                        resetAllEditableRows(false);
                        makeARowEditable(event.getItemId());
            		}
    			}
    		}
    	});
	}
	
	@Override
	public void valueChange(Property.ValueChangeEvent event) {
		// Property changes arrive here because the field factory registered this table as their
		// listener. The repaint follows the superclass handling so the client shows the new value.
		super.valueChange(event);
		this.requestRepaint();
	}
	

    private void persistChanges(PersistenceCapable pc) {
          // Each save opens its own PersistenceManager and closes it in finally, even if
          // makePersistent throws. Such an exception reaches handleAction before resetRow runs, so
          // the row stays in edit mode.
          PersistenceManager pm = PMF.get().getPersistenceManager();
          try {
                pm.makePersistent(pc);
          } finally {
                pm.close();
          }
    }
    
}
