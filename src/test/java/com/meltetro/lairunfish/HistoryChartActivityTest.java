/*
 * setUp binds DTU 20170002 to a user who already has 20170001, resets module 1 of both, and stores
 * the devices. The first test checks that HistoryChartActivity first shows 20170001#1 with today's
 * maximum, minimum and average for oxygen, water temperature and pH, matching values computed here
 * from the same history. It then picks 20170002#1 in the device dialog and expects that device's
 * values. The second test hands the date limits to a shared helper.
 */
package com.meltetro.lairunfish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.meltetro.lairunfish.ui.breed.HistoryChartActivity;
import com.meltetro.lairunfish.utils.SharePreferenceUtilDaoFactory;

import java.text.DecimalFormat;
import java.time.LocalDate;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class HistoryChartActivityTest {
    /**
     * The nine value fields in the order expected() builds them: maximum, minimum and average for
     * oxygen, then water temperature, then pH.
     */
    private static final int[] VALUES = {R.id.tv_ox_max, R.id.tv_ox_min, R.id.tv_ox_average, R.id.tv_wt_max,
            R.id.tv_wt_min, R.id.tv_wt_average, R.id.tv_ph_max, R.id.tv_ph_min, R.id.tv_ph_average};

    @Before
    public void setUp() throws Exception {
        TestSupport.platform();
        TestSupport.loggedInUser("20170001");
        String userId = "" + SharePreferenceUtilDaoFactory.getInstance(TestSupport.context()).getInt("userId", 0);
        // Binding the second DTU puts it in the device list the dialog offers.
        TestSupport.post("/app/dtu/bind", "userId", userId, "dtuNumber", "20170002");
        for (String d : new String[] {"20170001", "20170002"}) {
            TestSupport.post("/app/dtu/module/sendCommand", "userId", userId, "dtuNumber", d, "deviceIndex", "1",
                    "commandId", "0x0C");
        }
        // Called after the bind and the resets.
        TestSupport.storeDevices();
    }

    @Test
    public void showsTodaysValuesOfTheChosenDevice() throws Exception {
        HistoryChartActivity a = Robolectric.buildActivity(HistoryChartActivity.class).setup().get();
        assertEquals("20170001#1|一号塘", text(a, R.id.tv_dtu_number) + "|" + text(a, R.id.tv_pond));
        String first = expected("20170001");
        // Values arrive asynchronously, so the test waits until the screen's text equals the
        // computed string.
        TestSupport.waitFor("first device's values", () -> first.equals(shown(a)));

        a.findViewById(R.id.rl_choice_dtu).performClick();
        View list = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // The dialog's list fills asynchronously; the wait ends when the 20170002#1 entry appears,
        // after which all three names are checked.
        TestSupport.waitFor("device list", () -> TestSupport.findByText(list, "20170002#1") != null);
        for (String name : new String[] {"20170001#1", "20170001#2", "20170002#1"}) {
            assertNotNull(name, TestSupport.findByText(list, name));
        }
        ((ListView) TestSupport.findByText(list, "20170002#1").getParent())
                .performItemClick(TestSupport.findByText(list, "20170002#1"), 2, 2);
        // The click on position 2, the 20170002#1 row, must switch the header to that device,
        // which has no pond name.
        assertEquals("20170002#1|未命名", text(a, R.id.tv_dtu_number) + "|" + text(a, R.id.tv_pond));
        String other = expected("20170002");
        TestSupport.waitFor("chosen device's values", () -> other.equals(shown(a)));
    }

    @Test
    public void aDateOutOfRangeFetchesNothingAndALostFetchIsTold() throws Exception {
        // The helper checks the activity against a date after today and against a fetch that
        // fails.
        TestSupport.refusesTomorrowAndTellsALostDay(Robolectric.buildActivity(HistoryChartActivity.class).setup().get());
    }

    /** The nine values for today's readings of module 1 of the DTU, as the screen writes them. */
    private static String expected(String dtu) throws Exception {
        // LocalDate.now() prints as yyyy-MM-dd, the date form the history endpoint is given.
        JSONArray rows = new JSONObject(TestSupport.post("/app/dtu/module/history", "dtuNumber", dtu,
                "deviceIndex", "1", "date", LocalDate.now().toString())).getJSONArray("obj");
        String[] keys = {"oxyty", "water_temperature", "ph"};
        String[] units = {"mg/L", "℃", ""};
        DecimalFormat df = new DecimalFormat("####.0");
        StringBuilder sb = new StringBuilder();
        for (int k = 0; k < 3; k++) {
            // -Float.MAX_VALUE is used because Float.MIN_VALUE is the smallest positive float and
            // would be a wrong start for a maximum. With no rows, max and min keep these start
            // values and the average divides by zero.
            float max = -Float.MAX_VALUE, min = Float.MAX_VALUE, sum = 0;
            for (int i = 0; i < rows.length(); i++) {
                // Readings are stored in tenths, so a raw 85 becomes 8.5.
                float v = (float) rows.getJSONObject(i).getDouble(keys[k]) / 10;
                max = Math.max(max, v);
                min = Math.min(min, v);
                sum += v;
            }
            // Maximum and minimum use Float.toString, so 25 shows as "25.0". The average goes
            // through "####.0", so 8.333 becomes "8.3" and 0.5 becomes ".5", because that pattern
            // requires no integer digit.
            sb.append("最高 ").append(max).append(units[k]).append('|').append("最低 ").append(min).append(units[k])
                    .append('|').append("平均值 ").append(df.format(sum / rows.length())).append(units[k]).append('|');
        }
        return sb.toString();
    }

    /**
     * Joins the nine field texts with '|' in VALUES order, the same layout expected() produces, so
     * the two strings can be compared whole.
     */
    private static String shown(HistoryChartActivity a) {
        StringBuilder sb = new StringBuilder();
        for (int id : VALUES) {
            sb.append(text(a, id)).append('|');
        }
        return sb.toString();
    }

    private static String text(HistoryChartActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
