/*
 * Contract for list rows: a name, number, image reference and index text.
 */
package com.evsatix.callblocker.contacts;

public interface ContactItemInterface {
	public String getFullName();
	public String getNumber();
	public String getImage();
	public String getItemForIndex();
}
