/*
 * Rows stored before launch appear in the list: the named number first, then the pattern with its
 * prefix. The listener registered during launch ends a ringing call from the listed number, even
 * with a country prefix.
 */
package com.evsatix.callblocker;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;
import android.widget.TextView;

import com.evsatix.callblocker.activity.MainActivity;
import com.evsatix.callblocker.bloackcall.DataHelper;
import com.evsatix.callblocker.util.SharedPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = FakeTelephony.Shadow.class)
public class MainActivityTest {

    @Test
    public void startShowsStoredRowsAndBlocksARingingListedNumber() {
        DataHelper db = new DataHelper(RuntimeEnvironment.getApplication()).open();
        db.executeQuery("insert into black_listno_tbl_new(phone_no, name) values('5550100', 'Spam')");
        db.executeQuery("insert into patern_listno_tbl_new(patern_no, name) values('1234', '')");
        db.CloseDb();
        // Blocking must be on before launch, otherwise the ring below is not ended.
        new SharedPrefs(RuntimeEnvironment.getApplication()).turnBlockingServiceOn(true);

        // start rather than a plain build, so the listener guard is reset and this application
        // gets its own listener.
        MainActivity activity = FakeTelephony.start();

        ListView list = activity.findViewById(R.id.list);
        assertEquals(2, list.getAdapter().getCount());
        TextView name = list.getAdapter().getView(0, null, list).findViewById(R.id.testtest);
        TextView pattern = list.getAdapter().getView(1, null, list).findViewById(R.id.testtest);
        assertEquals("Spam", name.getText().toString());
        assertEquals("Number which contains: 1234", pattern.getText().toString());

        FakeTelephony.ring("+15550100");
        assertEquals(1, FakeTelephony.endCalls);
    }
}
