// Stand-in for SimpleArcLoader's ArcConfiguration: the settings of a SimpleArcDialog (its text).
package com.leo.simplearcloader;

import android.content.Context;

public class ArcConfiguration {

    private String text = "加载中...";

    public ArcConfiguration(Context context) {
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
