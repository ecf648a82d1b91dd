/*
 * Zips three parallel lists by index into ExampleContactItem objects, keeping the order of names.
 */
package com.evsatix.callblocker.contacts;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns the parallel name, number and image lists into one contact item per index.
 */
public class ExampleDataSource {

	public List<ContactItemInterface> getSampleContactList(List<String> names, List<String> numbers, List<String> imageUris) {
		List<ContactItemInterface> list = new ArrayList<ContactItemInterface>();
		// names sets the count. If numbers or imageUris are shorter, get throws
		// IndexOutOfBoundsException; if they are longer, the extras are dropped. An empty names
		// list gives an empty result.
		for (int i = 0; i < names.size(); i++) {
			list.add(new ExampleContactItem(names.get(i), numbers.get(i), imageUris.get(i)));
		}
		return list;
	}
}
