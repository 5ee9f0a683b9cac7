/*
 * Tests cover the settings tab inside Main2Activity. setUp logs in a user with DTU 20170001,
 * builds the main screen and switches to the "我的" tab. The first test checks the greeting, both
 * alert settings in preferences and on a fresh screen, and the rows that open screens. It then
 * switches user and checks that a new main screen and the polling service show only the new user's
 * device. The others cover quitting after a timer and the about screen.
 */
package com.meltetro.lairunfish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ListView;
import android.widget.TextView;

import com.meltetro.lairunfish.service.NotificationService;
import com.meltetro.lairunfish.ui.Main2Activity;
import com.meltetro.lairunfish.ui.login.LoginActivity;
import com.meltetro.lairunfish.ui.mine.AboutActivity;
import com.meltetro.lairunfish.ui.mine.BindDtuActivity;
import com.meltetro.lairunfish.ui.mine.ModifyPassActivity;
import com.meltetro.lairunfish.utils.SharePreferenceUtilDaoFactory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

/** The settings tab: MyselfFragment hosted by Main2Activity. */
@RunWith(RobolectricTestRunner.class)
public class MyselfFragmentTest {
    private String phone;
    /**
     * Kept so the test can destroy the main screen the way Android would.
     */
    private ActivityController<Main2Activity> controller;
    private Main2Activity main;

    @Before
    public void setUp() throws Exception {
        TestSupport.platform();
        phone = TestSupport.loggedInUser("20170001");
        controller = Robolectric.buildActivity(Main2Activity.class).setup();
        main = controller.get();
        TestSupport.findByText(main.getWindow().getDecorView(), "我的").performClick();
    }

    @Test
    public void rowsGreetFlipAlertsOpenScreensAndSwitchUser() throws Exception {
        // the poll the main screen started, as Android runs it for the user logged in
        ServiceController<NotificationService> service =
                Robolectric.buildService(NotificationService.class).create().startCommand(0, 0);
        // The greeting keeps characters 0–2 and from index 7 on, and replaces the four in between
        // with "****". An 11-digit phone keeps its first three and last four digits.
        assertEquals(phone.substring(0, 3) + "****" + phone.substring(7) + ",您好！", text(R.id.txt_user_name));

        main.findViewById(R.id.rl_alert_setting).performClick();
        // Each row opens a choice dialog; confirming it applies the change checked below.
        confirm();
        main.findViewById(R.id.rl_alert_switch).performClick();
        confirm();
        SharePreferenceUtilDaoFactory sp = SharePreferenceUtilDaoFactory.getInstance(main);
        assertEquals("单次报警", text(R.id.tv_alert_settingState));
        assertEquals("单次报警", sp.get("alert_mode", ""));
        assertEquals("关闭报警", text(R.id.tv_alert_switch));
        assertEquals("关闭报警", sp.get("alert_switch", ""));
        // A new screen must read both settings back, both on screen and from the stored values.
        Main2Activity again = Robolectric.buildActivity(Main2Activity.class).setup().get(); // kept on the next login
        assertEquals("单次报警 关闭报警", ((TextView) again.findViewById(R.id.tv_alert_settingState)).getText() + " "
                + ((TextView) again.findViewById(R.id.tv_alert_switch)).getText());

        int[] rows = {R.id.rl_modifyPass, R.id.rl_about, R.id.rl_bindDtu, R.id.rl_user_switching};
        Class<?>[] screens = {ModifyPassActivity.class, AboutActivity.class, BindDtuActivity.class, LoginActivity.class};
        // A second open screen shows that switching user closes every screen, not only the main
        // one.
        Activity other = Robolectric.buildActivity(AboutActivity.class).setup().get();
        for (int i = 0; i < rows.length; i++) {
            main.findViewById(rows[i]).performClick();
            // rows and screens pair up by index.
            assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
        assertTrue(main.isFinishing() && other.isFinishing()); // switch user closes every screen

        // Android destroys the closed main screen and a stopped service; the next start creates it anew
        controller.destroy();
        TestSupport.loggedInUser("20170002");
        // A non-null stopped service means the app stopped the poll. The service is then destroyed
        // and recreated as Android would; otherwise the running instance receives the new start.
        if (shadowOf(main.getApplication()).getNextStoppedService() != null) {
            service.destroy();
            service = Robolectric.buildService(NotificationService.class).create();
        }
        ListView list = Robolectric.buildActivity(Main2Activity.class).setup().get().findViewById(R.id.lv_device);
        // Started after the new list screen exists, so its broadcast has a receiver.
        service.startCommand(0, 0);
        TestSupport.waitFor("new user's devices", () -> list.getCount() == 1);
        // After several more polls the list still holds only the new user's single device.
        TestSupport.poll(service, TestSupport.polls(), 1);
        assertEquals(1, list.getCount());
        assertTrue(list.getItemAtPosition(0).toString().endsWith(" 20170002#1"));
        service.destroy();
    }

    @Test
    public void quitClosesEveryScreenAfterItsTimer() throws Exception {
        Activity other = Robolectric.buildActivity(AboutActivity.class).setup().get();
        main.findViewById(R.id.btu_out).performClick();
        confirm();
        // Right after confirming, the main screen is not yet finishing; closing waits for the
        // timer.
        assertFalse(main.isFinishing());
        TestSupport.waitFor("all screens closed", () -> main.isFinishing() && other.isFinishing());
    }

    @Test
    public void aboutShowsTitleAndVersion() {
        Activity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertEquals("关于", ((TextView) about.findViewById(R.id.title)).getText().toString());
        assertEquals("软件版本：v1.0", ((TextView) about.findViewById(R.id.tv_version)).getText().toString());
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    private static void confirm() {
        // ShadowDialog.getLatestDialog is the last dialog shown; its "确定" button is clicked.
        TestSupport.findByText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定").performClick();
    }
}
