package com.vaadin.data.util.gae;

import com.vaadin.data.Container;
import com.vaadin.data.Item;
import com.vaadin.data.Property;
import com.vaadin.ui.AbstractField;
import com.vaadin.ui.CheckBox;
import com.vaadin.ui.Component;
import com.vaadin.ui.DefaultFieldFactory;
import com.vaadin.ui.Field;

/**
 * Field factory for GAETable.
 * 
 * Boolean properties get a CheckBox without caption; every other Field is
 * created by the DefaultFieldFactory.
 * 
 * Once the Field has been created, the GAETable is registered as a value
 * change listener on the Property at the row/col, and the Field is made
 * read-only unless its row is in edit mode.
 */
public class GAETableFieldFactory extends DefaultFieldFactory {

	private static final long serialVersionUID = 1103255668273599255L;

	@Override
	public Field createField(Container container, Object itemId, Object propertyId, Component uiContext) throws UnsupportedOperationException {
		// A null uiContext fails here with a NullPointerException. Only a GAETable is accepted.
		if(!GAETable.class.isAssignableFrom(uiContext.getClass()) ) {
			throw new UnsupportedOperationException("The GAEDefaultFieldFactory only supports GAETable containers");
		}

        Item i = ((GAETable) uiContext).getItem(itemId);
		Property p = i.getItemProperty(propertyId);
		
		//Boolean properties are shown as a CheckBox without caption
		Field field;
		if (Boolean.class.isAssignableFrom(p.getType())){
			field = new CheckBox();
			field.setCaption("");
		} else {
			// Because createField runs again on every refresh, the table is first removed and then
			// re-added as a listener below, so it stays registered only once per property.
			field = DefaultFieldFactory.get().createField(container,itemId,propertyId,uiContext);
		}
		((Property.ValueChangeNotifier)p).removeListener(((GAETable)uiContext));
		((Property.ValueChangeNotifier)p).addListener(((GAETable)uiContext));

		//determine readonly or not
		if (((GAETable)uiContext).isRowEditable(itemId)){
			// Fields in the row being edited send each change to the server at once.
			field.setReadOnly(false);
			//send changes immediately
			((AbstractField)field).setImmediate(true);
		} else {
			field.setReadOnly(true);
		}
		
		return field;
	}

}
