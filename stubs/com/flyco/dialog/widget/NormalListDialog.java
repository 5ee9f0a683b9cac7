// Stand-in for FlycoDialog's NormalListDialog: a rounded dialog with a title bar over a list of
// choices (text with optional icon), built in code; a tap on a row goes to OnOperItemClickL.
package com.flyco.dialog.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.flyco.dialog.entity.DialogMenuItem;
import com.flyco.dialog.listener.OnOperItemClickL;

import java.util.ArrayList;

public class NormalListDialog extends Dialog {

    private final ArrayList<DialogMenuItem> items;
    private String title = "提示";
    private float titleTextSize = 16.5f;
    private int titleBgColor = Color.parseColor("#303030");
    private int itemPressColor = Color.parseColor("#ffcccccc");
    private int itemTextColor = Color.parseColor("#303030");
    private float itemTextSize = 15;
    private float cornerRadius = 5;
    private float widthScale = 0.88f;
    private OnOperItemClickL onOperItemClickL;

    public NormalListDialog(Context context, ArrayList<DialogMenuItem> items) {
        super(context);
        this.items = items;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    public NormalListDialog title(String title) {
        this.title = title;
        return this;
    }

    public NormalListDialog titleTextSize_SP(float titleTextSize) {
        this.titleTextSize = titleTextSize;
        return this;
    }

    public NormalListDialog titleBgColor(int titleBgColor) {
        this.titleBgColor = titleBgColor;
        return this;
    }

    public NormalListDialog itemPressColor(int itemPressColor) {
        this.itemPressColor = itemPressColor;
        return this;
    }

    public NormalListDialog itemTextColor(int itemTextColor) {
        this.itemTextColor = itemTextColor;
        return this;
    }

    public NormalListDialog itemTextSize(float itemTextSize) {
        this.itemTextSize = itemTextSize;
        return this;
    }

    public NormalListDialog cornerRadius(float cornerRadius) {
        this.cornerRadius = cornerRadius;
        return this;
    }

    public NormalListDialog widthScale(float widthScale) {
        this.widthScale = widthScale;
        return this;
    }

    public void setOnOperItemClickL(OnOperItemClickL onOperItemClickL) {
        this.onOperItemClickL = onOperItemClickL;
    }

    /** Shows the dialog with animStyle (a style resource) as its window animations. */
    public void show(int animStyle) {
        getWindow().setWindowAnimations(animStyle);
        show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Context context = getContext();
        final float density = context.getResources().getDisplayMetrics().density;
        float radius = cornerRadius * density;

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.WHITE);
        bg.setCornerRadius(radius);
        root.setBackgroundDrawable(bg);

        TextView titleView = new TextView(context);
        titleView.setText(title);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, titleTextSize);
        titleView.setTextColor(Color.WHITE);
        titleView.setGravity(Gravity.CENTER_VERTICAL);
        int pad = (int) (18 * density);
        titleView.setPadding(pad, (int) (10 * density), 0, (int) (10 * density));
        GradientDrawable titleBg = new GradientDrawable();
        titleBg.setColor(titleBgColor);
        titleBg.setCornerRadii(new float[]{radius, radius, radius, radius, 0, 0, 0, 0});
        titleView.setBackgroundDrawable(titleBg);
        root.addView(titleView, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        ListView listView = new ListView(context);
        listView.setCacheColorHint(Color.TRANSPARENT);
        listView.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return items.size();
            }

            @Override
            public Object getItem(int position) {
                return items.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                DialogMenuItem item = items.get(position);
                TextView row = new TextView(context);
                row.setText(item.mOperName);
                row.setTextSize(TypedValue.COMPLEX_UNIT_SP, itemTextSize);
                row.setTextColor(itemTextColor);
                row.setGravity(Gravity.CENTER_VERTICAL);
                row.setPadding((int) (18 * density), (int) (10 * density), 0, (int) (10 * density));
                row.setCompoundDrawablePadding((int) (10 * density));
                row.setCompoundDrawablesWithIntrinsicBounds(item.mResId, 0, 0, 0);
                StateListDrawable press = new StateListDrawable();
                press.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(itemPressColor));
                press.addState(new int[]{}, new ColorDrawable(Color.TRANSPARENT));
                row.setBackgroundDrawable(press);
                return row;
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (onOperItemClickL != null) {
                    onOperItemClickL.onOperItemClick(parent, view, position, id);
                }
            }
        });
        root.addView(listView, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        int width = (int) (context.getResources().getDisplayMetrics().widthPixels * widthScale);
        setContentView(root, new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));
        getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
    }
}
