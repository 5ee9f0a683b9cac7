package com.meltetro.lairunfish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.meltetro.lairunfish.dao.DataDao;
import com.meltetro.lairunfish.service.CurveService;
import com.meltetro.lairunfish.service.NotificationService;
import com.meltetro.lairunfish.utils.SharePreferenceUtilDaoFactory;
import com.star.entity.DataInfo;
import com.star.entity.DtuInfo;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ServicesTest {
    private final Context context = TestSupport.context();
    private final SharePreferenceUtilDaoFactory sp = SharePreferenceUtilDaoFactory.getInstance(context);

    @Before
    public void setUp() {
        TestSupport.platform();
    }

    @Test
    public void curveServiceCachesEachStoredDevicesCurve() throws Exception {
        TestSupport.loggedInUser("20170001");
        List<DtuInfo> devices = TestSupport.storeDevices();
        DataDao dataDao = new DataDao(context);
        // A row under a DTU number the user does not have, on the first device's date, acts as
        // earlier cache that starting the service must clear.
        dataDao.insertData(new DataInfo(null, "20179999", 1, devices.get(0).getDate(), "{}"));

        Robolectric.buildService(CurveService.class).create().startCommand(0, 0);

        assertNull(dataDao.queryDataInfo("20179999", 1, devices.get(0).getDate())); // old cache dropped
        for (DtuInfo d : devices) {
            // The expected curve is fetched with the same DTU, index and date the service uses,
            // and the cached result must equal it as a whole string.
            String curve = TestSupport.post("/app/dtu/module/history", "dtuNumber", d.getDtuNumber(),
                    "deviceIndex", "" + d.getDeviceIndex(), "date", d.getDate());
            TestSupport.waitFor("curve of " + d.getDtuNumber() + "#" + d.getDeviceIndex(), () -> {
                DataInfo info = dataDao.queryDataInfo(d.getDtuNumber(), d.getDeviceIndex(), d.getDate());
                return info != null && curve.equals(info.getResult());
            });
        }
    }

    @Test
    public void notificationServiceBroadcastsPollsAndNotifiesFaults() throws Exception {
        TestSupport.loggedInUser("20170001");
        // The mode is set before the service starts, so the first poll already runs in once mode.
        sp.put("alert_mode", "单次报警");
        List<String> results = TestSupport.polls();
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        ShadowNotificationManager notifications = shadowOf(manager);
        ServiceController<NotificationService> service =
                Robolectric.buildService(NotificationService.class).create().startCommand(0, 0);

        // the first poll comes from the service's own Timer, 10 s after the start
        TestSupport.waitFor("first poll", () -> results.size() == 1);
        String userId = "" + sp.getInt("userId", 0);
        // The broadcast carries the platform's raw answer for the user's modules.
        assertEquals(TestSupport.post("/app/getDtuModuleByUserId", "userId", userId), results.get(0));
        // Exactly one notification, titled with the faulted module's DTU and index and carrying
        // the fault text.
        assertEquals(1, notifications.size());
        Notification n = notifications.getAllNotifications().get(0);
        assertEquals("20170001#2", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("溶氧故障", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // the Timer's next run is 5 minutes away: further polls call its private getState() directly
        manager.cancelAll();
        TestSupport.poll(service, results, 2);
        assertEquals(0, notifications.size()); // once mode: the same fault is not told again
        sp.put("alert_mode", "持续报警");
        TestSupport.poll(service, results, 3);
        TestSupport.poll(service, results, 4);
        assertEquals(1, notifications.size()); // told on each poll, under one id per module
        manager.cancelAll();
        // With the alert switch set to this value, the fifth poll still broadcasts but posts no
        // notification.
        sp.put("alert_switch", "关闭报警");
        TestSupport.poll(service, results, 5);
        assertEquals(0, notifications.size());

        // started again while running (the main screen made again): no timer outlives the service
        Timer first = ReflectionHelpers.getField(service.get(), "timer");
        service.startCommand(0, 0);
        service.destroy();
        // Timer.schedule throws IllegalStateException once a timer is cancelled, so this proves
        // the first timer was cancelled.
        assertThrows(IllegalStateException.class, () -> first.schedule(new TimerTask() {
            @Override
            public void run() {
            }
        }, 60000));
    }
}
