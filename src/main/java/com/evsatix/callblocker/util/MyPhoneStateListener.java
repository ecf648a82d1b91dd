/*
 * Listens to call-state changes and, while blocking or DND is switched on, ends ringing calls.
 * During an unexpired DND period every ringing call is ended; otherwise a call is ended when its
 * number contains a stored pattern or blocked number. The constructor registers the object with
 * TelephonyManager, so onCallStateChanged drives everything: RINGING calls call_block_method,
 * which loads both lists through DataHelper, ends the call by reflection, then logs it with
 * insert_query and posts a notification. The static checker and inserted fields are shared by all
 * instances and limit logging to one row per call.
 */
package com.evsatix.callblocker.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.provider.ContactsContract;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.evsatix.callblocker.R;
import com.evsatix.callblocker.activity.MainActivity;
import com.evsatix.callblocker.bloackcall.DataHelper;

import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;

public class MyPhoneStateListener extends PhoneStateListener {

    /**
     * Count of RINGING events not yet matched by an IDLE event, shared by all instances; IDLE
     * decrements it but never below 0.
     */
    private static int checker = 0;
    /**
     * Used both to create the Oreo channel and to tag the builder, so the two always refer to the
     * same channel.
     */
    public static final String NOTIFICATION_CHANNEL_ID = "10001";

    /**
     * Counts constructed listeners; MainActivity creates one only while it is 0.
     */
    public static int instance = 0;
    public String TAG = "CallRecorderS";
    /**
     * While true, insert_query writes nothing; it is set after a row is written and cleared by the
     * IDLE handling.
     */
    private static boolean inserted = false;
    private final Context mContext;
    private final DataHelper data_helper;
    private final SharedPrefs sharedPrefs;
    private TelephonyManager tm;
    /**
     * Both are cleared and refilled from the database on each blocking check.
     */
    private ArrayList<String> black_list, patern_list;
    /**
     * Last non-empty number seen by onCallStateChanged; call_block_method reads it instead of
     * taking a parameter.
     */
    private String comingnumber;
    private Handler mHandler;
    /**
     * Reset before each pattern scan; when true, the exact-number loop is skipped.
     */
    private Boolean is_pattern_matched = false;

    /**
     * Each construction increments the shared instance count and registers this object for
     * call-state callbacks; the no-argument Handler binds to the constructing thread's Looper.
     */
    public MyPhoneStateListener(Context c) {
        instance++;
        Log.i(TAG, "Total Instance : " + instance);
        mContext = c;
        data_helper = new DataHelper(mContext);
        sharedPrefs = new SharedPrefs(mContext);
        tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        black_list = new ArrayList<>();
        patern_list = new ArrayList<>();

        // Without the telephony service the listener is never registered and receives no
        // callbacks.
        if (tm != null)
            tm.listen(MyPhoneStateListener.this, PhoneStateListener.LISTEN_CALL_STATE);

        mHandler = new Handler();
    }

    @Override
    public void onCallStateChanged(int state, String incomingNumber) {
        // Events without a number are dropped before the switch, so such an IDLE event neither
        // lowers checker nor clears inserted.
        if (incomingNumber == null || incomingNumber.isEmpty())
            return;

        Log.i(TAG, "STATE : " + state);
        comingnumber = incomingNumber;

        switch (state) {
            case TelephonyManager.CALL_STATE_IDLE:

                Log.i(TAG, "CALL_STATE_IDLE");

                // Example: a single ring then hang-up moves checker 0 to 1 to 0 and clears
                // inserted at once; with two overlapping rings checker stays at 1 after the first
                // IDLE.
                if (checker != 0) {
                    checker--;
                    Log.i(TAG, "checker--");
                }

                Log.i(TAG, ",Checker = " + checker);

                if (checker == 0)
                    inserted = false;

                try {
                    // Fallback that clears inserted three seconds after any IDLE, even when
                    // checker has not returned to 0.
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            inserted = false;
                        }
                    }, 3000);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;
            case TelephonyManager.CALL_STATE_OFFHOOK:

                Log.i(TAG, "CALL_STATE_OFFHOOK");

                break;
            case TelephonyManager.CALL_STATE_RINGING:
                Log.i(TAG, "CALL_STATE_RINGING");

                // Counted on every ring, whether or not blocking is enabled.
                checker++;
                Log.i(TAG, "checker++");
                Log.i(TAG, ",Checker = " + checker);

                // Either switch triggers the check; call_block_method chooses between the DND path
                // and list matching.
                if (sharedPrefs.isBlockingOn() || sharedPrefs.isDndOn()) {
                    // Fire Call blocking method to intercept incoming calls
                    call_block_method();
                }
                break;
        }
    }

    /**
     * Queries the PhoneLookup filter URI and returns the first matching display name, or an empty
     * string when the cursor is null or empty.
     */
    private String getContactName(String phoneNumber, Context context) {
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNumber));
        String[] projection = new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME};
        String contactName = "";
        Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                contactName = cursor.getString(0);
            }
            cursor.close();
        }

        return contactName;
    }

    /**
     * Resolves endCall through reflection on the telephony interface, then applies DND or list
     * matching. Any exception, including a missing hidden method, is caught at the end and only
     * printed, so the call keeps ringing.
     */
    private void call_block_method() {
        try {
            Method methodGetITelephony;
            Method methodEndCall;

            // Load TelephonyManager's runtime class by name to reach its hidden methods via reflection
            Class<?> ClassITelephony = Class.forName(tm.getClass().getName());

            // By getting declared method we can get details of private getITelephony method in TelephonyManager
            methodGetITelephony = ClassITelephony.getDeclaredMethod("getITelephony");

            // Private method accessibility to true so that we can access private method
            methodGetITelephony.setAccessible(true);

            // Invoke call method with instance of TelephonyManager
            Object telephonyInterface = methodGetITelephony.invoke(tm);

            // Create class with telephony interface class name
            Class<?> telephonyInterfaceClass = Class.forName(telephonyInterface.getClass().getName());
            methodEndCall = telephonyInterfaceClass.getDeclaredMethod("endCall");

            // The DND path ends the call without reading either list. isDndExpired with true
            // switches DND off and broadcasts once the limit has passed, and list matching then
            // runs instead.
            if (sharedPrefs.isDndOn() && !isDndExpired(mContext, true)) {
                Log.e(TAG, "start dnd");
                methodEndCall.invoke(telephonyInterface);

                insert_query(comingnumber, getTodaysDate(), getCurrentTime(), "0");
                generateNotification(comingnumber);
            } else {
                data_helper.open();
                // Tables are read afresh on every ringing call, so list edits apply to the next
                // call.
                JSONArray records = data_helper.getRecordSet("select * from black_listno_tbl_new order by id asc");
                data_helper.CloseDb();

                black_list.clear();
                if (records.length() > 0) {
                    for (int i = 0; i < records.length(); i++) {
                        try {
                            // A row without phone_no is skipped after printing its stack trace
                            // rather than aborting the whole list.
                            black_list.add(records.getJSONObject(i).getString(Constants.PHONENO));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                data_helper.open();
                JSONArray pattern_records = data_helper.getRecordSet("select * from patern_listno_tbl_new order by id asc");
                data_helper.CloseDb();

                patern_list.clear();
                is_pattern_matched = false;
                if (pattern_records.length() > 0) {
                    for (int i = 0; i < pattern_records.length(); i++) {
                        try {
                            patern_list.add(pattern_records.getJSONObject(i).getString("patern_no"));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                // verify the number on Pattern base, if pattern found then end the call.
                if (patern_list.size() > 0) {
                    for (int i = 0; i < patern_list.size(); i++) {
                        String pattern_no = patern_list.get(i);
                        // Substring test: pattern "555" matches incoming "+15551234". The loop
                        // does not stop at a match; the call state is read again for each matching
                        // pattern.
                        if (comingnumber.contains(pattern_no)) {
                            is_pattern_matched = true;
                            if (tm.getCallState() == TelephonyManager.CALL_STATE_OFFHOOK)
                                Log.e("pattern", "CALL_STATE_OFFHOOK pattern");

                            // The call is ended only while the state still reads RINGING; an
                            // answered (OFFHOOK) call is only written to the log.
                            if (tm.getCallState() == TelephonyManager.CALL_STATE_RINGING) {
                                Log.e("pattern", "CALL_STATE_RINGING pattern");

                                methodEndCall.invoke(telephonyInterface);
                                get_name(comingnumber, pattern_no, getTodaysDate(), getCurrentTime());

                                // Add call into database
                                insert_query(comingnumber, getTodaysDate(), getCurrentTime(), "0");

                                // When auto reject happen,
                                // will generate notification..
                                generateNotification(comingnumber);

                            }
                        } else {
                            Log.e("TAG", "pattern not matched");
                        }
                    }
                }

                // A number that matches both a pattern and a blocked number is handled only once,
                // through the pattern path.
                if (!is_pattern_matched) {
                    // verify the number on Exact number match base
                    // exact number match
                    if (black_list.size() > 0) {
                        for (int i = 0; i < black_list.size(); i++) {
                            String black_list_no = black_list.get(i);
                            Log.e("Temp no", black_list_no);
                            Log.e("comingnumber", comingnumber);

                            // Matching uses contains, so stored "12345" also matches incoming
                            // "+9112345".
                            if (comingnumber.contains(black_list_no)) {
                                if (tm.getCallState() == TelephonyManager.CALL_STATE_OFFHOOK)
                                    Log.e("TAG", "CALL_STATE_OFFHOOK");

                                if (tm.getCallState() == TelephonyManager.CALL_STATE_RINGING) {
                                    Log.e("TAG", "CALL_STATE_RINGING");

                                    // reject the call by end call
                                    methodEndCall.invoke(telephonyInterface);
                                    get_name(comingnumber, black_list_no, getTodaysDate(), getCurrentTime());

                                    // Add call into database
                                    insert_query(comingnumber, getTodaysDate(), getCurrentTime(), "0");

                                    // When auto reject happen,
                                    // will generate notification..
                                    generateNotification(comingnumber);

                                }
                                if (tm.getCallState() == TelephonyManager.CALL_STATE_IDLE) {
                                    Log.e("TAG", "CALL_STATE_IDLE");
                                }

                            } else {
                                Log.e("TAG", "no not match");
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    // Doubles single quotes so the value can sit inside an SQL string literal
    private static String escapeSql(String value) {
        // Example: O'Neil becomes O''Neil; null is returned unchanged.
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * Writes one row to missed_listno_tbl for the blocked number; returns at once while inserted
     * is true, so a call that matches several entries logs only one row until the IDLE handling
     * clears the flag.
     */
    private void insert_query(String phn_no, String date, String time, String is_read) {
        Log.i(TAG, "In InsertQuery and inserted = " + inserted);

        if (inserted) {
            Log.i(TAG, "Returning from InsertQuery");
            return;
        }

        // The contact lookup runs before the database is opened.
        String contactName = getContactName(phn_no, mContext);

        data_helper.open();
        Log.i(TAG, "writing LOG in DB");
        // phn_no and contactName are escaped; date, time and is_read come from this class's
        // formatters and literals.
        final String sqlinsert = "insert into missed_listno_tbl(id, no, name, date, time, is_read) values(" +
                "NULL,'" + escapeSql(phn_no) + "','" + escapeSql(contactName) + "','" + date + "','" + time + "','" + is_read + "')";

        Log.e("Sql query", sqlinsert);
        data_helper.executeQuery(sqlinsert);
        data_helper.CloseDb();
        // Set only after executeQuery has returned, so a failed write leaves logging enabled.
        inserted = true;
    }

    /**
     * Returns the name column of the first black_listno_tbl_new row whose phone_no equals
     * pattern_no exactly, or "" when nothing matches or the column is missing.
     */
    private String get_name(String comingnumber, String pattern_no, String todaysDate, String currentTime) {
        String name = "";

        data_helper.open();
        final String query = "select name from black_listno_tbl_new where phone_no='" + escapeSql(pattern_no) + "'";
        Log.e("query", query);
        JSONArray Jsonarr = data_helper.getRecordSet(query);
        Log.e("Jsonarr", Jsonarr.toString());

        if (Jsonarr.length() > 0) {
            try {
                name = Jsonarr.getJSONObject(0).getString(Constants.NAME);
            } catch (Exception e) {
                e.printStackTrace();
                name = "";
            }
        }

        return name;
    }

    private String getTodaysDate() {
        long date = System.currentTimeMillis();
        // Two-digit day, month and year separated by dashes, in the default locale and time zone.
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yy");
        return sdf.format(date);
    }

    private String getCurrentTime() {
        // Twelve-hour clock with an AM/PM marker, for example 03:07:09 PM.
        SimpleDateFormat simpleTimeFormat = new SimpleDateFormat("hh:mm:ss a");
        return simpleTimeFormat.format(new Date());
    }

    /**
     * Posts a "Call blocked" notification showing the number; tapping it opens MainActivity and
     * dismisses it. The fixed id 1 means each new block replaces the previous notification.
     */
    private void generateNotification(String no) {
        final NotificationManager myNotificationManager = (NotificationManager) mContext.
                getSystemService(Context.NOTIFICATION_SERVICE);

        Uri notiSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        Intent notify_intent = new Intent(mContext, MainActivity.class);

        PendingIntent pending_intent = PendingIntent.getActivity(mContext, 0,
                notify_intent, PendingIntent.FLAG_UPDATE_CURRENT);

        Notification.Builder mbuilder = new Notification.Builder(mContext);
        Bitmap largeicon = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.ic_launcher);

        mbuilder.setAutoCancel(true);
        mbuilder.setContentTitle("Call blocked");
        mbuilder.setContentText(no);
        mbuilder.setLargeIcon(largeicon);
        mbuilder.setContentIntent(pending_intent);
        mbuilder.setNumber(1);
        mbuilder.setSound(notiSound);

        // Alternating delay and vibrate durations in milliseconds; on Oreo and later the channel's
        // own pattern applies instead.
        mbuilder.setVibrate(new long[]{1000, 1000, 1000, 1000, 1000});

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mbuilder.setSmallIcon(R.drawable.ic_launcher);
            mbuilder.setColor(mContext.getResources().getColor(R.color.white)); // notification icon background color
        } else {
            mbuilder.setSmallIcon(R.drawable.ic_launcher);
        }

        // Notification for Android 8 Oreo
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Recreating an existing channel does not change its lights or vibration settings, so
            // this code only configures it the first time.
            NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID,
                    "NOTIFICATION_CHANNEL_NAME", NotificationManager.IMPORTANCE_HIGH);

            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.RED);
            notificationChannel.enableVibration(true);
            notificationChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});

            mbuilder.setChannelId(NOTIFICATION_CHANNEL_ID);

            myNotificationManager.createNotificationChannel(notificationChannel);
        }
        Notification notification = mbuilder.build();

        if (myNotificationManager != null)
            myNotificationManager.notify(1, notification);
    }

    /**
     * DND expires at the stored start timestamp plus the limit in minutes. Example: limit 30 gives
     * timestamp + 1,800,000 ms; at or after that moment DND is switched off, a broadcast with
     * _dnd_status true is sent when update_broadcast is set, and true is returned. With no stored
     * values, timestamp 1 and limit -1 put the expiry in the past. Any exception also counts as
     * expired.
     */
    public static boolean isDndExpired(Context context, boolean update_broadcast) {
        try {
            SharedPrefs prefs = new SharedPrefs(context);
            Date now = new Date(System.currentTimeMillis());
            // Converts the minute limit to milliseconds.
            long expTime = prefs.getDndTimeLimit() * 60000;
            Date exptime = new Date(prefs.getDNDTimeStamp() + expTime);

            System.out.println("Curr Date ->" + now);
            System.out.println("DND Limit ->" + exptime);

            if (now.compareTo(exptime) >= 0) {
                prefs.turnDndOn(false);

                if (update_broadcast) {
                    // Send broadcast to announce the DND status change
                    Intent intent = new Intent(MainActivity.DND_Update_Action);
                    intent.putExtra("_dnd_status", true);
                    context.sendBroadcast(intent);
                }
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return true;
        }
    }
}
