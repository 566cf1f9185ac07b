/*
 * Replacement of McVaadin's McListener, which no registry serves: only the member that GAETable
 * calls.
 */
package com.googlecode.mcvaadin;

import java.io.Serializable;

public interface McListener extends Serializable {

	void exec(McEvent e) throws Exception;
}
