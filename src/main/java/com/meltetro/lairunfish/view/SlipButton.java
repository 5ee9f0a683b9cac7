/*
 * On/off switch drawn as a rounded track with a round knob. Lifting a finger over it goes through
 * performClick, which flips the state, redraws and tells the listener, while setChecked changes
 * the state silently. Its size defaults to 56 by 30 dp unless the layout asks otherwise.
 */
package com.meltetro.lairunfish.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 滑动开关：点击切换开/关状态
 */
public class SlipButton extends View {

    private static final int DEFAULT_WIDTH_DP = 56;
    private static final int DEFAULT_HEIGHT_DP = 30;

    private boolean isChecked = false;
    private OnChangedListener listener;
    private Paint paint;
    private RectF rect;

    public SlipButton(Context context) {
        super(context);
        init();
    }

    public SlipButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        rect = new RectF();
        setClickable(true);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        // resolveSize keeps the default unless the spec is exact or its limit is smaller; at
        // density 3 the default is 168 by 90 pixels.
        int width = resolveSize((int) (DEFAULT_WIDTH_DP * density), widthMeasureSpec);
        int height = resolveSize((int) (DEFAULT_HEIGHT_DP * density), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float width = getWidth();
        float height = getHeight();
        float radius = height / 2;
        //轨道
        paint.setColor(isChecked ? Color.parseColor("#4cd964") : Color.parseColor("#cccccc"));
        rect.set(0, 0, width, height);
        canvas.drawRoundRect(rect, radius, radius, paint);
        //滑块
        float padding = height / 15;
        // The knob sits a fifteenth of the height inside the track; for a 168 by 90 view, radius
        // 45 and padding 6 give a knob of radius 39, centred at x 123 when on and x 45 when off.
        float knobRadius = radius - padding;
        float cx = isChecked ? width - radius : radius;
        paint.setColor(Color.WHITE);
        canvas.drawCircle(cx, radius, knobRadius, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            performClick();
        }
        // Consumes every event, including the down press, so the view keeps receiving the gesture
        // up to its up event; any up toggles the switch.
        return true;
    }

    @Override
    public boolean performClick() {
        isChecked = !isChecked;
        invalidate();
        if (listener != null) {
            listener.OnChanged(isChecked);
        }
        // Calling super keeps any OnClickListener and accessibility click handling working.
        return super.performClick();
    }

    /**
     * 代码设置状态，不通知监听
     */
    public void setChecked(boolean checked) {
        isChecked = checked;
        invalidate();
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setOnChangedListener(OnChangedListener listener) {
        this.listener = listener;
    }

    public interface OnChangedListener {
        void OnChanged(boolean CheckState);
    }
}
