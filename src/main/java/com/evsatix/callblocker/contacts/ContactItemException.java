/*
 * Checked exception for contact item errors, with or without a message.
 */
package com.evsatix.callblocker.contacts;

public class ContactItemException extends Exception{
	public ContactItemException() {
		super();
	}

	public ContactItemException(String msg) {
		super(msg);
	}
}
