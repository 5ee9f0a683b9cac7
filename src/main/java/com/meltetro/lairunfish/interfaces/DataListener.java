/*
 * Lets fragments send a numeric state code and Bundle upward.
 */
package com.meltetro.lairunfish.interfaces;

import android.os.Bundle;

/**
 * 设置接口，用于fragment将数据传递给activity
 */

public interface DataListener {
    public void dataClick(int state,Bundle dataBundle);
}
