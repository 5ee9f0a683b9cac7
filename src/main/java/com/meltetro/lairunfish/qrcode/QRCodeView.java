/*
 * Abstract camera view that shows the back camera's preview in a full-size SurfaceView. While
 * spotting, it passes preview frames one at a time to the subclass's processData until one
 * decodes. Spotting uses one-shot preview callbacks that onPreviewFrame re-arms after each failed
 * frame and stops after a success, reporting the text to the Delegate. Hosts may call startCamera
 * and startSpot in either order, and call stopCamera or onDestroy to release the camera.
 */
package com.meltetro.lairunfish.qrcode;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;

import java.io.IOException;
import java.util.List;

/**
 * Camera preview with QR code recognition. The back camera is shown in a SurfaceView; while
 * spotting, each preview frame is handed to {@link #processData} until one decodes.
 */
public abstract class QRCodeView extends FrameLayout implements SurfaceHolder.Callback,
        Camera.PreviewCallback {
    private static final String TAG = "QRCodeView";

    protected Camera mCamera;
    protected Delegate mDelegate;
    /**
     * True from startSpot until a frame decodes; startCamera checks it to arm the first callback
     * when spotting began before the camera opened.
     */
    private boolean mSpotting;
    private boolean mSurfaceCreated;
    private final SurfaceView mSurfaceView;
    private final ScanBoxView mScanBoxView;

    public QRCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mSurfaceView = new SurfaceView(context);
        mSurfaceView.getHolder().addCallback(this);
        addView(mSurfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mScanBoxView = new ScanBoxView(context);
        mScanBoxView.setVisibility(View.GONE);
        addView(mScanBoxView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setDelegate(Delegate delegate) {
        mDelegate = delegate;
    }

    /**
     * Opens the first back-facing camera. If there is none or it cannot be opened, the delegate
     * is told through onScanQRCodeOpenCameraError.
     */
    public void startCamera() {
        if (mCamera != null) {
            return;
        }
        try {
            mCamera = openBackCamera();
        } catch (RuntimeException e) {
            // Camera.open throws a RuntimeException when the camera is busy or unavailable; that
            // case is handled the same as having no back camera.
            Log.e(TAG, "open camera failed", e);
            mCamera = null;
        }
        if (mCamera == null) {
            if (mDelegate != null) {
                mDelegate.onScanQRCodeOpenCameraError();
            }
            return;
        }
        boolean portrait = getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_PORTRAIT;
        // Rotates only the on-screen preview, by 90 degrees in portrait; preview-frame bytes keep
        // the sensor's orientation, so processData still receives them unrotated.
        mCamera.setDisplayOrientation(portrait ? 90 : 0);
        Camera.Parameters parameters = mCamera.getParameters();
        List<String> focusModes = parameters.getSupportedFocusModes();
        // Continuous picture focus is applied only when the camera lists it; otherwise the camera
        // keeps its default focus mode.
        if (focusModes != null
                && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            mCamera.setParameters(parameters);
        }
        startPreview();
        // Covers startSpot having been called before the camera was open, when it could not arm
        // the callback itself.
        if (mSpotting) {
            mCamera.setOneShotPreviewCallback(this);
        }
    }

    private Camera openBackCamera() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        // Returns the first camera whose info reports back-facing, or null when none does;
        // Camera.open can still throw here, and startCamera catches that.
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                return Camera.open(i);
            }
        }
        return null;
    }

    public void stopCamera() {
        if (mCamera == null) {
            return;
        }
        // Clears callbacks before stopping and releasing, and nulls the field so a later
        // startCamera opens the camera again.
        mCamera.setPreviewCallback(null);
        mCamera.stopPreview();
        mCamera.release();
        mCamera = null;
    }

    /**
     * Starts recognition; the next decoded text goes to onScanQRCodeSuccess once.
     */
    public void startSpot() {
        mSpotting = true;
        if (mCamera != null) {
            mCamera.setOneShotPreviewCallback(this);
        }
    }

    /**
     * Starts recognition and shows the framing rectangle.
     */
    public void startSpotAndShowRect() {
        startSpot();
        mScanBoxView.setVisibility(View.VISIBLE);
    }

    public void onDestroy() {
        stopCamera();
        mDelegate = null;
    }

    private void startPreview() {
        // Runs only when both the camera and the surface exist; whichever of startCamera and
        // surfaceCreated comes second actually starts the preview.
        if (mCamera == null || !mSurfaceCreated) {
            return;
        }
        try {
            mCamera.setPreviewDisplay(mSurfaceView.getHolder());
            mCamera.startPreview();
        } catch (IOException e) {
            Log.e(TAG, "start preview failed", e);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        mSurfaceCreated = true;
        startPreview();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Clearing the flag keeps startPreview from binding to a dead surface; the camera stays
        // open and the next surfaceCreated restarts the preview.
        mSurfaceCreated = false;
        if (mCamera != null) {
            mCamera.stopPreview();
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        if (!mSpotting || mCamera == null) {
            return;
        }
        // Width and height come from the current preview parameters, which is the
        // sensor-orientation size of the frame bytes.
        Camera.Size size = mCamera.getParameters().getPreviewSize();
        String result = processData(data, size.width, size.height);
        if (result == null) {
            // Nothing found in this frame: wait for the next one.
            mCamera.setOneShotPreviewCallback(this);
            return;
        }
        // Cleared before notifying, so no more frames are decoded until startSpot is called again.
        mSpotting = false;
        if (mDelegate != null) {
            mDelegate.onScanQRCodeSuccess(result);
        }
    }

    /**
     * Decodes one NV21 preview frame; returns the text, or null when no code is found.
     */
    protected abstract String processData(byte[] data, int width, int height);

    public interface Delegate {
        void onScanQRCodeSuccess(String result);

        void onScanQRCodeOpenCameraError();
    }

    /**
     * Draws a square frame in the middle of the view.
     */
    private static class ScanBoxView extends View {
        private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        ScanBoxView(Context context) {
            super(context);
            mPaint.setColor(Color.WHITE);
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeWidth(4 * context.getResources().getDisplayMetrics().density);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // The frame's side is three fifths of the shorter view side, centred; on a 1080 by
            // 1920 view the side is 648, left 216 and top 636.
            int side = Math.min(getWidth(), getHeight()) * 3 / 5;
            int left = (getWidth() - side) / 2;
            int top = (getHeight() - side) / 2;
            canvas.drawRect(left, top, left + side, top + side, mPaint);
        }
    }
}
