/*
 * Starts a fresh TableTestApplication before each test and takes its table and label from the
 * first component of the main window's content, with the first two rows as a and b. Tests reach
 * the table only through what a client could do: menu and choose read and fire the actions of the
 * first registered action handler, doubleClick fires an item click event, and answer clicks a
 * button in the open sub-window. All tests share one datastore and every start adds two beans, so
 * checks compare sizes before and after or look for unique values instead of fixed counts.
 */
package com.melnoren.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import org.junit.Before;
import org.junit.Test;

import com.vaadin.data.util.gae.GAEBeanItemContainer;
import com.vaadin.data.util.gae.GAETable;
import com.vaadin.event.Action;
import com.vaadin.event.ItemClickEvent;
import com.vaadin.terminal.gwt.client.MouseEventDetails;
import com.vaadin.ui.AbstractComponent;
import com.vaadin.ui.Button;
import com.vaadin.ui.CheckBox;
import com.vaadin.ui.Component;
import com.vaadin.ui.ComponentContainer;
import com.vaadin.ui.DefaultFieldFactory;
import com.vaadin.ui.Label;
import com.vaadin.ui.Table;
import com.vaadin.ui.VerticalLayout;
import com.vaadin.ui.Window;

/**
 * Drives the application's GAETable through the menu and click handlers that it registers, and
 * answers its confirm dialogs by clicking their buttons.
 */
public class TableTestApplicationTest {

	private TableTestApplication app;
	private GAETable table;
	private Label label;
	private SomeBeanableClass a;
	private SomeBeanableClass b;

	@Before
	public void start() throws Exception {
		app = new TableTestApplication();
		app.start(new URL("http://localhost/"), new Properties(), null);
		// The main window's content holds a vertical layout with the table at index 0 and the
		// label at index 1.
		VerticalLayout layout = (VerticalLayout) ((ComponentContainer) app.getMainWindow().getContent()).getComponentIterator().next();
		table = (GAETable) layout.getComponent(0);
		label = (Label) layout.getComponent(1);
		// Each start has just saved two beans, so the table has at least two rows and b is never
		// null.
		a = (SomeBeanableClass) table.firstItemId();
		b = (SomeBeanableClass) table.nextItemId(a);
	}

	@Test
	public void startShowsEveryPersistedBeanWithTheTwoThatInitSaves() throws Exception {
		// before is the row count this test's app loaded; one more start saves two more beans, so
		// a fresh container must count before + 2, for example 10 then 12.
		int before = table.size();
		new TableTestApplication().start(new URL("http://localhost/"), new Properties(), null);
		assertEquals(before + 2, new GAEBeanItemContainer<SomeBeanableClass>(SomeBeanableClass.class).size());
		assertEquals("MelnoRen Test", app.getMainWindow().getCaption());
		assertEquals("GAEBeanItemContainer Test Table", table.getCaption());
		assertTrue(table.isColumnReorderingAllowed() && table.isColumnCollapsingAllowed());
		assertEquals("Selected: ", label.getValue());
		// A field made for a row that is not being edited is a read-only CheckBox with an empty
		// caption.
		Component flag = field(a, "flag");
		assertTrue(flag instanceof CheckBox && flag.isReadOnly());
		assertEquals("", flag.getCaption());
	}

	@Test
	public void selectingARowShowsItInTheLabel() {
		table.select(b);
		assertEquals("Selected: " + table.getItem(b), label.getValue());
		table.select(null);
		assertEquals("Selected: null", label.getValue());
	}

	@Test
	public void editMakesOnlyThatRowInputAndTheMenuFollowsItsChanges() throws Exception {
		// The menu depends on the row's state: Edit when not editing, Cancel once editing, and
		// Save Change ahead of Cancel only after a property has changed.
		assertEquals(Collections.singletonList("Edit"), menu(a));
		choose(a, "Edit");
		assertTrue(table.isRowEditable(a));
		assertFalse(field(a, "first").isReadOnly());
		assertFalse(field(a, "flag").isReadOnly());
		assertTrue(field(b, "first").isReadOnly());
		assertEquals(Collections.singletonList("Cancel"), menu(a));
		assertEquals(Collections.singletonList("Edit"), menu(b));
		// Writing through the item property counts as a change to the row being edited.
		table.getItem(a).getItemProperty("flag").setValue(!a.isFlag());
		assertEquals(Arrays.asList("Save Change", "Cancel"), menu(a));
	}

	@Test
	public void saveChangePersistsTheBeanEachTime() throws Exception {
		// Two rounds make the same bean get saved a second time; each round uses a new unique
		// value, and exactly one stored bean may carry it, so a save must not leave a duplicate
		// row.
		for (int round = 0; round < 2; round++) {
			String value = "saved " + System.nanoTime();
			// With no row being edited, a double click starts editing at once without a dialog.
			doubleClick(a);
			table.getItem(a).getItemProperty("first").setValue(value);
			choose(a, "Save Change");
			assertFalse(table.isRowEditable(a));
			int found = 0;
			for (SomeBeanableClass bean : new GAEBeanItemContainer<SomeBeanableClass>(SomeBeanableClass.class).getItemIds()) {
				if (value.equals(bean.getFirst())) {
					found++;
				}
			}
			assertEquals(1, found);
		}
	}

	@Test
	public void cancelLeavesAtOnceWithoutChangesAndAsksWithThem() throws Exception {
		// Without changes, Cancel leaves edit mode at once and opens no dialog.
		choose(a, "Edit");
		choose(a, "Cancel");
		assertFalse(table.isRowEditable(a));
		assertTrue(app.getMainWindow().getChildWindows().isEmpty());

		String original = a.getSecond();
		choose(a, "Edit");
		table.getItem(a).getItemProperty("second").setValue("changed");
		choose(a, "Cancel");
		answer("Really cancel?", "Keep Editing");
		assertTrue(table.isRowEditable(a));
		// The property write reaches the bean itself, so a holds the changed value until the
		// changes are thrown away.
		assertEquals("changed", a.getSecond());
		choose(a, "Cancel");
		answer("Really cancel?", "Lose Changes");
		assertFalse(table.isRowEditable(a));
		assertEquals(original, a.getSecond());
	}

	@Test
	public void movingToAnotherRowAsksBeforeLosingChanges() throws Exception {
		// Moving to another row without changes needs no dialog.
		choose(a, "Edit");
		choose(b, "Edit");
		assertFalse(table.isRowEditable(a));
		assertTrue(table.isRowEditable(b));

		String original = b.getFirst();
		table.getItem(b).getItemProperty("first").setValue("changed");
		// With changes on b, choosing Edit on a asks first; Cancel keeps b in edit mode with its
		// change.
		choose(a, "Edit");
		answer("Really edit another row?", "Cancel");
		assertTrue(table.isRowEditable(b));
		assertEquals("changed", b.getFirst());
		choose(a, "Edit");
		answer("Really edit another row?", "Edit New Row");
		assertEquals(original, b.getFirst());
		assertTrue(table.isRowEditable(a));
		assertFalse(table.isRowEditable(b));

		// A double click on another row while changes are pending asks with the cancel dialog
		// rather than the one for editing another row.
		table.getItem(a).getItemProperty("first").setValue("changed");
		doubleClick(b);
		answer("Really cancel?", "Lose Changes");
		assertTrue(table.isRowEditable(b));
		assertFalse(table.isRowEditable(a));
	}

	@Test
	public void tableAndFactoryRefuseEachOthersStrangers() {
		// The table accepts only its own kind of field factory, and that factory refuses a table
		// other than the one it was made for.
		try {
			table.setTableFieldFactory(DefaultFieldFactory.get());
			fail();
		} catch (ClassCastException expected) {
		}
		try {
			table.getTableFieldFactory().createField(table.getContainerDataSource(), a, "first", new Table());
			fail();
		} catch (UnsupportedOperationException expected) {
		}
	}

	/**
	 * Builds the component the table's factory would give for that cell, without placing it in the
	 * table.
	 */
	private Component field(Object row, String property) {
		return table.getTableFieldFactory().createField(table.getContainerDataSource(), row, property, table);
	}

	@SuppressWarnings("unchecked")
	private Action.Handler handler() throws Exception {
		// actionHandlers is private in Table, so it is read by reflection; index 0 is used, so the
		// application's handler must be the first one registered.
		Field handlers = Table.class.getDeclaredField("actionHandlers");
		handlers.setAccessible(true);
		return ((List<Action.Handler>) handlers.get(table)).get(0);
	}

	private List<String> menu(Object row) throws Exception {
		List<String> captions = new ArrayList<String>();
		for (Action action : handler().getActions(row, table)) {
			captions.add(action.getCaption());
		}
		return captions;
	}

	/** Chooses an action that the row's menu offers, as the client does. */
	private void choose(Object row, String caption) throws Exception {
		Action.Handler handler = handler();
		for (Action action : handler.getActions(row, table)) {
			if (action.getCaption().equals(caption)) {
				// Only the first action with a matching caption fires, and the method returns so
				// that fail is reached only when none matches.
				handler.handleAction(action, table, row);
				return;
			}
		}
		fail(caption + " is not offered");
	}

	private void doubleClick(Object row) throws Exception {
		// fireEvent is protected, so reflection is used to send the event to the table's listeners
		// just as a click from the client would.
		Method fire = AbstractComponent.class.getDeclaredMethod("fireEvent", Component.Event.class);
		fire.setAccessible(true);
		fire.invoke(table, new ItemClickEvent(table, table.getItem(row), row, null,
				MouseEventDetails.deSerialize("1,0,0,false,false,false,false,2,0,0")));
	}

	private void answer(String dialogCaption, String buttonCaption) {
		// The first child window is taken, so at most one dialog may be open when this runs.
		Window dialog = app.getMainWindow().getChildWindows().iterator().next();
		assertEquals(dialogCaption, dialog.getCaption());
		Button button = button(dialog.getContent(), buttonCaption);
		assertNotNull(buttonCaption, button);
		// Sending the "state" variable as true makes the button fire its click listeners, as a
		// client click would.
		button.changeVariables(button, Collections.<String, Object>singletonMap("state", true));
		assertTrue(app.getMainWindow().getChildWindows().isEmpty());
	}

	/**
	 * Searches depth first and returns the first match in iteration order, or null, which answer
	 * reports with the caption as its message.
	 */
	private Button button(ComponentContainer container, String caption) {
		for (Iterator<Component> i = container.getComponentIterator(); i.hasNext();) {
			Component c = i.next();
			if (c instanceof Button && caption.equals(c.getCaption())) {
				return (Button) c;
			}
			// Nested containers, such as the dialog's row of buttons, are searched as well.
			Button inside = c instanceof ComponentContainer ? button((ComponentContainer) c, caption) : null;
			if (inside != null) {
				return inside;
			}
		}
		return null;
	}
}
