/*
 * Drives TimingSettingActivity against the platform that TestSupport sets up. Before each test,
 * setUp logs in user 20170002 and posts command 0x0C for device 20170002 index 1, and each test
 * then opens the screen with flag 01 and a device string. The first test seeds a timer with a
 * direct 0x0A command. It then adds timers through the add dialog, sets the clock, opens the row
 * menu and clears, checking the list rows against the platform's own timer list from timers(). The
 * second test checks that a refused device or an offline command path shows a toast, closes the
 * latest dialog and lists no failed timer.
 */
package com.meltetro.lairunfish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.meltetro.lairunfish.ui.device.TimingSettingActivity;
import com.meltetro.lairunfish.utils.SharePreferenceUtilDaoFactory;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TimingSettingActivityTest {
    /**
     * DAY ends in two spaces, so DAY + "6:00:00" is "2030-01-02  6:00:00", the exact text the rows
     * and the platform's records are compared with.
     */
    private static final String DAY = "2030-01-02  ";
    private String userId;

    @Before
    public void setUp() throws Exception {
        TestSupport.platform();
        TestSupport.loggedInUser("20170002");
        // The stored int is turned into a string for the request parameters; a missing key gives
        // "0".
        userId = "" + SharePreferenceUtilDaoFactory.getInstance(TestSupport.context()).getInt("userId", 0);
        command("0x0C");
    }

    @Test
    public void listsAddsSetsTheClockAndClearsTimers() throws Exception {
        // Seeds one timer straight on the platform with isWrite 1 and timerType 00, without the
        // UI; the screen is expected to list it on opening, shown as 每天.
        command("0x0A", "isWrite", "1", "aerator", "01", "timerNumber", "0", "timerType", "00",
                "startTime", DAY + "6:00:00", "endTime", DAY + "7:00:00");
        TimingSettingActivity a = open("20170002#1");
        ListView list = a.findViewById(R.id.listView);
        TestSupport.waitFor("timer list", () -> list.getAdapter().getCount() == 1);
        // A row reads as cycle, start and end joined by single spaces (see row()).
        assertEquals("每天 " + DAY + "6:00:00 " + DAY + "7:00:00", row(list, 0));

        // An empty start time must give the start_time_isNull toast and leave the list at its one
        // row.
        add(a, "", DAY + "9:00:00", false);
        assertEquals(a.getString(R.string.start_time_isNull), ShadowToast.getTextOfLatestToast());
        assertEquals(1, list.getAdapter().getCount());

        a.findViewById(R.id.ib_adjusting).performClick();
        TestSupport.waitFor("clock set", () -> a.getString(R.string.school_success)
                .equals(ShadowToast.getTextOfLatestToast()));

        // Each accepted add must show up in both the list and the platform's records: two after
        // this one, three after the next.
        add(a, DAY + "7:00:00", DAY + "8:00:00", true);
        TestSupport.waitFor("listed once set", () -> list.getAdapter().getCount() == 2);
        assertEquals(2, timers().length());
        add(a, DAY + "8:00:00", DAY + "9:00:00", false); // the next dialog, left at 单次 as it shows
        TestSupport.waitFor("listed once set", () -> list.getAdapter().getCount() == 3);
        assertEquals("每天 " + DAY + "7:00:00 " + DAY + "8:00:00", row(list, 1));
        assertEquals("单次 " + DAY + "8:00:00 " + DAY + "9:00:00", row(list, 2));
        assertEquals(3, timers().length());
        // Start time and cycle are joined so that one assertion checks both; the 单次 timer is
        // expected to carry cycle 1.
        assertEquals(DAY + "8:00:00 1", timers().getJSONObject(2).getString("startTime") + " "
                + timers().getJSONObject(2).getInt("cycle"));
        TestSupport.waitFor("timer set", () -> a.getString(R.string.time_success)
                .equals(ShadowToast.getTextOfLatestToast()));

        // Calls the list's long-click listener directly, with a freshly built view for row 0,
        // instead of simulating a touch.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getAdapter().getView(0, null, list), 0, 0);
        // The menu dialog is the latest one shown; the button is found by its text, and the
        // activity is expected to toast that same text.
        TestSupport.findByText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "编辑").performClick();
        assertEquals("编辑", ShadowToast.getTextOfLatestToast());

        // Clearing must empty both the list and the platform's timer list.
        a.findViewById(R.id.ib_clear).performClick();
        TestSupport.waitFor("cleared", () -> "清除成功！".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(0, timers().length());
    }

    @Test
    public void aRefusedOrLostQueryClosesTheSpinnerAndAFailedTimerIsNotListed() throws Exception {
        // a DTU the user has not bound: the platform refuses the query and the timer
        TimingSettingActivity a = open("20170001#1");
        TestSupport.waitFor("refusal", () -> "无权操作该设备".equals(ShadowToast.getTextOfLatestToast()));
        // After the refusal, the most recent dialog (the one opened for the query) must be closed.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // A timer on the refused device must end in the failure toast and add no row.
        add(a, DAY + "7:00:00", DAY + "8:00:00", true);
        TestSupport.waitFor("refusal", () -> "定时失败！".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, ((ListView) a.findViewById(R.id.listView)).getAdapter().getCount());

        // With the command path in TestSupport.OFFLINE, opening even the bound device must give
        // the network notice, and adding must fail.
        TestSupport.OFFLINE.add("/app/dtu/module/sendCommand");
        try {
            a = open("20170002#1");
            TestSupport.waitFor("network notice", () -> "网络异常，请稍后再试".equals(ShadowToast.getTextOfLatestToast()));
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
            add(a, DAY + "7:00:00", DAY + "8:00:00", true);
            TestSupport.waitFor("failure", () -> "定时失败！".equals(ShadowToast.getTextOfLatestToast()));
            assertEquals(0, ((ListView) a.findViewById(R.id.listView)).getAdapter().getCount());
        } finally {
            // OFFLINE is shared static state, so it is emptied even when an assertion fails;
            // otherwise later tests would still find the command path offline.
            TestSupport.OFFLINE.clear();
        }
    }

    /**
     * The device string is "dtuNumber#deviceIndex"; flag 01 matches the first timer row of
     * TimingActivity.
     */
    private static TimingSettingActivity open(String device) {
        Intent intent = new Intent(TestSupport.context(), TimingSettingActivity.class)
                .putExtra("flag", "01").putExtra("info", device);
        return Robolectric.buildActivity(TimingSettingActivity.class, intent).setup().get();
    }

    /**
     * Leaves the dialog's default cycle unless everyDay is set, in which case rb_item_every is
     * clicked first; OK is pressed with whatever the fields then hold, even if they are empty.
     */
    private static void add(TimingSettingActivity a, String start, String end, boolean everyDay) {
        a.findViewById(R.id.ib_add).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        if (everyDay) {
            d.findViewById(R.id.rb_item_every).performClick();
        }
        ((EditText) d.findViewById(R.id.et_startTime)).setText(start);
        ((EditText) d.findViewById(R.id.et_endTime)).setText(end);
        d.findViewById(R.id.btn_timeOk).performClick();
    }

    private static String row(ListView list, int i) {
        // Passing a null convertView makes the adapter inflate a new row view, so reading it does
        // not depend on what the list has laid out.
        View v = list.getAdapter().getView(i, null, list);
        return text(v, R.id.tv_cycle) + " " + text(v, R.id.tv_start_time) + " " + text(v, R.id.tv_end_time);
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private void command(String id, String... more) throws Exception {
        // The array holds keys and values in turn; the pairs in more are appended in the same
        // form.
        String[] kv = {"userId", userId, "dtuNumber", "20170002", "deviceIndex", "1", "commandId", id};
        TestSupport.post("/app/dtu/module/sendCommand", concat(kv, more));
    }

    private static String[] concat(String[] a, String[] b) {
        // Copies a into a longer array, then places b after it: for 8 and 12 entries the result
        // has 20, with b starting at index 8.
        String[] all = java.util.Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, all, a.length, b.length);
        return all;
    }

    private static JSONArray timers() throws Exception {
        // Each call posts a new query, so the two reads in the same assertion each fetch the list
        // again.
        return new JSONObject(TestSupport.post("/app/getModuleTimers", "dtuNumber", "20170002", "deviceIndex", "1",
                "aerator", "01")).getJSONArray("obj");
    }
}
