/*
 * Tests the call listener registered by FakeTelephony.start against one stored number and one
 * stored pattern. A blocked call counts an endCall and adds a missed_listno_tbl row. The tests
 * cover matching, the notification, read flags in the log, blocking switched off, and
 * do-not-disturb expiry.
 */
package com.evsatix.callblocker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import com.evsatix.callblocker.activity.MainActivity;
import com.evsatix.callblocker.bloackcall.DataHelper;
import com.evsatix.callblocker.pojo.LogItem;
import com.evsatix.callblocker.util.SharedPrefs;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = FakeTelephony.Shadow.class)
public class IncomingCallTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPrefs prefs = new SharedPrefs(app);
    private final DataHelper db = new DataHelper(app);

    @Before
    public void storeANumberAndAPattern() {
        db.open();
        // 0297777123 contains 7777, and +15550100 contains 5550100; both are ended.
        db.executeQuery("insert into black_listno_tbl_new(phone_no, name) values('5550100', 'Spam')");
        db.executeQuery("insert into patern_listno_tbl_new(patern_no, name) values('7777', '')");
        db.CloseDb();
    }

    private int logged() {
        db.open();
        int n = db.getRecordSet("select * from missed_listno_tbl").length();
        db.CloseDb();
        return n;
    }

    @Test
    public void aCallContainingAPatternOrANumberIsEndedLoggedOnceAndNotified() {
        prefs.turnBlockingServiceOn(true);
        FakeTelephony.start();

        FakeTelephony.ring("0297777123");
        // Each blocked ring ends one call and logs one row.
        assertEquals(1, FakeTelephony.endCalls);
        assertEquals(1, logged());
        FakeTelephony.ring("+15550100");
        assertEquals(2, FakeTelephony.endCalls);
        assertEquals(2, logged());

        List<Notification> shown = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications();
        // Two blocks leave a single notification, on channel 10001, that opens MainActivity when
        // tapped.
        assertEquals(1, shown.size());
        Notification n = shown.get(0);
        assertEquals("Call blocked", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("10001", n.getChannelId());
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
    }

    @Test
    public void aListedNumberIsEndedAfterTheMatchedPatternIsDeleted() {
        prefs.turnBlockingServiceOn(true);
        FakeTelephony.start();
        // A pattern hit, then the pattern's removal, must not stop the listed number from being
        // ended.
        FakeTelephony.ring("0297777123");
        db.open();
        db.executeQuery("delete from patern_listno_tbl_new");
        db.CloseDb();
        FakeTelephony.ring("+15550100");
        assertEquals(2, FakeTelephony.endCalls);
    }

    @Test
    public void blockedCallLogListsNewestFirstAndMarksOnlyTheGivenIdsRead() {
        prefs.turnBlockingServiceOn(true);
        FakeTelephony.start();
        FakeTelephony.ring("0297777123");
        FakeTelephony.ring("+15550100");

        List<LogItem> log = db.getRecordList();
        assertEquals(2, log.size());
        // Newest first: the later call to +15550100 is at index 0.
        assertEquals("+15550100", log.get(0).getNo());
        assertFalse(log.get(0).isRead() || log.get(1).isRead());
        // Only the older call's id is marked read.
        db.markRead(new ArrayList<>(Arrays.asList(log.get(1).getId())));
        log = db.getRecordList();
        assertFalse(log.get(0).isRead());
        assertTrue(log.get(1).isRead());
    }

    @Test
    public void unlistedCallsAndCallsWhileBlockingIsOffRingOn() {
        FakeTelephony.start();
        // Blocking is off for this ring, and the later number is not listed, so neither call is
        // ended or logged.
        FakeTelephony.ring("5550100");
        prefs.turnBlockingServiceOn(true);
        FakeTelephony.ring("5559999");
        assertEquals(0, FakeTelephony.endCalls);
        assertEquals(0, logged());
    }

    @Test
    public void dndEndsAnyCallUntilItExpires() {
        // Do-not-disturb lasting 30 minutes from now ends even an unlisted call and logs it, with
        // no broadcast.
        prefs.turnDndOn(true);
        prefs.setDndTimeLimit(30);
        prefs.setDNDTimeStamp(System.currentTimeMillis());
        FakeTelephony.start();

        FakeTelephony.ring("5559999");
        assertEquals(1, FakeTelephony.endCalls);
        assertEquals(1, logged());
        assertTrue(shadowOf(app).getBroadcastIntents().isEmpty());

        // A start 31 minutes back is past the 30-minute limit. The call rings on, do-not-disturb
        // is switched off, and the update broadcast is sent.
        prefs.setDNDTimeStamp(System.currentTimeMillis() - 31 * 60000);
        FakeTelephony.ring("5559999");
        assertEquals(1, FakeTelephony.endCalls);
        assertFalse(prefs.isDndOn());
        Intent update = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals(MainActivity.DND_Update_Action, update.getAction());
    }
}
