/*
 * Unchecked exception thrown by GAEBeanItemContainer's constructor when the given class is not
 * PersistenceCapable.
 */
package com.vaadin.data.util.gae;

@SuppressWarnings("serial")
public class NotPersistenceCapableException extends RuntimeException {
	
	private static final long serialVersionUID = -2411392257441850923L;

	public NotPersistenceCapableException(String message) {
		super(message);
	}
}
