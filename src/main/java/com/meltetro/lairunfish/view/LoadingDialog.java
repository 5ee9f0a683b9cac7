/*
 * Title-less dialog built in code: a horizontal row with an indeterminate spinner followed by the
 * given text, padded by 16dp.
 */
package com.meltetro.lairunfish.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 加载对话框：转圈进度条加提示文字
 */
public class LoadingDialog extends Dialog {

    public LoadingDialog(Context context, String text) {
        super(context);
        // Must come before setContentView, because Android rejects window features requested after
        // content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Converts 16dp to pixels; at density 2 this is 32 pixels, used around the row and between
        // the spinner and the text.
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        layout.setPadding(padding, padding, padding, padding);

        ProgressBar progressBar = new ProgressBar(context);
        progressBar.setIndeterminate(true);
        layout.addView(progressBar);

        TextView tv_text = new TextView(context);
        tv_text.setText(text);
        tv_text.setTextSize(16);
        tv_text.setPadding(padding, 0, 0, 0);
        layout.addView(tv_text);

        setContentView(layout);
    }
}
