/*
 * Because getView reuses views, populateDataForRow may receive a view still holding the previous
 * item's values. An implementation must therefore set every field of the row, not only those that
 * differ from a default.
 */
package com.evsatix.callblocker.contacts;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * Inflates the row layout it was built with and leaves filling each row to the subclass.
 */
public abstract class ContactListAdapter extends ArrayAdapter<ContactItemInterface> {

	private final int resource;

	public ContactListAdapter(Context context, int resource, List<ContactItemInterface> values) {
		super(context, resource, values);
		// Kept because getView needs the layout id again for each inflation.
		this.resource = resource;
	}

	public abstract void populateDataForRow(View parentView, ContactItemInterface item, int position);

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null)
			convertView = LayoutInflater.from(getContext()).inflate(resource, parent, false);
		populateDataForRow(convertView, getItem(position), position);
		return convertView;
	}
}
