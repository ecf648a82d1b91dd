/*
 * Runs ContactsPhone against two contacts served by FakeProvider, with AsyncTask work inline and
 * the main looper idled before checks. It covers listing, storing one ticked contact despite a
 * double press, the SIM-based country code, and ContactItemComparator ordering on items built by
 * ExampleDataSource.
 */
package com.evsatix.callblocker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.telephony.TelephonyManager;
import android.widget.ListView;
import android.widget.TextView;

import com.evsatix.callblocker.activity.MainActivity;
import com.evsatix.callblocker.bloackcall.DataHelper;
import com.evsatix.callblocker.contacts.ContactItemComparator;
import com.evsatix.callblocker.contacts.ContactItemInterface;
import com.evsatix.callblocker.contacts.ContactsPhone;
import com.evsatix.callblocker.contacts.ExampleDataSource;

import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class ContactsPhoneTest {

    @Before
    public void twoContacts() {
        // Background work runs inline; its result is posted to the main looper, which the test
        // idles.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Numbers are written with spaces so the test can check how they are stored.
        FakeProvider.serve(ContactsContract.AUTHORITY, Phone.DISPLAY_NAME, Phone.NUMBER, Phone.PHOTO_THUMBNAIL_URI)
                .addRow(new Object[]{"Ann", "555 010 0", null});
        FakeProvider.rows.addRow(new Object[]{"Bob", "555 0199", null});
    }

    @Test
    public void listsContactsAndStoresTheTickedOneOnce() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.fab2).performClick();
        assertEquals(ContactsPhone.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        ContactsPhone activity = Robolectric.buildActivity(ContactsPhone.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        ListView list = activity.findViewById(R.id.listview);
        assertEquals(2, list.getAdapter().getCount());
        TextView bob = list.getAdapter().getView(1, null, list).findViewById(R.id.name);
        // Bob's row is at position 1.
        assertEquals("Bob", bob.getText().toString());

        // Clicking the temp view in Ann's row ticks her.
        list.getAdapter().getView(0, null, list).findViewById(R.id.temp).performClick();
        activity.findViewById(R.id.fab_done).performClick();
        // A second press must not store the contact again.
        activity.findViewById(R.id.fab_done).performClick();
        DataHelper db = new DataHelper(RuntimeEnvironment.getApplication()).open();
        JSONArray stored = db.getRecordSet("select * from black_listno_tbl_new");
        db.CloseDb();
        assertEquals(1, stored.length());
        // Spaces are stripped: 555 010 0 is stored as 5550100.
        assertEquals("5550100", stored.getJSONObject(0).getString("phone_no"));
        assertEquals("Ann", stored.getJSONObject(0).getString("name"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void countryCodeComesFromTheSimCountry() {
        ContactsPhone activity = Robolectric.buildActivity(ContactsPhone.class).setup().get();
        TelephonyManager tm = RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class);
        shadowOf(tm).setSimCountryIso("in");
        // in gives 91, and an unknown zz gives an empty string.
        assertEquals("91", activity.GetCountryZipCode());
        shadowOf(tm).setSimCountryIso("zz");
        assertEquals("", activity.GetCountryZipCode());
    }

    @Test
    public void comparatorOrdersByNumberWithMissingNumbersLast() {
        // Cy has a null number, and all images are null.
        List<ContactItemInterface> items = new ExampleDataSource().getSampleContactList(
                Arrays.asList("Ann", "Bob", "Cy"), Arrays.asList("555", "444", null), Arrays.asList(null, null, null));
        ContactItemComparator comparator = new ContactItemComparator();
        // 444 sorts before 555, a null number sorts after any number, and two nulls compare equal.
        assertTrue(comparator.compare(items.get(1), items.get(0)) < 0);
        assertTrue(comparator.compare(items.get(0), items.get(1)) > 0);
        assertTrue(comparator.compare(items.get(0), items.get(2)) < 0);
        assertTrue(comparator.compare(items.get(2), items.get(0)) > 0);
        assertEquals(0, comparator.compare(items.get(2), items.get(2)));
    }
}
