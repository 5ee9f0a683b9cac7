/*
 * Polls the server for the user's device state every five minutes, rebroadcasts each raw reply as
 * a RECEIVER_DATA broadcast and turns module fault codes into system notifications. A Timer
 * started in onStartCommand drives getState, whose success callback broadcasts and then calls
 * showNotification; alertMap keeps the last fault code per module across polls so single-alert
 * mode can skip repeats. The user id is read once in onCreate and reused for every poll.
 */
package com.meltetro.lairunfish.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.meltetro.lairunfish.R;
import com.meltetro.lairunfish.utils.LogUtils;
import com.meltetro.lairunfish.utils.SharePreferenceUtilDaoFactory;
import com.meltetro.lairunfish.utils.UrlUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class NotificationService extends Service {
    private static final String TAG = NotificationService.class.getSimpleName();
    private int userID;
    private Timer timer;
    private SharePreferenceUtilDaoFactory spDao;
    /**
     * Indexed by module_alert_number; only indices 1 to 8 are ever read, because showNotification
     * drops other codes before the lookup.
     */
    private static String malfunctionStr[] = {"", "溶氧故障", "温度故障", "水泵故障", "漏电故障", "欠压故障", "电机故障", "停电报警", "设备掉线", ""};
    /**
     * Keys have the form dtu_number#module_index, e.g. DTU "A1" module 2 gives "A1#2".
     */
    private Map<String, Integer> alertMap = new HashMap<String, Integer>();//每个模块上次的故障号

    public NotificationService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        spDao = SharePreferenceUtilDaoFactory.getInstance(this);
        userID = spDao.getInt("userId", 0);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Cancelling any existing timer keeps repeated starts from running several polling loops
        // at once.
        if (timer != null) {
            timer.cancel();
        }
        timer = new Timer();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                getState();
            }
        };
        // First poll after 10 s, then one every 300 s.
        timer.schedule(task , 10 * 1000, 5 * 60 * 1000);
        return super.onStartCommand(intent, flags, startId);
    }

    private void getState() {
        RequestParams entity = new RequestParams(UrlUtils.USERID);
        entity.addBodyParameter("userId", "" + userID);
        Callback.CommonCallback<? extends String> callback = new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtils.e(TAG,"Notifition==>" + result);
                Intent intent = new Intent();
                intent.setAction("com.broadcast.star.RECEIVER_DATA");
                intent.putExtra("result", result);
                // The full JSON string is broadcast before notifications are built, so receivers
                // get it even if parsing below fails.
                sendBroadcast(intent);
                showNotification(result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        };
        x.http().post(entity, callback);
    }

    /**
     * 故障通知：报警开关打开时，每个故障模块一条通知；单次报警只通知新的或变化的故障
     */
    private void showNotification(String result) {
        if (spDao.get("alert_switch", getString(R.string.alert_on)).equals(getString(R.string.alert_off))) {
            return;
        }
        // once is true only when alert_mode equals alert_one; any other stored value counts as
        // continuous mode, which notifies on every poll.
        boolean once = spDao.get("alert_mode", getString(R.string.alert_continue)).equals(getString(R.string.alert_one));
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        try {
            JSONArray obj = new JSONObject(result).getJSONArray("obj");
            for (int i = 0; i < obj.length(); i++) {
                JSONObject object = obj.getJSONObject(i);
                String device = object.getString("dtu_number") + "#" + object.getInt("module_index");
                int number = object.getInt("module_alert_number");
                // A code outside 1..8 clears the module's entry, so if a fault comes back later it
                // is treated as new even in single-alert mode.
                if (number < 1 || number > 8) {
                    alertMap.remove(device);
                    continue;
                }
                // put returns the previous code; e.g. two polls both reporting 3 for "A1#2" give
                // last == 3 on the second, so single mode skips it.
                Integer last = alertMap.put(device, number);
                if (once && last != null && last == number) {
                    continue;
                }
                Notification notification = new Notification.Builder(this)
                        .setContentTitle(device)
                        .setContentText(malfunctionStr[number])
                        .setSmallIcon(R.drawable.device_icon)
                        .build();
                // Using the key's hash as the id makes each module's notification replace its
                // previous one rather than stacking.
                manager.notify(device.hashCode(), notification);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        timer.cancel();
        LogUtils.e(TAG, "Notification already Destroy!");
        stopSelf();
    }
}
