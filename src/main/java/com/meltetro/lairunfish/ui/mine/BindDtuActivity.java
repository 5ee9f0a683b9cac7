/*
 * Lets the user type a DTU number or fill it from a scan, then posts it with the stored user id to
 * the bind endpoint and shows the server's answer as a toast. onCreate finds the views, wires one
 * click handler for back, scan and confirm, and then sets the title and gets the preferences
 * wrapper. A scan result comes back through onActivityResult into the same text field that onBind
 * reads, so scanning only fills the field and binding still needs the confirm tap.
 */
package com.meltetro.lairunfish.ui.mine;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.meltetro.lairunfish.R;
import com.meltetro.lairunfish.base.BaseActivity;
import com.meltetro.lairunfish.qrcode.CaptureActivity;
import com.meltetro.lairunfish.utils.Constants;
import com.meltetro.lairunfish.utils.LogUtils;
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
 * 绑定DTU设备
 * 
 *
 */
public class BindDtuActivity extends BaseActivity implements OnClickListener {

	/**
	 * Passed to startActivityForResult and matched in onActivityResult to recognise the scanner's
	 * reply.
	 */
	private static final int REQUEST_CODE_SCAN = 134;
	private ImageButton back;
	private TextView title;
	private EditText et_dtu;
	private ImageView iv_sans;
	private Button btn_dtuOk;
	/**
	 * Assigned in initData, which runs after setListeners. onBind can still use it because clicks
	 * are only handled after onCreate has returned.
	 */
	private SharePreferenceUtilDaoFactory spDao;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bind_dtu);
		initViews();
		setListeners();
		initData();
	}

	private void initData() {
		back.setImageResource(R.drawable.back_white);
		title.setText("绑定DTU设备");
		spDao=SharePreferenceUtilDaoFactory.getInstance(this);
	}

	private void initViews() {
		back = (ImageButton) findViewById(R.id.back);
		title = (TextView) findViewById(R.id.title);
		et_dtu=(EditText) findViewById(R.id.et_dtu);
		iv_sans = (ImageView) findViewById(R.id.iv_sans);
		btn_dtuOk=(Button) findViewById(R.id.btn_dtuOk);
	}

	private void setListeners() {
		back.setOnClickListener(this);
		btn_dtuOk.setOnClickListener(this);
		iv_sans.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_sans:
			Intent intent = new Intent(this, CaptureActivity.class);
			startActivityForResult(intent, REQUEST_CODE_SCAN);
			break;
		case R.id.btn_dtuOk:
			onBind();
			break;
		case R.id.back:
			finish();
			break;
		default:
			break;
		}

	}
	private void onBind() {
		// Trimming makes input of only spaces count as empty, so it gets the prompt toast instead
		// of a request.
		String dtu = et_dtu.getText().toString().trim();
		if (!TextUtils.isEmpty(dtu)) {
			// 通过Xutils 进行网络请求
			RequestParams entity = new RequestParams(UrlUtils.DTUBIND);
			// The user id is read with a default of 0, so a user with no stored id is sent as "0",
			// and it is sent as text.
			entity.addBodyParameter(Constants.USERID, spDao.getInt(Constants.USERID, 0)+"");
			entity.addBodyParameter(Constants.DTUNUMBER, dtu);

			CommonCallback<? extends String> callback = new CommonCallback<String>() {

				@Override
				public void onSuccess(String result) {
					try {
						JSONObject object = new JSONObject(result);
						int results = object.getInt("result");
						// msg is read before the result check, so a reply without msg throws
						// JSONException and shows no toast, even when result is 1.
						String msg = object.getString("msg");
						if (results==1) {
							ToastUtil.show(BindDtuActivity.this, "绑定成功！");
						} else {
							ToastUtil.show(BindDtuActivity.this, msg);
						}
						LogUtils.d("11", "111===" + result);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onCancelled(CancelledException cex) {

				}

				@Override
				public void onError(Throwable ex, boolean isOnCallback) {
					// Network and server errors show a fixed failure toast, while cancellation and
					// completion do nothing.
					ToastUtil.show(BindDtuActivity.this, "绑定失败！");
				}

				@Override
				public void onFinished() {

				}

			};

			x.http().post(entity, callback);
		} else {
			ToastUtil.show(this, "请输入DTU");
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case REQUEST_CODE_SCAN:
			// Only a RESULT_OK reply fills the field, replacing any typed text with the "result"
			// extra from the scanner.
			if (resultCode==RESULT_OK) {
				String result = data.getStringExtra("result");
				et_dtu.setText(result);
			}
			break;
		}
	}
}
