/*
 * Tests GAEBeanItemContainer against the datastore that SomeBeanableClass saves to: a class that
 * is not persistence capable is refused, and filtering, sorting, index lookup, removal and adding
 * work on the loaded beans.
 */
package com.vaadin.data.util.gae;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.melnoren.example.SomeBeanableClass;

public class GAEBeanItemContainerTest {

	@Test(expected = NotPersistenceCapableException.class)
	public void refusesAClassThatIsNotPersistenceCapable() {
		new GAEBeanItemContainer<String>(String.class);
	}

	@Test
	public void containerCallsActOnTheLoadedBeans() {
		// A mark from the current nanosecond keeps these two beans apart from rows left by other
		// tests, so the filter below matches exactly these two.
		String mark = "container " + System.nanoTime();
		new SomeBeanableClass(mark + " b", "x", false).save();
		new SomeBeanableClass(mark + " a", "y", true).save();
		GAEBeanItemContainer<SomeBeanableClass> container = new GAEBeanItemContainer<SomeBeanableClass>(SomeBeanableClass.class);
		int all = container.size();

		// Case-sensitive prefix match on first.
		container.addContainerFilter("first", mark, false, true);
		assertEquals(2, container.size());
		// Sorting ascending puts "mark a" first although "mark b" was saved first.
		container.sort(new Object[] { "first" }, new boolean[] { true });
		SomeBeanableClass first = container.getIdByIndex(0);
		assertEquals(mark + " a", first.getFirst());
		assertEquals(1, container.indexOfId(container.nextItemId(first)));
		assertTrue(container.removeItem(first));
		assertFalse(container.containsId(first));
		SomeBeanableClass added = new SomeBeanableClass(mark + " c", "z", false);
		container.addBean(added);
		// An added bean goes at the end of the filtered view.
		assertEquals(added, container.lastItemId());
		container.removeAllContainerFilters();
		// One bean was removed and one added, so with the filter gone the count is back to all.
		assertEquals(all, container.size());
	}
}
