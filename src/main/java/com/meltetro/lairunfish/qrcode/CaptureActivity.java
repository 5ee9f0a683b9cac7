/*
 * Scans a QR code and returns its text to the caller. onCreate wires the back button and registers
 * this activity as the ZXingView delegate, then starts spotting with the scan frame shown. onStart
 * opens the camera, onStop closes it, and onDestroy releases the view. A successful scan vibrates
 * and finishes with RESULT_OK and the text under "result"; a camera error shows a toast and
 * finishes.
 */
package com.meltetro.lairunfish.qrcode;

import android.content.Intent;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

import com.meltetro.lairunfish.R;
import com.meltetro.lairunfish.base.BaseActivity;

/**
 * 二维码扫描界面
 */
public class CaptureActivity extends BaseActivity implements View.OnClickListener, QRCodeView.Delegate {
    private ImageButton iv_back;
    private ZXingView zXingView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_capture);
        iv_back = (ImageButton) findViewById(R.id.iv_back);
        zXingView = (ZXingView) findViewById(R.id.zxingview);
        iv_back.setOnClickListener(this);

        zXingView.setDelegate(this);

        // 开始识别并显示扫描框
        zXingView.startSpotAndShowRect();
    }

    @Override
    public void onScanQRCodeSuccess(String result) {
        Log.i("qrscan", "result:" + result);
        vibrate();
        zXingView.startSpot();
        Intent intent = new Intent();
        intent.putExtra("result", result);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onScanQRCodeOpenCameraError() {
        Log.e("qrscan", "打开相机出错");
        Toast.makeText(this, "打开相机出错", Toast.LENGTH_SHORT).show();
        // No setResult here, so the caller receives RESULT_CANCELED.
        finish();
    }

    @Override
    protected void onStart() {
        super.onStart();
        zXingView.startCamera();
    }

    @Override
    protected void onStop() {
        zXingView.stopCamera();
        super.onStop();
    }

    /**
     * 震动
     */
    private void vibrate() {
        Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        // Vibrates for 200 ms; this call needs the VIBRATE permission.
        vibrator.vibrate(200);
    }

    @Override
    protected void onDestroy() {
        zXingView.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_back:
                finish();
                break;
        }
    }
}
