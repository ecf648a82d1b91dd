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
		// If either name is null, the first argument ranks first.
		return -1;
	}
}
