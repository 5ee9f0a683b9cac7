/*
 * Shows the account screen: the stored phone number, a fault-reminder checkbox kept in
 * preferences, and rows that open dialogs for changing the password, binding a DTU or logging out.
 * onCreate finds the views, attaches the listeners and then loads data; spDao is only assigned in
 * initData, which works because every listener that reads it runs only after that assignment. The
 * password and bind dialogs validate the input, post it with xUtils and report the server's result
 * or msg field through a toast.
 */
package com.meltetro.lairunfish.ui;

import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meltetro.lairunfish.R;
import com.meltetro.lairunfish.base.BaseActivity;
import com.meltetro.lairunfish.ui.login.LoginActivity;
import com.meltetro.lairunfish.utils.LogUtils;
import com.meltetro.lairunfish.utils.SharePreferenceUtilDaoFactory;
import com.meltetro.lairunfish.utils.ToastUtil;
import com.meltetro.lairunfish.utils.UrlUtils;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class AccountManagementActivity extends BaseActivity implements View.OnClickListener {

    private ImageButton back;
    private TextView title;
    private TextView tv_userName;
    /**
     * Each row is a clickable entry routed through onClick by view id.
     */
    private RelativeLayout rl_modifyPass, rl_dtub, rl_reset, rl_out, rl_addChild;
    private CheckBox cb_failure_remind;
    private SharePreferenceUtilDaoFactory spDao;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_management);
        initView();
        setListeners();
        initData();
    }

    private void initView() {
        back = (ImageButton) findViewById(R.id.back);
        title = (TextView) findViewById(R.id.title);
        tv_userName = (TextView) findViewById(R.id.tv_userName);

        rl_modifyPass = (RelativeLayout) findViewById(R.id.rl_modifyPass);
        rl_dtub = (RelativeLayout) findViewById(R.id.rl_dtub);
        rl_reset = (RelativeLayout) findViewById(R.id.rl_reset);
        rl_out = (RelativeLayout) findViewById(R.id.rl_out);
        rl_addChild = (RelativeLayout) findViewById(R.id.rl_addChild);

        cb_failure_remind = (CheckBox) findViewById(R.id.cb_failure_remind);

    }

    /**
     * Runs after the listeners are attached; the phone shown is the one stored under "phone", or
     * blank if none is stored.
     */
    private void initData() {
        spDao = SharePreferenceUtilDaoFactory.getInstance(AccountManagementActivity.this);
        back.setImageResource(R.drawable.back_white);
        title.setText("帐号管理");
        tv_userName.setText(spDao.get("phone",""));
        // The key starts with a space, and the listener below writes the same spelling; 11 means
        // reminders on and is also the default, so with nothing stored the box shows checked,
        // while any other value leaves it unchecked.
        int failureState = spDao.getInt(" FailureToRemind", 11);
        if (failureState == 11) {
            // Because the listener is already attached, this setChecked can fire it, which only
            // writes back 11 or 22 to match the box.
            cb_failure_remind.setChecked(true);
        } else {
            cb_failure_remind.setChecked(false);
        }

    }

    private void setListeners() {
        back.setOnClickListener(this);
        rl_modifyPass.setOnClickListener(this);
        rl_dtub.setOnClickListener(this);
        rl_reset.setOnClickListener(this);
        rl_out.setOnClickListener(this);
        rl_addChild.setOnClickListener(this);
        cb_failure_remind.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checked stores 11 and unchecked 22, the two values initData reads back.
                if (isChecked) {
                    spDao.put(" FailureToRemind", 11);
                } else {
                    spDao.put(" FailureToRemind", 22);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Dispatch is by view id; a row with no matching case does nothing when tapped.
        switch (v.getId()) {
            case R.id.rl_addChild:
                //子用户
                ToastUtil.show(this, "正在开发中……");
                break;
            case R.id.rl_modifyPass:
                //修改密码
                showModifyPass();
                break;
            case R.id.rl_dtub:
                //绑定基站
                showDtu();

                break;
            case R.id.rl_out:
                //退出登录
                showQuit();

                break;
            case R.id.back:
                finish();
                break;
        }
    }

    /**
     * Logout clears the saved password and sets both is_remember_the_password and
     * is_automatic_login to false before moving to LoginActivity through the base class; cancel
     * only dismisses.
     */
    private void showQuit() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // The dialog is created first so the inner listeners can dismiss it; setView with zero
        // spacing lets the inflated layout fill it.
        final AlertDialog dialog = builder.create();
        View v = View.inflate(this, R.layout.layout_quit, null);
        dialog.setView(v, 0, 0, 0, 0);
        Button ok = (Button) v.findViewById(R.id.btn_loginok);
        Button cancel = (Button) v.findViewById(R.id.btn_logincancel);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                spDao.put("PASSWORD", "");
                spDao.put("is_remember_the_password", false);
                spDao.put("is_automatic_login", false);
                jumpToNextActivity(LoginActivity.class);
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Binds a DTU number typed by the user to the current user id.
     */
    private void showDtu() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final AlertDialog dialog = builder.create();
        View view = View.inflate(this, R.layout.layout_dialogdtu, null);
        dialog.setView(view, 0, 0, 0, 0);
        final EditText et_dtu = (EditText) view.findViewById(R.id.et_dtu);
        Button btnOK = (Button) view.findViewById(R.id.btn_dtuok);
        Button btnCancel = (Button) view.findViewById(R.id.btn_dtucancel);
        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Input is trimmed, so a number typed with surrounding spaces is sent without them
                // and an all-space entry counts as empty.
                String dtu = et_dtu.getText().toString().trim();
                if (!TextUtils.isEmpty(dtu)) {
                    RequestParams entity = new RequestParams(UrlUtils.DTUBIND);
                    // userId comes from preferences and falls back to 0 when none is stored; the
                    // password request uses the same fallback.
                    entity.addBodyParameter("userId", "" + spDao.getInt("userId", 0));
                    entity.addBodyParameter("dtuNumber", dtu);
                    Callback.CommonCallback<? extends String> callback = new Callback.CommonCallback<String>() {
                        @Override
                        public void onSuccess(String result) {
                            try {
                                JSONObject object = new JSONObject(result);
                                int results = object.getInt("result");
                                String msg = object.getString("msg");
                                // result == 1 is success; any other value shows the server's msg
                                // text instead. A reply that is not JSON or lacks result or msg
                                // only prints a stack trace, and the user sees no toast.
                                if (results == 1) {
                                    ToastUtil.show(AccountManagementActivity.this, "绑定成功！");
                                } else {
                                    ToastUtil.show(AccountManagementActivity.this, msg);
                                }
                                LogUtils.d("11", "111===" + result);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }

                        @Override
                        public void onError(Throwable ex, boolean isOnCallback) {
                            // Request failures land here with a fixed failure toast.
                            ToastUtil.show(AccountManagementActivity.this, "绑定失败！");
                        }

                        @Override
                        public void onCancelled(CancelledException cex) {

                        }

                        @Override
                        public void onFinished() {

                        }
                    };
                    x.http().post(entity, callback);

                } else {
                    ToastUtil.show(AccountManagementActivity.this, "请输入DTU");
                }
                // The dialog closes right after the request is posted or the empty-input toast is
                // shown, so the reply is reported by toast after the dialog has gone.
                dialog.dismiss();
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Changes the password after four checks in order: old, new and confirm fields non-empty, then
     * confirm equal to new; the first failing check shows its toast and no request is sent.
     */
    private void showModifyPass() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final AlertDialog dialog = builder.create();
        View v = View.inflate(AccountManagementActivity.this, R.layout.layout_modifypass, null);
        dialog.setView(v, 0, 0, 0, 0);
        final EditText et_oldPass = (EditText) v.findViewById(R.id.et_oldPass);
        final EditText et_newPass = (EditText) v.findViewById(R.id.et_newPass);
        final EditText et_comfirPass = (EditText) v.findViewById(R.id.et_comfirPass);
        Button btn_passok = (Button) v.findViewById(R.id.btn_passok);
        Button btn_pascancel = (Button) v.findViewById(R.id.btn_pascancel);
        btn_passok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String oldPass = et_oldPass.getText().toString().trim();
                String newPass = et_newPass.getText().toString().trim();
                // All three fields are trimmed, so leading or trailing spaces never reach the
                // server.
                String confirmPass = et_comfirPass.getText().toString().trim();
                if (!TextUtils.isEmpty(oldPass)) {
                    if (!TextUtils.isEmpty(newPass)) {
                        if (!TextUtils.isEmpty(confirmPass)) {
                            if (confirmPass.equals(newPass)) {
                                RequestParams entity = new RequestParams(UrlUtils.UPDATEPASS);
                                entity.addBodyParameter("userId", "" + spDao.getInt("userId", 0));
                                entity.addBodyParameter("password", oldPass);
                                // confirmPass is sent as the new password; it equals newPass here
                                // because of the check above.
                                entity.addBodyParameter("newPassword", confirmPass);
                                Callback.CommonCallback<? extends String> callback = new Callback.CommonCallback<String>() {
                                    @Override
                                    public void onSuccess(String result) {
                                        try {
                                            JSONObject object = new JSONObject(result);
                                            // Same reply shape as the bind request: result 1 means
                                            // success, otherwise msg is shown; an unparseable
                                            // reply only prints a stack trace.
                                            if(object.getInt("result")==1){
                                                ToastUtil.show(AccountManagementActivity.this,"密码修改成功！");
                                            }else {
                                                ToastUtil.show(AccountManagementActivity.this, object.getString("msg"));
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                        LogUtils.d("---", result + "123456789");
                                    }

                                    @Override
                                    public void onError(Throwable ex, boolean isOnCallback) {
                                        ToastUtil.show(AccountManagementActivity.this, "密码修改失败！");
                                    }

                                    @Override
                                    public void onCancelled(CancelledException cex) {

                                    }

                                    @Override
                                    public void onFinished() {

                                    }
                                };
                                x.http().post(entity, callback);
                            } else {
                                ToastUtil.show(AccountManagementActivity.this, "两次输入的密码不相同！");
                            }

                        } else {
                            ToastUtil.show(AccountManagementActivity.this, "请输入确认密码！");
                        }

                    } else {
                        ToastUtil.show(AccountManagementActivity.this, "请输入新密码！");
                    }

                } else {
                    ToastUtil.show(AccountManagementActivity.this, "请输入旧密码！");
                }
                // The dialog closes whether or not validation passed, so after a rejected entry
                // the user has to reopen it and type all three fields again.
                dialog.dismiss();
            }
        });
        btn_pascancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }
}
