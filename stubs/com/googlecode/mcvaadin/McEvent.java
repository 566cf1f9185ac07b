/*
 * Replacement of McVaadin's McEvent, which no registry serves: only the member that GAETable
 * calls.
 */
package com.googlecode.mcvaadin;

import java.io.Serializable;

public class McEvent implements Serializable {

	private static final long serialVersionUID = 1L;
	private final boolean confirmed;

	public McEvent(boolean confirmed) {
		this.confirmed = confirmed;
	}

	public boolean isConfirmed() {
		return confirmed;
	}
}
