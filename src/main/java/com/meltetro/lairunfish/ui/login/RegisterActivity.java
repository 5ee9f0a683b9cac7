/*
 * Runs the registration screen. It covers an SMS verification code through SMSSDK, a device number
 * taken from a QR scan, form checks, and a post to the register URL, and returns the phone and
 * password to the caller. The code button calls getVerificationCode, and SMSSDK events reach eh,
 * which forwards each as a Message to mHandler with the event in arg1, the result in arg2 and the
 * data in obj. A successful send starts a 60-second countdown on the button. The confirm button
 * validates the form and submits the code, and a successful submit event calls register(). A
 * server success posts REGISTERSUCCESS, which sets the result and finishes. An SMS broadcast
 * receiver copies the digits of incoming messages into the code field. onDestroy unregisters both
 * callbacks and clears pending messages.
 */
package com.meltetro.lairunfish.ui.login;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.SmsMessage;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.smssdk.EventHandler;
import cn.smssdk.OnSendMessageHandler;
import cn.smssdk.SMSSDK;

import com.meltetro.lairunfish.R;
import com.meltetro.lairunfish.base.BaseActivity;
import com.meltetro.lairunfish.qrcode.CaptureActivity;
import com.meltetro.lairunfish.utils.LogUtils;
import com.meltetro.lairunfish.utils.SharePreferenceUtilDaoFactory;
import com.meltetro.lairunfish.utils.ToastUtil;
import com.meltetro.lairunfish.utils.UrlUtils;

import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class RegisterActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Request code for CaptureActivity. The "result" extra of its reply fills the device number.
     */
    private static final int REQUEST_CODE_SCAN = 132;
    private ImageButton back;//返回
    private TextView title;
    private EditText et_phone, et_msg_code, et_device_no, et_password, et_confirm_password;
    private Button btn_define, btn_close;


    /**
     * Set by checkData (phone is also set by sendMessage). register and mHandler read them later,
     * so they hold the values from the latest validation.
     */
    private String phone, msg_code, dtuNumber, password, confirmPassword;
    private TextView tv_msgcode_bt;
    private SharePreferenceUtilDaoFactory spDao;
    private static final String TAG = RegisterActivity.class.getSimpleName();
    private ImageView iv_san;
    /**
     * Seconds left before the code button is enabled again. It is set to 60 on a successful send
     * and lowered by one on each COUNTDOWN message.
     */
    private int msgCodeCountDown;
    private BroadcastReceiver smsReceiver;
    /**
     * These are Message "what" codes, not durations. Messages built in eh keep what at 0 from
     * Message.obtain, so they skip the switch and go only through the arg checks.
     */
    private static final int COUNTDOWN = 59;
    private static final int REGISTERSUCCESS = 122;
    private static final int REGISTERFAILMSG = 222;
    private static final int REGISTERERRORMSG = 223;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        initViews();
        setListeners();
        initData();
    }

    private void initData() {
        back.setImageResource(R.drawable.back_white);
        title.setText("注册");
        spDao = SharePreferenceUtilDaoFactory.getInstance(this);
        // The "users" extra from LoginActivity pre-fills the phone field.
        String users = getIntent().getStringExtra("users");
        et_phone.setText(users);
        et_password.setHint(Html.fromHtml(getString(R.string.setting_password) + getString(R.string.email)));
        // Must be paired with the unregister call in onDestroy.
        SMSSDK.registerEventHandler(eh); //注册短信回调

        initSmsReceiver();
    }

    private void initSmsReceiver() {
        //实例化过滤器并设置要过滤的广播
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.provider.Telephony.SMS_RECEIVED");
        // The highest priority places this receiver first among ordered receivers of the same
        // broadcast.
        intentFilter.setPriority(Integer.MAX_VALUE);
        //实例化广播监听
        smsReceiver = new android.content.BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Each "pdus" entry is one raw PDU. For a multipart message each part overwrites
                // the field, so only the digits of the last part remain.
                Object[] objs = (Object[]) intent.getExtras().get("pdus");
                for (Object obj : objs) {

                    byte[] pdu = (byte[]) obj;
                    SmsMessage sms = SmsMessage.createFromPdu(pdu);
                    //消息的内容
                    String content = sms.getMessageBody();
                    //只保留短信中的数字作为验证码
                    String msgCode=Pattern.compile("[^0-9]").matcher(content).replaceAll("").trim();
                    // Every non-digit is removed, so a body of "code 4821, valid 5 min" gives
                    // "48215".
                    et_msg_code.setText(msgCode);
                    // Moves the cursor to the end of the filled code.
                    et_msg_code.setSelection(msgCode.length());

                }
            }
        };
        //注册广播
        registerReceiver(smsReceiver, intentFilter);
    }

    private void initViews() {
        back = (ImageButton) findViewById(R.id.back);
        title = (TextView) findViewById(R.id.title);
        tv_msgcode_bt = (TextView) findViewById(R.id.tv_msgcode_bt);
        et_phone = (EditText) findViewById(R.id.et_phone);
        et_msg_code = (EditText) findViewById(R.id.et_msg_code);
        et_device_no = (EditText) findViewById(R.id.et_device_no);
        et_password = (EditText) findViewById(R.id.et_password);
        et_confirm_password = (EditText) findViewById(R.id.et_confirm_password);
        btn_define = (Button) findViewById(R.id.btn_define);
        btn_close = (Button) findViewById(R.id.btn_close);
        iv_san = (ImageView) findViewById(R.id.iv_san);
    }

    private void setListeners() {
        back.setOnClickListener(this);
        btn_define.setOnClickListener(this);
        btn_close.setOnClickListener(this);
        tv_msgcode_bt.setOnClickListener(this);
        iv_san.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_msgcode_bt:
                sendMessage();
                break;
            case R.id.iv_san:
                Intent intent = new Intent(this, CaptureActivity.class);
                startActivityForResult(intent, REQUEST_CODE_SCAN);
                break;
            case R.id.btn_define:
                submitVerificationCode();
                break;
            case R.id.back:
            // Both finish without setting a result, so LoginActivity sees a cancel and leaves its
            // fields alone.
            case R.id.btn_close:
                finish();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_SCAN && resultCode == RESULT_OK) {
            String result = data.getStringExtra("result");
            et_device_no.setText(result);
        }
    }

    private void submitVerificationCode() {
        if (checkData()) {
            // checkData fills phone and msg_code first. The outcome arrives later through eh as
            // EVENT_SUBMIT_VERIFICATION_CODE, and register() is called there.
            SMSSDK.submitVerificationCode("86", phone, msg_code);
        }
    }

    private void sendMessage() {
        phone = et_phone.getText().toString().trim();
        LogUtils.e(TAG, phone);
        // Unlike checkData, this only rejects an empty phone, with no length check.
        if (!TextUtils.isEmpty(phone)) {
            OnSendMessageHandler sd = new OnSendMessageHandler() {
                @Override
                public boolean onSendMessage(final String country, final String phone) {
                    runOnUiThread(new Runnable() {//用runOnUiThread更新UI
                        public void run() {
                            ToastUtil.show(RegisterActivity.this, "country=>" + country + "phone=>" + phone);
                        }
                    });
                    return false;
                }
            };
            // The outcome reaches mHandler through eh as EVENT_GET_VERIFICATION_CODE.
            SMSSDK.getVerificationCode("86", phone, sd);
        } else {
            ToastUtil.show(this, "手机号不能为空！");
        }
    }

    /**
     * Built without a Looper, it binds to the thread that constructs the activity, so
     * handleMessage runs there and may touch views.
     */
    private Handler mHandler = new Handler() {

        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case REGISTERSUCCESS:
                    // Reuses the launching intent as the result. LoginActivity reads the "accout"
                    // and "password" keys from it.
                    Intent intent = getIntent();
                    intent.putExtra("accout", phone);
                    intent.putExtra("password", password);
                    setResult(RESULT_OK, intent);
                    finish();
                    break;
                case COUNTDOWN:
                    // Trace: 60 is set on send and the first COUNTDOWN arrives at once, showing
                    // 59. Each later one comes 1000 ms apart, and at 0 the text is restored and
                    // the button enabled.
                    msgCodeCountDown--;
                    if (msgCodeCountDown <= 0) {
                        tv_msgcode_bt.setText("获取验证码");
                        tv_msgcode_bt.setEnabled(true);
                    } else {
                        tv_msgcode_bt.setText(msgCodeCountDown + "秒后再次获得");
                        android.os.Message msgDown = Message.obtain();
                        msgDown.what = COUNTDOWN;
                        mHandler.sendMessageDelayed(msgDown, 1000);
                    }
                    break;
                case REGISTERERRORMSG:
                    ToastUtil.show(RegisterActivity.this, "注册失败！");
                    break;
            }

            // Runs after the switch for every message, including COUNTDOWN and the register
            // results.
            if (msg.arg2 == SMSSDK.RESULT_COMPLETE) {
                if (msg.arg1 == SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE) {//提交验证码成功(校验验证码，返回校验的手机和国家代码)
                    LogUtils.e("SMS", "sms==>提交验证码成功");
                    register();
                } else if (msg.arg1 == SMSSDK.EVENT_GET_VERIFICATION_CODE) {//获取验证码成功(可以用来倒计时等)
                    LogUtils.e("SMS", "sms==>获取验证码成功");
                    // The countdown starts only when SMSSDK reports a successful send.
                    msgCodeCountDown = 60;
                    tv_msgcode_bt.setEnabled(false);
                    android.os.Message message = Message.obtain();
                    message.what = COUNTDOWN;
                    mHandler.sendMessage(message);

                } else if (msg.arg1 == SMSSDK.EVENT_GET_SUPPORTED_COUNTRIES) {//返回支持发送验证码的国家列表
                    LogUtils.e("SMS", "sms==>返回支持发送验证码的国家列表");
                }
            } else if (msg.arg2 == SMSSDK.RESULT_ERROR) {
                //错误代码回调处理
                if (msg.obj != null) {
                    ((Throwable) msg.obj).printStackTrace();
                    // The error's message is parsed as JSON with "status" and "detail". If it is
                    // not JSON, json stays null and the method returns with no toast.
                    Throwable e = ((Throwable) msg.obj);
                    e.printStackTrace();
                    JSONObject json = null;
                    try {
                        json = new JSONObject(e.getMessage());
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                    if (json == null) {
                        return;
                    }
                    final String des = json.optString("detail");
                    int status = json.optInt("status");
                    // Only a positive status with a non-empty detail is shown.
                    if (status > 0 && !TextUtils.isEmpty(des)) {
                        runOnUiThread(new Runnable() {//用runOnUiThread更新UI
                            public void run() {
                                Toast.makeText(RegisterActivity.this, des, Toast.LENGTH_SHORT).show();
                            }
                        });

                        return;
                    }

                }

            }

        }
    };
    private EventHandler eh = new EventHandler() {

        @Override
        public void afterEvent(int event, int result, Object data) {
            // Packing the SMSSDK event into a Message moves its handling onto mHandler's thread.
            android.os.Message msg = Message.obtain();
            msg.arg1 = event;
            msg.arg2 = result;
            msg.obj = data;
            mHandler.sendMessage(msg);
        }

    };

    private void register() {
        RequestParams entity = new RequestParams(UrlUtils.REGISTER);
        entity.addBodyParameter("loginName", phone);
        entity.addBodyParameter("dtuNumber", dtuNumber);
        entity.addBodyParameter("password", password);
        // Province and city come from preferences, defaulting to "".
        entity.addBodyParameter("pro", spDao.get("province", ""));
        entity.addBodyParameter("city", spDao.get("city", ""));
        // One Message per request. Only one of onSuccess or onError sends it.
        final android.os.Message msg = android.os.Message.obtain();
        org.xutils.common.Callback.CommonCallback<? extends String> callback = new org.xutils.common.Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String result) {

                try {
                    JSONObject object = new JSONObject(result);
                    LogUtils.d("haha", "haha" + result);
                    int results = object.getInt("result");
                    String msgs = object.getString("msg");
                    if (results == 1) {
                        msg.what = REGISTERSUCCESS;
                        mHandler.sendMessage(msg);
                    }else {
                        // Any result other than 1 shows the server's msg and keeps the user on the
                        // form.
                        ToastUtil.show(RegisterActivity.this,msgs);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // A network failure shows a generic failure toast.
                msg.what = REGISTERERRORMSG;
                mHandler.sendMessage(msg);

            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        };
        x.http().post(entity, callback);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        SMSSDK.unregisterEventHandler(eh); //注销短信回调
        unregisterReceiver(smsReceiver);
        // Drops a pending COUNTDOWN so the handler does not update views after destroy.
        mHandler.removeCallbacksAndMessages(null);
    }

    /**
     * 检测输入的数据框
     */
    private Boolean checkData() {
        Boolean flag = true;
        phone = et_phone.getText().toString().trim();
        msg_code = et_msg_code.getText().toString().trim();
        dtuNumber = et_device_no.getText().toString().trim();
        password = et_password.getText().toString().trim();
        confirmPassword = et_confirm_password.getText().toString().trim();

        // Checks run in order, and the first failure shows one toast and clears only the field at
        // fault. A mismatch clears both passwords. A password must be 6 to 12 characters, so
        // "abc12" fails. The device number is never checked and may be empty.
        if (phone.equals("")) {
            flag = false;
            ToastUtil.show(this, getString(R.string.input_fone));
            et_phone.setText("");
        } else if (phone.length() != 11) {
            flag = false;
            ToastUtil.show(this, getString(R.string.input_11));
            et_phone.setText("");
        } else if (password.equals("")) {
            flag = false;
            ToastUtil.show(this, getString(R.string.input_pass));
            et_password.setText("");
        } else if (password.length() < 6 || password.length() > 12) {
            flag = false;
            ToastUtil.show(this, getString(R.string.input_rigth_pass));
            et_password.setText("");
        }  else if (confirmPassword.equals("")) {
            flag = false;
            ToastUtil.show(this, getString(R.string.input_confirm__password));
            et_confirm_password.setText("");
        } else if (!confirmPassword.equals(password)) {
            flag = false;
            ToastUtil.show(this, getString(R.string.error_2pass));
            et_password.setText("");
            et_confirm_password.setText("");
        } else if (msg_code.equals("")) {
            flag = false;
            ToastUtil.show(this, "验证码不能为空！");
            et_msg_code.setText("");
        }
        return flag;
    }

}
