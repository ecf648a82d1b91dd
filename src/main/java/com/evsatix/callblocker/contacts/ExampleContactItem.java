/*
 * Immutable holder whose fields are set once. Null values pass through unchanged, as the contacts
 * test does with a null number and null images.
 */
package com.evsatix.callblocker.contacts;

/**
 * A phone contact: getFullName and getNumber give the number, getItemForIndex the name.
 */
public class ExampleContactItem implements ContactItemInterface {

	private final String name, number, image;

	public ExampleContactItem(String name, String number, String image) {
		this.name = name;
		this.number = number;
		this.image = image;
	}

	@Override
	public String getFullName() {
		return number;
	}

	@Override
	public String getNumber() {
		return number;
	}

	@Override
	public String getImage() {
		return image;
	}

	@Override
	public String getItemForIndex() {
		return name;
	}
}
