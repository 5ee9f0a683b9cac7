/*
 * Shows self-check readings for one DTU module and lets the user switch its alert setting.
 * initData picks the module from a DeviceInfo passed in the intent or, failing that, from the
 * first DTU stored through DtuDao. getData posts dtuNumber, deviceIndex and the saved userId to
 * the self-check endpoint, then fills the reading labels, the fault text and the warning checkbox.
 * The refresh button, the device picker and the checkbox listener all act on the shared dtuNumber
 * and deviceIndex fields, so the last selection decides which module a request targets, and
 * toggling the checkbox sends the new alert state through setAlert.
 */
package com.meltetro.lairunfish.ui.breed;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.flyco.dialog.entity.DialogMenuItem;
import com.flyco.dialog.listener.OnOperItemClickL;
import com.flyco.dialog.widget.NormalListDialog;
import com.meltetro.lairunfish.R;
import com.meltetro.lairunfish.base.BaseActivity;
import com.meltetro.lairunfish.dao.DtuDao;
import com.meltetro.lairunfish.entity.DeviceInfo;
import com.meltetro.lairunfish.utils.LogUtils;
import com.meltetro.lairunfish.utils.SharePreferenceUtilDaoFactory;
import com.meltetro.lairunfish.utils.ToastUtil;
import com.meltetro.lairunfish.utils.Utils;
import com.meltetro.lairunfish.utils.UrlUtils;
import com.leo.simplearcloader.ArcConfiguration;
import com.leo.simplearcloader.SimpleArcDialog;
import com.star.entity.DtuInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class SelfCheckingActivity extends BaseActivity {
    private static   final  String  TAG=SelfCheckingActivity.class.getSimpleName();
    private ImageButton back;
    private ImageButton done;
    private TextView  title;
    private TextView   oxy_signal  ;//溶氧仪信号
    private TextView     pump_electricity    ;//水泵电流
    private TextView   electricity    ;//漏电电流
    private TextView     voltage    ;//电压
    private TextView   alarm    ;//预警
    private TextView   cue_scale    ;
    private CheckBox cb_warning;
    /**
     * Sent by setAlert; it is set from the checkbox and overwritten by each getData response.
     */
    private int  moduleAlertStatus;//预警状态（0:不启用,1:启用）
    private SharePreferenceUtilDaoFactory  spDao;
    private String   dtuNumber;//设备编号
    private  int    deviceIndex  ;//设备索引
    /**
     * Only the refresh button sets this to true; getData's callbacks dismiss simpleArcDialog only
     * while it is set, because the initial and picker-triggered loads never show the dialog.
     */
    private Boolean  flag=false;//手动刷新时显示了加载框

    /**
     * Built once in initData and reused by every refresh.
     */
    private  SimpleArcDialog  simpleArcDialog;
    private  TextView  tv_device_name;//设备名称
    private  TextView  tv_device_number;//设备编号
    private RelativeLayout rl_selector_device;//选择设备列表
    private ArrayList<DialogMenuItem> mMenuItems;
    private List<DtuInfo> dinfo;
    private DtuDao dtuDao;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_self_checking);
        // initView runs first because setListeners and initData use the views it looks up.
        initView();
        setListeners();
        initData();
    }

    private void initData() {
        title.setText("设备自检");
        back.setImageResource(R.drawable.back_white);
        done.setImageResource(R.drawable.refresh);
        done.setVisibility(View.VISIBLE);

        // Supplies the saved userId sent with both requests; a missing value is sent as 0.
        spDao = SharePreferenceUtilDaoFactory.getInstance(this);

        // The loading dialog is configured here but not shown; only the refresh button shows it.
        simpleArcDialog =new SimpleArcDialog(this);
        ArcConfiguration config = new ArcConfiguration(this);
        config.setText("获取中...");
        simpleArcDialog.setConfiguration(config);
        simpleArcDialog.setCancelable(false);
        dtuDao = new DtuDao(this);
        mMenuItems = new ArrayList<>();
        dinfo = dtuDao.listAll();
        // An optional DeviceInfo under the extra key "info"; when present it selects the module
        // instead of the first stored DTU.
        DeviceInfo  infos=getIntent().getParcelableExtra("info");
        // A module is selected only when at least one DTU is stored; with none, dtuNumber stays
        // null, nothing is fetched, and refresh asks the user to bind a device first, even if an
        // intent DeviceInfo was passed.
        if(dinfo.size()>0){
            for (int i = 0; i < dinfo.size(); i++) {
                DtuInfo info = dinfo.get(i);
                String dtu = info.getDtuNumber();
                int deviceIndex = info.getDeviceIndex();
                mMenuItems.add(new DialogMenuItem(dtu+"#"+deviceIndex, R.drawable.device_icon));
            }
            if(infos!=null){
                LogUtils.e(TAG,infos.toString());
                String  pond=infos.getComment();
                if(pond.equals("null") || pond.equals("") ){
                    tv_device_name.setText("未命名");
                }else{
                    tv_device_name.setText(pond);
                }
                dtuNumber =infos.getDtu_number();
                deviceIndex=infos.getModule_index();
                // The number label is rebuilt in the same dtuNumber#index form used by the menu
                // labels, so "A1" with index 3 gives "A1#3".
                tv_device_number.setText(dtuNumber+"#"+deviceIndex);
                getData();
            }else {
                // Without an intent device, fall back to the first stored DTU.
                initBanner(0);
            }
        }
    }

    /**
     * Selects the stored DTU at index, which must be valid for both dinfo and mMenuItems. It
     * updates the name and number labels, has Utils derive the query fields from the menu label,
     * and loads that module's data.
     */
    private void initBanner(int index) {
            String  pond=dinfo.get(index).getComment();
            if(pond.equals("null") || pond.equals("") ){
                tv_device_name.setText("未命名");
            }else{
                tv_device_name.setText(pond);
            }

            String device = mMenuItems.get(index).mOperName;
            tv_device_number.setText(device);
            if(device != null){
                dtuNumber = Utils.analysisDevice(device);
                deviceIndex= Utils.analysisDeviceIndex(device);
            }
            //重新获取数据
            getData();
    }

    private void initView() {
        back = (ImageButton) findViewById(R.id.back);
        done = (ImageButton) findViewById(R.id.done);
        title = (TextView) findViewById(R.id.title);
        oxy_signal= (TextView) findViewById(R.id.oxy_signal);
        pump_electricity = (TextView) findViewById(R.id.pump_electricity);
        electricity = (TextView) findViewById(R.id.electricity);
        voltage=(TextView) findViewById(R.id.voltage);
        alarm=(TextView) findViewById(R.id.alarm);
        cue_scale= (TextView) findViewById(R.id.cue_scale);
        cb_warning = (CheckBox) findViewById(R.id.cb_warning);
        tv_device_name = (TextView) findViewById(R.id.tv_device_name);
        tv_device_number = (TextView) findViewById(R.id.tv_device_number);
        rl_selector_device = (RelativeLayout) findViewById(R.id.rl_selector_device);
    }

    private void setListeners() {
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // Manual refresh shows the loading dialog and sets flag so getData's callbacks close it.
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // dtuNumber stays null until a selection has been made, which does not happen when
                // no DTU is stored.
                if(dtuNumber!=null){
                    flag =true;
                    simpleArcDialog.show();
                    //获取数据
                    getData();
                }else{
                    ToastUtil.show(SelfCheckingActivity.this,"请先绑定设备！");
                }

            }
        });
        // Each check change sends the new state at once: checked maps to 1 and unchecked to 0. If
        // getData's Utils.setDevice call changes the checkbox state, this listener fires and calls
        // setAlert as well.
        cb_warning.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if(b){
                    moduleAlertStatus =1;
                    setAlert();
                }else{
                    moduleAlertStatus =0;
                    setAlert();
                }
            }
        });
        rl_selector_device.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // position indexes both mMenuItems and dinfo because both were filled in the same
                // order.
                final NormalListDialog dialog = new NormalListDialog(SelfCheckingActivity.this, mMenuItems);
                dialog.title("请选择")
                        .titleTextSize_SP(18)
                        .titleBgColor(Color.parseColor("#53cac3"))
                        .itemPressColor(Color.parseColor("#85D3EF"))
                        .itemTextColor(Color.parseColor("#303030"))
                        .itemTextSize(14)
                        .cornerRadius(5)
                        .widthScale(0.8f)
                        .show(R.style.myDialogAnim);
                dialog.setOnOperItemClickL(new OnOperItemClickL() {
                    @Override
                    public void onOperItemClick(AdapterView<?> parent, View view, int position, long id) {
                        String device = mMenuItems.get(position).mOperName;
                        tv_device_number.setText(device);

                        String  pnd=dinfo.get(position).getComment();
                        if(pnd.equals("null") || pnd.equals("") ){
                            tv_device_name.setText("未命名");
                        }else{
                            tv_device_name.setText(pnd);
                        }
                        if(device != null){
                            dtuNumber = Utils.analysisDevice(device);
                            deviceIndex= Utils.analysisDeviceIndex(device);
                        }
                        //重新获取数据
                        getData();
                        // The dialog closes once getData has started; the request completes
                        // asynchronously.
                        dialog.dismiss();
                    }
                });
            }
        });
    }

    /*
                设置预警
         */
    private void setAlert() {
        // Posts the current moduleAlertStatus for dtuNumber and deviceIndex to the send-command
        // endpoint with isWrite "1" and commandId "0x06"; no loading dialog is shown.
        RequestParams entity = new RequestParams(UrlUtils.SENDCOMMAND);
        entity.addBodyParameter("userId", spDao.getInt("userId", 0) + "");
        entity.addBodyParameter("isWrite", "1");
        entity.addBodyParameter("dtuNumber", dtuNumber);
        entity.addBodyParameter("commandId", "0x06");
        entity.addBodyParameter("deviceIndex", deviceIndex + "");
        entity.addBodyParameter("moduleAlertStatus", moduleAlertStatus + "");
        Callback.CommonCallback<? extends String> callback = new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject object = new JSONObject(result);
                    // A result of 1 counts as success and shows nothing; any other result shows
                    // the server's msg as a toast, and a response lacking result or msg throws
                    // JSONException, which is only printed.
                    int results = object.getInt("result");
                    String msg = object.getString("msg");
                    if (results == 1) {
                    } else
                        ToastUtil.show(SelfCheckingActivity.this,msg);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ToastUtil.show(SelfCheckingActivity.this, getString(R.string.network_error));
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        };
        x.http().post(entity, callback);

    }
    /*
      获取远程数据
     */
    private void getData() {
        // Loads the readings for the current dtuNumber and deviceIndex and fills the labels; it
        // runs on first load, on picker selection and on refresh.
        RequestParams entity = new RequestParams(UrlUtils.SELFCHECK);
        entity.addBodyParameter("userId", spDao.getInt("userId",0)+"");
        entity.addBodyParameter("dtuNumber",dtuNumber);
        entity.addBodyParameter("deviceIndex",deviceIndex+"");
        Callback.CommonCallback<? extends String> callback = new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject  object=new JSONObject(result);
                    // Every field below is read with getInt, so a missing or non-integer field
                    // throws and skips the remaining label updates.
                    JSONObject obj = object.getJSONObject("obj");
                    int  doVoltage=obj.getInt("doVoltage");
                    int  pumpCurrent=obj.getInt("pumpCurrent");
                    int  leakageCurrent=obj.getInt("leakageCurrent");
                    int  supplyVoltage= obj.getInt("supplyVoltage");
                    int  moduleAlertNumber=obj.getInt("moduleAlertNumber");

                    //显示服务器返回数据
                    oxy_signal.setText(doVoltage+"Mv");
                    // Each reading is shown as the raw integer with a fixed unit suffix, so a
                    // pumpCurrent of 120 becomes "120MA".
                    pump_electricity.setText(pumpCurrent+"MA");
                    electricity.setText(leakageCurrent+"MA");
                    voltage.setText(supplyVoltage+"V");
                    // The alert level is followed by the module index, so level 3 on index 2 reads
                    // "3级（2)".
                    alarm.setText(moduleAlertNumber+"级（"+deviceIndex+")");
                    // Replaces the local alert state with the server's value and reflects it on
                    // cb_warning through Utils.
                    moduleAlertStatus=obj.getInt("moduleAlertStatus");
                    Utils.setDevice(moduleAlertStatus+"",cb_warning);
                    // Levels 0 to 9 each map to one message resource; any other value leaves
                    // cue_scale showing its previous text.
                    if(moduleAlertNumber==0){
                        cue_scale.setText(R.string.ok);
                    }else if(moduleAlertNumber==1){
                        cue_scale.setText(R.string.oxygen_fault);
                    }else if(moduleAlertNumber==2){
                        cue_scale.setText(R.string.temp_fault);
                    }else if(moduleAlertNumber==3){
                        cue_scale.setText(R.string.pump_fault);
                    }else if(moduleAlertNumber==4){
                        cue_scale.setText(R.string.leak_current_fault);
                    }else if(moduleAlertNumber==5){
                        cue_scale.setText(R.string.undervoltage_fault);
                    }else if(moduleAlertNumber==6){
                        cue_scale.setText(R.string.induction_motor_fault);
                    }else if(moduleAlertNumber==7){
                        cue_scale.setText(R.string.current_failure_alarm);
                    }else if(moduleAlertNumber==8){
                        cue_scale.setText(R.string.equipment_drops);
                    }else if(moduleAlertNumber==9){
                        cue_scale.setText(R.string.custom_alarm_equipment);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                LogUtils.d("==","数据"+result);
                // Runs after the parse whether or not it succeeded.
                if(flag){
                    simpleArcDialog.dismiss();
                }

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // On error or cancellation the labels keep their previous values, and only the
                // refresh dialog is closed.
                if(flag){
                    simpleArcDialog.dismiss();
                }
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                if(flag){
                    simpleArcDialog.dismiss();
                }
            }

            @Override
            public void onFinished() {
                if(flag){
                    simpleArcDialog.dismiss();
                }
            }
        };
        x.http().post(entity, callback);
    }

}
