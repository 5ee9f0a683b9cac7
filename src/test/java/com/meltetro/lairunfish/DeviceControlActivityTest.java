/*
 * Exercises DeviceControlActivity for module 1 of DTU 20170002. setUp resets the module through
 * the platform, notes the time, and opens the screen only after reading the module, then waits
 * until the screen shows that module's lastUpdate. Tests tap SlipButtons and then check the
 * platform's module state, the tap-guard toast, the refresh button, and that a refused or failed
 * command turns the switch back off. The platform, the logged-in user and the OFFLINE set are
 * shared with TestSupport, so a test that changes them has to set or clear them itself.
 */
package com.meltetro.lairunfish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.meltetro.lairunfish.ui.breed.DeviceControlActivity;
import com.meltetro.lairunfish.utils.SharePreferenceUtilDaoFactory;
import com.meltetro.lairunfish.view.SlipButton;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DeviceControlActivityTest {
    /**
     * The order of the switches fixes the order of states(); after the reset only sb_auto is on,
     * giving "[false, false, true, false, false]".
     */
    private static final int[] SLIPS = {R.id.sb_ox1, R.id.sb_ox2, R.id.sb_auto, R.id.sb_breed, R.id.sb_breedTiming};
    private String userId;
    /**
     * Wall-clock time right after the reset command; tests wait from it before tapping.
     */
    private long reset;
    private DeviceControlActivity a;

    @Before
    public void setUp() throws Exception {
        TestSupport.platform();
        TestSupport.loggedInUser("20170002");
        TestSupport.storeDevices();
        userId = "" + SharePreferenceUtilDaoFactory.getInstance(TestSupport.context()).getInt("userId", 0);
        // The command sent first leaves the module in the known state that the first test checks.
        command("0x0C");
        reset = System.currentTimeMillis();
        // The module is read before the activity is built, so its lastUpdate is the value the
        // screen should show once it has loaded.
        JSONObject m = module();
        a = Robolectric.buildActivity(DeviceControlActivity.class).setup().get();
        TestSupport.waitFor("states", () -> text(R.id.tv_update_ox1).equals("更新时间:" + m.getString("lastUpdate")));
    }

    @Test
    public void showsTheSwitchesSendsATapRefusesATooFastOneAndRefreshes() throws Exception {
        assertEquals("20170002#1 未命名", text(R.id.tv_device_number) + " " + text(R.id.tv_device_name));
        assertEquals(text(R.id.tv_update_ox1), text(R.id.tv_update_breedTiming));
        assertEquals("[false, false, true, false, false]", states());

        // a second after the reset: no earlier tap refuses this one, and its time differs from the reset's
        TestSupport.waitFor("a second", () -> System.currentTimeMillis() > reset + 1000);
        slip(R.id.sb_ox1).performClick();
        Thread.sleep(2); // the guard takes a tap in the same millisecond as a new one
        slip(R.id.sb_ox2).performClick();
        assertEquals(a.getString(R.string.fast_operator), ShadowToast.getTextOfLatestToast());
        // Waits until the platform has switched aerator 1 on and the screen's update label shows
        // the module's new lastUpdate.
        TestSupport.waitFor("aerator 1 on", () -> module().getInt("aerator1Status") == 1
                && text(R.id.tv_update_ox1).equals("更新时间:" + module().getString("lastUpdate")));

        // Switching the feeder on directly on the platform means only a refresh can make the
        // screen show it.
        command("0x08", "isWrite", "1", "feeder1Status", "1");
        // The done button makes the screen fetch the module state again.
        a.findViewById(R.id.done).performClick();
        TestSupport.waitFor("refresh", () -> slip(R.id.sb_breed).isChecked());
        assertTrue(slip(R.id.sb_ox1).isChecked());
        assertFalse("the refused tap sent nothing", slip(R.id.sb_ox2).isChecked());
    }

    @Test
    public void aTapLeavesTheOtherSwitchesAsTheyWere() throws Exception {
        // Waits 800 ms after the reset before tapping; this test only checks which statuses
        // change, not the guard.
        TestSupport.waitFor("800 ms", () -> System.currentTimeMillis() > reset + 800);
        slip(R.id.sb_breed).performClick();
        TestSupport.waitFor("feeder on", () -> module().getInt("feeder1Status") == 1);
        // A tap on the feeder switch must not turn automatic aeration (aeratorType) off.
        assertEquals("automatic aeration stays on", 1, module().getInt("aeratorType"));
    }

    @Test
    public void aRefusedOrLostCommandPutsTheSwitchBack() throws Exception {
        // Only the preferences change, so the open screen now sends with the id of a user the
        // platform refuses for this DTU.
        TestSupport.loggedInUser("20170001"); // now a user who has not bound this DTU
        TestSupport.waitFor("a second", () -> System.currentTimeMillis() > reset + 1000);
        slip(R.id.sb_ox1).performClick();
        TestSupport.waitFor("refusal", () -> "无权操作该设备".equals(ShadowToast.getTextOfLatestToast())
                && !slip(R.id.sb_ox1).isChecked());

        // OFFLINE is shared static state, so the finally block clears it even if an assertion
        // fails, keeping later tests online.
        TestSupport.OFFLINE.add("/app/dtu/module/sendCommand");
        try {
            // Waits out the tap guard so that the second tap is not refused because of the first
            // one.
            TestSupport.waitOutTapGuard();
            slip(R.id.sb_ox2).performClick();
            TestSupport.waitFor("network notice", () -> "网络异常，请稍后再试".equals(ShadowToast.getTextOfLatestToast())
                    && !slip(R.id.sb_ox2).isChecked());
        } finally {
            TestSupport.OFFLINE.clear();
        }
    }

    /**
     * Sends a command for module 1 of 20170002 as the current user, with any extra key/value pairs
     * added after commandId.
     */
    private void command(String id, String... more) throws Exception {
        List<String> kv = new ArrayList<>(Arrays.asList("userId", userId, "dtuNumber", "20170002", "deviceIndex", "1",
                "commandId", id));
        kv.addAll(Arrays.asList(more));
        TestSupport.post("/app/dtu/module/sendCommand", kv.toArray(new String[0]));
    }

    /**
     * Returns the "obj" part of the platform's module info.
     */
    private static JSONObject module() throws Exception {
        return new JSONObject(TestSupport.post("/app/getDtuModuleInfoByDtuNumber", "dtuNumber", "20170002",
                "deviceIndex", "1")).getJSONObject("obj");
    }

    private String text(int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private SlipButton slip(int id) {
        return (SlipButton) a.findViewById(id);
    }

    /**
     * Joins the switch states in SLIPS order, in the form Arrays.toString gives.
     */
    private String states() {
        boolean[] on = new boolean[SLIPS.length];
        for (int i = 0; i < on.length; i++) {
            on[i] = slip(SLIPS[i]).isChecked();
        }
        return Arrays.toString(on);
    }
}
