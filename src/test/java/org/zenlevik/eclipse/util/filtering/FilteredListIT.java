/*
 * Tests that FilteredList keeps only elements passing its whole filter chain, reports rejection
 * through its return values and refuses positional addAll. They also test that RegexFilter can be
 * inverted.
 */
package org.zenlevik.eclipse.util.filtering;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

public class FilteredListIT {

	@Test
	public void keepsOnlyWhatPassesTheWholeChain() {
		FilteredList<Object> list = new FilteredList<Object>(new TypeFilter(String.class).and(new RegexFilter("^a")));
		assertTrue(list.add("apple"));
		assertFalse(list.add("banana"));
		// The text starts with "a", but a StringBuilder fails the String type filter.
		assertFalse(list.add(new StringBuilder("apricot")));
		// The positional add drops "berry" without any sign.
		list.add(0, "berry");
		// Returns true even though "cherry" is dropped; the next call, where nothing passes,
		// returns false.
		assertTrue(list.addAll(Arrays.asList("avocado", "cherry")));
		assertFalse(list.addAll(Arrays.asList("cherry", Integer.valueOf(1))));
		assertEquals(Arrays.asList("apple", "avocado"), list);
	}

	@Test(expected = UnsupportedOperationException.class)
	public void positionalAddAllIsRefused() {
		new FilteredList<String>(null).addAll(0, Arrays.asList("a"));
	}

	@Test
	public void invertedRegexFilterAllowsWhatDoesNotMatch() {
		Filter filter = new RegexFilter("x", true);
		assertTrue(filter.allow("abc"));
		assertFalse(filter.allow("xyz"));
	}
}
