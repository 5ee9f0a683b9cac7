// Stand-in for SwipeMenuListView's SwipeMenuItem: one action of a row's menu (title or icon,
// background and width).
package com.example.swipemenulistview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;

public class SwipeMenuItem {

    private final Context context;
    private String title;
    private int titleSize = 15;
    private int titleColor = Color.BLACK;
    private Drawable icon;
    private Drawable background;
    private int width;

    public SwipeMenuItem(Context context) {
        this.context = context;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getTitleSize() {
        return titleSize;
    }

    /** In sp. */
    public void setTitleSize(int titleSize) {
        this.titleSize = titleSize;
    }

    public int getTitleColor() {
        return titleColor;
    }

    public void setTitleColor(int titleColor) {
        this.titleColor = titleColor;
    }

    public Drawable getIcon() {
        return icon;
    }

    /**
     * This stub takes only a resource id here; the library also has setIcon(Drawable), and
     * setTitle and setBackground overloads that take resource ids.
     */
    public void setIcon(int resId) {
        this.icon = context.getResources().getDrawable(resId);
    }

    public Drawable getBackground() {
        return background;
    }

    public void setBackground(Drawable background) {
        this.background = background;
    }

    public int getWidth() {
        return width;
    }

    /** In pixels. */
    public void setWidth(int width) {
        this.width = width;
    }
}
