package com.evsatix.callblocker.contacts;

import java.util.Comparator;

/**
 * Orders by full name using case-sensitive String.compareTo.
 */
public class ContactItemComparator implements Comparator<ContactItemInterface> {
	@Override
	public int compare(ContactItemInterface arg0, ContactItemInterface arg1) {
		if (arg0.getFullName() != null && arg1.getFullName() != null) {
			return arg0.getFullName().compareTo(arg1.getFullName());
		}
		// A null name ranks after any other; two null names are equal.
		return (arg0.getFullName() == null ? 1 : 0) - (arg1.getFullName() == null ? 1 : 0);
	}
}
