/*
 * Tests run Main2Activity, the device list screen, against the platform. The first test compares
 * the list with the getDtuModuleByUserId reply and checks that the local DtuDao store is replaced
 * by it. It also checks the services started, the row click into the history screen, a refresh by
 * broadcast and that the receiver is removed on destroy. The others check that a refused list
 * keeps the stored rows, and that each entry text opens its screen. labels() builds expected row
 * labels from a reply; shown() reads the list's items back.
 */
package com.meltetro.lairunfish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.meltetro.lairunfish.dao.DtuDao;
import com.meltetro.lairunfish.entity.DeviceInfo;
import com.meltetro.lairunfish.service.CurveService;
import com.meltetro.lairunfish.service.NotificationService;
import com.meltetro.lairunfish.ui.AccountManagementActivity;
import com.meltetro.lairunfish.ui.HelpActivity;
import com.meltetro.lairunfish.ui.Main2Activity;
import com.meltetro.lairunfish.ui.breed.*;
import com.meltetro.lairunfish.ui.device.HistoryChartsActivity;
import com.meltetro.lairunfish.utils.CalendarUtils;
import com.meltetro.lairunfish.utils.SharePreferenceUtilDaoFactory;
import com.star.entity.DtuInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    /**
     * Broadcast action carrying a fresh device list in the "result" extra; the screen must listen
     * for it while it lives.
     */
    private static final String RECEIVER_DATA = "com.broadcast.star.RECEIVER_DATA";

    @Before
    public void setUp() {
        TestSupport.platform();
    }

    @Test
    public void listsStoresAndOpensTheUsersDevicesAndRefreshesOnBroadcast() throws Exception {
        TestSupport.loggedInUser("20170001");
        String userId = "" + SharePreferenceUtilDaoFactory.getInstance(TestSupport.context()).getInt("userId", 0);
        JSONArray rows = new JSONObject(TestSupport.post("/app/getDtuModuleByUserId", "userId", userId)).getJSONArray("obj");
        // A row for another DTU is stored before the screen starts. The two stored rows checked
        // below show the store was replaced, not appended to.
        new DtuDao(TestSupport.context()).insertDtu(new DtuInfo(null, "20179999", 1, "旧设备", "2017-01-01"));
        ActivityController<Main2Activity> c = Robolectric.buildActivity(Main2Activity.class).setup();
        Main2Activity a = c.get();
        ListView list = a.findViewById(R.id.lv_device);

        TestSupport.waitFor("device list", () -> list.getCount() == 2);
        assertEquals(labels(rows), shown(list));
        List<DtuInfo> stored = new DtuDao(a).listAll();
        assertEquals(2, stored.size());
        for (int i = 0; i < 2; i++) {
            JSONObject row = rows.getJSONObject(i);
            DtuInfo d = stored.get(i);
            // Each stored row carries DTU, module index and comment from the reply, in reply
            // order, with today's date formatted by CalendarUtils.
            assertEquals(row.getString("dtu_number") + "#" + row.getInt("module_index") + " " + row.getString("comment")
                    + " " + CalendarUtils.getDate(CalendarUtils.getCurrentDate()),
                    d.getDtuNumber() + "#" + d.getDeviceIndex() + " " + d.getComment() + " " + d.getDate());
        }
        List<String> services = new ArrayList<>();
        for (Intent s : shadowOf(a.getApplication()).getAllStartedServices()) {
            services.add(s.getComponent().getClassName());
        }
        // The lists are compared whole, so the order matters and any extra started service fails
        // the check.
        assertEquals(List.of(NotificationService.class.getName(), CurveService.class.getName()), services);

        // Position 1 is the second row, module 2 of DTU 20170001.
        list.performItemClick(null, 1, 1);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(HistoryChartsActivity.class.getName(), next.getComponent().getClassName());
        DeviceInfo info = next.getParcelableExtra("info");
        assertEquals("20170001#2 " + rows.getJSONObject(1).getString("comment"),
                info.getDtu_number() + "#" + info.getModule_index() + " " + info.getComment());

        // the NotificationService's poll broadcast refreshes the list
        TestSupport.post("/app/dtu/bind", "userId", userId, "dtuNumber", "20170002");
        String fresh = TestSupport.post("/app/getDtuModuleByUserId", "userId", userId);
        // The reply is passed in the broadcast itself; the screen refreshes from the extra.
        a.sendBroadcast(new Intent(RECEIVER_DATA).putExtra("result", fresh));
        TestSupport.waitFor("refreshed list", () -> list.getCount() == 3);
        assertEquals(labels(new JSONObject(fresh).getJSONArray("obj")), shown(list));

        c.destroy();
        ShadowApplication app = shadowOf(a.getApplication());
        // No receiver is left for the action after destroy.
        assertTrue(app.getReceiversForIntent(new Intent(RECEIVER_DATA)).isEmpty());
    }

    @Test
    public void refusedListIsToldAndKeepsTheStoredDevices() throws Exception {
        SharePreferenceUtilDaoFactory sp = SharePreferenceUtilDaoFactory.getInstance(TestSupport.context());
        sp.put("phone", TestSupport.newPhone());
        // Id 0 matches no user, so the platform refuses the list.
        sp.put("userId", 0); // no such user on the platform
        new DtuDao(TestSupport.context()).insertDtu(new DtuInfo(null, "20179999", 1, "旧设备", "2017-01-01"));
        Main2Activity a = Robolectric.buildActivity(Main2Activity.class).setup().get();

        TestSupport.waitFor("refusal", () -> "用户不存在".equals(ShadowToast.getTextOfLatestToast()));
        // The stored row from before survives the refusal.
        assertEquals(1, new DtuDao(a).listAll().size());
        assertEquals(1, shadowOf(a.getApplication()).getAllStartedServices().size()); // no CurveService
    }

    @Test
    public void entriesOpenTheirScreens() throws Exception {
        TestSupport.loggedInUser("20170001");
        Main2Activity a = Robolectric.buildActivity(Main2Activity.class).setup().get();
        // Entries alternate label and screen class, so the loop steps by two.
        Object[] entries = {"水质监测", HistoryChartActivity.class, "设备控制", DeviceControlActivity.class,
                "定时设置", TimingActivity.class, "氧限设置", ParameterOxygenSettingActivity.class,
                "设备自检", SelfCheckingActivity.class, "操作日志", QueryEventActivity.class,
                "帮助", HelpActivity.class, "帐号管理", AccountManagementActivity.class};
        for (int i = 0; i < entries.length; i += 2) {
            // findByText searches the whole window for a view with that label.
            TestSupport.findByText(a.getWindow().getDecorView(), (String) entries[i]).performClick();
            assertEquals(((Class<?>) entries[i + 1]).getName(),
                    shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        }
    }

    private static List<String> labels(JSONArray rows) throws Exception {
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < rows.length(); i++) {
            JSONObject row = rows.getJSONObject(i);
            String comment = row.getString("comment");
            // An empty comment or the text "null" becomes "未命名". For example, comment "" on DTU
            // 20170001 module 1 gives "未命名 20170001#1".
            labels.add((comment.isEmpty() || comment.equals("null") ? "未命名" : comment) + " "
                    + row.getString("dtu_number") + "#" + row.getInt("module_index"));
        }
        return labels;
    }

    private static List<String> shown(ListView list) {
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            // Relies on each list item's toString() giving its row label.
            shown.add(list.getItemAtPosition(i).toString());
        }
        return shown;
    }
}
