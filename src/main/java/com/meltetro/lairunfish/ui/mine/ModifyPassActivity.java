/*
 * Collects the old, new and confirmation passwords, checks them in order and posts the old and new
 * password with the stored user id to the update endpoint, then toasts the server's result. The
 * checks run in this order: old not empty, new not empty, confirmation not empty, confirmation
 * equal to new. The first check that fails picks the prompt toast and stops, and no request is
 * sent. A successful change only shows a toast; the screen stays open.
 */
package com.meltetro.lairunfish.ui.mine;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.meltetro.lairunfish.R;
import com.meltetro.lairunfish.base.BaseActivity;
import com.meltetro.lairunfish.utils.Constants;
import com.meltetro.lairunfish.utils.SharePreferenceUtilDaoFactory;
import com.meltetro.lairunfish.utils.ToastUtil;
import com.meltetro.lairunfish.utils.UrlUtils;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback.CancelledException;
import org.xutils.common.Callback.CommonCallback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 修改密码
 * 
 *
 */
public class ModifyPassActivity extends BaseActivity implements OnClickListener {

	private ImageButton back;
	private TextView title;
	private EditText et_oldPass;
	private EditText et_newPass;
	private EditText et_comfirPass;
	private Button btn_passOks;
	/**
	 * Obtained in initData; modifyPass reads the user id from it.
	 */
	private SharePreferenceUtilDaoFactory spDao;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modify_pass);
		initViews();
		setListeners();
		initData();
	}

	private void initData() {
		back.setImageResource(R.drawable.back_white);
		title.setText("修改密码");
		spDao=SharePreferenceUtilDaoFactory.getInstance(this);
	}

	private void initViews() {
		back = (ImageButton) findViewById(R.id.back);
		title = (TextView) findViewById(R.id.title);
		et_oldPass=(EditText) findViewById(R.id.et_oldPass);
		et_newPass=(EditText) findViewById(R.id.et_newPass);
		et_comfirPass=(EditText) findViewById(R.id.et_comfirPass);
		btn_passOks=(Button) findViewById(R.id.btn_passOks);
	}

	private void setListeners() {
		back.setOnClickListener(this);
		btn_passOks.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_passOks:
			//确定
			modifyPass();
			break;
		case R.id.back:
			finish();
			break;
		default:
			break;
		}

	}

	/**
	 * 修改密码
	 */
	private void modifyPass() {
		// All three fields are trimmed, so leading and trailing spaces are neither compared nor
		// sent, and " abc1 " is treated like "abc1".
		String oldPass = et_oldPass.getText().toString().trim();
		String newPass = et_newPass.getText().toString().trim();
		String confirmPass = et_comfirPass.getText().toString().trim();
		
		if (!TextUtils.isEmpty(oldPass)) {
			if (!TextUtils.isEmpty(newPass)) {
				if (!TextUtils.isEmpty(confirmPass)) {
					// This is an exact, case-sensitive match after trimming. For example, "Abc1"
					// against "abc1" gives the mismatch toast.
					if (confirmPass.equals(newPass)) {
						//请求服务器
						RequestParams entity = new RequestParams(UrlUtils.UPDATEPASS);
						entity.addBodyParameter(Constants.USERID, spDao.getInt(Constants.USERID, 0)+"");
						entity.addBodyParameter("password", oldPass);
						// The confirmation value equals newPass at this point, so the server gets
						// the same new password either way.
						entity.addBodyParameter("newPassword", confirmPass);
						
						CommonCallback<? extends String> callback = new CommonCallback<String>() {
							
							@Override
							public void onSuccess(String result) {
								try {
									JSONObject object = new JSONObject(result);
									int results = object.getInt("result");
									// msg is read only when result is not 1, so a success reply
									// does not need to carry it.
									if (results==1) {
										ToastUtil.show(ModifyPassActivity.this, "密码修改成功！");
									} else {
										String msg = object.getString("msg");
										ToastUtil.show(ModifyPassActivity.this, msg);
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
							
							@Override
							public void onCancelled(CancelledException cex) {
								
							}
							
							@Override
							public void onError(Throwable ex, boolean isOnCallback) {
								// A network or server error shows a fixed failure toast, whatever
								// the cause.
								ToastUtil.show(ModifyPassActivity.this, "密码修改失败！");
							}
							
							@Override
							public void onFinished() {
								
							}
							
						};
						
						x.http().post(entity, callback);
					} else {
						ToastUtil.show(this, "两次输入的密码不相同！");
					}
				}else{
					ToastUtil.show(this, "请输入确认密码！");
				}
			}else{
				ToastUtil.show(this, "请输入新密码！");
			}
		}else{
			ToastUtil.show(this, "请输入旧密码！");
		}
	}
}
