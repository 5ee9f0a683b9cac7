/*
 * Runs the login screen. It pre-fills the account and password from shared preferences, checks
 * that both fields are non-empty, and posts them to the login URL with xUtils. A successful reply
 * saves the user id and phone number, then opens Main2Activity. The remember-password checkbox
 * writes its flag to preferences as soon as it changes, and the success callback uses that flag to
 * decide whether the typed password is kept or blanked. The register link opens RegisterActivity
 * for a result, and the account and password it returns are written into the fields. onCreate must
 * call initView before setListeners and initData, because both use the view fields.
 */
package com.meltetro.lairunfish.ui.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.meltetro.lairunfish.R;
import com.meltetro.lairunfish.base.BaseActivity;
import com.meltetro.lairunfish.ui.Main2Activity;
import com.meltetro.lairunfish.utils.CurrentVersion;
import com.meltetro.lairunfish.utils.LogUtils;
import com.meltetro.lairunfish.utils.SharePreferenceUtilDaoFactory;
import com.meltetro.lairunfish.utils.ToastUtil;
import com.meltetro.lairunfish.utils.UrlUtils;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class LoginActivity extends BaseActivity implements View.OnClickListener {

    private EditText et_account, et_password;
    private CheckBox cb_rememberpass;
    /**
     * Mirrors the "is_remember_the_password" preference. It is loaded in initData and refreshed on
     * each checkbox change, and the login callback reads it to choose what password to store.
     */
    private boolean is_remember_the_password;
    private TextView tv_register;
    private Button btn_login;

    /**
     * Filled by checkData and by onActivityResult. onLogin reads the fields again instead of using
     * these.
     */
    private String account;
    private String password;

    /**
     * Request code used to launch RegisterActivity. onActivityResult reacts only to this code.
     */
    public static final int ACCOUNT = 1;
    private SharePreferenceUtilDaoFactory spDao;
    private TextView tv_versions;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        initView();
        setListeners();
        initData();
    }

    private void initData() {
        //获取存储的用户名和密码
        spDao = SharePreferenceUtilDaoFactory.getInstance(this);
        // The key is spelled "ACCOUT" here and in onLogin, and the two must match for the saved
        // account to load. The empty default leaves the field blank on first launch.
        et_account.setText(spDao.get("ACCOUT", ""));
        // Holds "" unless the last successful login had remember-password on, so the field is
        // usually blank otherwise.
        et_password.setText(spDao.get("PASSWORD", ""));
        //是否记住密码
        is_remember_the_password = spDao.getBoolean("is_remember_the_password", false);
        // setListeners has already attached the listener, so setChecked(true) fires it and writes
        // the same true value back. Unchecked to false changes nothing.
        cb_rememberpass.setChecked(is_remember_the_password);
        tv_versions.setText("软件版本：v" + CurrentVersion.getVersionName(this));
    }


    private void initView() {

        et_account = (EditText) findViewById(R.id.et_account);
        et_password = (EditText) findViewById(R.id.et_password);
        cb_rememberpass = (CheckBox) findViewById(R.id.cb_remember_the_password);
        tv_register = (TextView) findViewById(R.id.tv_register);
        btn_login = (Button) findViewById(R.id.btn_login);
        tv_versions = (TextView) findViewById(R.id.tv_versions);

    }

    private void setListeners() {
        //记住密码点击事件
        cb_rememberpass.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                spDao.put("is_remember_the_password", isChecked);
                // Reading the flag back, rather than assigning isChecked, keeps the field equal to
                // what the preferences hold.
                is_remember_the_password = spDao.getBoolean("is_remember_the_password", false);
            }
        });
        tv_register.setOnClickListener(this);
        btn_login.setOnClickListener(this);
    }

    //点击事件
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_register:
                String users = et_account.getText().toString().trim();
                Bundle bundle = new Bundle();
                bundle.putString("users", users);
                // Passes the trimmed account text as "users" so RegisterActivity can pre-fill its
                // phone field. ACCOUNT routes the reply to onActivityResult.
                jumpToNextForResult(RegisterActivity.class, bundle, ACCOUNT);
                break;
            case R.id.btn_login:
                //登陆成功后，判断是否记住密码，是则存储用户名与密码，否则只存用户名
                if (checkData()) {
                    onLogin();

                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled registration leaves the fields untouched. The "accout" and "password" extras
        // are the keys RegisterActivity puts into its result.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case ACCOUNT:
                    account = data.getStringExtra("accout");
                    password = data.getStringExtra("password");
                    et_account.setText(account);
                    et_password.setText(password);
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Writes only when the flag is off, storing false again. A true flag stays as the checkbox
        // last set it.
        if (!is_remember_the_password) {
            spDao.put("is_remember_the_password", false);
        }
    }

    //登录验证
    private void onLogin() {
        final String user = et_account.getText().toString().trim();
        final String pass = et_password.getText().toString().trim();
        // The account is saved before the request is sent, so it is pre-filled next time even if
        // login fails.
        spDao.put("ACCOUT", user);
        RequestParams entity = new RequestParams(UrlUtils.LOGINURL);
        entity.addBodyParameter("loginName", user);
        entity.addBodyParameter("password", pass);

        org.xutils.common.Callback.CommonCallback<? extends String> callback = new org.xutils.common.Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String result) {
                LogUtils.d("111", "111==>" + result);
                try {
                    JSONObject object = new JSONObject(result);
                    String msg = object.getString("msg");
                    JSONObject obj = object.getJSONObject("obj");
                    // The reply needs "msg", "obj" and "result". "obj" is read before "result" is
                    // checked, so a reply without it throws JSONException, and the catch block
                    // only prints the trace, even when result is -1.
                    int results = object.getInt("result");
                    // Login succeeds only when result is 1 and msg equals the success text
                    // exactly. Result 1 with any other msg shows that msg, -1 shows msg through
                    // ToastUtil, and any other value shows nothing.
                    if (results == 1) {
                        int userId = obj.getInt("userId");
                        String loginName = obj.getString("loginName");
                        if (msg.equals("登录成功")) {
                            spDao.put("userId", userId);
                            spDao.put("phone", loginName);
                            if (is_remember_the_password) {
                                spDao.put("PASSWORD", pass);
                            } else {
                                // Storing "" means the next initData shows an empty password
                                // field.
                                spDao.put("PASSWORD", "");
                            }
                            jumpToNextActivity(Main2Activity.class);
                            // Finishing here stops the back key in Main2Activity from returning to
                            // this screen.
                            LoginActivity.this.finish();
                        } else {
                            Toast.makeText(LoginActivity.this, msg, Toast.LENGTH_LONG).show();
                        }
                    } else if (results == -1) {
                        ToastUtil.show(LoginActivity.this,msg);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // On a network or HTTP failure, shows the exception's text.
                Toast.makeText(LoginActivity.this, ex.toString(), Toast.LENGTH_LONG).show();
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

    /**
     * 检测输入的数据
     */
    private boolean checkData() {
        account = et_account.getText().toString().trim();
        password = et_password.getText().toString().trim();
        // The account is checked first, so only one toast appears. Whitespace-only input counts as
        // empty after trim.
        if (!account.isEmpty()) {
            if (!password.isEmpty()) {
                return true;
            } else {
                ToastUtil.show(this, "请输入密码！");
            }
        } else {
            ToastUtil.show(this, "请输入手机号！");
        }
        return false;
    }

    //退出应用
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // On key down, back closes every activity through finishAll and then ends the process, so
        // the super call below is reached only for other keys or actions.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:
                    finishAll();
                    System.exit(0);
                    break;
            }
        }
        return super.onKeyDown(keyCode, event);
    }
}
