/*
 * Builds a window with an absolutely positioned vertical layout holding a GAETable above a
 * "Selected:" label. It saves two sample beans, then binds the table to a GAEBeanItemContainer of
 * the same bean type. A value-change listener copies the selected row into the label. The order
 * matters: buildVerticalLayout_1 creates table_1, so it must run before the table is configured.
 */
package com.melnoren.example;

import com.vaadin.Application;
import com.vaadin.data.Property;
import com.vaadin.data.util.gae.GAEBeanItemContainer;
import com.vaadin.data.util.gae.GAETable;
import com.vaadin.ui.AbsoluteLayout;
import com.vaadin.ui.Label;
import com.vaadin.ui.VerticalLayout;
import com.vaadin.ui.Window;

@SuppressWarnings("serial")
public class TableTestApplication extends Application {
	private static final long serialVersionUID = -4644573317987399934L;
	private AbsoluteLayout    mainLayout;
	private VerticalLayout verticalLayout_1;
	private GAETable    table_1;
	private SomeBeanableClass sbc1;
	private SomeBeanableClass sbc2;
	
	@Override
	public void init() {
		Window main = new Window("MelnoRen Test");
		setMainWindow(main);
		main.setImmediate(true);

		//do generated mockup
		{
	        // common part: create layout
	        mainLayout = new AbsoluteLayout();
	        mainLayout.setImmediate(true);
	        mainLayout.setWidth("100%");
	        mainLayout.setHeight("100%");
	        mainLayout.setMargin(false);
	        
	        // verticalLayout_1
	        verticalLayout_1 = buildVerticalLayout_1();
	        // The position string places the layout 29 pixels from the top and 28 from the left of
	        // the absolute layout.
	        mainLayout.addComponent(verticalLayout_1, "top:29.0px;left:28.0px;");
	        
	        main.setContent(mainLayout);
		}
		//end mockup
		
			
		sbc1 = new SomeBeanableClass("abc","xyz", false);
		// The beans are saved before the container is built because the container's constructor
		// reads the persisted beans of this type once, when it is created.
		sbc1.save();
		sbc2 = new SomeBeanableClass("def","qrs", true);
		sbc2.save();
		
		
		// Throws NotPersistenceCapableException if SomeBeanableClass is not PersistenceCapable.
		GAEBeanItemContainer<SomeBeanableClass> gaebic = new GAEBeanItemContainer<SomeBeanableClass>(SomeBeanableClass.class);
		// table_1 is non-null here only because buildVerticalLayout_1 assigned it above.
		table_1.setContainerDataSource(gaebic);
		
		table_1.addListener(new Property.ValueChangeListener() {
			private static final long serialVersionUID = -4393763095934807637L;

			public void valueChange(Property.ValueChangeEvent event) {
				// The label is found by index 1 because buildVerticalLayout_1 adds the table first
				// and the label second; changing that order breaks the cast.
				Object id = table_1.getValue();
				
				((Label)verticalLayout_1.getComponent(1)).setValue("Selected: "+table_1.getItem(id));
			}
		});
		
		table_1.setColumnReorderingAllowed(true);
		table_1.setColumnCollapsingAllowed(true);
		// Selection plus immediate mode sends each new selection to the server at once, so the
		// label listener runs on every click.
		table_1.setSelectable(true);
		table_1.setEditable(true);
		table_1.setImmediate(true);
		
	}

	/**
	 * Besides returning the layout, this assigns the verticalLayout_1 and table_1 fields. The
	 * table sits at index 0 and the label at index 1. A size of "-1px" leaves each component's
	 * size undefined, so it follows its content.
	 */
	private VerticalLayout buildVerticalLayout_1()
		    {
		        // common part: create layout
		        verticalLayout_1 = new VerticalLayout();
		        verticalLayout_1.setImmediate(true);
		        verticalLayout_1.setWidth("-1px");
		        verticalLayout_1.setHeight("-1px");
		        verticalLayout_1.setMargin(false);
		        
		        // table_1
		        table_1 = new GAETable();
		        table_1.setCaption("GAEBeanItemContainer Test Table");
		        table_1.setWidth("-1px");
		        table_1.setHeight("-1px");
		        table_1.setImmediate(true);
		        verticalLayout_1.addComponent(table_1);
		        
		        // current
		        Label current = new Label();
		        current.setValue("Selected: ");
		        current.setWidth("-1px");
		        current.setHeight("-1px");
		        current.setImmediate(true);
		        verticalLayout_1.addComponent(current);
		        
		        return verticalLayout_1;
		    }

}
