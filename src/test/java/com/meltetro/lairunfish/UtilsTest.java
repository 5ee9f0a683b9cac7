/*
 * Unit tests for the static helpers in Utils, run under Robolectric for real views. They check how
 * setDevice maps the state codes "0", "1" and "2" onto a CheckBox, a SlipButton and an ImageView.
 * They also check that weatherState only changes the icon for known weather text, and that device
 * strings split at '#'. The last test checks that isFastDoubleClick counts its interval from the
 * last accepted click.
 */
package com.meltetro.lairunfish;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.meltetro.lairunfish.utils.Utils;
import com.meltetro.lairunfish.view.SlipButton;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Compares icons by the resource id the drawable was created from, as recorded by
     * Robolectric's shadow.
     */
    private static int res(ImageView v) {
        return shadowOf(v.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void setDeviceShowsTheSwitchState() {
        CheckBox box = new CheckBox(context);
        // The sequence shows that "1" checks the box, "0" unchecks it, and "2" leaves it as it
        // was, whether checked or not.
        Utils.setDevice("2", box);
        assertFalse(box.isChecked());
        Utils.setDevice("1", box);
        assertTrue(box.isChecked());
        Utils.setDevice("2", box);
        assertTrue(box.isChecked());
        Utils.setDevice("0", box);
        assertFalse(box.isChecked());

        SlipButton slip = new SlipButton(context);
        List<Boolean> heard = new ArrayList<>();
        // Every change the button reports is recorded; the list is still empty at the end, so
        // setDevice changes the SlipButton without firing its listener.
        slip.setOnChangedListener(heard::add);
        Utils.setDevice("2", slip);
        assertFalse(slip.isChecked());
        Utils.setDevice("1", slip);
        assertTrue(slip.isChecked());
        Utils.setDevice("2", slip);
        assertTrue(slip.isChecked());
        Utils.setDevice("0", slip);
        assertFalse(slip.isChecked());
        assertTrue(heard.isEmpty());

        ImageView image = new ImageView(context);
        // On an image, "0" gives tool_on and "2" gives tool_off.
        Utils.setDevice("0", image);
        assertEquals(R.drawable.tool_on, res(image));
        Utils.setDevice("2", image);
        assertEquals(R.drawable.tool_off, res(image));
    }

    @Test
    public void weatherStateSetsKnownIconsOnly() {
        ImageView image = new ImageView(context);
        Utils.weatherState("晴", image);
        assertEquals(R.drawable.sunny, res(image));
        // Text with no known icon leaves the previous one, so sunny stays.
        Utils.weatherState("台风", image);
        assertEquals(R.drawable.sunny, res(image));
    }

    @Test
    public void splitsDeviceAndIndex() {
        // "20170001#2" gives "20170001" and index 2; null gives null and 0.
        assertEquals("20170001", Utils.analysisDevice("20170001#2"));
        assertEquals(2, Utils.analysisDeviceIndex("20170001#2"));
        assertNull(Utils.analysisDevice(null));
        assertEquals(0, Utils.analysisDeviceIndex(null));
    }

    private static void sleepUntil(long when) throws InterruptedException {
        // Waits at least until the given wall-clock time, checking in 10 ms sleeps, so it may
        // overrun by about one step.
        while (System.currentTimeMillis() < when) {
            Thread.sleep(10);
        }
    }

    @Test
    public void fastDoubleClickIsMeasuredFromTheLastAcceptedClick() throws Exception {
        // The 801 ms wait comes first so that this call is not counted as fast.
        sleepUntil(System.currentTimeMillis() + 801);
        assertFalse(Utils.isFastDoubleClick());
        long first = System.currentTimeMillis();
        sleepUntil(first + 400);
        // 400 ms after the accepted click counts as fast.
        assertTrue(Utils.isFastDoubleClick());
        sleepUntil(first + 850);
        // 850 ms after first is not fast: the interval is measured from the accepted click at
        // first, not from the rejected one at 400 ms.
        assertFalse(Utils.isFastDoubleClick());
    }
}
