/*
 * Vector that bubble-sorts itself in place using the SortPredicate given at construction.
 */
package com.sollaren.util;

import java.util.Vector;

public class SortableVector extends Vector
{
	private SortPredicate comparator;
	
	public SortableVector(SortPredicate comparator) {
		this.comparator = comparator;
	}
	
	@SuppressWarnings("unchecked")
	private void swap(int idx1, int idx2) {
		Object temp = this.elementAt(idx1);
		this.setElementAt(this.elementAt(idx2), idx1);
		this.setElementAt(temp, idx2);
	}
	
	private void bubbleSort() {
		int last = this.size()-1, outer = last;
	 	
		// Each pass stops at the last swap of the pass before, and a pass with no swap ends the
		// loop. Only a true compare swaps, so equal elements keep their order.
		while (outer>0) {
			int finish = outer; outer = 0;
	   	
			for(int inner = 0; inner<finish; inner++) {
				if (this.comparator.compare(this.elementAt(inner+1), this.elementAt(inner))) {
					this.swap(inner+1, inner);
					outer = inner;
				} 
			}
		}
	}
	
	public void sort() {
		this.bubbleSort();
	}
}
