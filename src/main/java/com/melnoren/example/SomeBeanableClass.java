package com.melnoren.example;

import javax.jdo.PersistenceManager;
import javax.jdo.annotations.IdentityType;
import javax.jdo.annotations.PersistenceCapable;
import javax.jdo.annotations.Persistent;

import com.vaadin.data.util.gae.PMF;

/**
 * A persisted bean with two strings and a boolean, shown and edited by the test table.
 * It has datastore identity, so its only fields are the three values.
 */
@PersistenceCapable(identityType = IdentityType.DATASTORE, detachable = "true")
public class SomeBeanableClass {

	@Persistent
	private String first;

	@Persistent
	private String second;

	@Persistent
	private boolean flag;

	public SomeBeanableClass() {
	}

	public SomeBeanableClass(String first, String second, boolean flag) {
		this.first = first;
		this.second = second;
		this.flag = flag;
	}

	public String getFirst() {
		return first;
	}

	public void setFirst(String first) {
		this.first = first;
	}

	public String getSecond() {
		return second;
	}

	public void setSecond(String second) {
		this.second = second;
	}

	public boolean isFlag() {
		return flag;
	}

	public void setFlag(boolean flag) {
		this.flag = flag;
	}

	public void save() {
		PersistenceManager pm = PMF.get().getPersistenceManager();
		try {
			pm.makePersistent(this);
		} finally {
			pm.close();
		}
	}
}
