/*
 * Shows the settings screen for one DTU device passed in the launching intent under "info". Clicks
 * on its rows either open other settings screens or post commands to the server. onCreate looks up
 * the views, registers this activity as their click listener, then reads the device, and onClick
 * dispatches by view id. Calibration and factory reset both post the same four fields to
 * UrlUtils.SENDCOMMAND with different command ids. When the JSON reply has result 1, each passes
 * user id, DTU number, module index and command id to GetNetdata.getCommandInfo, with a
 * LoadingDialog shown while the request runs.
 */
package com.meltetro.lairunfish.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meltetro.lairunfish.R;
import com.meltetro.lairunfish.base.BaseActivity;
import com.meltetro.lairunfish.entity.DeviceInfo;
import com.meltetro.lairunfish.ui.breed.ParameterOxygenSettingActivity;
import com.meltetro.lairunfish.ui.device.TimingSettingActivity;
import com.meltetro.lairunfish.utils.GetNetdata;
import com.meltetro.lairunfish.utils.SharePreferenceUtilDaoFactory;
import com.meltetro.lairunfish.utils.ToastUtil;
import com.meltetro.lairunfish.view.LoadingDialog;
import com.meltetro.lairunfish.utils.UrlUtils;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class SettingDtuActivity extends BaseActivity implements View.OnClickListener{
    //返回按钮
    private ImageButton back;
    //设置标题
    private TextView title;

    /**
     * Read for the "userId" int, with 0 as the default, each time a command is sent.
     */
    private SharePreferenceUtilDaoFactory spDao;
    //dtu信息
    private DeviceInfo info;

    /**
     * Activity context kept so the timer task and network callbacks can pass it to
     * GetNetdata.getCommandInfo.
     */
    private Context mContext;
    //增氧机1、2定时设置
    private RelativeLayout rl_oxygen1,rl_oxygen2;
    //设备信息、溶氧上下限
    private RelativeLayout rl_deviceInfo,rl_oxygen_limit;
    //拍停时间
    private RelativeLayout rl_batingTime;
    //氧气校准
    private RelativeLayout rl_oxygen_calibration;
    //塘口信息、pH校准
    private RelativeLayout rl_pongInfo,rl_ph6_86,rl_ph4_01;
    //恢复出厂
    private RelativeLayout rl_reset;

    /**
     * Hex code of the last command sent: "0x07" for calibration, "0x0C" for reset; the reset
     * success callback reads this field rather than a copy.
     */
    private String commandId;



    /**
     * Loading dialog used by reset only; calibration creates its own local dialog of the same
     * name.
     */
    private LoadingDialog dialog;
    /**
     * initView must run before setListeners and initData, since both use the views it looks up.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_dtu);
        mContext=SettingDtuActivity.this;
        initView();
        setListeners();
        initData();
    }

    private void initData() {
        back.setImageResource(R.drawable.back_white);
        title.setText("设置");
        spDao=SharePreferenceUtilDaoFactory.getInstance(this);
        // Null if the launcher put no DeviceInfo under "info"; the timing, calibration and reset
        // paths call methods on it.
        info= getIntent().getParcelableExtra("info");
    }

    private void initView() {
        back= (ImageButton) findViewById(R.id.back);
        title= (TextView) findViewById(R.id.title);
        rl_deviceInfo= (RelativeLayout) findViewById(R.id.rl_deviceInfo);
        rl_oxygen_limit= (RelativeLayout) findViewById(R.id.rl_oxygen_limit);
        rl_oxygen1= (RelativeLayout) findViewById(R.id.rl_oxygen1);
        rl_oxygen2= (RelativeLayout) findViewById(R.id.rl_oxygen2);
        rl_batingTime= (RelativeLayout) findViewById(R.id.rl_batingTime);
        rl_oxygen_calibration= (RelativeLayout) findViewById(R.id.rl_oxygen_calibration);
        rl_pongInfo= (RelativeLayout) findViewById(R.id.rl_pongInfo);
        rl_ph6_86= (RelativeLayout) findViewById(R.id.rl_ph6_86);
        rl_ph4_01= (RelativeLayout) findViewById(R.id.rl_ph4_01);
        rl_reset= (RelativeLayout) findViewById(R.id.rl_reset);
    }
    private void setListeners() {
        back.setOnClickListener(this);
        rl_oxygen1.setOnClickListener(this);
        rl_oxygen2.setOnClickListener(this);
        rl_deviceInfo.setOnClickListener(this);
        rl_oxygen_limit.setOnClickListener(this);
        rl_batingTime.setOnClickListener(this);
        rl_oxygen_calibration.setOnClickListener(this);
        rl_ph6_86.setOnClickListener(this);
        rl_ph4_01.setOnClickListener(this);
        rl_pongInfo.setOnClickListener(this);
        rl_reset.setOnClickListener(this);
    }

    /**
     * A fresh Bundle is made for each click and filled only by the branch taken.
     */
    @Override
    public void onClick(View v) {
        Bundle bundle=new Bundle();
        switch (v.getId()){
            case R.id.rl_reset:
                showDialogReset();
                break;
            case R.id.rl_oxygen_limit:
                bundle.putParcelable("info",info);
                jumpToNextActivity(ParameterOxygenSettingActivity.class,bundle);
                break;
            case R.id.rl_oxygen1:
                // TimingSettingActivity receives a flag naming the timer ("01" and "02" for the
                // two aerators, "03" for the bating time) and "dtu#index", e.g. DTU number A100
                // with module index 2 gives "A100#2".
                bundle.putString("flag","01");
                bundle.putString("info",info.getDtu_number()+"#"+info.getModule_index());
                jumpToNextActivity(TimingSettingActivity.class,bundle);
                break;
            case R.id.rl_oxygen2:
                bundle.putString("flag","02");
                bundle.putString("info",info.getDtu_number()+"#"+info.getModule_index());
                jumpToNextActivity(TimingSettingActivity.class,bundle);
                break;
            case R.id.rl_batingTime:
                bundle.putString("info",info.getDtu_number()+"#"+info.getModule_index());
                bundle.putString("flag","03");
                jumpToNextActivity(TimingSettingActivity.class,bundle);
                break;
            case R.id.rl_oxygen_calibration:
                calibration();
                break;
            case R.id.back:
                finish();
                break;
        }
    }

    /**
     * 发送校准命令
     */
    private void calibration() {
        // This local dialog shadows the field, so the callbacks below close this one and not a
        // reset dialog.
        final LoadingDialog dialog=new LoadingDialog(this,"校准等待5分钟");
        dialog.show();
        commandId="0x07";
        RequestParams entity=new RequestParams(UrlUtils.SENDCOMMAND);
        // Numbers become strings via +"", e.g. a stored user id of 5 is sent as "5", and a missing
        // one as "0".
        entity.addBodyParameter("userId",spDao.getInt("userId",0)+"");
        entity.addBodyParameter("dtuNumber",info.getDtu_number());
        entity.addBodyParameter("commandId",commandId);
        entity.addBodyParameter("deviceIndex",info.getModule_index()+"");
        Callback.CommonCallback<? extends String> callback=new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    final JSONObject object=new JSONObject(result);
                    final int results=object.getInt("result");
                    final String msg=object.getString("msg");
                    // result 1 means the server accepted the command; any other value shows the
                    // server's msg as a toast on the UI thread.
                    if(results==1){
                        // Waits 3000 ms before asking for the command's outcome; the task runs on
                        // the Timer's own thread and cancels the timer after its single run so
                        // that thread can end.
                        final Timer timer=new Timer();
                        TimerTask task=new TimerTask() {
                            @Override
                            public void run() {
                                GetNetdata.getCommandInfo(spDao.getInt("userId",0),info.getDtu_number(),info.getModule_index(),"0x07",mContext);
                                timer.cancel();
                            }
                        };
                        timer.schedule(task,3000);
                    }else{
                        dialog.dismiss();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtil.show(SettingDtuActivity.this,msg);
                            }
                        });
                    }
                } catch (JSONException e) {
                    // A reply that is not the expected JSON only prints the stack trace; the user
                    // sees no message.
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ToastUtil.show(SettingDtuActivity.this,getString(R.string.oxygen_calibration_failer));
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            // xUtils calls onFinished after success, error or cancel, so the dialog is closed on
            // each of those paths.
            @Override
            public void onFinished() {
                dialog.dismiss();
            }
        };
        x.http().post(entity,callback);
    }

    //恢复出厂按钮点击弹出确认和取消对话框
    private void showDialogReset() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final AlertDialog dialog = builder.create();
        View v = View.inflate(this, R.layout.layout_quit,null);
        dialog.setView(v);
        TextView tv_mark = (TextView) v.findViewById(R.id.tv_mark);
        tv_mark.setText(getString(R.string.determine_restore_the_factory_Settings));
        Button btn_ok = (Button) v.findViewById(R.id.btn_loginok);
        Button btn_cancel = (Button) v.findViewById(R.id.btn_logincancel);
        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // reset shows its own loading dialog before this confirmation dialog is dismissed.
                reset();
                dialog.dismiss();
            }
        });
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * 发送恢复出厂设置命令
     */
    private void reset() {
        // Stored in the field, so it replaces any dialog left from an earlier reset request.
        dialog = new LoadingDialog(this,"正在恢复中");
        dialog.show();
        commandId="0x0C";
        RequestParams entity=new RequestParams(UrlUtils.SENDCOMMAND);
        entity.addBodyParameter("userId",spDao.getInt("userId",0)+"");
        entity.addBodyParameter("dtuNumber",info.getDtu_number());
        entity.addBodyParameter("commandId",commandId);
        entity.addBodyParameter("deviceIndex",info.getModule_index()+"");
        Callback.CommonCallback<? extends String> callback=new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    final JSONObject object=new JSONObject(result);
                    final int results=object.getInt("result");
                    if(results==1){
                        // Asks for the reset's outcome right away using the commandId field,
                        // "0x0C" here, without the 3000 ms delay used by calibration.
                        GetNetdata.getCommandInfo(spDao.getInt("userId",0),info.getDtu_number(),info.getModule_index(),commandId,mContext);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Runs whether or not the JSON parsed or result was 1.
                dialog.dismiss();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                dialog.dismiss();
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                dialog.dismiss();
            }

            @Override
            public void onFinished() {
                dialog.dismiss();
            }
        };
        // Sends the request asynchronously; the result arrives later through the callback above.
        x.http().post(entity,callback);
    }
}
