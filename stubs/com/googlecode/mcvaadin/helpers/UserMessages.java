/*
 * Replacement of McVaadin's UserMessages, which no registry serves: only the confirm dialog
 * that GAETable calls.
 */
package com.googlecode.mcvaadin.helpers;

import java.io.Serializable;

import com.googlecode.mcvaadin.McEvent;
import com.googlecode.mcvaadin.McListener;
import com.vaadin.ui.Button;
import com.vaadin.ui.HorizontalLayout;
import com.vaadin.ui.Label;
import com.vaadin.ui.Window;

public class UserMessages implements Serializable {

	private static final long serialVersionUID = 1L;
	private final Window window;

	public UserMessages(Window window) {
		this.window = window;
	}

	/**
	 * Opens a modal sub-window with the message and two buttons. A click on either closes it and
	 * calls the listener, confirmed for the okCaption button.
	 */
	public void confirm(String caption, String message, String okCaption, String cancelCaption,
			final McListener listener) {
		final Window dialog = new Window(caption);
		dialog.setModal(true);
		dialog.getContent().setSizeUndefined();
		dialog.addComponent(new Label(message));
		HorizontalLayout buttons = new HorizontalLayout();
		buttons.setSpacing(true);
		buttons.addComponent(answer(dialog, okCaption, true, listener));
		buttons.addComponent(answer(dialog, cancelCaption, false, listener));
		dialog.addComponent(buttons);
		window.addWindow(dialog);
	}

	private Button answer(final Window dialog, String caption, final boolean confirmed,
			final McListener listener) {
		return new Button(caption, new Button.ClickListener() {
			private static final long serialVersionUID = 1L;

			public void buttonClick(Button.ClickEvent event) {
				window.removeWindow(dialog);
				try {
					listener.exec(new McEvent(confirmed));
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
		});
	}
}
