/*
 * Lets the user pick one of the locally stored devices, then either open a settings screen for one
 * of three timed items or send an oxygen-sensor calibration command to the server. onCreate binds
 * the views, wires the clicks, then loads the device records from DtuDao into dialog menu items
 * labelled "number#index" and preselects the first one. The current choice lives in the dtuNumber
 * and deviceIndex fields, which both the settings hand-off and the calibration request read. A
 * calibration that the server accepts schedules a one-shot query of the command result three
 * seconds later.
 */
package com.meltetro.lairunfish.ui.breed;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.flyco.dialog.entity.DialogMenuItem;
import com.flyco.dialog.listener.OnOperItemClickL;
import com.flyco.dialog.widget.NormalListDialog;
import com.meltetro.lairunfish.R;
import com.meltetro.lairunfish.base.BaseActivity;
import com.meltetro.lairunfish.dao.DtuDao;
import com.meltetro.lairunfish.ui.device.TimingSettingActivity;
import com.meltetro.lairunfish.utils.GetNetdata;
import com.meltetro.lairunfish.utils.ToastUtil;
import com.meltetro.lairunfish.utils.Utils;
import com.meltetro.lairunfish.utils.UrlUtils;
import com.leo.simplearcloader.ArcConfiguration;
import com.leo.simplearcloader.SimpleArcDialog;
import com.star.entity.DtuInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 定时设置
 */

public class  TimingActivity extends BaseActivity implements View.OnClickListener {

    private Context mContext;
    private ImageButton back;
    private ImageButton done;
    private TextView title;
    private TextView tv_device_name;
    private TextView tv_device_number;
    private RelativeLayout rl_selector_device;
    private RelativeLayout rl_oxygen1;
    private RelativeLayout rl_oxygen2;
    private RelativeLayout rl_batingTime ;
    private RelativeLayout rl_oxygen_calibration;
    /**
     * Together with dtuNumber, holds the selected device; both are set by initData and by the
     * chooser dialog, and keep their defaults (0 and null) when no device is stored.
     */
    private int deviceIndex;
    private int userId;
    private String dtuNumber;
    private String aerator;
    private String timerNumber;
    private String isWrite;
    /**
     * Built in the same order as dinfo, so one dialog position indexes both lists.
     */
    private ArrayList<DialogMenuItem> mMenuItems;
    /**
     * Set only by calibration, and read again by the delayed result query.
     */
    private String commandId;
    private DtuDao dtuDao;
    private List<DtuInfo> dinfo;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.activity_timing);
        // initView must run first because setListeners and initData both dereference the view
        // fields it fills.
        initView();
        setListeners();
        initData();
    }

    /**
     * 初始化数据
     */
    private void initData() {
        back.setImageResource(R.drawable.back_white);
        done.setImageResource(R.drawable.refresh);
        done.setVisibility(View.VISIBLE);
        title.setText("定时设置");
        // Stored in a field, but calibration reads the user id from spDao again rather than using
        // it.
        userId = spDao.getInt("userId",0);//当前用户id
        dtuDao = new DtuDao(this);
        mMenuItems = new ArrayList<>();
        dinfo = dtuDao.listAll();
        if(dinfo.size()>0){
            for(int i=0;i<dinfo.size();i++){
                DtuInfo info = dinfo.get(i);
                String  dtu  = info.getDtuNumber();
                // This local shadows the field of the same name, so the selection is untouched
                // here and is set further down from the first menu item.
                int deviceIndex = info.getDeviceIndex();
                // For a record with number "A1" and index 2, the item reads "A1#2", the same
                // format onClick later rebuilds from the fields.
                mMenuItems.add(new DialogMenuItem(dtu + "#" + deviceIndex, R.drawable.device_icon));
            }

            // Only the first record's comment labels the screen at start; the literal text "null"
            // is treated like an empty comment.
            String pond = dinfo.get(0).getComment();
            if(!pond.equals("null")&&!pond.equals("")){
                tv_device_name.setText(pond);
            }else {
                tv_device_name.setText("未命名");
            }
        }


        // With no stored devices, both labels keep their layout text and the selection fields stay
        // at their defaults.
        if(!mMenuItems.isEmpty()){
            String device = mMenuItems.get(0).mOperName;
            tv_device_number.setText(device);
            if(device!=null){
                // The selection is parsed back out of the label text rather than read from the
                // DtuInfo record.
                dtuNumber = Utils.analysisDevice(device);
                deviceIndex = Utils.analysisDeviceIndex(device);
            }
        }



    }

    /**
     * 初始化控件
     */
    private void initView() {
        back = (ImageButton) findViewById(R.id.back);
        done = (ImageButton) findViewById(R.id.done);
        title = (TextView) findViewById(R.id.title);
        tv_device_name = (TextView) findViewById(R.id.tv_device_name);
        tv_device_number = (TextView) findViewById(R.id.tv_device_number);
        rl_selector_device = (RelativeLayout) findViewById(R.id.rl_selector_device);
        rl_oxygen1 = (RelativeLayout) findViewById(R.id.rl_oxygen1);
        rl_oxygen2 = (RelativeLayout) findViewById(R.id.rl_oxygen2);
        rl_batingTime = (RelativeLayout) findViewById(R.id.rl_batingTime);
        rl_oxygen_calibration = (RelativeLayout) findViewById(R.id.rl_oxygen_calibration);


    }

    /**
     * 设置监听事件
     */
    private void setListeners() {
        back.setOnClickListener(this);
        rl_selector_device.setOnClickListener(this);
        rl_oxygen1.setOnClickListener(this);
        rl_oxygen2.setOnClickListener(this);
        rl_batingTime.setOnClickListener(this);
        rl_oxygen_calibration.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The three timer rows differ only in the flag ("01", "02", "03"); each passes the current
        // selection as one "number#index" string.
        Bundle bundle = new Bundle();
        switch (v.getId()) {
            case R.id.rl_oxygen1:
                bundle.putString("flag", "01");
                bundle.putString("info", dtuNumber + "#" + deviceIndex);
                jumpToNextActivity(TimingSettingActivity.class, bundle);

                break;
            case R.id.rl_oxygen2:
                bundle.putString("flag", "02");
                bundle.putString("info", dtuNumber + "#" + deviceIndex);
                jumpToNextActivity(TimingSettingActivity.class, bundle);
                break;
            case R.id.rl_batingTime:
                bundle.putString("flag", "03");
                bundle.putString("info", dtuNumber + "#" + deviceIndex);
                jumpToNextActivity(TimingSettingActivity.class, bundle);

                break;
            case R.id.rl_oxygen_calibration:
                // 氧传感器校准
                calibration();
                break;
            case R.id.rl_selector_device:
                onChoice();
                break;
            case R.id.back:
                finish();

                break;
        }
    }

    /**
     * 选择设备
     */
    private void onChoice() {

        // Items appear in dinfo order, which the click handler relies on.
        final NormalListDialog dialog = new NormalListDialog(this, mMenuItems);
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
                // The position is valid for dinfo because mMenuItems was filled from it item by
                // item.
                String pnd = dinfo.get(position).getComment();
                if(!pnd.equals("null")&&!pnd.equals("")){
                    tv_device_name.setText(pnd);
                }else {
                    tv_device_name.setText("未命名");
                }

                if(device!=null){
                    dtuNumber = Utils.analysisDevice(device);
                    deviceIndex = Utils.analysisDeviceIndex(device);
                }

               // Dismissed only after the labels and selection fields have been updated.
               dialog.dismiss();// 关闭对话框

            }
        });

    }

    /**
     * 氧传感器校准
     */
    private void calibration(){

        final SimpleArcDialog simpleArcDialog = new SimpleArcDialog(this);
        ArcConfiguration config = new ArcConfiguration(this);
        config.setText("校准等待5分钟");
        simpleArcDialog.setConfiguration(config);
        // Not cancelable, so the user cannot close it while the request is pending; onFinished
        // closes it.
        simpleArcDialog.setCancelable(false);
        simpleArcDialog.show();
        // The same command id goes into this request and into the later result query.
        commandId = "0x07";
        RequestParams entity = new RequestParams(UrlUtils.SENDCOMMAND);
        entity.addBodyParameter("userId",""+spDao.getInt("userId",0));
        entity.addBodyParameter("dtuNumber",dtuNumber);
        entity.addBodyParameter("commandId",commandId);
        entity.addBodyParameter("deviceIndex",""+deviceIndex);
        Callback.CommonCallback<? extends String> callback = new Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject object = new JSONObject(result);
                    // A result of 1 takes the accepted branch; any other value shows the server's
                    // msg text.
                    final int results = object.getInt("result");
                    final String msg = object.getString("msg");
                    if(results==1){
                        // A new Timer is made on each success; cancelling it inside the task ends
                        // its thread after the single run.
                        final Timer timer = new Timer();//实例化Timer类
                        TimerTask task = new TimerTask(){
                            public void run() {
                                //请求后台查询命令的结果，
                                GetNetdata.getCommandInfo(spDao.getInt("userId",0),dtuNumber,deviceIndex,commandId,mContext);
                                timer.cancel();

                            }};
                        // The delay is 3000 ms, after which the task asks GetNetdata for the
                        // command's result using the current user id and selection.
                        timer.schedule(task,3000);//3秒后查询命令结果

                    }else {
                        simpleArcDialog.dismiss();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtil.show(TimingActivity.this,msg);
                            }
                        });

                    }
                } catch (JSONException e) {
                    // A malformed reply is only logged; the dialog is still closed by onFinished.
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // A network or server failure shows a fixed failure string rather than any server
                // message.
                ToastUtil.show(TimingActivity.this,getString(R.string.oxygen_calibration_failer));
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

                // onFinished follows success, error and cancellation alike, so the dialog closes
                // in every outcome, even right after the result query is scheduled.
                simpleArcDialog.dismiss();
            }
        };
        // The post is asynchronous, so calibration returns at once and everything after this
        // depends on the callback.
        x.http().post(entity,callback);
    }
}
