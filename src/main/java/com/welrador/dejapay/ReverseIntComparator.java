/*
 * Orders Integer values descending; a non-Integer argument causes ClassCastException.
 */
package com.welrador.dejapay;

import java.util.Comparator;

public final class ReverseIntComparator implements Comparator {
	@Override
	public int compare(Object o1, Object o2) {
		Integer i1 = (Integer)o1;
		Integer i2 = (Integer)o2;

		return i2.compareTo(i1);
	}
}
