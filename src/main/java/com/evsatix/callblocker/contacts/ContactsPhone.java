/*
 * Lets the user pick phone contacts and adds the picked ones to the blacklist table. onCreate
 * starts a background task that reads every phone entry, sorted by display name, into three static
 * parallel lists. When it finishes, ExampleDataSource turns those lists into contactList and
 * ExampleContactAdapter shows them. Row click handlers record selections in itemChecked, indexed
 * the same way as contactList. The done button walks that array, saves each checked entry through
 * insert_no, and closes the activity.
 */
package com.evsatix.callblocker.contacts;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v7.app.AppCompatActivity;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evsatix.callblocker.R;
import com.evsatix.callblocker.bloackcall.DataHelper;
import com.github.clans.fab.FloatingActionButton;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class ContactsPhone extends AppCompatActivity {

    ListView listview;
    FloatingActionButton fabDone;
    ContentResolver contentResolver;

    /**
     * Parallel lists: index i of each describes the same contact row. Being static, they are
     * shared by every instance of this activity and cleared at each load.
     */
    public static ArrayList<String> listName = new ArrayList<String>();
    public static ArrayList<String> listNumber = new ArrayList<String>();
    public static ArrayList<String> imgUri = new ArrayList<String>();
    List<ContactItemInterface> contactList;
    /**
     * Selection flag per contactList position; null until the adapter is built in onPostExecute.
     */
    boolean[] itemChecked;

    DataHelper data_helper;
    Context ctx = this;
    JSONArray json_dataArr_black_list = new JSONArray();

    int checked_count = 0;
    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.contact_list);
        contentResolver = ctx.getContentResolver();
        listview = findViewById(R.id.listview);
        listview.setFastScrollEnabled(true);
        fabDone = findViewById(R.id.fab_done);
        progressBar = findViewById(R.id.progressBar);

        data_helper = new DataHelper(ctx);

        fabDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // If tapped before loading ends, itemChecked is still null; the exception
                    // lands in the catch and the activity just finishes.
                    for (int i = 0; i < itemChecked.length; i++) {
                        if (itemChecked[i]) {
                            // The value from getFullName, with spaces removed, is saved as the
                            // number and getItemForIndex as the name.
                            String contactNumber = contactList.get(i).getFullName().replaceAll(" ", "");
                            String contactName = contactList.get(i).getItemForIndex();
                            contactName = (contactName.length() != 0) ? contactName : "";
                            insert_no(contactNumber, contactName);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    finish();
                }
                finish();
            }
        });
        // Loading runs off the main thread; the list stays hidden behind the progress bar until
        // onPostExecute.
        new AsyncTaskContacts().execute();
    }

    public class AsyncTaskContacts extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
            listview.setVisibility(View.GONE);
        }

        @SuppressLint("InlinedApi")
        @Override
        protected Void doInBackground(Void... params) {
            String[] projection = new String[]{ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER, ContactsContract.CommonDataKinds.Phone.PHOTO_THUMBNAIL_URI};
            Cursor c = contentResolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, projection, null, null, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " ASC");
            // Columns are looked up by name once, outside the loop, so each row read is an index
            // lookup.
            int indexName = c.getColumnIndex(projection[0]);
            int indexNumber = c.getColumnIndex(projection[1]);
            int indexImage = c.getColumnIndex(projection[2]);
            // Clearing first keeps a reload from appending duplicates to the static lists.
            listName.clear();
            listNumber.clear();
            imgUri.clear();

            while (c.moveToNext()) {
                listName.add(c.getString(indexName));
                listNumber.add(c.getString(indexNumber));
                imgUri.add(c.getString(indexImage));
            }
            c.close();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            progressBar.setVisibility(View.GONE);
            listview.setVisibility(View.VISIBLE);
            ExampleDataSource dataSource = new ExampleDataSource();
            // Runs on the main thread after doInBackground, so the static lists are fully filled
            // before they are read here.
            contactList = dataSource.getSampleContactList(listName, listNumber, imgUri);
            ExampleContactAdapter adapter = new ExampleContactAdapter(ctx,  R.layout.get_contact_list_item, contactList);
            listview.setAdapter(adapter);
        }
    }

    public class ExampleContactAdapter extends ContactListAdapter {
        Context context;

        @SuppressLint("NewApi")
        public ExampleContactAdapter(Context context, int resource, List<ContactItemInterface> values) {
            super(context, resource, values);
            this.context = context;
            // Sized to the list and all false, so every new adapter starts with nothing selected.
            itemChecked = new boolean[values.size()];
        }

        @Override
        public void populateDataForRow(View parentView, ContactItemInterface item, final int
                position) {
            View v2 = parentView.findViewById(R.id.temp);
            TextView textView = v2.findViewById(R.id.name);
            final RelativeLayout temp = v2.findViewById(R.id.temp);
            final CheckBox chk_box = v2.findViewById(R.id.chk_box);
            // The box ignores taps itself; the row's click listener toggles it, so flag and box
            // change together.
            chk_box.setClickable(false);
            if (item instanceof ExampleContactItem) {
                final ExampleContactItem eci = (ExampleContactItem) item;
                // The box is set from itemChecked on every bind, so it shows the stored selection
                // for this position rather than any earlier state of the view.
                if (itemChecked[position])
                    chk_box.setChecked(true);
                else
                    chk_box.setChecked(false);

                temp.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View k) {
                        if (chk_box.isChecked()) {
                            Log.e("TAG", "true");
                            itemChecked[position] = false;
                            // The count stops at zero rather than going negative.
                            if (checked_count > 1) {
                                checked_count = checked_count - 1;
                            } else {
                                checked_count = 0;
                            }
                            chk_box.setChecked(!chk_box.isChecked());
                        } else {
                            Log.e("TAG", "false");
                            itemChecked[position] = true;
                            checked_count = checked_count + 1;
                            chk_box.setChecked(!chk_box.isChecked());
                        }
                    }
                });
                textView.setText("" + eci.getItemForIndex());
            }
        }
    }

    /**
     * Each CountryCodes entry is split on commas; the first entry whose second field matches the
     * SIM's ISO code, upper-cased, supplies its first field. With no match the result is an empty
     * string.
     */
    public String GetCountryZipCode() {
        String CountryZipCode = "";
        TelephonyManager manager = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
        String CountryID = manager.getSimCountryIso().toUpperCase();
        String[] countryCodes = ctx.getResources().getStringArray(R.array.CountryCodes);
        for (int i = 0; i < countryCodes.length; i++) {
            String[] fields = countryCodes[i].split(",");
            if (fields[1].trim().equals(CountryID.trim())) {
                CountryZipCode = fields[0];
                break;
            }
        }
        return CountryZipCode;
    }

    public void insert_no(String phone_no, String name) {
        data_helper.open();
        // sqlEscapeString quotes the value and doubles inner single quotes, so numbers or names
        // with apostrophes stay valid SQL.
        String sql_query = "SELECT id FROM black_listno_tbl_new WHERE phone_no=" + DatabaseUtils.sqlEscapeString(phone_no);
        json_dataArr_black_list = data_helper.getRecordSet(sql_query);
        // A number already in the table is skipped, so picking a contact twice leaves one row; the
        // NULL id lets AUTOINCREMENT assign the key.
        if (json_dataArr_black_list.length() <= 0) {
            String sql = "insert into black_listno_tbl_new(id, phone_no, name) values(NULL," + DatabaseUtils.sqlEscapeString(phone_no) + "," + DatabaseUtils.sqlEscapeString(name) + ")";
            data_helper.executeQuery(sql);
        }
        // Closes the database opened by the getRecordSet or executeQuery call above.
        data_helper.CloseDb();
    }
}
