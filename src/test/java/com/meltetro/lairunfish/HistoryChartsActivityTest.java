/*
 * Robolectric tests run the device history screen against the platform that TestSupport.platform()
 * sets up, and compare what the screen shows with what the same platform endpoints return. setUp
 * logs in a user with DTU 20170001 and sends command 0x0C for module 1. It then opens the screen
 * for that module and waits until cb_aerator1 is checked, so every test starts after the screen's
 * first pull. averages, shown, text and module build the expected values from platform replies and
 * read the views or the module record back.
 */
package com.meltetro.lairunfish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.meltetro.lairunfish.dao.DataDao;
import com.meltetro.lairunfish.entity.DeviceInfo;
import com.meltetro.lairunfish.ui.breed.SelfCheckingActivity;
import com.meltetro.lairunfish.ui.device.HistoryChartsActivity;
import com.meltetro.lairunfish.utils.SharePreferenceUtilDaoFactory;

import java.text.DecimalFormat;
import java.time.LocalDate;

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
public class HistoryChartsActivityTest {
    /**
     * Platform user id as text. It is read from preferences after login and sent as the userId
     * field by module().
     */
    private String userId;
    private HistoryChartsActivity a;

    @Before
    public void setUp() throws Exception {
        TestSupport.platform();
        TestSupport.loggedInUser("20170001");
        // getInt falls back to 0, so if no id was stored this field becomes "0". Prefixing ""
        // turns the int into the form value.
        userId = "" + SharePreferenceUtilDaoFactory.getInstance(TestSupport.context()).getInt("userId", 0);
        // The command goes out before the screen is built. The wait at the end of setUp then sees
        // its switch state on cb_aerator1.
        TestSupport.post("/app/dtu/module/sendCommand", "userId", userId, "dtuNumber", "20170001",
                "deviceIndex", "1", "commandId", "0x0C");
        DeviceInfo info = TestSupport.device("20170001", 1, "一号塘");
        // The module is handed over as the "info" extra. setup() runs the activity through create,
        // start and resume.
        a = Robolectric.buildActivity(HistoryChartsActivity.class, new Intent().putExtra("info", info)).setup().get();
        // The screen's pull is asynchronous. Without this wait, a test's first click or assertion
        // could run against an unloaded screen.
        TestSupport.waitFor("switches from the platform", () -> ((CheckBox) a.findViewById(R.id.cb_aerator1)).isChecked());
    }

    @Test
    public void showsTheDaysAveragesAndTheDayBefore() throws Exception {
        // The expected text is computed from the platform first. The wait then compares all three
        // averages at once, in the order shown() joins them.
        String today = averages(LocalDate.now());
        TestSupport.waitFor("today's averages", () -> today.equals(shown()));

        a.findViewById(R.id.btn_theDayBefore).performClick();
        LocalDate day = LocalDate.now().minusDays(1);
        // The label is the ISO date, "/星期" and one character picked by getDayOfWeek() minus 1.
        // Monday (1) picks index 0 and Sunday (7) picks index 6, the last character.
        assertEquals(day + "/星期" + "一二三四五六日".charAt(day.getDayOfWeek().getValue() - 1), text(R.id.tv_calendar));
        String before = averages(day);
        TestSupport.waitFor("the day before's averages", () -> before.equals(shown()));
        // The two days must differ, or the wait above could have passed on the unchanged text of
        // today.
        assertNotEquals(today, before);
    }

    @Test
    public void switchAndSelfCheckReachThePlatform() throws Exception {
        // The first tap must come after the guard's window, or the screen would refuse it.
        TestSupport.waitOutTapGuard();
        // Aerator 1 starts checked, so this tap switches it off, which the platform should record
        // as aerator1Status 0.
        a.findViewById(R.id.cb_aerator1).performClick();
        CheckBox tooFast = a.findViewById(R.id.cb_aerator2);
        Thread.sleep(2); // the guard takes a tap in the same millisecond as a new one
        // This tap lands inside the guard's window, so the screen refuses it and unchecks nothing
        // on the platform.
        tooFast.performClick();
        assertFalse("a refused tap is put back", tooFast.isChecked());
        TestSupport.waitFor("aerator 1 off", () -> module().getInt("aerator1Status") == 0);
        // The refused tap sent no command, so aerator 2 keeps status 0.
        assertEquals(0, module().getInt("aerator2Status"));

        // Counts the self-check entries in the event log before the click, so exactly one more is
        // expected afterwards.
        int before = TestSupport.events("自检");
        a.findViewById(R.id.ll_selfCheck).performClick();
        // peek leaves the intent in place for getNextStartedActivity on the next line to take.
        TestSupport.waitFor("self-check screen", () -> shadowOf(a).peekNextStartedActivity() != null);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(SelfCheckingActivity.class.getName(), next.getComponent().getClassName());
        DeviceInfo passed = next.getParcelableExtra("info");
        assertEquals("20170001#1", passed.getDtu_number() + "#" + passed.getModule_index());
        assertEquals(before + 1, TestSupport.events("自检"));
        TestSupport.storeDevices();
        // The self-check screen is built from the same intent the history screen started, so it
        // gets the same "info" device.
        SelfCheckingActivity check = Robolectric.buildActivity(SelfCheckingActivity.class, next).setup().get();
        TestSupport.waitFor("its values", () -> "220V".equals(((TextView) check.findViewById(R.id.voltage)).getText()
                .toString()));
    }

    @Test
    public void aRefusedOrLostSwitchCommandShowsTheDevicesState() throws Exception {
        CheckBox aerator1 = a.findViewById(R.id.cb_aerator1);
        // The screen stays open while preferences switch to another user, so its next command goes
        // out under that user.
        TestSupport.loggedInUser("20170002"); // now a user who has not bound this DTU
        TestSupport.waitOutTapGuard();
        aerator1.performClick();
        // A refusal must both toast and put the checkbox back to checked, its state before the
        // tap.
        TestSupport.waitFor("refusal", () -> ShadowToast.showedToast("无权操作该设备") && aerator1.isChecked());

        // OFFLINE is a static collection shared by all tests. The finally block clears it even
        // when a wait fails, so the endpoint is not left cut off for later tests.
        TestSupport.OFFLINE.add("/app/dtu/module/sendCommand");
        try {
            TestSupport.waitOutTapGuard();
            aerator1.performClick();
            TestSupport.waitFor("network notice", () -> ShadowToast.showedToast("网络异常，请稍后再试") && aerator1.isChecked());
        } finally {
            TestSupport.OFFLINE.clear();
        }
    }

    @Test
    public void aDateOutOfRangeFetchesNothingAndALostOrRefusedCurveIsToldNotCached() throws Exception {
        // Covers the date half of the test and is given the open screen to drive.
        TestSupport.refusesTomorrowAndTellsALostDay(a);

        // a module the platform does not know: its refusal is shown as no data and not kept as the day's curve
        Robolectric.buildActivity(HistoryChartsActivity.class,
                new Intent().putExtra("info", TestSupport.device("20179998", 1, ""))).setup();
        TestSupport.waitFor("no data", () -> "无数据".equals(ShadowToast.getTextOfLatestToast()));
        // Looks up the row keyed by this DTU, module 1 and today's ISO date; null means the
        // refusal was not stored.
        assertNull(new DataDao(TestSupport.context()).queryDataInfo("20179998", 1, LocalDate.now().toString()));
    }

    @Test
    public void remarkIsSentOnlyWhenShortEnough() throws Exception {
        // The done button opens the remark dialog read below.
        a.findViewById(R.id.done).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        EditText remark = d.findViewById(R.id.et_remark);
        // Seven characters, one over the six-character limit in the toast.
        remark.setText("一二三四五六七");
        d.findViewById(R.id.btn_ok).performClick();
        assertEquals("备注名不能超过6个汉字！", ShadowToast.getTextOfLatestToast());
        // A rejected remark leaves the dialog open for another try.
        assertTrue(d.isShowing());

        remark.setText("东塘");
        d.findViewById(R.id.btn_ok).performClick();
        TestSupport.waitFor("remark added", () -> "添加成功！".equals(ShadowToast.getTextOfLatestToast()));
        // The accepted remark is stored on the platform as the module's comment.
        assertEquals("东塘", module().getString("comment"));
    }

    /** The averages the screen should show for that day, from the platform's readings. */
    private static String averages(LocalDate day) throws Exception {
        // Fetches the same day's readings from the history endpoint; "obj" holds one row per
        // reading.
        JSONArray rows = new JSONObject(TestSupport.post("/app/dtu/module/history", "dtuNumber", "20170001",
                "deviceIndex", "1", "date", day.toString())).getJSONArray("obj");
        float ox = 0, wt = 0, ph = 0;
        for (int i = 0; i < rows.length(); i++) {
            // Each reading is stored in tenths, so it is divided by 10. For example, oxyty values
            // 60 and 70 sum to 6.0 + 7.0 = 13.0 and average 6.5, shown as "6.5".
            ox += (float) rows.getJSONObject(i).getDouble("oxyty") / 10;
            wt += (float) rows.getJSONObject(i).getDouble("water_temperature") / 10;
            ph += (float) rows.getJSONObject(i).getDouble("ph") / 10;
        }
        // With "####.0" there is no forced integer digit, so 0.5 formats as ".5" and 12 as "12.0".
        DecimalFormat df = new DecimalFormat("####.0");
        // With no rows n is 0, and each average becomes 0f / 0, which is NaN.
        int n = rows.length();
        return "平均溶氧:" + df.format(ox / n) + "mg/L|平均水温:" + df.format(wt / n) + "°C|平均ph:" + df.format(ph / n);
    }

    private String shown() {
        // Joined in the same order and with the same "|" separator as averages().
        return text(R.id.tv_oxygen_average) + "|" + text(R.id.tv_temperature_average) + "|" + text(R.id.tv_ph_average);
    }

    private String text(int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private JSONObject module() throws Exception {
        // Module 1 of DTU 20170001 as the logged-in user sees it; "obj" carries the aerator
        // statuses and the comment.
        return new JSONObject(TestSupport.post("/app/getDtuModuleInfoByDtuNumber", "userId", userId,
                "dtuNumber", "20170001", "deviceIndex", "1")).getJSONObject("obj");
    }
}
