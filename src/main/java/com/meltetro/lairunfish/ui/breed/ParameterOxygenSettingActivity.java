/*
 * Screen for reading and writing one device's oxygen limits, salinity and alert level through a
 * remote command service. Reading goes through a chain of requests: pullData shows a blocking
 * progress dialog, sendCommand05 posts command 0x05, 3 s after it succeeds sendCommand03 posts
 * 0x03, and for the "pull" flag getData fetches the values 5 s later and fills the fields. Saving
 * runs checkData, then setOxygen posts 0x05 with the entered values, and 3 s later sendCommand03
 * with "set" closes the screen. The chosen device lives in dtuNumber and deviceIndex, which every
 * request reads and which initData or the device picker sets.
 */
package com.meltetro.lairunfish.ui.breed;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Selection;
import android.text.Spannable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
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
import com.meltetro.lairunfish.utils.SharePreferenceUtilDaoFactory;
import com.meltetro.lairunfish.utils.ToastUtil;
import com.meltetro.lairunfish.utils.Utils;
import com.meltetro.lairunfish.view.LoadingDialog;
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

public class ParameterOxygenSettingActivity extends BaseActivity implements View.OnClickListener {

    private ImageButton back;
    private ImageButton done;
    /**
     * Labels "dtuNumber#deviceIndex" built in the same order as dinfo, so a picker position
     * indexes both lists.
     */
    private ArrayList<DialogMenuItem> mMenuItems;
    private TextView title;
    private EditText et_oxy1_down;
    private EditText et_oxy1_up;
    private EditText et_oxy2_down;
    private EditText et_oxy2_up;
    private EditText et_oxy_max;
    private EditText et_soal;
    private EditText et_alarm_clock;
    private TextView tv_device_name;
    private TextView tv_device_number;
    /**
     * Trimmed field text captured by checkData and read later by setOxygen; only valid after
     * checkData returns true.
     */
    private String etOxy1Up;
    private String etOxy1Down;
    private String etOxy2Up;
    private String etOxy2Down;
    private String etOxyMax;
    private String etSoal;
    private String etAlarmClock;
    private RelativeLayout rl_selector_device;
    private LoadingDialog dialog;

    private SharePreferenceUtilDaoFactory spDao;
    private DtuDao dtuDao;
    /**
     * Target device for every request; set from the first stored device, the "info" intent extra,
     * or the picker.
     */
    private String dtuNumber;
    private int deviceIndex;
    private List<DtuInfo> dinfo;
    /**
     * Overwritten by each send method just before it posts, so it always holds the last command
     * sent.
     */
    private String commandId;
    /**
     * Flags carried through the request chain so sendCommand03 knows whether to fetch values or
     * close the screen.
     */
    private static final String pull = "pull";
    private static final String set = "set";
    /**
     * Recreated on every load or save; failure paths and the last request's onFinished dismiss
     * whichever one is current.
     */
    private SimpleArcDialog simpleArcDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Views must be bound before listeners are set and data is loaded, since both use the view
        // fields.
        setContentView(R.layout.activity_parameter_oxygen_setting);
        initView();
        setListeners();
        initData();
    }

    private void initData() {
        // init head
        back.setImageResource(R.drawable.back_white);

        //init text
        title.setText("氧限参数设置");
        done.setVisibility(View.VISIBLE);
        spDao = SharePreferenceUtilDaoFactory.getInstance(this);
        dtuDao = new DtuDao(this);
        mMenuItems = new ArrayList<>();
        // The menu is filled from every stored device; with none, the picker is empty and no
        // default device is chosen.
        dinfo = dtuDao.listAll();
        if (dinfo.size()>0){
            for (int i=0;i<dinfo.size();i++){
                DtuInfo info = dinfo.get(i);
                String dtu = info.getDtuNumber();
                int deviceIndex = info.getDeviceIndex();
                mMenuItems.add(new DialogMenuItem(dtu +"#"+deviceIndex, R.drawable.device_icon));
            }
            // The first stored device is the default selection, so its comment names the pond;
            // "null" and empty both show as unnamed.
            String pond = dinfo.get(0).getComment();
            if (pond.equals("null")||(pond.equals(""))){
                tv_device_name.setText("未命名");
            }else {
                tv_device_name.setText(pond);
            }
        }
        // With no stored devices, device stays null and dtuNumber and deviceIndex keep their
        // defaults unless the intent extra supplies them.
        String device = dinfo.size() > 0 ? mMenuItems.get(0).mOperName : null;
        tv_device_number.setText(device);
        if (device!= null){
            dtuNumber = Utils.analysisDevice(device);
            deviceIndex = Utils.analysisDeviceIndex(device);
        }
        // A device passed in the intent overrides the first-row default for both the labels and
        // the target device.
        DeviceInfo infos = getIntent().getParcelableExtra("info");
        if (infos != null){
            String pond = infos.getComment();
            if (pond.equals("null")||(pond.equals(""))){
                tv_device_name.setText("未命名");
            }else {
                tv_device_name.setText(pond);
            }
            dtuNumber = infos.getDtu_number();
            deviceIndex = infos.getModule_index();
            tv_device_number.setText(dtuNumber + "#" + deviceIndex);
        }
        // Loading starts at once for whichever device was chosen above.
        pullData(pull);

    }

    /**
     * Shows a non-cancelable progress dialog that stays up until the chain ends or fails, then
     * starts the chain.
     */
    private void pullData(String flag) {
        //loading
        simpleArcDialog = new SimpleArcDialog(this);
        ArcConfiguration config = new ArcConfiguration(this);
        config.setText("更新中...");
        simpleArcDialog.setConfiguration(config);
        simpleArcDialog.setCancelable(false);
        simpleArcDialog.show();

        sendCommand05(flag);

    }

    /**
     * Sends command 0x05 for the current device; on success the chain continues with
     * sendCommand03, otherwise the dialog is closed and the server message or a network error is
     * shown.
     */
    private void sendCommand05(final String flag) {
        commandId = "0x05";
        RequestParams entity = new RequestParams(UrlUtils.SENDCOMMAND);
        entity.addBodyParameter("userId", spDao.getInt("userId", 0) + "");
        entity.addBodyParameter("dtuNumber", dtuNumber);
        entity.addBodyParameter("commandId", commandId);
        entity.addBodyParameter("deviceIndex", deviceIndex + "");

        Callback.CommonCallback<String> callback = new Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String result) {

                try {
                    JSONObject object = new JSONObject(result);
                    int results = object.getInt("result");
                    String msg = object.getString("msg");
                    if (results == 1){
                        // A one-shot Timer waits 3 s before the next command; the task cancels its
                        // own timer so the timer thread ends after it runs.
                        final Timer timer = new Timer();
                        TimerTask task = new TimerTask() {
                            @Override
                            public void run() {
                                sendCommand03(flag);
                                timer.cancel();
                            }
                        };
                        timer.schedule(task,3000);
                    } else {
                        // A result other than 1 stops the chain here, so the dialog must be
                        // dismissed on this path.
                        simpleArcDialog.dismiss();
                        ToastUtil.show(ParameterOxygenSettingActivity.this, msg);
                    }
                } catch (JSONException e) {
                    // Unparseable JSON also ends the chain, so the dialog is closed without a
                    // message.
                    simpleArcDialog.dismiss();
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                simpleArcDialog.dismiss();
                ToastUtil.show(ParameterOxygenSettingActivity.this, getString(R.string.network_error));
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
     * Sends command 0x03 and then branches on the flag: for "pull" it schedules getData, for "set"
     * it closes the screen with a notice to wait before querying.
     */
    private void sendCommand03(final String flag) {

        commandId = "0x03";
        RequestParams entity = new RequestParams(UrlUtils.SENDCOMMAND);
        entity.addBodyParameter("userId", spDao.getInt("userId", 0) + "");
        entity.addBodyParameter("dtuNumber", dtuNumber);
        entity.addBodyParameter("commandId", commandId);
        entity.addBodyParameter("deviceIndex", deviceIndex + "");

        Callback.CommonCallback<String> callback = new Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String result) {

                try {
                    JSONObject object = new JSONObject(result);
                    int results = object.getInt("result");
                    String msg = object.getString("msg");
                    if (results == 1) {

                        // A flag other than pull or set does nothing on success and leaves the
                        // dialog showing.
                        switch (flag) {
                            case pull:
                                final Timer timer = new Timer();
                                TimerTask task = new TimerTask() {
                                    @Override
                                    public void run() {
                                        getData();
                                        timer.cancel();
                                    }
                                };
                                // Waits 5 s before reading back the values.
                                timer.schedule(task, 5000);
                                break;

                            case set:
                                // After a save the screen closes; the toast uses the activity
                                // context, which is still valid right after finish().
                                finish();
                                ToastUtil.show(ParameterOxygenSettingActivity.this,"请等一分钟再去查询");
                                break;

                        }
                    } else {
                        simpleArcDialog.dismiss();
                        ToastUtil.show(ParameterOxygenSettingActivity.this, msg);
                    }

                } catch (JSONException e) {
                    simpleArcDialog.dismiss();
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                simpleArcDialog.dismiss();
                ToastUtil.show(ParameterOxygenSettingActivity.this, getString(R.string.network_error));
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
     * Posts to the self-check endpoint and copies the returned limits into the fields; onFinished
     * dismisses the progress dialog whether the request succeeds or fails.
     */
    private void getData() {
        RequestParams entity = new RequestParams(UrlUtils.SELFCHECK);
        entity.addBodyParameter("userId", spDao.getInt("userId", 0) + "");
        entity.addBodyParameter("dtuNumber", dtuNumber);
        entity.addBodyParameter("deviceIndex", deviceIndex + "");

        Callback.CommonCallback<String> callback = new Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject object = new JSONObject(result);
                    // A result other than 1 shows the server message and leaves the fields as they
                    // were.
                    final int results = object.getInt("result");
                    final String msg = object.getString("msg");
                    if (results == 1) {
                        JSONObject info = object.getJSONObject("obj");
                        final int oxyty1LowerLimit = info.getInt("oxyty1LowerLimit");
                        final int oxyty1UpperLimit = info.getInt("oxyty1UpperLimit");
                        final int oxyty2LowerLimit = info.getInt("oxyty2LowerLimit");
                        final int oxyty2UpperLimit = info.getInt("oxyty2UpperLimit");
                        final int oxyty2HighLimit = info.getInt("oxyty2HighLimit");
                        final int salinity = info.getInt("salinity");
                        final int moduleAlertLevel = info.getInt("moduleAlertLevel");

                        // Field updates are posted with runOnUiThread so views are changed only on
                        // the UI thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Oxygen limits come back in tenths, so 55 shows as "5.5" and 50
                                // as "5.0"; stringToInt multiplies by 10 on save, so the round
                                // trip keeps the value.
                                et_oxy1_down.setText(String.valueOf((double) oxyty1LowerLimit / 10 ));
                                et_oxy1_up.setText(String.valueOf((double) oxyty1UpperLimit / 10));
                                et_oxy2_down.setText(String.valueOf((double) oxyty2LowerLimit / 10));
                                et_oxy2_up.setText(String.valueOf((double) oxyty2UpperLimit / 10));
                                et_oxy_max.setText(String.valueOf((double) oxyty2HighLimit / 10));
                                // Salinity and alert level are whole numbers and are shown without
                                // scaling.
                                et_soal.setText(salinity + "");
                                et_alarm_clock.setText(moduleAlertLevel + "");

                                // Puts each cursor after the loaded text so typing appends rather
                                // than inserting at the start.
                                setSelection(et_oxy1_down);
                                setSelection(et_oxy1_up);
                                setSelection(et_oxy2_down);
                                setSelection(et_oxy2_up);
                                setSelection(et_oxy_max);
                                setSelection(et_soal);
                                setSelection(et_alarm_clock);
                            }
                        });
                    }else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtil.show(ParameterOxygenSettingActivity.this,msg);
                            }
                        });
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ToastUtil.show(ParameterOxygenSettingActivity.this, getString(R.string.network_error));
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                simpleArcDialog.dismiss();
            }
        };
        x.http().post(entity, callback);
    }

    /**
     * Moves the cursor to the end of the field's text; EditText content is normally an Editable,
     * which is Spannable, and anything else is left untouched.
     */
    private void setSelection(EditText editText) {
        CharSequence text = editText.getText();
        if (text instanceof Spannable) {
            Spannable spanText = (Spannable) text;
            Selection.setSelection(spanText, text.length());
        }
    }

    private void initView() {
        back = (ImageButton) findViewById(R.id.back);
        done = (ImageButton) findViewById(R.id.done);
        title = (TextView) findViewById(R.id.title);
        et_oxy1_down = (EditText) findViewById(R.id.et_oxy1_down);
        et_oxy1_up = (EditText) findViewById(R.id.et_oxy1_up);
        et_oxy2_down = (EditText) findViewById(R.id.et_oxy2_down);
        et_oxy2_up = (EditText) findViewById(R.id.et_oxy2_up);
        et_oxy_max = (EditText) findViewById(R.id.et_oxy_max);
        et_soal = (EditText) findViewById(R.id.et_soal);
        et_alarm_clock = (EditText) findViewById(R.id.et_alarm_clock);
        tv_device_name = (TextView) findViewById(R.id.tv_device_name);
        tv_device_number = (TextView) findViewById(R.id.tv_device_number);
        rl_selector_device = (RelativeLayout) findViewById(R.id.rl_selector_device);
    }

    /**
     * The activity is the single click handler; onClick tells the views apart by id.
     */
    private void setListeners() {
        back.setOnClickListener(this);
        done.setOnClickListener(this);
        rl_selector_device.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.rl_selector_device:
                onChoice();
                break;

            case R.id.back:
                this.finish();
                break;

            case R.id.done:
                // Nothing is sent if any field is empty; checkData shows the reason itself.
                if (checkData()) {
                    //loading
                    simpleArcDialog = new SimpleArcDialog(this);
                    ArcConfiguration config = new ArcConfiguration(this);
                    config.setText("正在保存...");
                    simpleArcDialog.setConfiguration(config);
                    simpleArcDialog.setCancelable(false);
                    simpleArcDialog.show();
                    // The progress dialog shown here is dismissed in setOxygen's onFinished, once
                    // the 0x05 response arrives.
                    setOxygen(set);
                }
                break;
        }
    }

    // in tenths, e.g. "5.5" -> 55, "5" -> 50
    public int stringToInt(String string) {
        // Rounding instead of truncating keeps values like "2.3" at 23, since 2.3 * 10 is slightly
        // below 23 in double arithmetic.
        return (int) Math.round(Double.parseDouble(string) * 10);
    }

    /**
     * Writes the entered values with command 0x05 and isWrite set to 1, then follows up with
     * sendCommand03 after 3 s.
     */
    private void setOxygen(final String flag) {
        commandId = "0x05";
        RequestParams entity = new RequestParams(UrlUtils.SENDCOMMAND);
        entity.addBodyParameter("userId", spDao.getInt("userId", 0) + "");
        entity.addBodyParameter("dtuNumber", dtuNumber);
        entity.addBodyParameter("commandId", commandId);
        entity.addBodyParameter("deviceIndex", deviceIndex + "");
        // This write flag is what sets this request apart from the read-only 0x05 sent by
        // sendCommand05.
        entity.addBodyParameter("isWrite","1");
        entity.addBodyParameter("oxyty1LowerLimit", String.valueOf(stringToInt(etOxy1Down)));
        entity.addBodyParameter("oxyty1UpperLimit", String.valueOf(stringToInt(etOxy1Up)));
        // This limit has no field on screen and is always sent as the fixed value 3.
        entity.addBodyParameter("oxyty1HighLimit", "3");
        entity.addBodyParameter("oxyty2LowerLimit", String.valueOf(stringToInt(etOxy2Down)));
        entity.addBodyParameter("oxyty2UpperLimit", String.valueOf(stringToInt(etOxy2Up)));
        entity.addBodyParameter("oxyty2HighLimit", String.valueOf(stringToInt(etOxyMax)));
        // Salinity and alert level are sent as the trimmed text typed, without scaling.
        entity.addBodyParameter("salinity",etSoal);
        entity.addBodyParameter("moduleAlertLevel",etAlarmClock);

        Callback.CommonCallback<String> callback = new Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject object = new JSONObject(result);
                    int results = object.getInt("result");
                    String msg = object.getString("msg");

                    if (results == 1){
                        // Success is reported before the follow-up command, which closes the
                        // screen once it too succeeds.
                        ToastUtil.show(ParameterOxygenSettingActivity.this,"设置数据成功");
                        final Timer timer = new Timer();
                        TimerTask task = new TimerTask() {
                            @Override
                            public void run() {
                                sendCommand03(flag);
                                timer.cancel();
                            }
                        };
                        timer.schedule(task,3000);
                    }else {
                        // On failure the chain stops here; onFinished still closes the progress
                        // dialog.
                        ToastUtil.show(ParameterOxygenSettingActivity.this,msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ToastUtil.show(ParameterOxygenSettingActivity.this, getString(R.string.network_error));
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                // Runs after success, error or cancel, so the save dialog never stays up once this
                // request ends.
                simpleArcDialog.dismiss();
            }
        };

        x.http().post(entity, callback);
    }


    /**
     * Reads all seven fields into the string fields and returns false at the first empty one, in
     * screen order, showing only that field's message.
     */
    public Boolean checkData() {
        boolean flag = true;
        etOxy1Down = et_oxy1_down.getText().toString().trim();
        etOxy1Up = et_oxy1_up.getText().toString().trim();
        etOxy2Down = et_oxy2_down.getText().toString().trim();
        etOxy2Up = et_oxy2_up.getText().toString().trim();
        etOxyMax = et_oxy_max.getText().toString().trim();
        etSoal = et_soal.getText().toString().trim();
        etAlarmClock = et_alarm_clock.getText().toString().trim();
        // Only emptiness is checked; the text is not tested as a number here.
        if (etOxy1Down.equals("")) {
            flag = false;
            ToastUtil.show(this, getString(R.string.oxygen1_lower_limit_isNull));
        } else if (etOxy1Up.equals("")) {
            flag = false;
            ToastUtil.show(this, getString(R.string.oxygen1_up_limit_isNull));
        } else if (etOxy2Down.equals("")) {
            flag = false;
            ToastUtil.show(this, getString(R.string.oxygen2_lower_limit_isNull));
        } else if (etOxy2Up.equals("")) {
            flag = false;
            ToastUtil.show(this, getString(R.string.oxygen2_up_limit_isNull));
        } else if (etOxyMax.equals("")) {
            flag = false;
            ToastUtil.show(this, getString(R.string.oxygen_max_isNull));
        } else if (etSoal.equals("")) {
            flag = false;
            ToastUtil.show(this, getString(R.string.salinity_isNull));
        } else if (etAlarmClock.equals("")) {
            flag = false;
            ToastUtil.show(this, getString(R.string.call_police_isNull));
        }
        return flag;
    }

    /**
     * Shows the stored devices as a list; choosing one updates both labels and the target device,
     * then reloads its values.
     */
    private void onChoice() {
        final NormalListDialog dialog = new NormalListDialog(this, mMenuItems);
        dialog.title("请选择").titleTextSize_SP(18).titleBgColor(Color.parseColor("#53cac3"))
                .itemPressColor(Color.parseColor("#85D3EF"))
                .itemTextColor(Color.parseColor("#303030"))
                .itemTextSize(14).cornerRadius(5)
                .widthScale(0.8f).show(R.style.myDialogAnim);
        dialog.setOnOperItemClickL(new OnOperItemClickL() {
            @Override
            public void onOperItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Position indexes mMenuItems and dinfo alike because initData built them in the
                // same order.
                String device = mMenuItems.get(position).mOperName;
                tv_device_number.setText(device);
                String pnd = dinfo.get(position).getComment();
                if (pnd.equals("null")||(pnd.equals(""))){
                    tv_device_name.setText("未命名");
                }else {
                    tv_device_name.setText(pnd);
                }
                // dtuNumber and deviceIndex are derived from the chosen label through Utils, so
                // they must be set before pullData starts sending.
                if (device!= null){
                    dtuNumber = Utils.analysisDevice(device);
                    deviceIndex = Utils.analysisDeviceIndex(device);
                }
                pullData(pull);
                dialog.dismiss();
            }
        });
    }

}
