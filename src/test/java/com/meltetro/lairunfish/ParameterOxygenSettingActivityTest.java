/*
 * Tests run the oxygen limit screen against the platform. FIELDS and NAMES are parallel: edit
 * field i shows module parameter i. setUp writes known limits for DTU 20170002 module 1 with
 * command 0x05 and isWrite 1, opens the screen with no extra and waits until its last field is
 * filled. The tests cover the pulled and saved values, opening from another device's settings,
 * refused or lost pulls, and empty fields.
 */
package com.meltetro.lairunfish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.meltetro.lairunfish.dao.DtuDao;
import com.meltetro.lairunfish.entity.DeviceInfo;
import com.meltetro.lairunfish.ui.SettingDtuActivity;
import com.meltetro.lairunfish.ui.breed.ParameterOxygenSettingActivity;
import com.meltetro.lairunfish.utils.SharePreferenceUtilDaoFactory;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ParameterOxygenSettingActivityTest {
    /**
     * Order must match NAMES index for index.
     */
    private static final int[] FIELDS = {R.id.et_oxy1_down, R.id.et_oxy1_up, R.id.et_oxy2_down, R.id.et_oxy2_up,
            R.id.et_oxy_max, R.id.et_soal, R.id.et_alarm_clock};
    /**
     * The first five are oxygen limits stored in tenths; salinity and alert level are whole
     * numbers.
     */
    private static final String[] NAMES = {"oxyty1LowerLimit", "oxyty1UpperLimit", "oxyty2LowerLimit",
            "oxyty2UpperLimit", "oxyty2HighLimit", "salinity", "moduleAlertLevel"};
    private ParameterOxygenSettingActivity a;

    @Before
    public void setUp() throws Exception {
        TestSupport.platform();
        TestSupport.loggedInUser("20170002");
        TestSupport.storeDevices();
        // Alternating field name and value. Raw 41 is the 4.1 the screen shows, while 7 and 2 are
        // shown unchanged.
        String[] kv = {"userId", "" + SharePreferenceUtilDaoFactory.getInstance(TestSupport.context()).getInt("userId", 0),
                "dtuNumber", "20170002", "deviceIndex", "1", "commandId", "0x05", "isWrite", "1",
                NAMES[0], "41", NAMES[1], "62", NAMES[2], "33", NAMES[3], "54", NAMES[4], "97", NAMES[5], "7", NAMES[6], "2"};
        TestSupport.post("/app/dtu/module/sendCommand", kv);
        // Opened with no "info" extra. The values asserted next show it picked DTU 20170002 module
        // 1 from the stored devices.
        a = Robolectric.buildActivity(ParameterOxygenSettingActivity.class).setup().get();
        TestSupport.waitFor("limits pulled", () -> field(R.id.et_alarm_clock).length() > 0);
    }

    @Test
    public void pullsTheLimitsAndSavesTheEditedOnes() throws Exception {
        // Raw 41, 62, 33, 54 and 97 are shown divided by ten; 7 and 2 are shown as stored.
        assertEquals("[4.1, 6.2, 3.3, 5.4, 9.7, 7, 2]", fields());
        saves("20170002", 1, "5.5", "7.5", "4.5", "6.5", "12.0", "9", "3");

        // opened from the settings of another device's page, the screen is that device's
        TestSupport.post("/app/dtu/bind", "userId",
                "" + SharePreferenceUtilDaoFactory.getInstance(TestSupport.context()).getInt("userId", 0),
                "dtuNumber", "20170001");
        TestSupport.storeDevices();
        SettingDtuActivity settings = Robolectric.buildActivity(SettingDtuActivity.class,
                new Intent().putExtra("info", TestSupport.device("20170001", 2, "南边虾塘"))).setup().get();
        settings.findViewById(R.id.rl_oxygen_limit).performClick();
        // Built from the intent the settings row started, so it carries that device.
        a = Robolectric.buildActivity(ParameterOxygenSettingActivity.class,
                shadowOf(settings).getNextStartedActivity()).setup().get();
        TestSupport.waitFor("limits pulled", () -> field(R.id.et_alarm_clock).length() > 0);
        assertEquals("南边虾塘 20170001#2", ((TextView) a.findViewById(R.id.tv_device_name)).getText() + " "
                + ((TextView) a.findViewById(R.id.tv_device_number)).getText());
        JSONObject m = module("20170001", 2);
        // Expected text built from the platform record. The first five give doubles such as 41 /
        // 10.0 = "4.1" or 60 / 10.0 = "6.0"; the last two stay ints.
        assertEquals("[" + m.getInt(NAMES[0]) / 10.0 + ", " + m.getInt(NAMES[1]) / 10.0 + ", " + m.getInt(NAMES[2]) / 10.0
                + ", " + m.getInt(NAMES[3]) / 10.0 + ", " + m.getInt(NAMES[4]) / 10.0 + ", " + m.getInt(NAMES[5]) + ", "
                + m.getInt(NAMES[6]) + "]", fields());
        // saves() expects Math.round(3.84 × 10) = 38 and "6" × 10 = 60.
        saves("20170001", 2, "4.4", "6", "3.84", "5.8", "10.5", "4", "1"); // whole and two-decimal limits too
    }

    @Test
    public void aRefusedOrLostPullClosesItsDialogEvenWithNoStoredDevices() throws Exception {
        // With the store empty, the screen has only the device in the intent.
        new DtuDao(TestSupport.context()).deleteAll();
        // a DTU the user has not bound: the platform refuses the first command
        a = open(TestSupport.device("20170001", 1, "一号塘"));
        TestSupport.waitFor("refusal", () -> "无权操作该设备".equals(ShadowToast.getTextOfLatestToast()));
        // The pulling dialog must be closed after the refusal.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        try {
            TestSupport.OFFLINE.add("/app/dtu/module/sendCommand");
            a = open(TestSupport.device("20170002", 1, ""));
            TestSupport.waitFor("network notice", () -> "网络异常，请稍后再试".equals(ShadowToast.getTextOfLatestToast()));
            assertFalse(ShadowDialog.getLatestDialog().isShowing());

            // the first command got through; the network is lost before the second
            TestSupport.OFFLINE.clear();
            // Clears the earlier network notice so it cannot satisfy the wait below.
            ShadowToast.reset();
            a = open(TestSupport.device("20170002", 1, ""));
            TestSupport.OFFLINE.add("/app/dtu/module/sendCommand");
            TestSupport.waitFor("network notice", () -> "网络异常，请稍后再试".equals(ShadowToast.getTextOfLatestToast()));
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        } finally {
            TestSupport.OFFLINE.clear();
        }
    }

    private static ParameterOxygenSettingActivity open(DeviceInfo device) {
        return Robolectric.buildActivity(ParameterOxygenSettingActivity.class, new Intent().putExtra("info", device))
                .setup().get();
    }

    /** Types the limits, saves, and finds them on the platform's module. */
    private void saves(String dtu, int index, String... typed) throws Exception {
        // typed needs at least FIELDS.length values, or indexing throws.
        for (int i = 0; i < FIELDS.length; i++) {
            field(FIELDS[i]).setText(typed[i]);
        }
        a.findViewById(R.id.done).performClick();
        // The screen finishing is the sign the save went through.
        TestSupport.waitFor("saved and closed", a::isFinishing);
        JSONObject m = module(dtu, index);
        for (int i = 0; i < NAMES.length; i++) {
            // The first five expect Math.round(value × 10): "5.5" gives 55 and "12.0" gives 120.
            // The last two are read as whole numbers, so "9" gives 9.
            assertEquals(NAMES[i], i < 5 ? Math.round(Double.parseDouble(typed[i]) * 10) : Long.parseLong(typed[i]),
                    m.getInt(NAMES[i]));
        }
    }

    @Test
    public void anEmptyFieldIsAskedForAndNothingIsSaved() {
        // The dialog left from the pull is the latest. If the same one is still latest after a
        // click, no saving dialog was opened.
        Dialog pulling = ShadowDialog.getLatestDialog();
        int[] emptied = {R.id.et_oxy_max, R.id.et_soal, R.id.et_oxy1_down};
        // Messages pair with emptied by index.
        int[] asked = {R.string.oxygen_max_isNull, R.string.salinity_isNull, R.string.oxygen1_lower_limit_isNull};
        for (int i = 0; i < emptied.length; i++) {
            String before = field(emptied[i]).getText().toString();
            field(emptied[i]).setText("");
            a.findViewById(R.id.done).performClick();
            assertEquals(a.getString(asked[i]), ShadowToast.getTextOfLatestToast());
            assertSame("no saving dialog", pulling, ShadowDialog.getLatestDialog());
            // Restored, so each round has exactly one empty field.
            field(emptied[i]).setText(before);
        }
    }

    private static JSONObject module(String dtu, int index) throws Exception {
        // Asked without a userId, unlike the HistoryChartsActivity test's module().
        return new JSONObject(TestSupport.post("/app/getDtuModuleInfoByDtuNumber", "dtuNumber", dtu,
                "deviceIndex", "" + index)).getJSONObject("obj");
    }

    private EditText field(int id) {
        return a.findViewById(id);
    }

    private String fields() {
        StringBuilder s = new StringBuilder();
        for (int id : FIELDS) {
            // Joins with ", " inside brackets. For example, fields 4.1 and 6.2 start "[4.1, 6.2".
            s.append(s.length() == 0 ? "[" : ", ").append(field(id).getText());
        }
        return s.append("]").toString();
    }
}
