/*
 * Checks the device settings screen as reached from a module's history page. Oxygen calibration
 * and reset must reach the platform, a user without the DTU must be refused, and each timer row
 * must open the timing screen with its flag and module. setUp takes the intent the history page
 * starts and round-trips it through a Parcel before building the settings screen, so the
 * DeviceInfo extra arrives as a real launch would deliver it.
 */
package com.meltetro.lairunfish;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Parcel;

import com.meltetro.lairunfish.entity.DeviceInfo;
import com.meltetro.lairunfish.ui.SettingDtuActivity;
import com.meltetro.lairunfish.ui.device.HistoryChartsActivity;
import com.meltetro.lairunfish.ui.device.TimingSettingActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingDtuActivityTest {
    private SettingDtuActivity a;

    /** Opens the settings from the device page of 20170001 module 1, the intent parcelled as Android does. */
    @Before
    public void setUp() throws Exception {
        TestSupport.platform();
        TestSupport.loggedInUser("20170001");
        DeviceInfo info = TestSupport.device("20170001", 1, "一号塘");
        HistoryChartsActivity page = Robolectric.buildActivity(HistoryChartsActivity.class,
                new Intent().putExtra("info", info)).setup().get();
        page.findViewById(R.id.ib_setting).performClick();
        Intent next = shadowOf(page).getNextStartedActivity();
        // The round trip forces the extras to be serialised; without it the same object would be
        // passed along, and DeviceInfo's parcelling code would never run.
        Parcel p = Parcel.obtain();
        next.writeToParcel(p, 0);
        p.setDataPosition(0);
        next = Intent.CREATOR.createFromParcel(p);
        // Without the class loader the DeviceInfo extra could not be unparcelled when the screen
        // reads it.
        next.setExtrasClassLoader(DeviceInfo.class.getClassLoader());
        p.recycle();
        a = Robolectric.buildActivity(SettingDtuActivity.class, next).setup().get();
    }

    @Test
    public void calibrationAndResetReachThePlatform() throws Exception {
        // Counting before and after makes events left by earlier tests irrelevant.
        int before = TestSupport.events("溶氧校准");
        a.findViewById(R.id.rl_oxygen_calibration).performClick();
        String calibrated = a.getString(R.string.oxygen_calibration_success);
        TestSupport.waitFor("calibration result", () -> calibrated.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(before + 1, TestSupport.events("溶氧校准"));

        // The remark is changed first, so the comment reading "一号塘" afterwards shows that the
        // reset restored it.
        TestSupport.post("/app/dtu/module/remark", "dtuNumber", "20170001", "moduleIndex", "1", "remark", "临时");
        a.findViewById(R.id.rl_reset).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        // Reset asks for confirmation; pressing the dialog's confirm button sends the request.
        d.findViewById(R.id.btn_loginok).performClick();
        String reset = a.getString(R.string.reset_success);
        TestSupport.waitFor("reset result", () -> reset.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("一号塘", new JSONObject(TestSupport.post("/app/getDtuModuleInfoByDtuNumber",
                "dtuNumber", "20170001", "deviceIndex", "1")).getJSONObject("obj").getString("comment"));

        // Only the stored user changes; the open screen sends its next request as this user.
        TestSupport.loggedInUser("20170002"); // a user without this DTU is refused
        a.findViewById(R.id.rl_oxygen_calibration).performClick();
        TestSupport.waitFor("refusal", () -> "无权操作该设备".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void timerRowsOpenTimingSettingForThisModule() {
        int[] rows = {R.id.rl_oxygen1, R.id.rl_oxygen2, R.id.rl_batingTime};
        for (int i = 0; i < rows.length; i++) {
            a.findViewById(rows[i]).performClick();
            Intent next = shadowOf(a).getNextStartedActivity();
            assertEquals(TimingSettingActivity.class.getName(), next.getComponent().getClassName());
            // The rows map to flags "01", "02" and "03" in the order they are listed.
            assertEquals("0" + (i + 1), next.getStringExtra("flag"));
            assertEquals("20170001#1", next.getStringExtra("info"));
        }
    }
}
