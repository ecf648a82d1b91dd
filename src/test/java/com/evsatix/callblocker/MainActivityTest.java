package com.evsatix.callblocker;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.evsatix.callblocker.activity.MainActivity;
import com.evsatix.callblocker.bloackcall.DataHelper;
import com.evsatix.callblocker.util.MyPhoneStateListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = FakeTelephony.Shadow.class)
public class MainActivityTest {

    @Test
    public void startShowsStoredRowsAndBlocksARingingListedNumber() {
        Context ctx = RuntimeEnvironment.getApplication();
        DataHelper db = new DataHelper(ctx).open();
        db.executeQuery("insert into black_listno_tbl_new(phone_no, name) values('5550100', 'Spam')");
        db.executeQuery("insert into patern_listno_tbl_new(patern_no, name) values('1234', '')");
        db.CloseDb();
        new com.evsatix.callblocker.util.SharedPrefs(ctx).turnBlockingServiceOn(true);
        MyPhoneStateListener.instance = 0;

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        ListView list = activity.findViewById(R.id.list);
        assertEquals(2, list.getAdapter().getCount());
        list.layout(0, 0, 480, 800);
        TextView first = list.getChildAt(0).findViewById(R.id.testtest);
        assertEquals("Spam", first.getText().toString());

        TelephonyManager tm = ctx.getSystemService(TelephonyManager.class);
        shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_RINGING, "+15550100");
        assertEquals(1, FakeTelephony.endCalls);
    }
}
