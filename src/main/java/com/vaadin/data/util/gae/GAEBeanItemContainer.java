package com.vaadin.data.util.gae;

import com.vaadin.data.Container;
import com.vaadin.data.Property;
import com.vaadin.data.util.BeanItem;
import com.vaadin.data.util.BeanItemContainer;
import com.vaadin.data.util.ItemSorter;

import java.util.Collection;
import java.util.List;

import javax.jdo.PersistenceManager;
import javax.jdo.Query;
import javax.jdo.spi.PersistenceCapable;

/**
 * GAEBeanItemContainer provides a Vaadin Container bean collection based on a
 * bean POJO class that implements PersistenceCapable.  Internally, the container 
 * uses a BeanItemContainer composition (rather than inheritance) and delegates
 * every Container call to that internal BeanItemContainer.
 * 
 * On construction, all persisted POJOs of the given type are loaded into the
 * internal container.
 * 
 * Using GAEBeanItemContainer in combination with GAETable, the
 * GAETableFieldFactory defined within this package uses a CheckBox for Boolean
 * fields and otherwise delegates to the DefaultFieldFactory.
 */
@SuppressWarnings("serial")
public class GAEBeanItemContainer<BT> extends BeanItemContainer<BT> {
	
	private static final long serialVersionUID = 1122081558380571209L;
	/**
	 * Items live only in internalBIC. The store created by super(type) gets none of them, so any
	 * inherited method not overridden below sees no items.
	 */
	private BeanItemContainer<BT> internalBIC;

    // ==========================================================================
    // a member attribute to store the bean type for which this container is instantiated
    private final Class<? extends BT> type;

    /** 
     * Retrieve the type of GAEPersistenceCapable that was passed into the constructor when 
     * this GAEBeanItemContainer instance was created.
     * 
     * @return the GAE JDO/JPA POJO type that this instance handles 
     */
    public Class<? extends BT> getTypeOfGAEBean() {
    	return this.type;
    }
    
	/**
	 * Builds this GAEBeanItemContainer instance from the persisted list of POJOs 
	 * of the given type.
	 * 
	 * @param type the PersistenceCapable POJO class to create the GAEBeanItemContainer on.
	 * @throws NotPersistenceCapableException if the type is not a GAE PersistenceCapable POJO class
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public GAEBeanItemContainer(Class<? extends BT> type) {
		// Java requires super to be called first, so even a type that is not PersistenceCapable
		// reaches the superclass constructor before the check below throws.
		super((Class) type);
		// Only JDO-enhanced classes implement PersistenceCapable, so an unenhanced bean class
		// fails here.
		if (!PersistenceCapable.class.isAssignableFrom(type)) {
			throw new NotPersistenceCapableException("The class ("+type.getName()+") passed to GAEBeanItemContainer is not an instance of PersistenceCapable");
		}
		this.type = type;
		
		//internal container that all Container calls are delegated to
		this.internalBIC = new BeanItemContainer<BT>((Class) type);
		
		//pull in persisted list and add to our internal container
		List<BT> results = null;
		PersistenceManager pm = PMF.get().getPersistenceManager();
    	Query query = pm.newQuery(type);
		try {
			// The query has no filter, so it returns every persisted instance of type. An empty
			// result leaves the container empty.
			results = (List<BT>) query.execute();
			if(results.iterator().hasNext()){
		    	for (BT e : results) {
		    		// Items are added inside the try, because closeAll in the finally block closes
		    		// the query results, and the list cannot be read after that.
		    		this.internalBIC.addItem(e);
		        }
			}
		} finally {
		    query.closeAll();
		    // closing detaches the loaded beans, so another manager can save them later
		    pm.close();
		}
		
	}
	
	/**
	 * This constructor is private and nothing in this class calls it. Any call would throw after
	 * super has run.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	private GAEBeanItemContainer(Collection<? extends BT> collection) throws UnsupportedOperationException {
		super((Collection) collection);
		// not supported, always throws
		throw new UnsupportedOperationException("This constructor should never be called");
	}

	@Override
	public void valueChange(Property.ValueChangeEvent event) {
		// Each property change is printed to standard output before it is forwarded.
		System.out.println("change -> "+event.getProperty().toString());
		this.internalBIC.valueChange(event);
	}
	
	@Override
	public Object addItemAt(int index) throws UnsupportedOperationException {
		return this.internalBIC.addItemAt(index);
	}

	@Override
	public BeanItem<BT> addItemAt(int index, Object newItemId)
			throws UnsupportedOperationException {
		return this.internalBIC.addItemAt(index, newItemId);
	}

	@Override
	public BT getIdByIndex(int index) {
		return this.internalBIC.getIdByIndex(index);
	}

	@Override
	public int indexOfId(Object itemId) {
		return this.internalBIC.indexOfId(itemId);
	}

	@Override
	public Object addItemAfter(Object previousItemId)
			throws UnsupportedOperationException {
		return this.internalBIC.addItemAfter(previousItemId);
	}

	@Override
	public BeanItem<BT> addItemAfter(Object previousItemId, Object newItemId)
			throws UnsupportedOperationException {
		return this.internalBIC.addItemAfter(previousItemId, newItemId);
	}

	@Override
	public BT firstItemId() {
		return this.internalBIC.firstItemId();
	}

	@Override
	public boolean isFirstId(Object itemId) {
		return this.internalBIC.isFirstId(itemId);
	}

	@Override
	public boolean isLastId(Object itemId) {
		return this.internalBIC.isLastId(itemId);
	}

	@Override
	public BT lastItemId() {
		return this.internalBIC.lastItemId();
	}

	@Override
	public BT nextItemId(Object itemId) {
		return this.internalBIC.nextItemId(itemId);
	}

	@Override
	public BT prevItemId(Object itemId) {
		return this.internalBIC.prevItemId(itemId);
	}

	@Override
	public boolean addContainerProperty(Object propertyId, Class<?> propertyType,
			Object defaultValue) throws UnsupportedOperationException {
		return this.internalBIC.addContainerProperty(propertyId, propertyType, defaultValue);
	}

	@Override
	public Object addItem() throws UnsupportedOperationException {
		return this.internalBIC.addItem();
	}

	/**
	 * As in BeanItemContainer, the bean itself becomes its own item id.
	 */
	public BeanItem<BT> addBean(BT bean) {
		return this.internalBIC.addItem(bean);
	}

	@Override
	public BeanItem<BT> addItem(Object itemId)
			throws UnsupportedOperationException {
		return this.internalBIC.addItem(itemId);
	}

	@Override
	public boolean containsId(Object itemId) {
		return this.internalBIC.containsId(itemId);
	}

	@Override
	public Property getContainerProperty(Object itemId, Object propertyId) {
		return this.internalBIC.getContainerProperty(itemId,propertyId);
	}

	@Override
	public Collection<String> getContainerPropertyIds() {
		return this.internalBIC.getContainerPropertyIds();
	}

	@Override
	public BeanItem<BT> getItem(Object itemId) {
		return this.internalBIC.getItem(itemId);
	}

	@Override
	public Collection<BT> getItemIds() {
		return this.internalBIC.getItemIds();
	}

	@Override
	public Class<?> getType(Object propertyId) { 
		return this.internalBIC.getType(propertyId);
	}

	@Override
	public boolean removeAllItems() throws UnsupportedOperationException {
		return this.internalBIC.removeAllItems();
	}

	@Override
	public boolean removeContainerProperty(Object propertyId)
			throws UnsupportedOperationException {
		return this.internalBIC.removeContainerProperty(propertyId);
	}

	@Override
	public boolean removeItem(Object itemId)
			throws UnsupportedOperationException {
		return this.internalBIC.removeItem(itemId);
	}

	@Override
	public int size() {
		return this.internalBIC.size();
	}

	@Override
	public Collection<Object> getSortableContainerPropertyIds() {
		return this.internalBIC.getSortableContainerPropertyIds();
	}

	@Override
	public void sort(Object[] propertyId, boolean[] ascending) {
		this.internalBIC.sort(propertyId, ascending);
	}

	@Override
	public void addListener(Container.ItemSetChangeListener listener) {
		this.internalBIC.addListener(listener);
	}

	@Override
	public void removeListener(Container.ItemSetChangeListener listener) {
		this.internalBIC.removeListener(listener);
	}

	@Override
	public void addContainerFilter(Object propertyId, String filterString,
			boolean ignoreCase, boolean onlyMatchPrefix) {
		this.internalBIC.addContainerFilter(propertyId, filterString, ignoreCase, onlyMatchPrefix);
		
	}

	@Override
	public void removeAllContainerFilters() {
		this.internalBIC.removeAllContainerFilters();
	}

	@Override
	public void removeContainerFilters(Object propertyId) {
		this.internalBIC.removeContainerFilters(propertyId);
	}

	@Override
	public ItemSorter getItemSorter() {
		return this.internalBIC.getItemSorter();
	}

	@Override
	public void setItemSorter(ItemSorter itemSorter) {
		this.internalBIC.setItemSorter(itemSorter);
	}
	
}
