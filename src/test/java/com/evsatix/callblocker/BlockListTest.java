/*
 * Drives the block-list screen through MainActivity under Robolectric. The helpers wrap every
 * statement in open and close, so setup and checks see the same rows the screen reads. Dialog
 * steps always act on the most recently shown dialog. Because of that, a tap that opens a dialog
 * must come before the clicks inside it, and a confirmation opened from another dialog becomes the
 * click target.
 */
package com.evsatix.callblocker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.evsatix.callblocker.activity.MainActivity;
import com.evsatix.callblocker.bloackcall.DataHelper;
import com.evsatix.callblocker.fragment.AddNumberInBlackList;
import com.evsatix.callblocker.util.SharedPrefs;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The telephony shadow is installed because starting MainActivity can construct the call listener.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = FakeTelephony.Shadow.class)
public class BlockListTest {

    /**
     * Built on the application context, so rows written here are the ones the activity's fragment
     * later lists.
     */
    private final DataHelper db = new DataHelper(RuntimeEnvironment.getApplication());

    /**
     * Opens and closes around each read so no connection stays open between steps. Each row comes
     * back as a JSON object keyed by column name, as the getString checks use.
     */
    private JSONArray rows(String sql) {
        db.open();
        JSONArray rows = db.getRecordSet(sql);
        db.CloseDb();
        return rows;
    }

    /**
     * SQL is passed as is, so a quote inside a value must be doubled by the caller.
     */
    private void run(String sql) {
        db.open();
        db.executeQuery(sql);
        db.CloseDb();
    }

    /**
     * Finds the view in whichever dialog was shown last; after a step that opens another dialog,
     * clicks go to the new one.
     */
    private static void click(int id) {
        ShadowAlertDialog.getLatestAlertDialog().findViewById(id).performClick();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Builds a fresh row view and passes it to performItemClick, which fires the list's item click
     * listener as a user tap would.
     */
    private static void tapRow(ListView list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, 0);
    }

    /**
     * The tap opens the row's action dialog, and txt_edit replaces it with the edit dialog. The
     * name goes into etv_no, and ok_btn saves it.
     */
    private static void rename(ListView list, int position, String name) {
        tapRow(list, position);
        click(R.id.txt_edit);
        ((EditText) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.etv_no)).setText(name);
        click(R.id.ok_btn);
    }

    @Test
    public void emptyViewShowsUntilAResumeFindsAStoredNumber() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        ListView list = activity.findViewById(R.id.list);
        // With nothing stored, the empty wrapper shows and the list is GONE.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.empty_wrapper_2).getVisibility());
        assertEquals(View.GONE, list.getVisibility());

        run("insert into black_listno_tbl_new(phone_no, name) values('5550100', '')");
        // The row was written behind the screen's back; only the pause and resume cycle makes the
        // fragment query the database again.
        controller.pause().resume();
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(1, list.getAdapter().getCount());
    }

    @Test
    public void patternDialogRejectsBadEntriesAndStoresAGoodOneOnce() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Each pair is an input and the name of the expected error string: three digits, eleven
        // digits, and four characters including a letter.
        String[][] bad = {{"123", "error_missing_pattern"}, {"12345678901", "error_extra_digits"},
                {"12a4", "error_digits_only"}};
        for (String[] entry : bad) {
            activity.findViewById(R.id.fab4).performClick();
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            TextInputLayout number = dialog.findViewById(R.id.inputLayout_number);
            number.getEditText().setText(entry[0]);
            click(R.id.add_btn);
            // Looked up by name so the table above can hold string names rather than resource ids.
            int error = activity.getResources().getIdentifier(entry[1], "string", activity.getPackageName());
            assertEquals(activity.getString(error), number.getError().toString());
            // A rejected entry keeps the dialog open, with the error set on the input layout.
            assertTrue(dialog.isShowing());
            dialog.dismiss();
        }
        assertEquals(0, rows("select * from patern_listno_tbl_new").length());
        // Rejected entries also leave the blocking switch off.
        assertFalse(new SharedPrefs(activity).isBlockingOn());

        // The same pattern is entered twice and both dialogs close, but the table check below
        // proves the second add stores nothing.
        for (int i = 0; i < 2; i++) {
            activity.findViewById(R.id.fab4).performClick();
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            ((TextInputLayout) dialog.findViewById(R.id.inputLayout_number)).getEditText().setText("5551");
            click(R.id.add_btn);
            assertFalse(dialog.isShowing());
        }
        assertEquals(1, rows("select * from patern_listno_tbl_new where patern_no = '5551'").length());
        // A successful add switches blocking on.
        assertTrue(new SharedPrefs(activity).isBlockingOn());
        ListView list = activity.findViewById(R.id.list);
        TextView shown = list.getAdapter().getView(0, null, list).findViewById(R.id.testtest);
        // Pattern rows show this prefix before the digits instead of a name.
        assertEquals("Number which contains: 5551", shown.getText().toString());
    }

    @Test
    public void rowTapDeletesAndRenamesNumbersAndPatterns() throws Exception {
        // Two numbers, two patterns and two logged calls. One logged number equals a stored
        // number; the other, 5551234, contains the pattern 1234.
        run("insert into black_listno_tbl_new(phone_no, name) values('5550100', 'Spam')");
        run("insert into black_listno_tbl_new(phone_no, name) values('5550199', '')");
        run("insert into patern_listno_tbl_new(patern_no, name) values('1234', '')");
        run("insert into patern_listno_tbl_new(patern_no, name) values('9876', 'old')");
        run("insert into missed_listno_tbl(no, name, date, time, is_read) values('5550100', 'Spam', 'd', 't', '0')");
        run("insert into missed_listno_tbl(no, name, date, time, is_read) values('5551234', '', 'd', 't', '0')");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.list);
        // A row view that showed a second line is reused for a row without one.
        for (int[] rows : new int[][]{{1, 0}, {2, 3}}) {
            // Each pair is a named row whose view is built first, then an unnamed row drawn into
            // that same view: 5550100 into 5550199, then 9876 into 1234.
            View reused = list.getAdapter().getView(rows[0], null, list);
            assertEquals("", text(list.getAdapter().getView(rows[1], reused, list), R.id.txt_no2));
        }

        // Numbers come first, highest id first: 5550199, 5550100, then patterns 9876, 1234.
        rename(list, 1, "Friend");
        // Renaming a stored number also renames its logged calls in missed_listno_tbl.
        assertEquals("Friend", rows("select name from black_listno_tbl_new where phone_no = '5550100'").getJSONObject(0).getString("name"));
        assertEquals("Friend", rows("select name from missed_listno_tbl where no = '5550100'").getJSONObject(0).getString("name"));

        rename(list, 3, "Sales");
        assertEquals("Sales", rows("select name from patern_listno_tbl_new where patern_no = '1234'").getJSONObject(0).getString("name"));
        // Renaming pattern 1234 renames the logged call whose number contains it, while the call
        // from 5550100 keeps Friend.
        assertEquals("Sales", rows("select name from missed_listno_tbl where no = '5551234'").getJSONObject(0).getString("name"));
        assertEquals("Friend", rows("select name from missed_listno_tbl where no = '5550100'").getJSONObject(0).getString("name"));

        // Row 0 is 5550199. Once it is deleted the list shifts, so row 1 in the next tap is 9876,
        // not 5550100.
        tapRow(list, 0);
        click(R.id.txt_del);
        // txt_del opens a confirmation dialog, and btn_ok in that newest dialog performs the
        // delete.
        click(R.id.btn_ok);
        tapRow(list, 1);
        click(R.id.txt_del);
        click(R.id.btn_ok);
        assertEquals(1, rows("select * from black_listno_tbl_new").length());
        assertEquals(0, rows("select * from patern_listno_tbl_new where patern_no = '9876'").length());
        // The adapter refreshes after each delete, so two rows remain.
        assertEquals(2, list.getAdapter().getCount());
    }

    @Test
    public void insertNoNewStoresANumberOnce() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        AddNumberInBlackList fragment = (AddNumberInBlackList) activity.getSupportFragmentManager().getFragments().get(0);
        // A quote in both number and name must not break the SQL. The second identical call must
        // add no row; the check doubles the quote as SQL string syntax requires.
        fragment.insert_no_new("555'0100", "O'Neil");
        fragment.insert_no_new("555'0100", "O'Neil");
        assertEquals(1, rows("select * from black_listno_tbl_new where name = 'O''Neil'").length());
    }
}
