/*
 * Checks the self-check screen: the readings and fault it shows for a module, its device chooser,
 * its refresh, and the warning check box that writes the alert status. Each test registers a user
 * bound to a DTU, stores its modules locally and sets module 1's alert status on the platform
 * before building the activity. It then waits for the voltage text to show that values arrived.
 * shown joins the fields listed in SHOWN so that a whole screen is compared in one assertion.
 */
package com.meltetro.lairunfish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.CheckBox;
import android.widget.TextView;

import com.meltetro.lairunfish.ui.breed.SelfCheckingActivity;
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
public class SelfCheckingActivityTest {
    /**
     * The order here is the word order of the expected strings, so adding or moving an id changes
     * every comparison.
     */
    private static final int[] SHOWN = {R.id.tv_device_number, R.id.tv_device_name, R.id.oxy_signal,
            R.id.pump_electricity, R.id.electricity, R.id.voltage, R.id.alarm, R.id.cue_scale};
    /**
     * Each test assigns this before calling text or shown, since both read from it.
     */
    private SelfCheckingActivity a;

    @Before
    public void setUp() {
        TestSupport.platform();
    }

    @Test
    public void showsTheFirstDeviceThenTheChosenOnesFaultAndRefreshes() throws Exception {
        TestSupport.loggedInUser("20170001");
        TestSupport.storeDevices();
        alertStatus("20170001", 1);
        a = Robolectric.buildActivity(SelfCheckingActivity.class).setup().get();
        // Voltage serves as the ready signal because it differs between the modules (220V, 218V,
        // 224V), so each wait also proves which module is shown.
        TestSupport.waitFor("values", () -> text(R.id.voltage).equals("220V"));
        assertEquals("20170001#1 一号塘 1250Mv 320MA 5MA 220V 0级（1) 设备正常", shown());

        a.findViewById(R.id.rl_selector_device).performClick();
        TestSupport.choose("20170001#2");
        TestSupport.waitFor("second device", () -> text(R.id.voltage).equals("218V"));
        assertEquals("20170001#2 南边虾塘 0Mv 310MA 6MA 218V 1级（2) " + a.getString(R.string.oxygen_fault), shown());

        a.findViewById(R.id.done).performClick();
        // The refresh shows a loading dialog, and its closing marks the end of the reload.
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        TestSupport.waitFor("refreshed", () -> !loading.isShowing());
        assertEquals("218V", text(R.id.voltage));

        // back to module 1 (no fault, alerts on): the box shows its status and writes no change to it
        a.findViewById(R.id.rl_selector_device).performClick();
        TestSupport.choose("20170001#1");
        TestSupport.waitFor("first device", () -> text(R.id.voltage).equals("220V"));
        assertTrue(((CheckBox) a.findViewById(R.id.cb_warning)).isChecked());
        a.findViewById(R.id.done).performClick();
        TestSupport.waitFor("refreshed again", () -> !loading.isShowing());
        // Module 1 was set to 1 before the screen opened and still reads 1, so showing the box's
        // state sent no change.
        assertEquals(1, module("20170001").getInt("moduleAlertStatus"));
    }

    @Test
    public void theWarningBoxSendsTheAlertStatus() throws Exception {
        // open(0) starts with alerts off, so the first click must send status 1 and the second
        // must send 0.
        CheckBox box = open(0);
        box.performClick();
        TestSupport.waitFor("alerts on", () -> module("20170002").getInt("moduleAlertStatus") == 1);
        box.performClick();
        TestSupport.waitFor("alerts off", () -> module("20170002").getInt("moduleAlertStatus") == 0);
        // No toast was shown for either change.
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    /** Opens the screen on 20170002#1 with its alerting set to the given status. */
    private CheckBox open(int alertStatus) throws Exception {
        TestSupport.loggedInUser("20170002");
        TestSupport.storeDevices();
        alertStatus("20170002", alertStatus);
        a = Robolectric.buildActivity(SelfCheckingActivity.class).setup().get();
        TestSupport.waitFor("values", () -> text(R.id.voltage).equals("224V"));
        return a.findViewById(R.id.cb_warning);
    }

    /** Sets module 1 of the DTU's alerting on the platform, as the logged-in user. */
    private static void alertStatus(String dtu, int status) throws Exception {
        // The user id comes from the preferences that loggedInUser wrote, so this must run after
        // it; the module index is always 1.
        TestSupport.post("/app/dtu/module/sendCommand", "userId",
                "" + SharePreferenceUtilDaoFactory.getInstance(TestSupport.context()).getInt("userId", 0),
                "dtuNumber", dtu, "deviceIndex", "1", "commandId", "0x06", "isWrite", "1",
                "moduleAlertStatus", "" + status);
    }

    private static JSONObject module(String dtu) throws Exception {
        return new JSONObject(TestSupport.post("/app/getDtuModuleInfoByDtuNumber", "dtuNumber", dtu,
                "deviceIndex", "1")).getJSONObject("obj");
    }

    private String text(int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private String shown() {
        StringBuilder s = new StringBuilder();
        for (int id : SHOWN) {
            s.append(s.length() == 0 ? "" : " ").append(text(id));
        }
        return s.toString();
    }
}
