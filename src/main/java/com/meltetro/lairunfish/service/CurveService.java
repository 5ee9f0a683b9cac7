/*
 * Refreshes the locally stored curve data each time the service is started: it clears every stored
 * DataInfo row, then posts one request per DtuInfo listed by DtuDao and stores each reply the
 * server reports as successful. The DAOs and preference store are created in onCreate and shared
 * by all the requests; replies arrive asynchronously, so the store stays empty until they come in.
 */
package com.meltetro.lairunfish.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.meltetro.lairunfish.dao.DataDao;
import com.meltetro.lairunfish.dao.DtuDao;
import com.meltetro.lairunfish.utils.LogUtils;
import com.meltetro.lairunfish.utils.SharePreferenceUtilDaoFactory;
import com.meltetro.lairunfish.utils.UrlUtils;
import com.meltetro.lairunfish.utils.Utils;
import com.star.entity.DataInfo;
import com.star.entity.DtuInfo;

import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class CurveService extends Service {
    private SharePreferenceUtilDaoFactory spDao;
    private DtuDao dtuDao;
    private DataDao dataDao;

    public CurveService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding always throws, so the service can only be run through startService.
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        spDao = SharePreferenceUtilDaoFactory.getInstance(this);
        dtuDao = new DtuDao(this);
        dataDao = new DataDao(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Clearing first makes each start replace the cached set instead of adding to it; a DTU
        // whose refetch fails has no stored row until a later start succeeds.
        dataDao.deleteAll();
        List<DtuInfo> list = dtuDao.listAll();
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                DtuInfo dtuInfo = list.get(i);
                getCurveData(dtuInfo);
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Posts userId, dtuNumber, deviceIndex and date for one DTU; the same DTU fields are copied
     * into the stored record, so each saved reply carries the key it was requested with.
     */
    private void getCurveData(final DtuInfo dtuInfo) {
        RequestParams entity = new RequestParams(UrlUtils.CURVE);
        entity.addBodyParameter("userId", "" + spDao.getInt("userId", 0));
        entity.addBodyParameter("dtuNumber", dtuInfo.getDtuNumber());
        entity.addBodyParameter("deviceIndex", "" + dtuInfo.getDeviceIndex());
        entity.addBodyParameter("date", dtuInfo.getDate());
        Callback.CommonCallback<? extends String> callback = new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtils.d("曲线CurveService","CurveService曲线==>" + result);
                DataInfo info = new DataInfo();
                info.setDate(dtuInfo.getDate());
                info.setDeviceIndex(dtuInfo.getDeviceIndex());
                info.setDtuNumber(dtuInfo.getDtuNumber());
                info.setResult(result);
                // Replies that Utils.isSuccess rejects are still logged above but are not stored.
                if (Utils.isSuccess(result)) {
                    dataDao.insertData(info);
                }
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
        stopSelf();
    }
}
