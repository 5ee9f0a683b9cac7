/*
 * Robolectric tests for TimingActivity, each starting from a fresh activity built after
 * TestSupport prepares the platform, a logged-in user 20170002 and the stored devices. The first
 * test checks the device number and name shown, and that each of the three timer rows launches
 * TimingSettingActivity with a flag and the device string. The second clicks calibration twice:
 * once as the bound user, expecting the success toast, and once after switching login, expecting
 * the refusal text.
 */
package com.meltetro.lairunfish;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.meltetro.lairunfish.ui.breed.TimingActivity;
import com.meltetro.lairunfish.ui.device.TimingSettingActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TimingActivityTest {
    private TimingActivity a;

    @Before
    public void setUp() throws Exception {
        TestSupport.platform();
        TestSupport.loggedInUser("20170002");
        TestSupport.storeDevices();
        // setup() takes the activity through create, start and resume, so its views exist and take
        // clicks.
        a = Robolectric.buildActivity(TimingActivity.class).setup().get();
    }

    @Test
    public void showsTheStoredDeviceAndOpensEachTimerList() {
        assertEquals("20170002#1", ((TextView) a.findViewById(R.id.tv_device_number)).getText().toString());
        assertEquals("未命名", ((TextView) a.findViewById(R.id.tv_device_name)).getText().toString());
        int[] rows = {R.id.rl_oxygen1, R.id.rl_oxygen2, R.id.rl_batingTime};
        for (int i = 0; i < rows.length; i++) {
            a.findViewById(rows[i]).performClick();
            // getNextStartedActivity removes the intent it returns, so each pass of the loop sees
            // only the launch caused by its own click.
            Intent next = shadowOf(a).getNextStartedActivity();
            assertEquals(TimingSettingActivity.class.getName(), next.getComponent().getClassName());
            // The flag is the row's 1-based position with a leading zero: rl_oxygen1 gives "01",
            // rl_oxygen2 "02" and rl_batingTime "03".
            assertEquals("0" + (i + 1), next.getStringExtra("flag"));
            assertEquals("20170002#1", next.getStringExtra("info"));
        }
    }

    @Test
    public void calibrationSends07AndToastsTheResultOrTheRefusal() throws Exception {
        a.findViewById(R.id.rl_oxygen_calibration).performClick();
        // The success text comes from resources, while the refusal below is compared with a
        // literal string.
        TestSupport.waitFor("calibrated", () -> a.getString(R.string.oxygen_calibration_success)
                .equals(ShadowToast.getTextOfLatestToast()));

        TestSupport.loggedInUser(""); // a user with no right to this device
        // Same row as before; only the login differs, so only the toast text tells the two
        // outcomes apart.
        a.findViewById(R.id.rl_oxygen_calibration).performClick();
        TestSupport.waitFor("refusal", () -> "无权操作该设备".equals(ShadowToast.getTextOfLatestToast()));
    }
}
