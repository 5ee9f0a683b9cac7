/*
 * Shows one help page in a WebView, chosen by the integer ID extra from the launching screen; the
 * back button finishes the activity.
 */
package com.meltetro.lairunfish.ui;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.meltetro.lairunfish.R;
import com.meltetro.lairunfish.base.BaseActivity;
import com.meltetro.lairunfish.utils.UrlUtils;

public class HelpBrowserActivity extends BaseActivity{
    private ImageButton back;
    private TextView title;
    private WebView wv_browser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help_browser);
        initView();
        setListeners();
        initData();
    }

    private void initData() {
        back.setImageResource(R.drawable.back_white);
        // A missing extra gives 0, so the page loaded is HELP + "0"; e.g. ID 1 loads HELP + "1".
        int id = getIntent().getIntExtra("ID", 0);
        wv_browser.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);// 优先使用缓存内容
        // JavaScript is enabled for the loaded page, and with the cache mode above a page loaded
        // before opens from cache even when it has expired.
        wv_browser.getSettings().setJavaScriptEnabled(true);
        wv_browser.loadUrl(UrlUtils.HELP + id);

    }

    private void initView() {
        back = (ImageButton) findViewById(R.id.back);
        title = (TextView) findViewById(R.id.title);
        wv_browser = (WebView) findViewById(R.id.wv_browser);
    }

    private void setListeners() {
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HelpBrowserActivity.this.finish();
            }
        });
    }
}
