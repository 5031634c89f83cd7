/*
 * Order test for SortableVector: true means object1 goes before object2.
 */
package com.sollaren.util;

public interface SortPredicate {
	public boolean compare(Object object1, Object object2);
}
