/*
 * Tests run the login screen against the platform, through the same preferences wrapper the app
 * reads. Saved credentials must prefill the fields. A successful login stores the user and opens
 * Main2Activity. A refused login toasts the server's message, and empty fields are rejected on the
 * click itself. login() builds a fresh screen, fills it and clicks.
 */
package com.meltetro.lairunfish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.meltetro.lairunfish.base.MyApplication;
import com.meltetro.lairunfish.ui.Main2Activity;
import com.meltetro.lairunfish.ui.login.LoginActivity;
import com.meltetro.lairunfish.utils.SharePreferenceUtilDaoFactory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    /**
     * Preferences wrapper shared with the app. The keys "ACCOUT", "PASSWORD",
     * "is_remember_the_password", "userId" and "phone" are used as the app spells them.
     */
    private SharePreferenceUtilDaoFactory sp;

    @Before
    public void setUp() {
        TestSupport.platform();
        sp = SharePreferenceUtilDaoFactory.getInstance(RuntimeEnvironment.getApplication());
    }

    @Test
    public void startShowsSavedAccountAndRememberBox() {
        // Written before the screen is built, so its start-up reads these values.
        sp.put("ACCOUT", "13800000001");
        sp.put("PASSWORD", "secret1");
        sp.put("is_remember_the_password", true);

        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();

        // Confirms the manifest's application class is the one running, so the app-level start-up
        // has run.
        assertTrue(RuntimeEnvironment.getApplication() instanceof MyApplication);
        assertEquals("13800000001", ((EditText) a.findViewById(R.id.et_account)).getText().toString());
        assertEquals("secret1", ((EditText) a.findViewById(R.id.et_password)).getText().toString());
        assertTrue(((CheckBox) a.findViewById(R.id.cb_remember_the_password)).isChecked());
        assertEquals("软件版本：v1.0", ((TextView) a.findViewById(R.id.tv_versions)).getText().toString());
    }

    @Test
    public void loginStoresTheUserAndOpensTheMainScreen() throws Exception {
        final String phone = TestSupport.newPhone();
        // The phone is registered first with an empty dtuNumber, so the login below has an account
        // to match.
        TestSupport.post("/app/registUser", "loginName", phone, "password", "123456", "dtuNumber", "");
        final LoginActivity a = login(phone, "123456", true);

        TestSupport.waitFor("main screen", () -> shadowOf(a).peekNextStartedActivity() != null);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(Main2Activity.class.getName(), next.getComponent().getClassName());
        // getInt falls back to 0, so a positive value shows an id was stored.
        assertTrue(sp.getInt("userId", 0) > 0);
        assertEquals(phone, sp.get("phone", ""));
        // The password is kept because the remember box was checked.
        assertEquals("123456", sp.get("PASSWORD", ""));
        assertTrue(a.isFinishing());
    }

    @Test
    public void refusedLoginToastsTheServersMessage() throws Exception {
        String phone = TestSupport.newPhone();
        TestSupport.post("/app/registUser", "loginName", phone, "password", "123456", "dtuNumber", "");
        final LoginActivity a = login(phone, "wrong1", false);

        TestSupport.waitFor("refusal toast", () -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
        // A refused login starts no other screen.
        assertEquals(null, shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void emptyFieldsAreAskedFor() {
        // Asserted with no wait, so the empty-field check happens synchronously on the click,
        // before any request.
        login("", "123456", false);
        assertEquals("请输入手机号！", ShadowToast.getTextOfLatestToast());
        login("13800000002", "", false);
        assertEquals("请输入密码！", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Each call builds a new screen. The remember box is set after setup(), so it overrides what
     * the screen loaded from preferences.
     */
    private LoginActivity login(String phone, String password, boolean remember) {
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) a.findViewById(R.id.et_account)).setText(phone);
        ((EditText) a.findViewById(R.id.et_password)).setText(password);
        ((CheckBox) a.findViewById(R.id.cb_remember_the_password)).setChecked(remember);
        a.findViewById(R.id.btn_login).performClick();
        return a;
    }
}
