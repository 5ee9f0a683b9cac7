/*
 * Shows a device's timer schedule and lets the user change it. On create it reads the device
 * string and the module flag from the intent, posts a query command (commandId 0x0A) to
 * SENDCOMMAND, then after a 3 s delay loads the timer list from TIMERS into the TimerAdapter while
 * a non-cancellable arc dialog is shown. The toolbar can add a timer through a dialog whose two
 * EditTexts open a date/time picker on touch, send a clock calibration with the phone's current
 * time, or clear every timer. The device fields set in initData are shared by all requests, and
 * timerType plus the picked times live in fields that are read when OK is pressed.
 */
package com.meltetro.lairunfish.ui.device;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.InputType;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.TimePicker;

import com.example.swipemenulistview.SwipeMenu;
import com.example.swipemenulistview.SwipeMenuCreator;
import com.example.swipemenulistview.SwipeMenuItem;
import com.example.swipemenulistview.SwipeMenuListView;
import com.meltetro.lairunfish.R;
import com.meltetro.lairunfish.adapter.TimerAdapter;
import com.meltetro.lairunfish.base.BaseActivity;
import com.meltetro.lairunfish.entity.TimingInfo;
import com.meltetro.lairunfish.utils.GetNetdata;
import com.meltetro.lairunfish.utils.LogUtils;
import com.meltetro.lairunfish.utils.SharePreferenceUtilDaoFactory;
import com.meltetro.lairunfish.utils.ToastUtil;
import com.meltetro.lairunfish.utils.Utils;
import com.meltetro.lairunfish.utils.UrlUtils;
import com.leo.simplearcloader.ArcConfiguration;
import com.leo.simplearcloader.SimpleArcDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 定时设置页面
 */
public class TimingSettingActivity extends BaseActivity implements View.OnClickListener, View.OnTouchListener, SwipeMenuListView.OnMenuItemClickListener {

    /**
     * Set in onCreate so GetNetdata.getCommandInfo can be given a Context from inside TimerTask
     * callbacks, where "this" would be the task.
     */
    protected Context mContext;
    private ImageButton back;
    private TextView title;
    private ImageButton ib_add;//添加定时
    private ImageButton ib_adjusting;//校准时间
    private ImageButton ib_clear;//清除数据
    private SwipeMenuListView listView;
    /**
     * "01" when the one-off radio is chosen, "00" for the repeating one. setTime maps these to
     * cycle 1 or 0, and onClearData also sends the current value.
     */
    private String timerType = "01";//定时类型
    private String dtuNumber;//设备号
    private String aerator;//模块号
    private String commandId;//功能码
    private int userId;// 用户Id
    private int deviceIndex;//设备index
    /**
     * Fixed to "1" by initData and sent with the add, calibrate and clear commands.
     */
    private String isWrite;//是否写入
    /**
     * Fixed to "0" by initData and sent as the timer number when a timer is added.
     */
    private String timerNumber;//定时号
    /**
     * Filled by checkData from the dialog's start EditText, trimmed, just before setTime reads it.
     */
    private String startEditTiming;//定时开始时间
    private String endEditTiming;//定时结束时间
    private TimerAdapter adapter;
    /**
     * The last formatted text from the picker for each field, kept after it is written into the
     * EditText.
     */
    private String startDate;
    private String endDate;
    /**
     * Replaced each time showTimeDialog inflates a new dialog. onTouch and checkData therefore
     * always act on the most recently opened dialog.
     */
    private EditText et_startTime;
    private EditText et_endTime;
    private SharePreferenceUtilDaoFactory spDao;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initView must run before setListeners and initData, because both of them dereference the
        // view fields it fills.
        super.onCreate(savedInstanceState);
        this.mContext = this;
        setContentView(R.layout.activity_timing_setting);
        initView();
        setListeners();
        initData();
    }

    /**
     * Derives the request fields from the intent and starts the first load. commandId 0x0A set
     * here is also used by setTime and onClearData.
     */
    private void initData() {
        back.setImageResource(R.drawable.back_white);
        title.setText("定时设置");
        spDao = SharePreferenceUtilDaoFactory.getInstance(this);
        adapter = new TimerAdapter(this);
        aerator = getIntent().getStringExtra("flag");
        String device = getIntent().getStringExtra("info");
        // Falls back to 0 when no user id has been stored.
        userId = spDao.getInt("userId", 0);
        // Both the DTU number and the device index are parsed by Utils from the same "info" extra
        // string.
        dtuNumber = Utils.analysisDevice(device);
        commandId = "0x0A";
        deviceIndex = Utils.analysisDeviceIndex(device);
        isWrite = "1";
        timerNumber = "0";
        listView.setAdapter(adapter);
        // The adapter and swipe menu are set up before sendCommand, so the rows the reply adds
        // have a menu from the start.
        setSwipeMenu();
        //获取设备定时信息、
        sendCommand();
    }

    private void setSwipeMenu() {
        // Builds the same two items for every row, edit first and delete second. These positions
        // are the index values that onMenuItemClick switches on.
        SwipeMenuCreator creator = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                SwipeMenuItem openItem = new SwipeMenuItem(
                        getApplicationContext());
                // set item background
                openItem.setBackground(new ColorDrawable(Color.rgb(0xC9,
                        0xC9, 0xCE)));
                // set item width
                openItem.setWidth(dp2px(90));

                // set item title
                openItem.setTitle("编辑");
                // set item title fontsize
                openItem.setTitleSize(18);
                // set item title font color
                openItem.setTitleColor(Color.WHITE);
                // add to menu
                menu.addMenuItem(openItem);

                // create "delete" item
                SwipeMenuItem deleteItem = new SwipeMenuItem(
                        getApplicationContext());

                // Red background for the delete item, which shows an icon instead of a title.
                deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9,
                        0x3F, 0x25)));

                deleteItem.setWidth(dp2px(90));

                // set a icon
                deleteItem.setIcon(R.drawable.ic_delete);

                // add to menu
                menu.addMenuItem(deleteItem);

            }


        };
        listView.setMenuCreator(creator);

    }

    /**
     * applyDimension multiplies dp by the screen density and the cast truncates. For example, 90
     * dp at density 2.75 is 247.5, which becomes 247 px.
     */
    private int dp2px(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dp, getResources().getDisplayMetrics());
    }


    /*
    *1、获取设备定时信息
    *2、发送查询数据
    */
    private void sendCommand() {
        //第一步，开启转圈的对话框
        final SimpleArcDialog simpleArcDialog = new SimpleArcDialog(this);
        // setCancelable(false) stops the back key from closing the arc dialog. It only goes away
        // on one of the dismiss paths below or in getModuleTimer.
        ArcConfiguration config = new ArcConfiguration(this);
        config.setText("获取数据中...");
        simpleArcDialog.setConfiguration(config);
        simpleArcDialog.setCancelable(false);
        simpleArcDialog.show();
        //第二步，发送查询数据，查询设备定时信息
        RequestParams entity = new RequestParams(UrlUtils.SENDCOMMAND);
        // Query request: user, DTU, command 0x0A, device index and module number, with no isWrite
        // flag.
        entity.addBodyParameter("userId", userId + "");
        entity.addBodyParameter("dtuNumber", dtuNumber);
        entity.addBodyParameter("commandId", commandId);
        entity.addBodyParameter("deviceIndex", deviceIndex + "");
        entity.addBodyParameter("aerator", aerator);
        Callback.CommonCallback<? extends String> callback = new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtils.d("111", "发送命令完成" + result);
                try {
                    JSONObject object = new JSONObject(result);
                    int results = object.getInt("result");
                    String msg = object.getString("msg");
                    // result 1 means the server accepted the command. The list is then fetched
                    // after a 3000 ms delay on the Timer's own thread, and the dialog is handed
                    // over for getModuleTimer to dismiss.
                    if (results == 1) {
                        final Timer timer = new Timer();
                        TimerTask task = new TimerTask() {
                            @Override
                            public void run() {
                                //第三步，发送成功后，获取查询信息，将定时信息添加到listView上
                                getModuleTimer(userId, dtuNumber, deviceIndex, aerator, simpleArcDialog);
                                // Cancelling after the one run lets the Timer's thread end instead
                                // of staying idle.
                                timer.cancel();
                            }
                        };
                        timer.schedule(task, 3000);
                    } else {
                        // On a rejected command the spinner is closed here, because getModuleTimer
                        // will not be called, and the server's msg is shown.
                        simpleArcDialog.dismiss();
                        ToastUtil.show(TimingSettingActivity.this, msg);
                    }
                } catch (JSONException e) {
                    // A reply without "result" or "msg" also closes the spinner, so it cannot stay
                    // on screen.
                    simpleArcDialog.dismiss();
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Network failure: close the spinner and show the generic network error string.
                simpleArcDialog.dismiss();
                ToastUtil.show(TimingSettingActivity.this, getString(R.string.network_error));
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
     * Replaces the list contents with the server's timers. The adapter is emptied before the
     * request, so a reload does not append to old rows.
     */
    private void getModuleTimer(int userId, String dtuNumber, int deviceIndex, String aerator, final SimpleArcDialog dialog) {
        adapter.clear();
        RequestParams entity = new RequestParams(UrlUtils.TIMERS);
        entity.addBodyParameter("userId", userId + "");
        entity.addBodyParameter("dtuNumber", dtuNumber);
        entity.addBodyParameter("deviceIndex", deviceIndex + "");
        entity.addBodyParameter("aerator", aerator);
        Callback.CommonCallback<? extends String> callback = new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtils.d("11", "121+" + result);
                try {
                    JSONObject object = new JSONObject(result);
                    // Each element of "obj" gives one row with cycle, startTime and endTime. An
                    // empty array leaves the list empty. A missing key jumps to the catch, which
                    // skips notifyDataSetChanged.
                    JSONArray obj = object.getJSONArray("obj");
                    for (int i = 0; i < obj.length(); i++) {
                        JSONObject objs = (JSONObject) obj.get(i);
                        TimingInfo info = new TimingInfo();
                        int cycle = objs.getInt("cycle");
                        String startTime = objs.getString("startTime");
                        String endTime = objs.getString("endTime");
                        info.setCycle(cycle);
                        info.setStartTime(startTime);
                        info.setEndTime(endTime);
                        adapter.addData(info);
                    }
                    adapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The spinner is dismissed after parsing whether or not it succeeded. onFinished
                // dismisses it again and also covers the error and cancel paths.
                dialog.dismiss();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Only a toast here; the dialog is closed by onFinished.
                ToastUtil.show(TimingSettingActivity.this, getString(R.string.network_error));
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                dialog.dismiss();
            }
        };
        x.http().post(entity, callback);
    }

    private void initView() {
        back = (ImageButton) findViewById(R.id.back);
        title = (TextView) findViewById(R.id.title);
        ib_add = (ImageButton) findViewById(R.id.ib_add);
        ib_adjusting = (ImageButton) findViewById(R.id.ib_adjusting);
        ib_clear = (ImageButton) findViewById(R.id.ib_clear);
        listView = (SwipeMenuListView) findViewById(R.id.listView);
    }

    private void setListeners() {
        back.setOnClickListener(this);
        ib_add.setOnClickListener(this);
        ib_adjusting.setOnClickListener(this);
        ib_clear.setOnClickListener(this);
        listView.setOnMenuItemClickListener(this);

    }

    @Override
    public void onClick(View v) {
        // Dispatches the four toolbar buttons by view id. Other ids reaching this listener are
        // ignored.
        switch (v.getId()) {
            case R.id.ib_add:
                showTimeDialog();
                break;
            case R.id.ib_adjusting:
                onAdjustingTime();
                break;
            case R.id.ib_clear:
                onClearData();
                break;
            case R.id.back:
                finish();
                break;
        }
    }

    //自定义定时设置弹窗
    private void showTimeDialog() {

        // A fresh dialog and layout are built on each tap, so field values from an earlier dialog
        // are not carried over.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final AlertDialog dialog = builder.create();
        View v = View.inflate(this, R.layout.layout_dialog_timing, null);
        dialog.setView(v, 0, 0, 0, 0);
        RadioButton rb_item_only = (RadioButton) v.findViewById(R.id.rb_item_only);
        RadioButton rb_item_every = (RadioButton) v.findViewById(R.id.rb_item_every);
        // Takes the starting type from the layout's initial radio state. The two click listeners
        // below update it while the dialog is open.
        timerType = rb_item_only.isChecked() ? "01" : "00";
        et_startTime = (EditText) v.findViewById(R.id.et_startTime);
        et_startTime.clearFocus();
        et_endTime = (EditText) v.findViewById(R.id.et_endTime);
        et_endTime.clearFocus();
        Button timeOk = (Button) v.findViewById(R.id.btn_timeOk);
        Button timeCancel = (Button) v.findViewById(R.id.btn_timeCancel);
        // The activity's onTouch opens the date/time picker for these fields instead of letting
        // the user type.
        et_startTime.setOnTouchListener(this);
        et_endTime.setOnTouchListener(this);
        rb_item_only.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                timerType = "01";
            }
        });
        rb_item_every.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                timerType = "00";
            }
        });
        timeOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // checkData both validates the fields and copies them into startEditTiming and
                // endEditTiming, so it must run before setTime. The dialog closes even when
                // validation fails.
                if (checkData()) {
                    // The user id is read again from preferences here, not taken from the userId
                    // field.
                    setTime(spDao.getInt("userId", 0), dtuNumber, commandId, deviceIndex, isWrite, timerNumber, startEditTiming, endEditTiming);
                }
                dialog.dismiss();
            }
        });
        timeCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Sends an add-timer command. Only module numbers "01", "02" and "03" send anything; any other
     * aerator value falls through the switch and nothing happens.
     */
    public void setTime(final int userId, final String dtuNumber, final String commandId, final int deviceIndex, final String isWrite, final String timerNumber, String startTime, String endTime) {
        switch (aerator) {
            case "01":
            case "02":
            case "03":
                // The row is built before the request so the success callback can show it. Its
                // cycle is 1 for "01" and 0 for "00".
                final TimingInfo info = new TimingInfo();
                if (timerType == "01") {
                    info.setCycle(1);
                } else if (timerType == "00") {
                    info.setCycle(0);
                }
                info.setStartTime(startTime);
                info.setEndTime(endTime);
                // Write request: the query fields plus isWrite, the timer number, the type and the
                // two times exactly as typed.
                RequestParams entity = new RequestParams(UrlUtils.SENDCOMMAND);
                entity.addBodyParameter("userId", userId + "");
                entity.addBodyParameter("dtuNumber", dtuNumber);
                entity.addBodyParameter("commandId", commandId);
                entity.addBodyParameter("deviceIndex", deviceIndex + "");
                entity.addBodyParameter("isWrite", isWrite);
                entity.addBodyParameter("aerator", aerator);
                entity.addBodyParameter("timerNumber", timerNumber);
                entity.addBodyParameter("timerType", timerType);
                entity.addBodyParameter("startTime", startTime);
                entity.addBodyParameter("endTime", endTime);
                Callback.CommonCallback<? extends String> callback = new Callback.CommonCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        LogUtils.e("123", "123++" + result);
                        try {
                            JSONObject object = new JSONObject(result);
                            int results = object.getInt("result");

                            // On success the row is added locally without reloading the list. Four
                            // seconds later getCommandInfo is called with the same commandId on
                            // the Timer thread.
                            if (results == 1) {
                                adapter.addData(info);
                                adapter.notifyDataSetChanged();
                                final Timer timer = new Timer();
                                TimerTask task = new TimerTask() {
                                    @Override
                                    public void run() {
                                        GetNetdata.getCommandInfo(userId, dtuNumber, deviceIndex, commandId, mContext);
                                        timer.cancel();
                                    }
                                };
                                timer.schedule(task, 4000);

                            } else {

                                // Both a rejected command and a network error show the same
                                // failure toast, and the row is not added.
                                ToastUtil.show(TimingSettingActivity.this, "定时失败！");

                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        ToastUtil.show(TimingSettingActivity.this, "定时失败！");
                    }

                    @Override
                    public void onCancelled(CancelledException cex) {

                    }

                    @Override
                    public void onFinished() {

                    }
                };
                x.http().post(entity, callback);
                break;
        }


    }

    /**
     * Returns false and shows one toast when a field is empty after trimming, so whitespace-only
     * input counts as empty. Start is checked first, so if both are empty only the start message
     * appears.
     */
    public Boolean checkData() {
        Boolean flag = true;
        startEditTiming = et_startTime.getText().toString().trim();
        endEditTiming = et_endTime.getText().toString().trim();
        if ("".equals(startEditTiming)) {
            flag = false;
            ToastUtil.show(this, getString(R.string.start_time_isNull));
        } else if ("".equals(endEditTiming)) {
            flag = false;
            ToastUtil.show(this, getString(R.string.end_time_isNull));
        }
        return flag;
    }

    //校准时间
    private void onAdjustingTime() {
        // This local 0x09 hides the field commandId for the whole method, including the delayed
        // getCommandInfo call below.
        final String commandId = "0x09";//校准时间
        Date date = new Date();
        // The phone's current clock is formatted in the default time zone and sent as startTime
        // for the device to set its time from.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        RequestParams entity = new RequestParams(UrlUtils.SENDCOMMAND);
        entity.addBodyParameter("userId", userId + "");
        entity.addBodyParameter("dtuNumber", dtuNumber);
        entity.addBodyParameter("commandId", commandId);
        entity.addBodyParameter("deviceIndex", deviceIndex + "");
        entity.addBodyParameter("isWrite", isWrite);
        entity.addBodyParameter("startTime", format.format(date));

        Callback.CommonCallback<? extends String> callback = new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtils.d("11", "88+" + result);
                try {
                    JSONObject object = new JSONObject(result);
                    int results = object.getInt("result");
                    String msg = object.getString("msg");
                    // result 1 schedules a getCommandInfo call for 0x09 after 2000 ms. Any other
                    // result shows the server's msg.
                    if (results == 1) {
                        final Timer timer = new Timer();
                        TimerTask task = new TimerTask() {
                            @Override
                            public void run() {
                                GetNetdata.getCommandInfo(userId, dtuNumber, deviceIndex, commandId, mContext);
                                timer.cancel();
                            }
                        };
                        timer.schedule(task, 2000);
                    } else {
                        ToastUtil.show(TimingSettingActivity.this, msg);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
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

    //清除数据
    private void onClearData() {
        // Clear request: it reuses the query commandId 0x0A and the current timerType, but sends
        // timerNumber "-1" and "ff" for both times instead of real values.
        RequestParams entity = new RequestParams(UrlUtils.SENDCOMMAND);
        entity.addBodyParameter("userId", userId + "");
        entity.addBodyParameter("dtuNumber", dtuNumber);
        entity.addBodyParameter("commandId", commandId);
        entity.addBodyParameter("deviceIndex", deviceIndex + "");
        entity.addBodyParameter("isWrite", isWrite);
        entity.addBodyParameter("aerator", aerator);
        entity.addBodyParameter("timerNumber", "-1");
        entity.addBodyParameter("timerType", timerType);
        entity.addBodyParameter("startTime", "ff");
        entity.addBodyParameter("endTime", "ff");

        Callback.CommonCallback<? extends String> callback = new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtils.d("77", "77+" + result);
                try {
                    JSONObject object = new JSONObject(result);
                    int results = object.getInt("result");
                    String msg = object.getString("msg");
                    // The local list is emptied only when the server reports result 1, without a
                    // reload from TIMERS.
                    if (results == 1) {
                        adapter.clear();
                        adapter.notifyDataSetChanged();
                        ToastUtil.show(TimingSettingActivity.this, "清除成功！");

                    } else {
                        ToastUtil.show(TimingSettingActivity.this, msg);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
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
    public boolean onTouch(View v, MotionEvent event) {
        // Only ACTION_DOWN opens a picker. Returning true for every event keeps the EditText from
        // handling the touch on its own.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
            View view = View.inflate(this, R.layout.mydate, null);
            final DatePicker datePicker = (DatePicker) view.findViewById(R.id.date_picker);
            final TimePicker timePicker = (TimePicker) view.findViewById(R.id.time_picker);
            builder.setView(view);
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(System.currentTimeMillis());
            // Presets both pickers to the current date and time. Calendar.MONTH is zero-based, as
            // DatePicker expects.
            datePicker.init(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH), null);
            timePicker.setIs24HourView(true);
            timePicker.setCurrentHour(cal.get(Calendar.HOUR_OF_DAY));
            timePicker.setCurrentMinute(cal.get(Calendar.MINUTE));
            if (v.getId() == R.id.et_startTime) {
                // The input type is set to TYPE_NULL around the forwarded touch so the field takes
                // focus and a cursor without showing the soft keyboard. The original type is
                // restored right after.
                int inType = et_startTime.getInputType();
                et_startTime.setInputType(InputType.TYPE_NULL);
                et_startTime.onTouchEvent(event);
                et_startTime.setInputType(inType);
                et_startTime.setSelection(et_startTime.getText().length());
                builder.setTitle(getString(R.string.select_start_time));
                builder.setPositiveButton(getString(R.string.define), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Builds text like YYYY-03-07, then two spaces, then the time. DatePicker
                        // month 2 becomes "03", but hour and minute are not padded, so 9:05
                        // becomes "9:5:00".
                        StringBuffer sb = new StringBuffer();
                        sb.append(String.format("%d-%02d-%02d",
                                datePicker.getYear(),
                                datePicker.getMonth() + 1,
                                datePicker.getDayOfMonth()));
                        sb.append("  ");
                        sb.append(timePicker.getCurrentHour())
                                .append(":").append(timePicker.getCurrentMinute()).append(":").append("00");
                        startDate = String.valueOf(sb);
                        et_startTime.setText(startDate);
                        // After the start time is picked, focus moves to the end field for the
                        // next pick.
                        et_endTime.requestFocus();
                        dialog.cancel();
                    }
                });
            } else if (v.getId() == R.id.et_endTime) {
                int inType = et_endTime.getInputType();
                et_endTime.setInputType(InputType.TYPE_NULL);
                et_endTime.onTouchEvent(event);
                et_endTime.setInputType(inType);
                et_endTime.setSelection(et_endTime.getText().length());
                builder.setTitle(getString(R.string.select_end_time));
                builder.setPositiveButton(getString(R.string.define), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Same format as the start picker, written into the end field. Focus is
                        // not moved afterwards.
                        StringBuffer sb = new StringBuffer();
                        sb.append(String.format("%d-%02d-%02d",
                                datePicker.getYear(),
                                datePicker.getMonth() + 1,
                                datePicker.getDayOfMonth()));
                        sb.append("  ");
                        sb.append(timePicker.getCurrentHour())
                                .append(":").append(timePicker.getCurrentMinute()).append(":").append("00");
                        endDate = String.valueOf(sb);
                        et_endTime.setText(endDate);
                        dialog.cancel();
                    }
                });
            }
            Dialog dialog = builder.create();
            dialog.show();
        }
        return true;
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onMenuItemClick(int position, SwipeMenu menu, int index) {
        // index follows the creator's order: 0 is the edit item and 1 is the delete item. position
        // is the row in the adapter.
        TimingInfo item = adapter.getItem(position);
        switch (index) {
            case 0://编辑
                ToastUtil.show(this, "编辑");

                break;
            case 1://删除
                ToastUtil.show(this, "删除");
                break;
        }

    }

}
