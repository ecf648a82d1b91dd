/*
 * Shows one list of blocked phone numbers and blocked number patterns, read from two database
 * tables, and lets the user add patterns, rename entries or delete them through a chain of
 * dialogs. onResume loads both tables through DataHelper, joins them with numbers first and
 * patterns second, and gives the result to ItemsAdapter, which also stores it in json_dataArr so a
 * row click can find the tapped record by position. Every dialog that changes data writes through
 * DataHelper, runs both loaders again and builds a new adapter, because the loaders replace
 * listBlockedNumbers and listBlockedPattern as fields instead of returning them. Rows are told
 * apart by their key: "phone_no" marks a number and "patern_no" marks a pattern.
 */
package com.evsatix.callblocker.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.evsatix.callblocker.R;
import com.evsatix.callblocker.activity.CallLogsActivity;
import com.evsatix.callblocker.bloackcall.DataHelper;
import com.evsatix.callblocker.contacts.ContactsPhone;
import com.evsatix.callblocker.util.OnViewPagerFragmentChange;
import com.evsatix.callblocker.util.SharedPrefs;
import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lives in a view pager. The host Activity must implement OnViewPagerFragmentChange, because
 * onAttach casts it without a check and fails with ClassCastException otherwise.
 */
public class AddNumberInBlackList extends Fragment implements OnClickListener {

	/**
	 * Opened and closed around each group of queries, not held open across the fragment's life.
	 */
	DataHelper data_helper;
	ItemsAdapter adapter;
	/**
	 * Rows currently bound to the list, set by each new ItemsAdapter. The row click handler
	 * indexes it by position, so it must stay in the same order as the adapter's data.
	 */
	JSONArray json_dataArr;
	/**
	 * Replaced by get_blacklistedno_pattern, and also reused by insert_pattern for its duplicate
	 * lookup, so callers reload it before display.
	 */
	JSONArray listBlockedPattern;
	/**
	 * Replaced by get_blacklistedno_new, and also reused by insert_no_new for its duplicate
	 * lookup.
	 */
	JSONArray listBlockedNumbers;
	/**
	 * Numbers followed by patterns, as built in onResume; it keeps its previous value if building
	 * a new one throws.
	 */
	JSONArray listFinal;
	Context ctx;
	SharedPrefs sharedPrefs;
	ListView listView;
	/**
	 * Hidden once rows exist and shown again only when a delete empties the list.
	 */
	LinearLayout linear_View;
	Button btn_no, btn_no_pattern;
	private FloatingActionMenu fabMenu;
	/**
	 * Set in onAttach, so it is null in any call made before the fragment is attached.
	 */
	private OnViewPagerFragmentChange mFragmentChangeListener;


    /**
     * Shown instead of the list when there are no rows.
     */
    View emptyView;

	/**
	 * alertD holds the delete-or-edit chooser, alert the pattern input, alert_temp the delete
	 * confirmation and alert_temp_2 the edit dialog. Each field is overwritten when its dialog is
	 * created, and the button listeners dismiss whatever the field holds when they are clicked.
	 */
	AlertDialog alertD, alert, alert_temp, alert_temp_2;

	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// Needed so onCreateOptionsMenu runs and can hide the clear-log item. Passing false to
		// setUserVisibleHint skips the page-change callback in the override below.
		setHasOptionsMenu(true);
		setUserVisibleHint(false);
		View v = inflater.inflate(R.layout.add_blockno, container, false);

		// The hosting Activity, used as the context for the database helper, dialogs, adapters and
		// Intents.
		ctx = getActivity();

		AdView mAdView2 = v.findViewById(R.id.adView2);
		AdRequest adRequest = new AdRequest.Builder()
				.addTestDevice("YOUR_TEST_DEVICE_ID").build();
		mAdView2.loadAd(adRequest);

		sharedPrefs = new SharedPrefs(ctx);

		data_helper = new DataHelper(ctx);
		// The arrays start out empty so fillUpUi and the adapter always get a non-null array, even
		// if loading fails.
		json_dataArr = new JSONArray();

		listBlockedNumbers = new JSONArray();
		listBlockedPattern = new JSONArray();
		listFinal = new JSONArray();

		emptyView = v.findViewById(R.id.empty_wrapper_2);

		listView = v.findViewById(R.id.list);

		linear_View = v.findViewById(R.id.linear_View);

		btn_no = v.findViewById(R.id.btn_no);
		btn_no_pattern = v.findViewById(R.id.btn_no_pattern);

		fabMenu = v.findViewById(R.id.fab_menu_blocking);
		FloatingActionButton fab1 = v
                .findViewById(R.id.fab1);
		FloatingActionButton fab2 = v
                .findViewById(R.id.fab2);
		FloatingActionButton fab4 = v
                .findViewById(R.id.fab4);

		fab1.setOnClickListener(this);
		fab2.setOnClickListener(this);
		fab4.setOnClickListener(this);

		// The position indexes json_dataArr, which the current adapter set, so positions below the
		// number count are numbers and the rest are patterns.
		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapter, final View v, int position, long arg3) {

				try {
					// An open FAB menu is closed with animation before a dialog opens.
					if(fabMenu.isOpened()){
						fabMenu.close(true);
					}
					v.setSelected(false);
					JSONObject rowItem;
					rowItem = json_dataArr.getJSONObject(position);
					Log.e("rowItem", rowItem.toString());

					// Number rows open the number chooser with their id and name. Pattern rows
					// open the pattern chooser with the pattern, id and notes.
					if(rowItem.has("phone_no")) {
						Log.e("id phone", rowItem.getString("id"));
						String phone = rowItem.getString("phone_no");
						String id = rowItem.getString("id");
						String name = rowItem.getString("name");
						show_dialog_ask_del_edit(phone, id, name);
					}else if(rowItem.has("patern_no")){
						String ptn =rowItem.getString("name");
						if(ptn.length() == 0){
							ptn = "";
						}
						Log.e("id pattern", rowItem.getString("id"));
						show_dialog_ask_del_edit_pattern(rowItem.getString("patern_no"),rowItem.getString("id"),ptn);
					}

				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});

		return v;

	}

	@Override
	public void onResume() {
		super.onResume();
		try {

            // Numbers are loaded before patterns so their rows come first. Each loader catches its
            // own errors, and listFinal keeps its old value if concatArray throws.
            get_blacklistedno_new();
            get_blacklistedno_pattern();

            listFinal = concatArray(listBlockedNumbers, listBlockedPattern);
        } catch (Exception e) {
            e.printStackTrace();
        }

		// Runs even when loading failed, so the screen then shows whatever listFinal held last.
		fillUpUi(listFinal);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// findItem returns null when the menu has no such item, hence the check. When present, the
		// clear-log action is hidden while this fragment adds to the menu.
		MenuItem item = menu.findItem(R.id.action_clear_log);
		if (item != null) item.setVisible(false);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Reports page index 2 to the host only when the page becomes visible and onAttach has
		// already set the listener.
		if (isVisibleToUser) {
			if (mFragmentChangeListener != null) mFragmentChangeListener.onFragmentChange(2);
		}
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		mFragmentChangeListener = (OnViewPagerFragmentChange) context;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		try {
			// Empties the app cache directory when the fragment is destroyed; errors are printed
			// and ignored.
			trimCache(ctx);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}



	/**
	 * Any non-empty array gets a fresh adapter, which also replaces json_dataArr. An empty array
	 * shows emptyView and hides the list but leaves linear_View as it is.
	 */
	public void fillUpUi(JSONArray arr) {
		try {
			if (arr.length() > 0) {
				linear_View.setVisibility(View.GONE);
				listView.setVisibility(View.VISIBLE);
				adapter = new ItemsAdapter(ctx, arr);
				listView.setAdapter(adapter);
				emptyView.setVisibility(View.GONE);
			} else {
				emptyView.setVisibility(View.VISIBLE);
				listView.setVisibility(View.GONE);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Reads all blocked numbers, newest first by descending id. If a query throws, CloseDb is
	 * skipped and listBlockedNumbers keeps its old value.
	 */
	public void get_blacklistedno_new() {
		try {

            data_helper.open();
            String selectQuery = "select * from black_listno_tbl_new order by id desc";
            listBlockedNumbers = data_helper.getRecordSet(selectQuery);
            data_helper.CloseDb();
        } catch (Exception e) {
            e.printStackTrace();
        }

	}

	/**
	 * Reads all patterns, newest first by descending id, with the same failure behaviour as
	 * get_blacklistedno_new.
	 */
	public void get_blacklistedno_pattern() {
		try {

            data_helper.open();
            String selectQuery = "select * from patern_listno_tbl_new order by id desc";
            listBlockedPattern = data_helper.getRecordSet(selectQuery);
            data_helper.CloseDb();
        } catch (Exception e) {
            e.printStackTrace();
        }

	}


    /**
     * Copies elements in order, all of arr1 and then all of arr2. For example, 2 numbers and 3
     * patterns give 5 items: positions 0 and 1 are numbers and 2 to 4 are patterns.
     */
    private JSONArray concatArray(JSONArray arr1, JSONArray arr2)
            throws JSONException {
        JSONArray result = new JSONArray();
        for (int i = 0; i < arr1.length(); i++) {
            result.put(arr1.get(i));
        }
        for (int i = 0; i < arr2.length(); i++) {
            result.put(arr2.get(i));
        }
        return result;
    }


	/**
	 * Binds JSON rows to two-line cells. Its constructor also publishes the array to json_dataArr
	 * so that click lookups match what is shown.
	 */
	private class ItemsAdapter extends BaseAdapter {

		private LayoutInflater inflater;

		JSONArray json_arr;
		/**
		 * Scratch value overwritten on each getView call.
		 */
		JSONObject rowItem;

		public ItemsAdapter(Context context, JSONArray items) {
			inflater = LayoutInflater.from(context);
			this.json_arr = items;
			json_dataArr = items;
		}

		@Override
		public int getCount() {
			return json_arr.length();
		}

		/**
		 * Returns null and 0; the click handler reads json_dataArr itself instead of going through
		 * the adapter.
		 */
		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder;
			// A recycled row reuses its holder from the tag, so every text set below may overwrite
			// values left from an earlier row.
			if (convertView == null) {

                convertView = inflater.inflate(R.layout.show_number_cell, null);
                holder = new ViewHolder();

                holder.tvName = convertView.findViewById(R.id.testtest);
                holder.tvNumber = convertView.findViewById(R.id.txt_no2);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

			try {

                rowItem = json_arr.getJSONObject(position);

                // A named number shows the name above the number. An unnamed one shows the number
                // on the top line and clears the second; for example, name "" and number "555"
                // give "555" above a blank line.
                if (rowItem.has("phone_no")) {
                    String name = rowItem.getString("name");
                    String number = rowItem.getString("phone_no");

                    if (!name.isEmpty()){
                        holder.tvName.setText(name);
                        holder.tvNumber.setText(number);
                    } else {
                        holder.tvName.setText(number);
                        holder.tvNumber.setText("");
                    }
                } else if (rowItem.has("patern_no")) {
                    String name = rowItem.getString("name");
                    String number = rowItem.getString("patern_no");

                    // Empty notes clear the second line, which a reused row view may still hold.
                    holder.tvNumber.setText(name.isEmpty() ? "" : "Notes: " + name);
                    // The top line is set only when the pattern text is non-empty.
                    if (!number.isEmpty()) holder.tvName.setText("Number which contains: " + number);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

			return convertView;
		}
	}

	/**
	 * Caches the two text views of a row so findViewById runs only when a row is inflated.
	 */
	static class ViewHolder {
		TextView tvName;
		TextView tvNumber;
	}

	/**
	 * fab1 opens the call log screen, fab2 opens the contacts screen and fab4 asks for a new
	 * pattern. After any click the menu is toggled without animation.
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.fab1:
				Intent in = new Intent(ctx,CallLogsActivity.class);
				startActivity(in);
				break;

			case R.id.fab2:
				Intent i = new Intent(ctx,ContactsPhone.class);
				startActivity(i);
                break;
                
			case R.id.fab4:
                showDialogForPatternInput("Enter no");
                break;


			default:
				break;
		}
		fabMenu.toggle(false);
	}


	/**
	 * Builds the add-pattern dialog and keeps it in alert so its buttons can dismiss it. Saving
	 * stores the pattern, reloads both tables and rebuilds the list.
	 */
	protected void showDialogForPatternInput(String num) {


        try {
            View v = LayoutInflater.from(ctx).inflate(R.layout.input_dialog, null);
            AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
            builder.setView(v);

            final TextInputLayout editText_no = v.findViewById(R.id.inputLayout_number);
            final TextInputLayout etv_notes = v.findViewById(R.id.inputLayout_notes);
            Button btn_cancl = v.findViewById(R.id.cancel_btn);
            final Button btn_add = v.findViewById(R.id.add_btn);

            // Above 3 characters the add button turns accent-coloured and the input is checked
            // live without taking focus. For example, "1234" is checked, while "123" turns the
            // button black and shows no error. The length test uses the untrimmed text, but the
            // check uses the trimmed text.
            editText_no.getEditText().addTextChangedListener(new TextWatcher() {

                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    if (charSequence.length() > 3) {
                        String pattern = charSequence.toString().trim();
                        btn_add.setTextColor(getResources().getColor(R.color.colorAccent));
                        validateInput(pattern, editText_no, false);
                    } else {
                        btn_add.setTextColor(Color.BLACK);
                    }
                }

                @Override
                public void afterTextChanged(Editable editable) {
                }
            });

            btn_cancl.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    alert.dismiss();

                }
            });

            btn_add.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {

                    try {
                        String no = editText_no.getEditText().getText().toString().trim();
                        // Invalid input keeps the dialog open
                        if (!validateInput(no, editText_no, true)) {
                            return;
                        }
                        // The notes are optional and are stored as typed, without trimming.
                        String name = etv_notes.getEditText().getText().toString();
                        if (name.length() == 0) {
                            name = "";
                        }
                        // The insert is followed by reloading both tables, so the list reflects
                        // the stored rows rather than the typed text.
                        insert_pattern(no, name);
                        get_blacklistedno_new();
                        get_blacklistedno_pattern();
                        JSONArray arr = concatArray(listBlockedNumbers, listBlockedPattern);
                        // One or more rows hide the empty placeholder before the list is shown.
                        if (arr.length() >= 1) {
                            emptyView.setVisibility(View.GONE);
                        }
                        if (arr.length() > 1) {
                            linear_View.setVisibility(View.GONE);
                            listView.setVisibility(View.VISIBLE);
                            adapter = new ItemsAdapter(ctx, arr);
                            listView.setAdapter(adapter);
                        } else {
                            linear_View.setVisibility(View.GONE);
                            listView.setVisibility(View.VISIBLE);
                            adapter = new ItemsAdapter(ctx, arr);
                            listView.setAdapter(adapter);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                    // This runs after the try block, so the blocking service flag is switched on
                    // even when an exception was caught above.
                    sharedPrefs.turnBlockingServiceOn(true);

                    alert.dismiss();

                }
            });

            // The dialog is assigned to alert before it is shown, so the listeners above can
            // dismiss it.
            alert = builder.create();
            alert.show();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

	/**
	 * Checks run in order and the first failure wins: empty, fewer than 4 characters, more than
	 * 10, then any non-digit. For example, "12a" fails the length check, "12a4" fails the digits
	 * check and "12345678901" fails the too-long check. Focus moves to the field only when
	 * requestFocus is true, as it is on submit.
	 */
	private boolean validateInput(String no, TextInputLayout view, boolean requestFocus) {
		// Check the input length
		if (no.isEmpty())  {
			view.setError(getString(R.string.error_missing_pattern));
			if (requestFocus) view.getEditText().requestFocus();
			return false;
		}
		if (no.length() < 4)  {
			view.setError(getString(R.string.error_missing_pattern));
			if (requestFocus) view.getEditText().requestFocus();
			return false;
		}
		if (no.length() > 10) {
			view.setError(getString(R.string.error_extra_digits));
			if (requestFocus) view.getEditText().requestFocus();
			return false;
		}

		// Check if the input only contains digits using a regular expression ("^" for begin, "$" for end)
		Pattern r = Pattern.compile("^[0-9]*$");
		if (!r.matcher(no).matches()) {
			view.setError(getString(R.string.error_digits_only));
			if (requestFocus) view.getEditText().requestFocus();
			return false;
		}

		// Everything is fine, error is false
		view.setErrorEnabled(false);
		return true;
    }

    /**
     * Adds the pattern only when no row has the same patern_no; a duplicate is just logged. Any
     * exception is swallowed without output, and CloseDb is then skipped.
     */
    public void insert_pattern(String no, String name) {

        try {
            data_helper.open();

            String selectQuery = "SELECT id FROM patern_listno_tbl_new WHERE patern_no="
                    + no;
            listBlockedPattern = data_helper.getRecordSet(selectQuery);

            if (listBlockedPattern.length() > 0) {
                Log.e("TAG", "Nothing");
            } else {

                // Single quotes are doubled to keep the SQL string literal intact
                String insertQuery = "insert into patern_listno_tbl_new (id, patern_no, name) values(NULL,'" + no + "','" + name.replace("'", "''") + "')";
                data_helper.executeQuery(insertQuery);

            }

            data_helper.CloseDb();

        } catch (Exception e) {

        }

    }

    /**
     * Adds the number and name only when no row has exactly the same phone_no; the lookup result
     * replaces listBlockedNumbers.
     */
    public void insert_no_new(String no, String name) {
        try {
            data_helper.open();

            String selectQuery = "SELECT id FROM black_listno_tbl_new WHERE phone_no='"
                    + no.replace("'", "''") + "'";
            listBlockedNumbers = data_helper.getRecordSet(selectQuery);

            if (listBlockedNumbers.length() <= 0) {
                // Single quotes are doubled to keep the SQL string literals intact
                String insertQuery = "insert into black_listno_tbl_new(id, phone_no, name) values(NULL,'"
                        + no.replace("'", "''") + "','" + name.replace("'", "''") + "')";
                data_helper.executeQuery(insertQuery);
            }

            data_helper.CloseDb();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

	/**
	 * Shows the name, or the number when the name is empty, with delete and edit actions. Each
	 * action dismisses this chooser before opening its follow-up dialog, which gets the row's id.
	 */
	protected void show_dialog_ask_del_edit(final String no, final String id, String name) {

		Log.e("get no", no);

        View v = LayoutInflater.from(ctx).inflate(R.layout.ask_del_edit, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
        builder.setView(v);

        TextView txt_no = v.findViewById(R.id.txt_no);
        TextView txt_del = v.findViewById(R.id.txt_del);
        TextView txt_edit = v.findViewById(R.id.txt_edit);

        if (name.length() > 0) {
            txt_no.setText(name);
        } else {
            txt_no.setText(no);
        }

        txt_del.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Log.e("TAg", "del");
                alertD.dismiss();
                show_dialog_conform_delete(id);

            }
        });

        txt_edit.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Log.e("TAg", "edit");
                alertD.dismiss();
                // The row's current name goes to the edit dialog, where it prefills the text box.
                show_dialog_editno(no, id, name);
            }
        });


        alertD = builder.create();
        alertD.show();

    }

	/**
	 * Same chooser for a pattern row: the header shows the notes if there are any and the pattern
	 * otherwise.
	 */
	protected void show_dialog_ask_del_edit_pattern(final String no, final String id, String ptn) {


        View v = LayoutInflater.from(ctx).inflate(R.layout.ask_del_edit,
                null);
        AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
        builder.setView(v);

        TextView txt_no = v.findViewById(R.id.txt_no);
        TextView txt_del = v.findViewById(R.id.txt_del);
        TextView txt_edit = v.findViewById(R.id.txt_edit);

        if (ptn.length() > 0) {
            txt_no.setText(ptn);
        } else {
            txt_no.setText(no);
        }

        txt_del.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                alertD.dismiss();
                show_dialog_conform_delete_pattern(no, id);

            }
        });

        txt_edit.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Log.e("TAg", "edit");
                alertD.dismiss();
                show_dialog_editno_pattern(no, id, ptn);
            }
        });

        alertD = builder.create();
        alertD.show();
    }

	/**
	 * Asks before deleting a number row by its id. Confirming deletes it, clears the cache,
	 * reloads both tables and rebuilds or empties the list.
	 */
	protected void show_dialog_conform_delete(final String id) {

		View v = LayoutInflater.from(ctx).inflate(R.layout.conform_delete_ask,
                null);
        AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
        builder.setView(v);

        Button cancl_btn = v.findViewById(R.id.cancel_btn1);
        Button ok_btn = v.findViewById(R.id.btn_ok);
        TextView title = v.findViewById(R.id.dialog_title);
        TextView conform_txt = v.findViewById(R.id.content_text);

        title.setText("Delete");
        conform_txt.setText("Are you sure you want to remove the number from black list?");

        ok_btn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Log.e("tag", "Ok");

                // id is the row's "id" value as read from getRecordSet and is placed directly into
                // the WHERE clause.
                String del_query = "DELETE FROM black_listno_tbl_new WHERE id = " + id;

                Log.e("delete query", del_query);

                data_helper.open();
                data_helper.executeQuery(del_query);
                data_helper.CloseDb();

                try {
                    // The cache is cleared after each delete; any failure is only printed.
                    trimCache(ctx);
                } catch (Exception e) {
                    e.printStackTrace();

                }

                get_blacklistedno_new();
                get_blacklistedno_pattern();

                try {
					JSONArray arr = concatArray(listBlockedNumbers, listBlockedPattern);
                    // When the last row is removed, both placeholders are shown and the list is
                    // hidden.
                    if (arr.length() > 0) {
                        linear_View.setVisibility(View.GONE);
                        listView.setVisibility(View.VISIBLE);
                        adapter = new ItemsAdapter(ctx, arr);
                        listView.setAdapter(adapter);
                    } else {
                        linear_View.setVisibility(View.VISIBLE);
                        emptyView.setVisibility(View.VISIBLE);
                        listView.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                alert_temp.dismiss();

            }
        });

        cancl_btn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
				alert_temp.dismiss();
				Log.e("tag", "cancel");
            }
        });

        alert_temp = builder.create();
        alert_temp.show();

    }

	/**
	 * Asks before deleting a pattern row by id, then refreshes the list the same way as the number
	 * delete.
	 */
	protected void show_dialog_conform_delete_pattern(final String no,
													  final String id) {

    	View v = LayoutInflater.from(ctx).inflate(R.layout.conform_delete_ask,
                null);
        AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
		builder.setView(v);

		Button cancl_btn = v.findViewById(R.id.cancel_btn1);
		Button ok_btn = v.findViewById(R.id.btn_ok);
		TextView title = v.findViewById(R.id.dialog_title);
		TextView conform_txt = v.findViewById(R.id.content_text);

		title.setText("Delete");
		conform_txt.setText("Are you sure you want to delete this blocking pattern ?");

		ok_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Log.e("tag", "Ok");

				String del_query = "DELETE FROM patern_listno_tbl_new WHERE id = " + id;

				Log.e("delete query", del_query);

				data_helper.open();
				data_helper.executeQuery(del_query);
				data_helper.CloseDb();

				try {
					trimCache(ctx);
				} catch (Exception e) {
					e.printStackTrace();

				}

				get_blacklistedno_new();
				get_blacklistedno_pattern();

				try {
					JSONArray arr = concatArray(listBlockedNumbers, listBlockedPattern);
					if (arr.length() > 0) {
						linear_View.setVisibility(View.GONE);
						listView.setVisibility(View.VISIBLE);
						adapter = new ItemsAdapter(ctx, arr);
						listView.setAdapter(adapter);
					} else {
						linear_View.setVisibility(View.VISIBLE);
						emptyView.setVisibility(View.VISIBLE);
						listView.setVisibility(View.GONE);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				alert_temp.dismiss();
			}
		});

		cancl_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				alert_temp.dismiss();
                Log.e("tag", "cancel");

            }
        });

        alert_temp = builder.create();
        alert_temp.show();

    }

	/**
	 * Renames a blocked number. The box is prefilled with the name, or with the number when there
	 * is no name, so saving an unnamed entry unchanged sets its name to the number: no "555" with
	 * name "" stores the name "555".
	 */
	protected void show_dialog_editno(final String no, final String id,
									  String name) {

        View v = LayoutInflater.from(ctx).inflate(R.layout.edit_dialog, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
        builder.setView(v);

        TextView text_no = v.findViewById(R.id.text_no);
        final EditText etv_name = v.findViewById(R.id.etv_no);
        Button cancl_btn = v.findViewById(R.id.cancel_btn);
        Button ok_btn = v.findViewById(R.id.ok_btn);

        text_no.setText("Number:" + no);

        if (name.length() > 0) {
            etv_name.setText(name);
        } else {
            etv_name.setText(no);
        }

        ok_btn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                try {
                    // Single quotes are doubled to keep the SQL string literal intact
                    String edit_query = "UPDATE black_listno_tbl_new SET name = '"
                            + etv_name.getText().toString().replace("'", "''")
                            + "' WHERE ID = " + id;

                    // Logged calls with exactly this number get the same name, so the call records
                    // match the block list.
                    String edit_query1 = "UPDATE missed_listno_tbl SET name = '"
                            + etv_name.getText().toString().replace("'", "''")
                            + "' WHERE no = '" + no.replace("'", "''") + "'";

                    Log.e("update query no", edit_query);
                    Log.e("update query no", edit_query1);

                    data_helper.open();
                    data_helper.executeQuery(edit_query);
                    data_helper.executeQuery(edit_query1);
                    data_helper.CloseDb();

                    get_blacklistedno_new();
                    get_blacklistedno_pattern();

					JSONArray arr = concatArray(listBlockedNumbers, listBlockedPattern);
                    adapter = new ItemsAdapter(ctx, arr);
                    listView.setAdapter(adapter);

                    // The dialog is dismissed only after the queries and the refresh succeed;
                    // after an exception it stays open.
                    alert_temp_2.dismiss();

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });

		cancl_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				alert_temp_2.dismiss();
				Log.e("tag", "cancel");


			}
		});

        alert_temp_2 = builder.create();
        alert_temp_2.show();

    }

	/**
	 * Renames a pattern's notes, prefilled like the number edit. Logged calls whose number
	 * contains the pattern are renamed too; for example, pattern "1234" matches "5551234999".
	 */
	protected void show_dialog_editno_pattern(final String no, final String id,
											  String name) {


        View v = LayoutInflater.from(ctx).inflate(R.layout.edit_dialog, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
        builder.setView(v);

        TextView text_no = v.findViewById(R.id.text_no);
        final EditText etv_no = v.findViewById(R.id.etv_no);
        Button cancl_btn = v.findViewById(R.id.cancel_btn);
        Button ok_btn = v.findViewById(R.id.ok_btn);

        text_no.setText("Number:" + no);

        if (name.length() > 0) {
            etv_no.setText(name);
        } else {
            etv_no.setText(no);
        }

        ok_btn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                try {
                    // Single quotes are doubled to keep the SQL string literal intact
                    String edit_query = "UPDATE patern_listno_tbl_new SET name = '"
                            + etv_no.getText().toString().replace("'", "''")
                            + "' WHERE ID = " + id;

                    // Renames the logged calls whose number contains the pattern, as the
                    // listener matches them.
                    String edit_query1 = "UPDATE missed_listno_tbl SET name = '"
                            + etv_no.getText().toString().replace("'", "''")
                            + "' WHERE no LIKE '%" + no.replace("'", "''") + "%'";

                    Log.e("update query patern", edit_query);
                    Log.e("update query patern", edit_query1);

                    data_helper.open();
                    data_helper.executeQuery(edit_query);
                    data_helper.executeQuery(edit_query1);
                    data_helper.CloseDb();

                    get_blacklistedno_new();
                    get_blacklistedno_pattern();

                    get_blacklistedno_new();
                    get_blacklistedno_pattern();

                    JSONArray arr = concatArray(listBlockedNumbers, listBlockedPattern);
                    adapter = new ItemsAdapter(ctx, arr);
                    listView.setAdapter(adapter);

                    alert_temp_2.dismiss();

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });

        cancl_btn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                alert_temp_2.dismiss();
                Log.e("tag", "cancel");
            }
        });

        alert_temp_2 = builder.create();
        alert_temp_2.show();

    }

	/**
	 * Deletes the contents of the app cache directory and the directory itself through deleteDir;
	 * any exception is ignored.
	 */
	public static void trimCache(Context context) {
        try {
            File dir = context.getCacheDir();
            if (dir != null && dir.isDirectory()) {
                deleteDir(dir);
            }
        } catch (Exception e) {
        }
    }

	/**
	 * Walks depth-first, deleting children before their parent, and returns false at the first
	 * child that cannot be deleted, leaving the rest in place. A plain file is not a directory, so
	 * it goes straight to delete.
	 */
	public static boolean deleteDir(File dir) {
        if (dir != null && dir.isDirectory()) {
            // list() runs only on a directory, and each entry name is joined back onto dir to form
            // a full path.
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteDir(new File(dir, children[i]));
                if (!success) {
                    return false;
                }
            }
        }
        // The directory is now empty so delete it
        return dir.delete();
	}

}
