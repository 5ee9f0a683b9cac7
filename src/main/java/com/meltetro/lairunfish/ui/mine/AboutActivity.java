/*
 * About screen that shows the app's version name from CurrentVersion and closes when the back
 * button is tapped.
 */
package com.meltetro.lairunfish.ui.mine;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.TextView;

import com.meltetro.lairunfish.R;
import com.meltetro.lairunfish.base.BaseActivity;
import com.meltetro.lairunfish.utils.CurrentVersion;

/**
 * 关于
 *
 */
public class AboutActivity extends BaseActivity implements OnClickListener {

	private ImageButton back;
	private TextView title;
	private TextView tv_version;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		// Views are looked up first, because setListeners and initData both use them.
		initViews();
		setListeners();
		initData();
	}

	private void initData() {
		back.setImageResource(R.drawable.back_white);
		title.setText("关于");
		// Prefixes the version name with v, so a versionName of 1.2 shows as 软件版本：v1.2, and a
		// failed lookup leaves just the v.
		tv_version.setText("软件版本：v" + CurrentVersion.getVersionName(this));
	}

	private void initViews() {
		back = (ImageButton) findViewById(R.id.back);
		title = (TextView) findViewById(R.id.title);
		tv_version = (TextView) findViewById(R.id.tv_version);
	}

	private void setListeners() {
		back.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		default:
			break;
		}
	}
}
