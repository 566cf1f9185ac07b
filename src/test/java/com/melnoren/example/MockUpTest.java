/*
 * Checks the component tree that a MockUp builds once it is added to a window: an absolute layout
 * whose first child is a vertical layout holding a table, a label captioned "current" with the
 * value "Label", and a component captioned "Button", in that order.
 */
package com.melnoren.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.vaadin.ui.AbsoluteLayout;
import com.vaadin.ui.Label;
import com.vaadin.ui.Table;
import com.vaadin.ui.VerticalLayout;
import com.vaadin.ui.Window;

public class MockUpTest {

	@Test
	public void showsATableALabelAndAButtonInAWindow() {
		MockUp mockUp = new MockUp();
		Window window = new Window("Mock-up");
		window.addComponent(mockUp);
		assertEquals(window, mockUp.getWindow());
		// Only the first child of each container is taken, so both layouts must stay the first
		// component of their parents for these casts to hold.
		AbsoluteLayout root = (AbsoluteLayout) mockUp.getComponentIterator().next();
		VerticalLayout layout = (VerticalLayout) root.getComponentIterator().next();
		assertTrue(layout.getComponent(0) instanceof Table);
		Label label = (Label) layout.getComponent(1);
		assertEquals("current", label.getCaption());
		assertEquals("Label", label.getValue());
		assertEquals("Button", layout.getComponent(2).getCaption());
	}
}
