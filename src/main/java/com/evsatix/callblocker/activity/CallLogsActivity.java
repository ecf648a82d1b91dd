/*
 * Lets the user pick numbers from the device call log and add them to a local block-list table.
 * onCreate starts MyTask, whose background step getCallHistory reads the log newest first and
 * keeps one map per distinct number in call_list. onPostExecute then wraps call_list in
 * ListViewAdapter, which sizes itemChecked to that list. Row taps update itemChecked and
 * checked_count, and checked_count decides whether the done button shows. Tapping done passes each
 * ticked row's number and name to insert_no, which writes through DataHelper only when the number
 * is not already stored, then closes the screen.
 */
package com.evsatix.callblocker.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.CallLog;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evsatix.callblocker.R;
import com.evsatix.callblocker.bloackcall.DataHelper;
import com.github.clans.fab.FloatingActionButton;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Vector;

import org.json.JSONArray;

public class CallLogsActivity extends AppCompatActivity {
    ListView listView;
    ProgressBar progressBar;
    /**
     * Receives the same map objects that are added to call_list while the log is read; each map
     * holds the keys phone_no, name, date, time, duration, is_read and type.
     */
    Vector<HashMap<String, Object>> mCallHistory;
    ListViewAdapter adapter;
    String callType;
    ImageView icon_back;
    Context ctx = this;
    /**
     * One flag per row of call_list, created by the ListViewAdapter constructor; it stays null
     * until an adapter is built with a non-null list.
     */
    boolean[] itemChecked;
    /**
     * Holds the rows returned by the lookup in insert_no; a non-empty array means the number is
     * already stored.
     */
    JSONArray json_dataArr_black_list = new JSONArray();
    DataHelper data_helper;
    FloatingActionButton fabDone;
    /**
     * Numbers already taken from the log during getCallHistory; isNumberListed checks against it
     * to drop later calls from the same number.
     */
    ArrayList<String> list_phoneno = new ArrayList<String>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.get_call_logs);
        ActionBar actionBar = getSupportActionBar();
        // getSupportActionBar returns null when the theme supplies no action bar, so the styling
        // is applied only when one exists.
        if (actionBar != null) {
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.colorPrimary)));
        }
        setTitle(getString(R.string.select_contacts));
        listView = findViewById(R.id.list);
        icon_back = findViewById(R.id.icon_back);
        progressBar = findViewById(R.id.progressBar);
        fabDone = findViewById(R.id.fab_done);
        // The helper is opened and closed inside each insert_no call, not held open for the life
        // of the screen.
        data_helper = new DataHelper(ctx);
        mCallHistory = new Vector<>();

        // Loading runs off the UI thread; the list view stays hidden behind the progress bar until
        // the task posts its result.
        MyTask myTask = new MyTask();
        myTask.execute();

        fabDone.setOnClickListener(new View.OnClickListener() {
            // These listener fields are overwritten for each ticked row, so after the loop they
            // hold only the last stored row's values.
            String phoneNo;
            String name ;
            HashMap<String, Object> map;
            @Override
            public void onClick(View view) {

                try {
                    // itemChecked and call_list share indexes. Each ticked row's number and name
                    // are stored, then the screen closes; an exception stops the loop and leaves
                    // the screen open.
                    for (int i = 0; i < itemChecked.length; i++) {
                        if (itemChecked[i]) {
                             map =  call_list.get(i);
                            phoneNo = map.get("phone_no").toString();
                            Log.e("phone no-->", phoneNo);
                            // Maps built by getCallHistory store either the cached contact name or
                            // an empty string, so the cast sees a String; the null check covers a
                            // map without the key.
                            CharSequence nameString = (CharSequence) map.get("name");
                             name = "";
                            if(nameString != null) {
                                name = nameString.toString();
                            }
                            Log.e("name-->", "" + name);
                            insert_no(phoneNo,name);
                        }
                    }
                    finish();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
    }

    /**
     * Looks up the number in black_listno_tbl_new and inserts it with its name only if no row
     * matches, so ticking a number that is already stored adds nothing. Both values pass through
     * escapeSql before going into quoted literals, so a name like it's is written as it''s. Any
     * exception is printed and the method returns.
     */
    public void insert_no(String str_no, String str_name) {
        try {
            Log.e("str_no", str_no);
            data_helper.open();

            String sql = "SELECT id FROM black_listno_tbl_new WHERE phone_no='" + escapeSql(str_no) + "'";
            json_dataArr_black_list = data_helper.getRecordSet(sql);
            if (json_dataArr_black_list.length() > 0) {
                Log.e("TAG", "nothing");
            } else {
                sql = "insert into black_listno_tbl_new(id, phone_no, name) values(NULL,'" + escapeSql(str_no) + "','" + escapeSql(str_name) + "')";
                Log.e("Sql string", sql);
                data_helper.executeQuery(sql);
            }
            // Reached after either branch, so the helper is closed whether or not a row was
            // inserted.
            data_helper.CloseDb();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * doubles single quotes so the value can sit inside an SQL string literal
     */
    private String escapeSql(String value) {
        // A null value is returned as is instead of being escaped.
        if (value == null)
            return null;
        return value.replace("'", "''");
    }

      @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // 11 is the request code passed to requestPermissions in getCallHistory; other codes go to
        // the superclass.
        if(requestCode == 11){
            if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                // A fresh task is created because an AsyncTask instance can be executed only once.
                new MyTask().execute();
            }else{
                //Permission not granted
                finish();
            }
        }else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
    /**
     * get call history
     */
    boolean is_first = true;
    /**
     * Number of rows currently ticked; the row click handler keeps it and the checkbox listener
     * reads it to show or hide the done button.
     */
    int checked_count = 0;

    /**
     * Fills call_list and mCallHistory from the call log, newest first, with one entry per number.
     */
    public void getCallHistory() {
        Cursor curLog = null;
        try {
            // Without READ_CALL_LOG no query is made; onRequestPermissionsResult runs MyTask, and so
            // this method, again once the permission is granted.
            if(ActivityCompat.checkSelfPermission(this,
                    Manifest.permission.READ_CALL_LOG) != PackageManager.PERMISSION_GRANTED){
                ActivityCompat.requestPermissions(this,new String[]{
                        Manifest.permission.READ_CALL_LOG}, 11);
                return;
            }
            // call_list is rebuilt on each run, while mCallHistory, list_phoneno and is_first keep
            // what earlier runs added.
            call_list = new ArrayList<HashMap<String, Object>>();

                // A null projection returns every column and a null selection every entry; sorting
                // by DATE descending makes the first row seen for a number its latest call.
                curLog = this.getContentResolver()
                        .query(CallLog.Calls.CONTENT_URI, null,
                                null, null, CallLog.Calls.DATE + " DESC");


            if (curLog == null)
                return;

            // On an empty log moveToFirst fails and the first column read throws; the catch prints
            // the trace, finally closes the cursor, and call_list stays empty.
            curLog.moveToFirst();

            do {

                HashMap<String, Object> list_data = new HashMap<String, Object>();
                String number = curLog.getString(curLog
                        .getColumnIndex(CallLog.Calls.NUMBER));


                // The first row is added without the duplicate check because list_phoneno is still
                // empty; every later row goes through isNumberListed.
                if(is_first)
                {
                    list_phoneno.add(number);
                    list_data.put("phone_no", number);
                    String name = curLog.getString(curLog.getColumnIndex(CallLog.Calls.CACHED_NAME));

                    if(name != null){
                        list_data.put("name", name);
                    }else{ list_data.put("name", "");}


                    long timestamp = curLog.getLong(curLog.getColumnIndex(CallLog.Calls.DATE));
                    // DATE holds epoch milliseconds; "dd-MM-yy" is the same pattern the adapter
                    // uses for today and yesterday, and "hh:mm aa" gives a 12-hour time with an
                    // AM/PM marker.
                    String date = new SimpleDateFormat("dd-MM-yy").format(new  Date(timestamp));
                    String time = new SimpleDateFormat("hh:mm aa").format(new  Date(timestamp));

                    list_data.put("date", date);
                    list_data.put("time", time);
                    // Duration is stored as a boxed Long in seconds; the adapter casts it back to
                    // long and splits it into minutes and seconds.
                    list_data.put("duration", curLog.getLong(curLog.getColumnIndex(CallLog.Calls.DURATION)));
                    list_data.put("is_read", curLog.getLong(curLog.getColumnIndex(CallLog.Calls.IS_READ)));
                    // callType is a field shared across rows, so it is reset here; otherwise a row
                    // with an unmatched type would keep the previous row's label.
                    callType = "";
                    // A type code other than these three leaves callType empty, and the adapter
                    // then clears the icon.
                    switch (curLog.getInt(curLog.getColumnIndex(CallLog.Calls.TYPE))) {
                        case CallLog.Calls.OUTGOING_TYPE:
                            callType = "Outgoing";
                            break;
                        case CallLog.Calls.INCOMING_TYPE:
                            callType = "Incoming";
                            break;
                        case CallLog.Calls.MISSED_TYPE:
                            callType = "Missed";
                            break;
                    }
                    list_data.put("type", callType);
                    mCallHistory.add(list_data);
                    call_list.add(list_data);
                    is_first = false;
                }else {

                    // Only the first entry for each number is kept; because rows arrive newest
                    // first, the kept map shows the latest call's date, time, duration and type.
                    if(!isNumberListed(number)) {

                        list_phoneno.add(number);
                        list_data.put("phone_no", number);
                        String name = curLog.getString(curLog.getColumnIndex(CallLog.Calls.CACHED_NAME));

                        if(name != null){
                            list_data.put("name", name);
                        }else{  list_data.put("name", "");}

                        long timestamp = curLog.getLong(curLog.getColumnIndex(CallLog.Calls.DATE));
                        String date = new SimpleDateFormat("dd-MM-yy").format(new Date(timestamp));
                        String time = new SimpleDateFormat("hh:mm aa").format(new Date(timestamp));

                        list_data.put("date", date);
                        list_data.put("time", time);
                        list_data.put("duration", curLog.getLong(curLog.getColumnIndex(CallLog.Calls.DURATION)));
                        list_data.put("is_read", curLog.getLong(curLog.getColumnIndex(CallLog.Calls.IS_READ)));
                        callType = "";
                        switch (curLog.getInt(curLog.getColumnIndex(CallLog.Calls.TYPE))) {
                            case CallLog.Calls.OUTGOING_TYPE:
                                callType = "Outgoing";
                                break;
                            case CallLog.Calls.INCOMING_TYPE:
                                callType = "Incoming";
                                break;
                            case CallLog.Calls.MISSED_TYPE:
                                callType = "Missed";
                                break;
                        }
                        list_data.put("type", callType);
                        mCallHistory.add(list_data);

                        call_list.add(list_data);
                    }
                }

            } while (curLog.moveToNext());

        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            // Runs on every exit from the try block, including the early return for a null cursor,
            // where there is nothing to close.
            if (curLog != null)
                curLog.close();
        }
    }

    /**
     * Null until getCallHistory gets past the permission check; ListViewAdapter reports zero rows
     * for a null list.
     */
    private ArrayList<HashMap<String, Object>> call_list;

    /**
     * Adapter over call_list; it sizes itemChecked to the list, so both share the same positions.
     */
    public class ListViewAdapter extends BaseAdapter {
        public ArrayList<HashMap<String, Object>> list;
        Activity activity;

        public ListViewAdapter(Activity activity, @NonNull ArrayList<HashMap<String, Object>> list) {
            this.activity = activity;
            this.list = list;
            // Each new adapter gets a fresh all-false array, so building an adapter clears every
            // tick.
            if(list != null)
                itemChecked = new boolean[list.size()];
        }

        @Override
        public int getCount() {
            if (list == null)
                return 0;
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0; nothing here uses ids to tell rows apart.
            return 0;
        }

        private class ViewHolder {
            TextView txt_name, day, txt_duration, txt_time;
            ImageView img_calltype;
            CheckBox chk_box;
            RelativeLayout relative;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
             final ViewHolder holder;
            LayoutInflater inflater = activity.getLayoutInflater();

            // The list recycles row views; the ViewHolder stored as the tag saves repeated
            // findViewById calls when a view is reused.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.call_logs_cell, null);
                holder = new ViewHolder();


                holder.txt_name = convertView.findViewById(R.id.txt_name);
                holder.day = convertView.findViewById(R.id.day);
                holder.txt_duration = convertView.findViewById(R.id.txt_duration);
                holder.txt_time = convertView.findViewById(R.id.txt_time);
                holder.chk_box = convertView.findViewById(R.id.chk_box);
                holder.img_calltype = convertView.findViewById(R.id.img_calltype);
                holder.relative = convertView.findViewById(R.id.relative);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Direct taps on the checkbox are ignored so every change goes through the row click
            // handler below, which keeps itemChecked and checked_count in step.
            holder.chk_box.setClickable(false);
            // Listeners are set again on every bind because a recycled view may now show a
            // different position, and the handler captures that position and holder.
            holder.relative.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        if (holder.chk_box.isChecked()) {
                            itemChecked[position] = false;

                            // Keeps checked_count from going below zero.
                            if (checked_count > 1) {
                                --checked_count;
                            } else {
                                checked_count = 0;
                            }
                            // checked_count is updated before setChecked so that the checked-change
                            // listener already sees the new count when it sets the done button's
                            // visibility.
                            holder.chk_box.setChecked(!holder.chk_box.isChecked());
                        } else {
                            itemChecked[position] = true;
                            checked_count++;
                            holder.chk_box.setChecked(!holder.chk_box.isChecked());

                        }
                    }catch (Exception ex){
                        ex.printStackTrace();
                    }
                }
            });

            // Attached before the checkbox state is restored below, so restoring a recycled view's
            // state also refreshes the done button whenever the state actually changes.
            holder.chk_box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean selected) {

                    // The done button is visible only while checked_count says at least one row is
                    // ticked.
                    if(checked_count>0)
                        fabDone.setVisibility(View.VISIBLE);
                    else
                        fabDone.setVisibility(View.INVISIBLE);
                }
            });

            // Restores the tick from itemChecked, since a recycled view may still carry another
            // row's checkbox state.
            if (itemChecked[position]) {
                holder.chk_box.setChecked(true);
            } else {
                holder.chk_box.setChecked(false);
            }


            HashMap<String, Object> map = list.get(position);
            // A duration of 125 seconds gives min 2 and seconds 5, shown as 02:05 after
            // appendZero.
            long duration = (long) map.get("duration");
            long min = duration / 60;
            long seconds = duration % 60;

            CharSequence nameString = (CharSequence) map.get("name");
            try {

                // An empty name falls back to the number; if reading any field throws, the catch
                // also shows the number as the name.
                if (nameString.length() > 0) {
                    holder.txt_name.setText(nameString);
                }else{ holder.txt_name.setText(map.get("phone_no").toString());}



                if(map.get("type").toString().equalsIgnoreCase("Outgoing")){
                    holder.img_calltype.setBackgroundResource(R.drawable.outgoing);
                }else if(map.get("type").toString().equalsIgnoreCase("Incoming")){
                    holder.img_calltype.setBackgroundResource(R.drawable.incoming);
                }else if(map.get("type").toString().equalsIgnoreCase("Missed")){
                    holder.img_calltype.setBackgroundResource(R.drawable.missed);
                }else{ holder.img_calltype.setBackgroundResource(0);}


                // Today's and yesterday's dates use the same "dd-MM-yy" pattern as the stored
                // date, so a plain string comparison picks the label; older calls show the stored
                // date itself.
                long timestamp = System.currentTimeMillis();
                String todayDateStr = new SimpleDateFormat("dd-MM-yy").format(timestamp);

                if (map.get("date").toString().equalsIgnoreCase(todayDateStr)) {
                    holder.day.setText(R.string.today);
                } else if (map.get("date").toString().equalsIgnoreCase(getYesterdayDateString())) {
                    holder.day.setText(R.string.yesterday);
                } else {
                    holder.day.setText(map.get("date").toString());
                }
                holder.txt_duration.setText(appendZero(min) + ":" + appendZero(seconds));
                holder.txt_time.setText(map.get("time").toString());
            } catch (Exception ex) {
                holder.txt_name.setText(map.get("phone_no").toString());
            }


            return convertView;
        }


    }

    /**
     * Reads the SIM country ISO code, upper-cases it, and scans the CountryCodes string array,
     * splitting each entry on commas; the first entry whose trimmed second field equals the code
     * has its first field returned, and an empty string comes back when none matches.
     */
    public String GetCountryZipCode(){
        String CountryZipCode="";

        TelephonyManager manager = (TelephonyManager)ctx.getSystemService(Context.TELEPHONY_SERVICE);
        String CountryID= manager.getSimCountryIso().toUpperCase();
        String[] countryCodes=ctx.getResources().getStringArray(R.array.CountryCodes);
        for(int i=0;i<countryCodes.length;i++){
            String[] fields=countryCodes[i].split(",");
            if(fields[1].trim().equals(CountryID.trim())){
                CountryZipCode=fields[0];
                break;
            }
        }
        return CountryZipCode;
    }
    /**
     * A number counts as listed when any stored number, trimmed, contains it: with 0123 stored,
     * 123 is treated as listed and skipped.
     */
    public boolean isNumberListed(String phoneNo){
        for(String phone : list_phoneno) {

            if(phone.trim().contains(phoneNo))
                return true;
        }
        return false;
    }

    /**
     * append zero in 0-9
     * @param s single digit number i.g 0,1,2,3,4 etc
     * @return 01,02,03 etc
     */
    private String appendZero(long s) {
        // Only one-digit values get a leading zero: 5 becomes "05", 12 stays "12", and 125 stays
        // "125".
        String str=String.valueOf(s);
        if(str.isEmpty())
            return "";
        else{
            return str.length()==1?"0"+str:str;
        }
    }




    /**
     * get yesterday date
     * @return yesterday date
     */
    private String getYesterdayDateString() {
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yy");
        // Uses the default calendar and time zone, stepping back one day from now before
        // formatting with the pattern used for stored dates.
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DATE, -1);
        return dateFormat.format(cal.getTime());
    }

    /**
     * Shows the progress bar, runs getCallHistory on a worker thread, then swaps the progress bar
     * for the filled list.
     */
    class MyTask extends AsyncTask<Void,Void,Void>{

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // Runs on a worker thread; call_list is handed to the adapter only in onPostExecute,
            // which runs on the UI thread.
            getCallHistory();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            Log.e("TAG", "post");
            progressBar.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            // When the permission was still missing, call_list can be null here, so the adapter
            // shows no rows; the run started after the grant builds a new adapter.
            adapter = new ListViewAdapter(CallLogsActivity.this, call_list);
            listView.setAdapter(adapter);
        }
    }
}
