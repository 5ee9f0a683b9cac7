package com.meltetro.lairunfish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.meltetro.lairunfish.ui.login.LoginActivity;
import com.meltetro.lairunfish.ui.login.RegisterActivity;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {
    /**
     * Controllers of every screen a test opened, in opening order; tearDown walks this list.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();

    @Before
    public void setUp() {
        TestSupport.platform();
    }

    @After
    public void tearDown() {
        // SMSSDK keeps its event handlers in static state: let each screen unregister its own
        for (ActivityController<?> c : opened) {
            // Pause, stop and destroy run in lifecycle order, so each screen's destroy path has
            // run before the next test starts.
            c.pause().stop().destroy();
        }
    }

    @Test
    public void codeThenRegisterHandsAccountBackToLogin() throws Exception {
        String phone = TestSupport.newPhone();
        LoginActivity login = open(LoginActivity.class, null);
        text(login, R.id.et_account, phone);
        login.findViewById(R.id.tv_register).performClick();
        // Login starts registration for a result. The test opens the screen from that same intent
        // and later uses it again to deliver the result back.
        IntentForResult asked = shadowOf(login).getNextStartedActivityForResult();
        assertEquals(RegisterActivity.class.getName(), asked.intent.getComponent().getClassName());
        RegisterActivity reg = open(RegisterActivity.class, asked.intent);
        assertEquals(phone, ((EditText) reg.findViewById(R.id.et_phone)).getText().toString());

        String code = askCode(reg);
        TextView codeButton = reg.findViewById(R.id.tv_msgcode_bt);
        // Right after the request the button is disabled and shows a countdown; the asserted text
        // is the countdown's first value.
        assertEquals("59秒后再次获得", codeButton.getText().toString());
        assertFalse(codeButton.isEnabled());

        fill(reg, phone, "abc123", "abc123", code);
        text(reg, R.id.et_device_no, "20170001");
        reg.findViewById(R.id.btn_define).performClick();
        TestSupport.waitFor("registration", reg::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(reg).getResultCode());
        Intent result = shadowOf(reg).getResultIntent();
        assertEquals(phone, result.getStringExtra("accout"));
        assertEquals("abc123", result.getStringExtra("password"));

        // receiveResult replays the result into login, which the assertions below expect to copy
        // the account and password into its fields.
        shadowOf(login).receiveResult(asked.intent, Activity.RESULT_OK, result);
        assertEquals(phone, ((EditText) login.findViewById(R.id.et_account)).getText().toString());
        assertEquals("abc123", ((EditText) login.findViewById(R.id.et_password)).getText().toString());

        // Logging in directly and listing the user's modules proves the account exists on the
        // platform and is bound to DTU 20170001, not merely handed back.
        JSONObject in = new JSONObject(TestSupport.post("/app/login", "loginName", phone, "password", "abc123"));
        assertEquals(1, in.getInt("result"));
        String userId = "" + in.getJSONObject("obj").getInt("userId");
        assertTrue(TestSupport.post("/app/getDtuModuleByUserId", "userId", userId).contains("\"20170001\""));
    }

    @Test
    public void smsFillsTheCodeAndAWrongCodeIsRefused() throws Exception {
        String phone = TestSupport.newPhone();
        RegisterActivity reg = open(RegisterActivity.class, new Intent().putExtra("users", phone));
        String code = askCode(reg);
        // Only the first digit changes, rolling over from 9 to 0: 482913 becomes 582913, and
        // 982913 becomes 082913.
        String wrong = (char) ('0' + (code.charAt(0) - '0' + 1) % 10) + code.substring(1);

        // One PDU goes under "pdus", the shape of a telephony SMS_RECEIVED intent; the screen must
        // take the code from the message body and put it into the code field.
        TestSupport.context().sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED")
                .putExtra("pdus", new Object[] {smsPdu("【渔场】验证码" + wrong + "，请勿泄露")}));
        TestSupport.waitFor("code from SMS",
                () -> wrong.equals(((EditText) reg.findViewById(R.id.et_msg_code)).getText().toString()));

        fill(reg, phone, "abc123", "abc123", wrong);
        // The toast count is taken before the tap, so the wait below notices a new toast even if
        // an earlier one had the same text.
        int toasts = ShadowToast.shownToastCount();
        reg.findViewById(R.id.btn_define).performClick();
        TestSupport.waitFor("refusal", () -> ShadowToast.shownToastCount() > toasts);
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
        assertFalse(reg.isFinishing());
        // The result stays at RESULT_CANCELED, the activity default before any setResult, because
        // a refusal neither finishes the screen nor sets a result.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(reg).getResultCode());
    }

    @Test
    public void fieldChecksToastWhatIsWrong() {
        RegisterActivity reg = open(RegisterActivity.class, new Intent());
        String[][] cases = {
                {"", "abc123", "abc123", "1", "请输入手机号"},
                {"1380000000", "abc123", "abc123", "1", "请输入11位手机号"},
                {"13800000000", "", "", "1", "请输入密码"},
                {"13800000000", "abc12", "abc12", "1", "请输入6-12位密码"},
                {"13800000000", "abc123", "", "1", "请输入确认密码"},
                {"13800000000", "abc123", "abc124", "1", "两次输入的密码不一致"},
                {"13800000000", "abc123", "abc123", "", "验证码不能为空！"},
        };
        for (String[] c : cases) {
            // Toasts are reset so each case reads only the toast from its own tap. Each row holds
            // the phone, password, confirmation, code and expected message, in that order.
            ShadowToast.reset();
            fill(reg, c[0], c[1], c[2], c[3]);
            reg.findViewById(R.id.btn_define).performClick();
            assertEquals(c[0] + "/" + c[1] + "/" + c[2], c[4], ShadowToast.getTextOfLatestToast());
        }
        assertFalse(reg.isFinishing());
    }

    private <T extends Activity> T open(Class<T> cls, Intent intent) {
        // setup brings the activity through create, start and resume to visible, so it can take
        // clicks straight away.
        ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
        opened.add(c);
        return c.get();
    }

    /** Taps "get code" and reads the code the SMS service logged for the typed phone. */
    private static String askCode(RegisterActivity reg) throws Exception {
        String phone = ((EditText) reg.findViewById(R.id.et_phone)).getText().toString();
        reg.findViewById(R.id.tv_msgcode_bt).performClick();
        // The disabled button is the sign that the request was handled before the log is read.
        TestSupport.waitFor("countdown", () -> !reg.findViewById(R.id.tv_msgcode_bt).isEnabled());
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("SMSSDK");
        // The newest SMSSDK line is taken, so codes logged for earlier phones are skipped; the
        // prefix check ties the line to this phone.
        String line = logs.get(logs.size() - 1).msg;
        assertTrue(line, line.startsWith("验证码 " + phone + ": "));
        // The code is the line's last six characters.
        return line.substring(line.length() - 6);
    }

    private static void fill(RegisterActivity reg, String phone, String pass, String confirm, String code) {
        text(reg, R.id.et_phone, phone);
        text(reg, R.id.et_password, pass);
        text(reg, R.id.et_confirm_password, confirm);
        text(reg, R.id.et_msg_code, code);
    }

    private static void text(Activity a, int id, String value) {
        ((EditText) a.findViewById(id)).setText(value);
    }

    /** A GSM SMS-DELIVER PDU without SMSC, sender 10690000, UCS2 body. */
    private static byte[] smsPdu(String body) {
        // UTF-16BE takes two bytes per character, and the length is cast to a single byte, so the
        // body must stay within 127 characters.
        byte[] ud = body.getBytes(StandardCharsets.UTF_16BE);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes(new byte[] {0x00, 0x04, 0x08, (byte) 0x81, 0x01, (byte) 0x96, 0x00, 0x00, 0x00, 0x08,
                0x52, 0x10, 0x10, 0x21, 0x43, 0x65, 0x00, (byte) ud.length});
        out.writeBytes(ud);
        return out.toByteArray();
    }
}
