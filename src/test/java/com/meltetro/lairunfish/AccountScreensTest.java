/*
 * Drives the account screens through Robolectric: password change on its own screen and in the
 * account dialog, DTU binding on its own screen and in the dialog, logout, and the kept
 * failure-remind box. Each test works through the views, waits for the toast that the action ends
 * with, and then checks the effect on the platform started by TestSupport.platform(): a login with
 * the new password, or the user's module list. State is shared with the app through the same
 * preference store, which the tests write before building an activity and read afterwards, for
 * example the userId.
 */
package com.meltetro.lairunfish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.meltetro.lairunfish.qrcode.CaptureActivity;
import com.meltetro.lairunfish.ui.AccountManagementActivity;
import com.meltetro.lairunfish.ui.login.LoginActivity;
import com.meltetro.lairunfish.ui.mine.BindDtuActivity;
import com.meltetro.lairunfish.ui.mine.ModifyPassActivity;
import com.meltetro.lairunfish.utils.SharePreferenceUtilDaoFactory;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest {
    /**
     * Shared preference store used by both the tests and the app's activities, so values put here
     * are what a newly built activity reads.
     */
    private SharePreferenceUtilDaoFactory sp;

    @Before
    public void setUp() {
        TestSupport.platform();
        // The platform is started before the store is fetched and before any activity is built,
        // since the activities under test send their requests to it.
        sp = SharePreferenceUtilDaoFactory.getInstance(TestSupport.context());
    }

    @Test
    public void modifyPassScreenChangesThePassword() throws Exception {
        // The returned phone number is used at the end to log in with the new password.
        String phone = TestSupport.loggedInUser("");
        Activity a = Robolectric.buildActivity(ModifyPassActivity.class).setup().get();
        View root = a.getWindow().getDecorView();

        // The cases run in this order because the last one succeeds and changes the password to
        // 654321, after which "123456" is no longer the old password; the mismatch case is caught
        // even though its old password is correct.
        passwords(root, "123456", "654321", "654322");
        assertEquals("两次输入的密码不相同！", toastAfterClick(a.findViewById(R.id.btn_passOks)));
        passwords(root, "000000", "654321", "654321");
        assertEquals("原密码错误", toastAfterClick(a.findViewById(R.id.btn_passOks)));
        passwords(root, "123456", "654321", "654321");
        assertEquals("密码修改成功！", toastAfterClick(a.findViewById(R.id.btn_passOks)));
        // A result of 1 from the login endpoint shows that the platform now accepts the new
        // password.
        assertEquals(1, loginResult(phone, "654321"));
    }

    @Test
    public void accountDialogChangesThePassword() throws Exception {
        String phone = TestSupport.loggedInUser("");
        Activity a = Robolectric.buildActivity(AccountManagementActivity.class).setup().get();
        // The row click opens a dialog, and ShadowDialog.getLatestDialog() returns the dialog
        // opened most recently, so its views are searched instead of the activity's.
        a.findViewById(R.id.rl_modifyPass).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        View root = dialog.getWindow().getDecorView();

        passwords(root, "123456", "654321", "654321");
        assertEquals("密码修改成功！", toastAfterClick(root.findViewById(R.id.btn_passok)));
        // A successful change also has to close the dialog.
        assertFalse(dialog.isShowing());
        assertEquals(1, loginResult(phone, "654321"));
    }

    @Test
    public void bindDtuScreenBindsTheScannedDtu() throws Exception {
        TestSupport.loggedInUser("20170001");
        Activity a = Robolectric.buildActivity(BindDtuActivity.class).setup().get();
        a.findViewById(R.id.iv_sans).performClick();
        // The scan icon has to start CaptureActivity for a result, and this consumes that pending
        // request so its intent can be answered.
        IntentForResult scan = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(CaptureActivity.class.getName(), scan.intent.getComponent().getClassName());
        // The result is handed back under the "result" extra, the same key CaptureActivity sets on
        // success, and has to land in the DTU field.
        shadowOf(a).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("result", "20170002"));
        assertEquals("20170002", ((EditText) a.findViewById(R.id.et_dtu)).getText().toString());

        // The module list is checked as raw JSON text, and the quotes around the number make it
        // match only a whole string value, not a longer number that contains these digits.
        assertFalse(userModules().contains("\"20170002\""));
        assertEquals("绑定成功！", toastAfterClick(a.findViewById(R.id.btn_dtuOk)));
        assertTrue(userModules().contains("\"20170002\""));

        ((EditText) a.findViewById(R.id.et_dtu)).setText("20179999");
        // After a success, an unknown DTU number gets the platform's refusal and an empty field
        // gets the input prompt, each as its own toast.
        assertEquals("DTU设备不存在", toastAfterClick(a.findViewById(R.id.btn_dtuOk)));
        ((EditText) a.findViewById(R.id.et_dtu)).setText("");
        assertEquals("请输入DTU", toastAfterClick(a.findViewById(R.id.btn_dtuOk)));
    }

    @Test
    public void accountDialogBindsADtu() throws Exception {
        TestSupport.loggedInUser("20170001");
        Activity a = Robolectric.buildActivity(AccountManagementActivity.class).setup().get();
        a.findViewById(R.id.rl_dtub).performClick();
        View root = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        ((EditText) root.findViewById(R.id.et_dtu)).setText("20170002");

        assertEquals("绑定成功！", toastAfterClick(root.findViewById(R.id.btn_dtuok)));
        assertTrue(userModules().contains("\"20170002\""));
    }

    @Test
    public void logoutForgetsThePasswordAndOpensLogin() {
        // The login state is written straight into preferences with both remember and auto-login
        // on, so the test can show that logging out clears them.
        sp.put("ACCOUT", "13800000003");
        sp.put("PASSWORD", "123456");
        sp.put("is_remember_the_password", true);
        sp.put("is_automatic_login", true);
        Activity a = Robolectric.buildActivity(AccountManagementActivity.class).setup().get();
        a.findViewById(R.id.rl_out).performClick();
        View root = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // The confirm button of the logout dialog is found by its label, since no id is used for
        // it.
        TestSupport.findByText(root, "确定").performClick();

        // The default "?" tells a cleared password ("") apart from a key that was removed.
        assertEquals("", sp.get("PASSWORD", "?"));
        assertFalse(sp.getBoolean("is_remember_the_password", true));
        assertFalse(sp.getBoolean("is_automatic_login", true));
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // Building LoginActivity from the intent that was actually started shows what the user
        // would see: the account kept, the password empty and the remember box clear.
        Activity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        assertEquals("13800000003", ((EditText) login.findViewById(R.id.et_account)).getText().toString());
        assertEquals("", ((EditText) login.findViewById(R.id.et_password)).getText().toString());
        assertFalse(((CheckBox) login.findViewById(R.id.cb_remember_the_password)).isChecked());
    }

    @Test
    public void failureRemindBoxIsKeptAcrossVisits() {
        // Every call builds a new activity, so each state seen after the first can only come from
        // storage. The box starts checked, and each change has to hold into the next visit.
        CheckBox box = failureRemindBox();
        assertTrue(box.isChecked());
        box.setChecked(false);
        box = failureRemindBox();
        assertFalse(box.isChecked());
        box.setChecked(true);
        assertTrue(failureRemindBox().isChecked());
    }

    private static CheckBox failureRemindBox() {
        return Robolectric.buildActivity(AccountManagementActivity.class).setup().get().findViewById(R.id.cb_failure_remind);
    }

    private static void passwords(View root, String old, String newPass, String confirm) {
        ((EditText) root.findViewById(R.id.et_oldPass)).setText(old);
        ((EditText) root.findViewById(R.id.et_newPass)).setText(newPass);
        ((EditText) root.findViewById(R.id.et_comfirPass)).setText(confirm);
    }

    /**
     * Counts toasts before the click and waits for the count to grow, because the action finishes
     * asynchronously, and reading the latest toast at once could return an older one.
     */
    private static String toastAfterClick(View button) throws Exception {
        int shown = ShadowToast.shownToastCount();
        button.performClick();
        TestSupport.waitFor("toast", () -> ShadowToast.shownToastCount() > shown);
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * Logs in on the platform directly and returns its numeric "result" field.
     */
    private static int loginResult(String phone, String password) throws Exception {
        return new JSONObject(TestSupport.post("/app/login", "loginName", phone, "password", password)).getInt("result");
    }

    /**
     * Fetches the logged-in user's modules as raw JSON text; a missing userId would be sent as 0.
     */
    private String userModules() throws Exception {
        return TestSupport.post("/app/getDtuModuleByUserId", "userId", "" + sp.getInt("userId", 0));
    }
}
