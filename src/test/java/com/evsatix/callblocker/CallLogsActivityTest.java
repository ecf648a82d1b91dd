/*
 * Runs CallLogsActivity against three call-log rows served by FakeProvider. AsyncTask work runs
 * inline and idling the main looper delivers the posted result, so the list is filled before any
 * assert. The tests cover grouping by number, day and duration labels, the permission request with
 * code 11, closing on refusal, storing the ticked entry, and the SIM-based country code.
 */
package com.evsatix.callblocker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.CallLog;
import android.provider.CallLog.Calls;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.evsatix.callblocker.activity.CallLogsActivity;
import com.evsatix.callblocker.activity.MainActivity;
import com.evsatix.callblocker.bloackcall.DataHelper;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class CallLogsActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final String readCallLog = Manifest.permission.READ_CALL_LOG;

    @Before
    public void threeCalls() {
        // Runs each AsyncTask's background work on the calling thread; its result is still posted
        // to the main looper, hence the idle calls.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        long now = System.currentTimeMillis();
        // 5550100 incoming now with no cached name and 125 seconds, 5550199 Ann missed one day
        // (86400000 ms) earlier, 5550100 outgoing two days earlier.
        FakeProvider.serve(CallLog.AUTHORITY, Calls.NUMBER, Calls.CACHED_NAME, Calls.DATE, Calls.DURATION, Calls.IS_READ, Calls.TYPE)
                .addRow(new Object[]{"5550100", null, now, 125, 1, Calls.INCOMING_TYPE});
        FakeProvider.rows.addRow(new Object[]{"5550199", "Ann", now - 86400000L, 7, 1, Calls.MISSED_TYPE});
        FakeProvider.rows.addRow(new Object[]{"5550100", null, now - 2 * 86400000L, 60, 1, Calls.OUTGOING_TYPE});
    }

    private static TextView text(View row, int id) {
        return row.findViewById(id);
    }

    @Test
    public void listsOneRowPerNumberAndStoresTheTickedOne() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.fab1).performClick();
        // The button only starts the activity. The test then builds it directly, after granting
        // the permission so no request is needed.
        assertEquals(CallLogsActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        shadowOf(app).grantPermissions(readCallLog);
        CallLogsActivity activity = Robolectric.buildActivity(CallLogsActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        ListView list = activity.findViewById(R.id.list);
        // Three calls from two distinct numbers give two rows.
        assertEquals(2, list.getAdapter().getCount());
        // The activity closes the cursor once it has read it.
        assertTrue(FakeProvider.rows.isClosed());
        View today = list.getAdapter().getView(0, null, list);
        // With no cached name, the number is shown where the name would be.
        assertEquals("5550100", text(today, R.id.txt_name).getText().toString());
        assertEquals("Today", text(today, R.id.day).getText().toString());
        // 125 seconds is shown as minutes and seconds, 02:05.
        assertEquals("02:05", text(today, R.id.txt_duration).getText().toString());
        View icon = today.findViewById(R.id.img_calltype);
        // Today's incoming call gives the row the incoming drawable as background.
        assertEquals(R.drawable.incoming, shadowOf(icon.getBackground()).getCreatedFromResId());
        View yesterday = list.getAdapter().getView(1, null, list);
        // Ann's call, one day earlier, is labelled Yesterday.
        assertEquals("Yesterday", text(yesterday, R.id.day).getText().toString());

        yesterday.findViewById(R.id.relative).performClick();
        // Ticking a row reveals the done button.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.fab_done).getVisibility());
        activity.findViewById(R.id.fab_done).performClick();
        // Pressed twice, yet only one row is stored and the activity finishes.
        activity.findViewById(R.id.fab_done).performClick();
        DataHelper db = new DataHelper(app).open();
        JSONArray stored = db.getRecordSet("select * from black_listno_tbl_new");
        db.CloseDb();
        assertEquals(1, stored.length());
        // The cached name is stored with the number.
        assertEquals("Ann", stored.getJSONObject(0).getString("name"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void grantingTheAskedPermissionFillsTheListAndRefusingCloses() {
        CallLogsActivity activity = Robolectric.buildActivity(CallLogsActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Without the permission, the activity asks for it with request code 11 and the list stays
        // empty.
        assertEquals(11, shadowOf(activity).getLastRequestedPermission().requestCode);
        ListView list = activity.findViewById(R.id.list);
        assertEquals(0, list.getAdapter().getCount());

        shadowOf(app).grantPermissions(readCallLog);
        // Calls the result callback directly, after granting, as the system would once the user
        // accepts; the activity then loads the log.
        activity.onRequestPermissionsResult(11, new String[]{readCallLog}, new int[]{PackageManager.PERMISSION_GRANTED});
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, list.getAdapter().getCount());

        CallLogsActivity refused = Robolectric.buildActivity(CallLogsActivity.class).setup().get();
        // A denial finishes the activity.
        refused.onRequestPermissionsResult(11, new String[]{readCallLog}, new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(refused.isFinishing());
    }

    @Test
    public void countryCodeComesFromTheSimCountry() {
        CallLogsActivity activity = Robolectric.buildActivity(CallLogsActivity.class).setup().get();
        TelephonyManager tm = app.getSystemService(TelephonyManager.class);
        // gb gives 44, and an unknown zz gives an empty string.
        shadowOf(tm).setSimCountryIso("gb");
        assertEquals("44", activity.GetCountryZipCode());
        shadowOf(tm).setSimCountryIso("zz");
        assertEquals("", activity.GetCountryZipCode());
    }
}
