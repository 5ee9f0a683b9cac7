/*
 * Main screen with two tabs, a device list and a MyselfFragment page. The device list is loaded
 * once over HTTP and then refreshed from broadcasts. parseData fills deviceList and nameList side
 * by side, one name per device, so a tapped row's position picks its DeviceInfo. Only the HTTP
 * reply also rewrites the stored devices through DtuDao and starts CurveService; broadcasts
 * refresh just the list on screen. onDestroy unregisters the receiver and stops
 * NotificationService.
 */
package com.meltetro.lairunfish.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.meltetro.lairunfish.R;
import com.meltetro.lairunfish.base.BaseActivity;
import com.meltetro.lairunfish.dao.DtuDao;
import com.meltetro.lairunfish.entity.DeviceInfo;
import com.meltetro.lairunfish.fragment.MyselfFragment;
import com.meltetro.lairunfish.interfaces.DataListener;
import com.meltetro.lairunfish.service.CurveService;
import com.meltetro.lairunfish.service.NotificationService;
import com.meltetro.lairunfish.ui.breed.DeviceControlActivity;
import com.meltetro.lairunfish.ui.breed.HistoryChartActivity;
import com.meltetro.lairunfish.ui.breed.ParameterOxygenSettingActivity;
import com.meltetro.lairunfish.ui.breed.QueryEventActivity;
import com.meltetro.lairunfish.ui.breed.SelfCheckingActivity;
import com.meltetro.lairunfish.ui.breed.TimingActivity;
import com.meltetro.lairunfish.ui.device.HistoryChartsActivity;
import com.meltetro.lairunfish.utils.CalendarUtils;
import com.meltetro.lairunfish.utils.LogUtils;
import com.meltetro.lairunfish.utils.ToastUtil;
import com.meltetro.lairunfish.utils.UrlUtils;
import com.star.entity.DtuInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 主界面
 */
public class Main2Activity extends BaseActivity implements DataListener, View.OnClickListener {
    private static final String TAG = Main2Activity.class.getSimpleName();
    /**
     * Action string the receiver is registered for; broadcasts sent with it must carry the
     * device-list JSON in the result extra.
     */
    public static final String RECEIVER_DATA = "com.broadcast.star.RECEIVER_DATA";

    private ImageButton back;
    private TextView title;
    private LinearLayout ll_home;
    private FrameLayout fl_myself;
    private ListView lv_device;
    private Button btn_home, btn_mine;
    private Button btn_water_quality, btn_device_control, btn_timing, btn_oxygen;
    private Button btn_self_check, btn_event, btn_help, btn_account;

    /**
     * Parsed devices, kept in the same order as nameList, which the ArrayAdapter displays.
     */
    private List<DeviceInfo> deviceList = new ArrayList<DeviceInfo>();
    /**
     * Row labels; the ArrayAdapter shows this very list, so parseData refreshes it in place and
     * never replaces it.
     */
    private List<String> nameList = new ArrayList<String>();
    private ArrayAdapter<String> adapter;
    private DtuDao dtuDao;

    //接收NotificationService轮询到的设备数据
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            parseData(intent.getStringExtra("result"));
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main2);
        initView();
        setListeners();
        initData();
    }

    private void initView() {
        back = (ImageButton) findViewById(R.id.back);
        title = (TextView) findViewById(R.id.title);
        ll_home = (LinearLayout) findViewById(R.id.ll_home);
        fl_myself = (FrameLayout) findViewById(R.id.fl_myself);
        lv_device = (ListView) findViewById(R.id.lv_device);
        btn_home = (Button) findViewById(R.id.btn_home);
        btn_mine = (Button) findViewById(R.id.btn_mine);
        btn_water_quality = (Button) findViewById(R.id.btn_water_quality);
        btn_device_control = (Button) findViewById(R.id.btn_device_control);
        btn_timing = (Button) findViewById(R.id.btn_timing);
        btn_oxygen = (Button) findViewById(R.id.btn_oxygen);
        btn_self_check = (Button) findViewById(R.id.btn_self_check);
        btn_event = (Button) findViewById(R.id.btn_event);
        btn_help = (Button) findViewById(R.id.btn_help);
        btn_account = (Button) findViewById(R.id.btn_account);
    }

    private void setListeners() {
        btn_home.setOnClickListener(this);
        btn_mine.setOnClickListener(this);
        btn_water_quality.setOnClickListener(this);
        btn_device_control.setOnClickListener(this);
        btn_timing.setOnClickListener(this);
        btn_oxygen.setOnClickListener(this);
        btn_self_check.setOnClickListener(this);
        btn_event.setOnClickListener(this);
        btn_help.setOnClickListener(this);
        btn_account.setOnClickListener(this);
        lv_device.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Bundle bundle = new Bundle();
                // The position indexes deviceList directly, which holds because each device adds
                // exactly one label in the same order.
                bundle.putParcelable("info", deviceList.get(position));
                jumpToNextActivity(HistoryChartsActivity.class, bundle);
            }
        });
    }

    /**
     * Hides the back button's whole parent container rather than the button alone. It then builds
     * the adapter, the fragment, the receiver and the service before requesting devices, an order
     * that parseData relies on.
     */
    private void initData() {
        //主界面不需要返回
        ((View) back.getParent()).setVisibility(View.GONE);
        title.setText("设备列表");
        dtuDao = new DtuDao(this);
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, nameList);
        lv_device.setAdapter(adapter);
        // The fragment is added once here; the two tab buttons only toggle its container's
        // visibility, so it is not recreated on each switch.
        getFragmentManager().beginTransaction().add(R.id.fl_myself, new MyselfFragment()).commit();
        // Registered only after the adapter exists, since each broadcast goes straight to
        // parseData and notifyDataSetChanged.
        registerReceiver(receiver, new IntentFilter(RECEIVER_DATA));
        startService(new Intent(this, NotificationService.class));
        getDevices();
    }

    /**
     * 获取用户的设备列表
     */
    private void getDevices() {
        RequestParams entity = new RequestParams(UrlUtils.USERID);
        // Sends the stored userId as text; when none is stored, the default 0 is sent as "0".
        entity.addBodyParameter("userId", "" + spDao.getInt("userId", 0));
        Callback.CommonCallback<? extends String> callback = new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtils.d(TAG, "设备列表==>" + result);
                // The database is rewritten and CurveService started only when parsing succeeds; a
                // result code other than 1 or malformed JSON leaves both untouched.
                if (parseData(result)) {
                    saveDtu();
                    startService(new Intent(Main2Activity.this, CurveService.class));
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // A network failure only shows a toast; the list keeps whatever it held before.
                ToastUtil.show(Main2Activity.this, getString(R.string.network_error));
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
     * 解析设备列表（接口返回与广播数据相同），成功返回true
     */
    private boolean parseData(String result) {
        try {
            JSONObject object = new JSONObject(result);
            // Any result code other than 1 shows the server's msg text and leaves both lists as
            // they were.
            if (object.getInt("result") != 1) {
                ToastUtil.show(this, object.getString("msg"));
                return false;
            }
            JSONArray obj = object.getJSONArray("obj");
            // Both lists are emptied before refilling, so each reply or broadcast replaces the
            // whole list instead of appending to it.
            deviceList.clear();
            nameList.clear();
            for (int i = 0; i < obj.length(); i++) {
                JSONObject item = obj.getJSONObject(i);
                DeviceInfo info = new DeviceInfo();
                info.setDtu_number(item.getString("dtu_number"));
                info.setModule_index(item.getInt("module_index"));
                info.setComment(item.getString("comment"));
                deviceList.add(info);
                String pond = info.getComment();
                // A comment that is empty, or the literal text null that Android's getString
                // returns for a JSON null, is shown as the unnamed label; dtu_number 1001,
                // module_index 2 and an empty comment give the row "未命名 1001#2".
                if (pond.equals("null") || pond.equals("")) {
                    pond = "未命名";
                }
                nameList.add(pond + " " + info.getDtu_number() + "#" + info.getModule_index());
            }
            adapter.notifyDataSetChanged();
            return true;
        } catch (JSONException e) {
            // Missing keys or wrong types end here and return false, so callers treat this like a
            // rejected reply.
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 保存设备到数据库，供曲线和各功能界面使用
     */
    private void saveDtu() {
        // Every stored row gets the same date, taken once from CalendarUtils before the loop.
        String date = CalendarUtils.getDate(CalendarUtils.getCurrentDate());
        List<DtuInfo> list = new ArrayList<DtuInfo>();
        for (int i = 0; i < deviceList.size(); i++) {
            DeviceInfo info = deviceList.get(i);
            DtuInfo dtuInfo = new DtuInfo();
            dtuInfo.setDtuNumber(info.getDtu_number());
            dtuInfo.setDeviceIndex(info.getModule_index());
            dtuInfo.setComment(info.getComment());
            dtuInfo.setDate(date);
            list.add(dtuInfo);
        }
        // Deleting before inserting makes the table hold exactly the devices of the latest
        // successful reply.
        dtuDao.deleteAll();
        dtuDao.insertMultDtu(list);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The two tab buttons swap which container is visible and set the matching title; the
            // other buttons open their screens without extras.
            case R.id.btn_home:
                title.setText("设备列表");
                ll_home.setVisibility(View.VISIBLE);
                fl_myself.setVisibility(View.GONE);
                break;
            case R.id.btn_mine:
                title.setText("我的");
                ll_home.setVisibility(View.GONE);
                fl_myself.setVisibility(View.VISIBLE);
                break;
            case R.id.btn_water_quality:
                jumpToNextActivity(HistoryChartActivity.class);
                break;
            case R.id.btn_device_control:
                jumpToNextActivity(DeviceControlActivity.class);
                break;
            case R.id.btn_timing:
                jumpToNextActivity(TimingActivity.class);
                break;
            case R.id.btn_oxygen:
                jumpToNextActivity(ParameterOxygenSettingActivity.class);
                break;
            case R.id.btn_self_check:
                jumpToNextActivity(SelfCheckingActivity.class);
                break;
            case R.id.btn_event:
                jumpToNextActivity(QueryEventActivity.class);
                break;
            case R.id.btn_help:
                jumpToNextActivity(HelpActivity.class);
                break;
            case R.id.btn_account:
                jumpToNextActivity(AccountManagementActivity.class);
                break;
        }
    }

    /**
     * MyselfFragment传来的报警设置：1 报警开关，2 报警模式
     */
    @Override
    public void dataClick(int state, Bundle dataBundle) {
        switch (state) {
            case 1:
                // Both cases read the same switch key from the bundle; any other state is ignored.
                spDao.put("alert_switch", dataBundle.getString("switch"));
                break;
            case 2:
                spDao.put("alert_mode", dataBundle.getString("switch"));
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register and startService calls in initData, so the receiver and
        // NotificationService started there are released with this screen.
        unregisterReceiver(receiver);
        stopService(new Intent(this, NotificationService.class));
    }
}
