/*
 * Checks that the event query screen lists a module's platform events and reloads them when
 * another module is picked in the device chooser. Set-up registers a user bound to DTU 20170001
 * and stores its modules locally. The test then sends commands through the platform so that events
 * exist, opens the screen, and compares every list row, in order, with the platform's own event
 * answer for that module.
 */
package com.meltetro.lairunfish;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.meltetro.lairunfish.ui.breed.QueryEventActivity;
import com.meltetro.lairunfish.utils.SharePreferenceUtilDaoFactory;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class QueryEventActivityTest {
    private String userId;

    @Before
    public void setUp() throws Exception {
        TestSupport.platform();
        TestSupport.loggedInUser("20170001");
        TestSupport.storeDevices();
        // The id is read back from the preferences that loggedInUser wrote, so the set-up order
        // matters; a missing key would give "0".
        userId = "" + SharePreferenceUtilDaoFactory.getInstance(TestSupport.context()).getInt("userId", 0);
    }

    @Test
    public void listsTheModulesEventsNewestFirstAndReloadsForTheChosenDevice() throws Exception {
        command(1, "0x08");
        command(1, "0x09");
        command(2, "0x07");
        // The commands go out before the activity is built, so its first load already sees their
        // events.
        QueryEventActivity a = Robolectric.buildActivity(QueryEventActivity.class).setup().get();
        ListView list = a.findViewById(R.id.lv_event);
        JSONArray first = events(1);
        // The adapter fills asynchronously, so the main looper is pumped until its count matches
        // the platform's list length.
        TestSupport.waitFor("events", () -> list.getAdapter().getCount() == first.length());
        assertEquals("校准时间", row(list, 0)[0]);
        assertEquals("开关控制", row(list, 1)[0]);
        assertShows(list, first);

        a.findViewById(R.id.rl_selector_device).performClick();
        TestSupport.choose("20170001#2");
        TestSupport.waitFor("other device", () -> "溶氧校准".equals(row(list, 0)[0]));
        assertShows(list, events(2));
    }

    private static void assertShows(ListView list, JSONArray events) throws Exception {
        assertEquals(events.length(), list.getAdapter().getCount());
        for (int i = 0; i < events.length(); i++) {
            JSONObject e = events.getJSONObject(i);
            String[] row = row(list, i);
            // Content and time are joined so that one assertion shows both fields of a row that
            // does not match.
            assertEquals(e.getString("event_content") + " " + e.getString("create_time"), row[0] + " " + row[1]);
        }
    }

    private static String[] row(ListView list, int i) {
        // Asking the adapter for a fresh view with a null convertView reads what it would display
        // at position i, whether or not that row is on screen.
        View v = list.getAdapter().getView(i, null, list);
        return new String[] {((TextView) v.findViewById(R.id.tv_event_content)).getText().toString(),
                ((TextView) v.findViewById(R.id.tv_event_time)).getText().toString()};
    }

    private void command(int index, String id) throws Exception {
        TestSupport.post("/app/dtu/module/sendCommand", "userId", userId, "dtuNumber", "20170001",
                "deviceIndex", "" + index, "commandId", id, "isWrite", "1");
    }

    private static JSONArray events(int index) throws Exception {
        return new JSONObject(TestSupport.post("/app/dtu/module/event", "dtuNumber", "20170001",
                "moduleIndex", "" + index)).getJSONArray("obj");
    }
}
