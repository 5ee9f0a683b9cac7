/*
 * Shows the stored pond devices and lets the user read and switch each device's two aerators, its
 * feeder and their automatic and timed modes. On create it loads the devices from the local DAO
 * into a picker menu, selects the first one, and posts a self-check request whose response sets
 * the five slide switches and their update-time labels. Each switch toggle stores 0 or 1 in its
 * own field and posts a command carrying all five status fields, so the untouched switches resend
 * their last known state. A rejected or failed command re-runs the self-check to bring the
 * switches back in line with the server. The refresh button and picking another device in the
 * dialog also re-run the self-check.
 */
package com.meltetro.lairunfish.ui.breed;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.flyco.dialog.entity.DialogMenuItem;
import com.flyco.dialog.listener.OnOperItemClickL;
import com.flyco.dialog.widget.NormalListDialog;
import com.meltetro.lairunfish.R;
import com.meltetro.lairunfish.base.BaseActivity;
import com.meltetro.lairunfish.dao.DtuDao;
import com.meltetro.lairunfish.utils.LogUtils;
import com.meltetro.lairunfish.utils.ToastUtil;
import com.meltetro.lairunfish.utils.Utils;
import com.meltetro.lairunfish.view.SlipButton;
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

/**
 * Description：设备控制
 */
public class DeviceControlActivity extends BaseActivity implements View.OnClickListener {


    private ImageButton back;
    private ImageButton done;
    private TextView title;
    private TextView tv_device_name;
    private TextView tv_device_number;
    private RelativeLayout rl_selector_device;
    /**
     * Set only when a menu entry label is parsed by Utils; until then this holds null and
     * deviceIndex holds 0, and both go into every self-check and command request.
     */
    private String dtuNumber;
    private int deviceIndex;
    private TextView tv_update_ox1;
    private TextView tv_update_ox2;
    private TextView tv_update_auto;
    private TextView tv_update_breed;
    private TextView tv_update_breedTiming;
    private SlipButton sb_ox1;
    private ImageView iv_device_online1;
    private ImageView iv_device_online2;
    private ImageView iv_device_online3;
    private ImageView iv_device_online4;
    private ImageView iv_device_online5;
    private SlipButton sb_ox2;
    private SlipButton sb_auto;
    private SlipButton sb_breed;
    private SlipButton sb_breedTiming;
    /**
     * These five ints hold 0 or 1, written either by a switch listener or by the last self-check
     * response, and setUp sends all five together in every command.
     */
    private int aerator1Status;// 增氧机1 0-关 1-开
    private int aerator2Status; // 增氧机2
    private int aeratorType; //增氧方式
    private int feeder1Status;// 投饵机1
    /**
     * Sent as the isWrite body parameter of every command; nothing in this class changes it.
     */
    private String isWrite = "1";
    /**
     * Built in the same order as dinfo, so a dialog position indexes both lists alike.
     */
    private ArrayList<DialogMenuItem> mMenuItems;
    private DtuDao dtuDao;
    private List<DtuInfo> dinfo;
    private int feederType;//投饵定时

    /**
     * initView must run before setListeners and initData, since both use the view fields it fills.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_control);
        initView();
        setListeners();
        initData();
    }

    /**
     * Each stored DtuInfo becomes a menu label of the form number#index; for number A1 and index 3
     * the label is "A1#3". That label text is what later gets parsed back into dtuNumber and
     * deviceIndex.
     */
    private void initData() {
        back.setImageResource(R.drawable.back_white);
        done.setImageResource(R.drawable.refresh);
        done.setBackgroundResource(R.drawable.selector_button);
        done.setVisibility(View.VISIBLE);
        title.setText("设备控制");

        dtuDao = new DtuDao(this);
        mMenuItems = new ArrayList<>();
        dinfo = dtuDao.listAll();
        if (dinfo.size() > 0) {
            for (int i = 0; i < dinfo.size(); i++) {
                DtuInfo info = dinfo.get(i);
                String dtu = info.getDtuNumber();
                int deviceIndex = info.getDeviceIndex();
                mMenuItems.add(new DialogMenuItem(dtu + "#" + deviceIndex, R.drawable.device_icon));
            }
            String pond = dinfo.get(0).getComment();
            // Both the literal text "null" and an empty comment show the unnamed placeholder; only
            // the first device's comment is shown here.
            if (pond.equals("null") || pond.equals("")) {
                tv_device_name.setText("未命名");
            } else {
                tv_device_name.setText(pond);
            }

        }
        // no devices stored, nothing to show or query
        if (mMenuItems.isEmpty()) {
            return;
        }
        // The first entry is the default selection, matching the pond name taken from dinfo.get(0)
        // above.
        String device = mMenuItems.get(0).mOperName;
        tv_device_number.setText(device);
        if (device != null) {
            dtuNumber = Utils.analysisDevice(device); //塘口设备
            deviceIndex = Utils.analysisDeviceIndex(device);//监测设备标识
        }
        // Loads the switch states for the default device; with no stored devices the early return
        // above skips this request.
        getCheckData();

    }

    private void initView() {
        back = (ImageButton) findViewById(R.id.back);
        done = (ImageButton) findViewById(R.id.done);
        title = (TextView) findViewById(R.id.title);
        tv_device_name = (TextView) findViewById(R.id.tv_device_name);
        tv_device_number = (TextView) findViewById(R.id.tv_device_number);
        rl_selector_device = (RelativeLayout) findViewById(R.id.rl_selector_device);
        tv_update_ox1 = (TextView) findViewById(R.id.tv_update_ox1);
        tv_update_ox2 = (TextView) findViewById(R.id.tv_update_ox2);
        tv_update_auto = (TextView) findViewById(R.id.tv_update_auto);
        tv_update_breed = (TextView) findViewById(R.id.tv_update_breed);
        tv_update_breedTiming = (TextView) findViewById(R.id.tv_update_breedTiming);
        iv_device_online1 = (ImageView) findViewById(R.id.iv_device_online1);
        iv_device_online2 = (ImageView) findViewById(R.id.iv_device_online2);
        iv_device_online3 = (ImageView) findViewById(R.id.iv_device_online3);
        iv_device_online4 = (ImageView) findViewById(R.id.iv_device_online4);
        iv_device_online5 = (ImageView) findViewById(R.id.iv_device_online5);
        sb_ox1 = (SlipButton) findViewById(R.id.sb_ox1);
        sb_ox2 = (SlipButton) findViewById(R.id.sb_ox2);
        sb_auto = (SlipButton) findViewById(R.id.sb_auto);
        sb_breed = (SlipButton) findViewById(R.id.sb_breed);
        sb_breedTiming = (SlipButton) findViewById(R.id.sb_breedTiming);
    }

    /**
     * The five switch listeners share one pattern. A fast repeat tap shows a toast and sets the
     * switch back to !CheckState, leaving its field untouched. Otherwise the field becomes 1 for
     * on and 0 for off, and setUp is called with a channel number from 1 to 5.
     */
    private void setListeners() {
        back.setOnClickListener(this);
        rl_selector_device.setOnClickListener(this);
        done.setOnClickListener(this);
        sb_ox1.setOnChangedListener(new SlipButton.OnChangedListener() {
            @Override
            public void OnChanged(boolean CheckState) {
                if (Utils.isFastDoubleClick()) {
                    ToastUtil.show(DeviceControlActivity.this, getString(R.string.fast_operator));
                    // Reverts the visual change so the switch still matches aerator1Status, which
                    // was not updated.
                    sb_ox1.setChecked(!CheckState);
                } else {
                    if (CheckState) {
                        aerator1Status = 1;
                    } else {
                        aerator1Status = 0;
                    }
                    // Channel 1 makes setUp write the command time into tv_update_ox1.
                    setUp(1);
                }

            }
        });

        sb_ox2.setOnChangedListener(new SlipButton.OnChangedListener() {
            @Override
            public void OnChanged(boolean CheckState) {
                if (Utils.isFastDoubleClick()) {
                    ToastUtil.show(DeviceControlActivity.this, getString(R.string.fast_operator));
                    sb_ox2.setChecked(!CheckState);
                } else {
                    if (CheckState) {
                        aerator2Status = 1;
                    } else {
                        aerator2Status = 0;
                    }
                    // Channel 2 maps to tv_update_ox2 in setUp.
                    setUp(2);
                }

            }
        });

        sb_auto.setOnChangedListener(new SlipButton.OnChangedListener() {
            @Override
            public void OnChanged(boolean CheckState) {
                if (Utils.isFastDoubleClick()) {
                    ToastUtil.show(DeviceControlActivity.this, getString(R.string.fast_operator));
                    sb_auto.setChecked(!CheckState);
                } else {
                    if (CheckState) {
                        aeratorType = 1;
                    } else {
                        aeratorType = 0;
                    }
                    // Channel 3 maps to tv_update_auto in setUp.
                    setUp(3);
                }

            }
        });
        sb_breed.setOnChangedListener(new SlipButton.OnChangedListener() {
            @Override
            public void OnChanged(boolean CheckState) {
                if (Utils.isFastDoubleClick()) {
                    ToastUtil.show(DeviceControlActivity.this, getString(R.string.fast_operator));
                    sb_breed.setChecked(!CheckState);
                } else {
                    if (CheckState) {
                        feeder1Status = 1;       //为true时
                    } else {
                        feeder1Status = 0;
                    }
                    // Channel 4 maps to tv_update_breed in setUp.
                    setUp(4);
                }

            }
        });

        sb_breedTiming.setOnChangedListener(new SlipButton.OnChangedListener() {
            @Override
            public void OnChanged(boolean CheckState) {
                if (Utils.isFastDoubleClick()) {
                    ToastUtil.show(DeviceControlActivity.this, getString(R.string.fast_operator));
                    sb_breedTiming.setChecked(!CheckState);
                } else {
                    if (CheckState) {
                        feederType = 1;
                    } else {
                        feederType = 0;
                    }
                    // Channel 5 maps to tv_update_breedTiming in setUp.
                    setUp(5);
                }

            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_selector_device:
                onChoice();
                break;
            case R.id.back:
                finish();
                break;
            // The done button shows the refresh icon, so it reloads the current device's states.
            case R.id.done:
                getCheckData();
                break;
        }
    }

    private void dialog() {

        final SimpleArcDialog simpleArcDialog = new SimpleArcDialog(this);
        ArcConfiguration config = new ArcConfiguration(this);
        config.setText("更新中...");
        simpleArcDialog.setConfiguration(config);
        simpleArcDialog.show();
    }

    /**
     * 选择设备
     */
    private void onChoice() {

        // The picked position indexes both mMenuItems and dinfo, which stays correct only while
        // both lists keep the order initData built them in.
        final NormalListDialog dialog = new NormalListDialog(this, mMenuItems);

        dialog.title("请选择")//
                .titleTextSize_SP(18)//
                .titleBgColor(Color.parseColor("#53cac3"))//
                .itemPressColor(Color.parseColor("#85D3EF"))//
                .itemTextColor(Color.parseColor("#303030"))//
                .itemTextSize(14)//
                .cornerRadius(5)//
                .widthScale(0.8f)//
                .show(R.style.myDialogAnim);//
        dialog.setOnOperItemClickL(new OnOperItemClickL() {
            @Override
            public void onOperItemClick(AdapterView<?> parent, View view, int position, long id) {
                String device = mMenuItems.get(position).mOperName;
                tv_device_number.setText(device);
                String pnd = dinfo.get(position).getComment();
                if (pnd.equals("null") || pnd.equals("")) {
                    tv_device_name.setText("未命名");
                } else {
                    tv_device_name.setText(pnd);
                }

                // Parses the chosen label, for example "A1#3", into the identifiers used by the
                // following getCheckData call.
                if (device != null) {
                    dtuNumber = Utils.analysisDevice(device); //塘口设备
                    deviceIndex = Utils.analysisDeviceIndex(device);//监测设备标识
                }

                // Reloads the switches for the newly chosen device before the dialog closes.
                getCheckData();
                dialog.dismiss();
            }
        });

    }

    /**
     * Shows a blocking spinner and posts userId (read from spDao, 0 if absent), dtuNumber and
     * deviceIndex to the self-check URL. The response then overwrites all five status fields and
     * switches.
     */
    private void getCheckData() {

        final SimpleArcDialog simpleArcDialog = new SimpleArcDialog(this);
        ArcConfiguration config = new ArcConfiguration(this);
        config.setText("更新中...");
        simpleArcDialog.setConfiguration(config);
        // With cancel disabled the spinner stays until onFinished dismisses it.
        simpleArcDialog.setCancelable(false);
        simpleArcDialog.show();

        RequestParams entity = new RequestParams(UrlUtils.SELFCHECK);
        entity.addBodyParameter("userId", spDao.getInt("userId", 0) + "");
        entity.addBodyParameter("dtuNumber", dtuNumber);
        entity.addBodyParameter("deviceIndex", deviceIndex + "");

        Callback.CommonCallback<String> callback = new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtils.d("444", "444+++" + result);
                JSONObject jsobject = null;
                try {
                    // The response must have an "obj" object holding the five ints and lastUpdate.
                    // A missing key throws JSONException after the earlier fields are already
                    // assigned. For example, if only feederType is absent, the first four fields
                    // change but no switch or label is updated, and the next command sends those
                    // new values.
                    jsobject = new JSONObject(result);
                    jsobject = jsobject.getJSONObject("obj");
                    aerator1Status = jsobject.getInt("aerator1Status");
                    aerator2Status = jsobject.getInt("aerator2Status");
                    feeder1Status = jsobject.getInt("feeder1Status");
                    aeratorType = jsobject.getInt("aeratorType");
                    feederType = jsobject.getInt("feederType");
                    String lastUpdate = jsobject.getString("lastUpdate");

                    // Each status is passed as text, so 1 becomes "1".
                    Utils.setDevice(aerator1Status + "", sb_ox1);
                    Utils.setDevice(aerator2Status + "", sb_ox2);
                    Utils.setDevice(feeder1Status + "", sb_breed);
                    Utils.setDevice(feederType + "", sb_breedTiming);
                    Utils.setDevice(aeratorType + "", sb_auto);

                    LogUtils.e("aa", aerator1Status + "--" + aerator2Status + "--" + feeder1Status + "--"
                            + aeratorType + "--" + feederType);
                    // All five labels show the same device-wide lastUpdate, unlike setUp, which
                    // updates only one label.
                    tv_update_ox1.setText("更新时间:" + lastUpdate);
                    tv_update_ox2.setText("更新时间:" + lastUpdate);
                    tv_update_breed.setText("更新时间:" + lastUpdate);
                    tv_update_breedTiming.setText("更新时间:" + lastUpdate);
                    tv_update_auto.setText("更新时间:" + lastUpdate);


                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Leaves the switches and fields as they were; onFinished still closes the
                // spinner.
                ToastUtil.show(DeviceControlActivity.this, getString(R.string.network_error));
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                // The callback calls this after success or error, so the spinner closes either
                // way.
                simpleArcDialog.dismiss();
            }
        };
        x.http().post(entity, callback);
    }

    /**
     * Posts a command with the fixed commandId "0x08", the device identifiers, isWrite and all
     * five current status fields. ch only chooses which update label gets the server's createTime.
     * No spinner is shown, so switches stay usable while the request is in flight.
     */
    private void setUp(final int ch) {
        RequestParams entity = new RequestParams(UrlUtils.SENDCOMMAND);
        entity.addBodyParameter("dtuNumber", dtuNumber);
        entity.addBodyParameter("commandId", "0x08");
        entity.addBodyParameter("deviceIndex", deviceIndex + "");
        entity.addBodyParameter("userId", spDao.getInt("userId", 0) + "");
        entity.addBodyParameter("isWrite", isWrite);
        entity.addBodyParameter("aerator1Status", aerator1Status + "");
        entity.addBodyParameter("aerator2Status", aerator2Status + "");
        entity.addBodyParameter("aeratorType", aeratorType + "");
        entity.addBodyParameter("feederType", feederType + "");
        entity.addBodyParameter("feeder1Status", feeder1Status + "");

        Callback.CommonCallback<String> callback = new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {

                // Logs the field values at reply time, which can differ from those sent if another
                // switch changed meanwhile.
                LogUtils.e("setup", "setup==>..." + aerator1Status + "..." + aerator2Status
                        + "......" + aeratorType + "..." + feederType + "..." + feeder1Status + result);

                JSONObject jsobject = null;
                try {
                    jsobject = new JSONObject(result);
                    String msg = jsobject.getString("msg");
                    int results = jsobject.getInt("result");
                    // A result of 1 means the command was accepted and obj.createTime goes to the
                    // label for ch; for example, ch 3 writes it to tv_update_auto. Any other
                    // result shows the server's msg and re-runs the self-check so the switches
                    // match the device again.
                    if (results == 1) {
                        jsobject = jsobject.getJSONObject("obj");
                        String createTime = jsobject.getString("createTime");
                        // A ch outside 1 to 5 updates no label.
                        if (ch == 1) {
                            tv_update_ox1.setText("更新时间:" + createTime);
                        } else if (ch == 2) {
                            tv_update_ox2.setText("更新时间:" + createTime);
                        } else if (ch == 3) {
                            tv_update_auto.setText("更新时间:" + createTime);
                        } else if (ch == 4) {
                            tv_update_breed.setText("更新时间:" + createTime);
                        } else if (ch == 5) {
                            tv_update_breedTiming.setText("更新时间:" + createTime);
                        }

                    } else {
                        ToastUtil.show(DeviceControlActivity.this, msg);
                        getCheckData();
                    }

                } catch (JSONException e) {
                    // A malformed reply leaves the switch in its new position without a resync.
                    e.printStackTrace();
                }

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ToastUtil.show(DeviceControlActivity.this, getString(R.string.network_error));
                // On a network failure the self-check restores the switches to the server's state,
                // undoing the optimistic toggle.
                getCheckData();
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            // Left empty because setUp opens no spinner to dismiss.
            @Override
            public void onFinished() {
            }
        };
        x.http().post(entity, callback);
    }


}
