package com.meltetro.lairunfish.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.meltetro.lairunfish.utils.LogUtils;
import com.meltetro.lairunfish.utils.SharePreferenceUtilDaoFactory;
import com.meltetro.lairunfish.utils.UrlUtils;

import java.util.Timer;
import java.util.TimerTask;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class NotificationService extends Service {
    private static final String TAG = NotificationService.class.getSimpleName();
    private int userID;
    private Timer timer;
    private SharePreferenceUtilDaoFactory spDao;
    private static String malfunctionStr[] = {"", "溶氧故障", "温度故障", "水泵故障", "漏电故障", "欠压故障", "电机故障", "停电报警", "设备掉线", ""};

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
        timer = new Timer();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                getState();
            }
        };
        timer.schedule(task , 10 * 1000, 5 * 60 * 1000);
        return super.onStartCommand(intent, flags, startId);
    }

    private void getState() {
        RequestParams entity = new RequestParams(UrlUtils.USERID);
        entity.addBodyParameter("userId", "" + userID);
        Callback.CommonCallback<? extends String> callback = new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtils.e(TAG,"Notifition==>" + result.toString());
                Intent intent = new Intent();
                intent.setAction("com.broadcast.star.RECEIVER_DATA");
                intent.putExtra("result", result);
                sendBroadcast(intent);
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


    @Override
    public void onDestroy() {
        super.onDestroy();
        timer.cancel();
        LogUtils.e(TAG, "Notification already Destroy!");
        stopSelf();
    }
}
