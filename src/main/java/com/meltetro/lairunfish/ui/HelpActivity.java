/*
 * Help menu screen whose first two rows open HelpBrowserActivity with an ID of 1 or 2 in the
 * extras, while the other four rows only show an in-development toast and back closes the screen.
 * onCreate finds the views, attaches this activity as click listener and sets the title, in that
 * order.
 */
package com.meltetro.lairunfish.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meltetro.lairunfish.R;
import com.meltetro.lairunfish.base.BaseActivity;
import com.meltetro.lairunfish.utils.ToastUtil;

public class HelpActivity extends BaseActivity implements View.OnClickListener {

    private ImageButton back;
    private TextView title;
    private RelativeLayout rl_useing, rl_fault, rl_problem, rl_about, rl_consult, rl_updown;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
        initView();
        setListeners();
        initData();
    }

    private void initData() {
        back.setImageResource(R.drawable.back_white);
        title.setText("帮助");
    }

    private void initView() {
        back = (ImageButton) findViewById(R.id.back);
        title = (TextView) findViewById(R.id.title);
        rl_useing = (RelativeLayout) findViewById(R.id.rl_useing);
        rl_fault = (RelativeLayout) findViewById(R.id.rl_fault);
        rl_problem = (RelativeLayout) findViewById(R.id.rl_problem);
        rl_about = (RelativeLayout) findViewById(R.id.rl_about);
        rl_consult = (RelativeLayout) findViewById(R.id.rl_consult);
        rl_updown = (RelativeLayout) findViewById(R.id.rl_updown);
    }

    private void setListeners() {
        back.setOnClickListener(this);
        rl_useing.setOnClickListener(this);
        rl_fault.setOnClickListener(this);
        rl_problem.setOnClickListener(this);
        rl_about.setOnClickListener(this);
        rl_consult.setOnClickListener(this);
        rl_updown.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // A fresh Bundle is made per click; only the two browser cases put anything in it.
        Bundle bundle = new Bundle();
        switch (v.getId()) {
            case R.id.rl_useing:
                // HelpBrowserActivity reads this back under the same key "ID" and appends it to
                // its help URL, so 1 loads HELP + "1".
                bundle.putInt("ID",1);
                jumpToNextActivity(HelpBrowserActivity.class, bundle);
                break;
            case R.id.rl_fault:
                // 2 loads HELP + "2" the same way.
                bundle.putInt("ID",2);
                jumpToNextActivity(HelpBrowserActivity.class, bundle);
                break;
            case R.id.rl_problem:
            // These four rows share one branch and never leave the screen.
            case R.id.rl_about:
            case R.id.rl_consult:
            case R.id.rl_updown:
                ToastUtil.show(this, "正在开发中……");
                break;
            case R.id.back:
                finish();
                break;
        }
    }
}
