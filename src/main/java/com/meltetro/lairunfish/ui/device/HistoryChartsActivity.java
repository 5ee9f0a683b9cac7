/*
 * Shows one monitored module's water-quality history as a line chart and lets the user switch its
 * aerators and feeder and run a self-check. The module comes in as a DeviceInfo under the intent
 * key "info". Chart data for a day is looked up in the local DataDao cache first. On a cache miss
 * it is posted for to the curve endpoint, cached when the response passes Utils.isSuccess, and
 * parsed by dealWithData into three line sets plus averages. The five switch fields are shared
 * state: getCheckData fills them from the server, the checkbox listeners change them, and setUp
 * sends all five together in one command. When a command fails, getCheckData runs again to pull
 * the checkboxes back to the server's state.
 */
package com.meltetro.lairunfish.ui.device;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.utils.ColorTemplate;
import com.meltetro.lairunfish.R;
import com.meltetro.lairunfish.base.BaseActivity;
import com.meltetro.lairunfish.dao.DataDao;
import com.meltetro.lairunfish.entity.DeviceInfo;
import com.meltetro.lairunfish.ui.SettingDtuActivity;
import com.meltetro.lairunfish.ui.breed.QueryEventActivity;
import com.meltetro.lairunfish.ui.breed.SelfCheckingActivity;
import com.meltetro.lairunfish.utils.CalendarUtils;
import com.meltetro.lairunfish.utils.LogUtils;
import com.meltetro.lairunfish.utils.SharePreferenceUtilDaoFactory;
import com.meltetro.lairunfish.utils.ToastUtil;
import com.meltetro.lairunfish.utils.Utils;
import com.meltetro.lairunfish.view.LoadingDialog;
import com.meltetro.lairunfish.utils.UrlUtils;
import com.star.entity.DataInfo;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * Every clickable view reports to this activity's onClick, while each checkbox has its own
 * listener set up in setListeners.
 */
public class HistoryChartsActivity extends BaseActivity implements View.OnClickListener {
    private Button btn_theDayBefore;
    private Button btn_oneDayAfter;
    private ImageButton back;
    private TextView title;
    private ImageButton done;
    private TextView tv_temperature_average;
    private TextView tv_oxygen_average;
    private TextView tv_ph_average;
    private RelativeLayout rl_calendar;
    private TextView tv_calendar;
    private LineChart mChart;
    private ImageView iv_selfCheck;
    private LinearLayout ll_selfCheck;
    /**
     * Colours for the three chart lines, used by data-set index: 0 is water temperature, 1 is
     * dissolved oxygen and 2 is pH in dealWithData.
     */
    private int[] mColors = new int[]{
            ColorTemplate.JOYFUL_COLORS[0],
            ColorTemplate.COLORFUL_COLORS[1],
            ColorTemplate.JOYFUL_COLORS[4]
    };
    private CheckBox cb_aerator1;

    private CheckBox cb_aerator2;
    private CheckBox cb_feeder;
    private CheckBox cb_auto;
    private CheckBox cb_feeder_time;
    private ImageButton ib_setting;
    private ImageButton ib_event;
    private ImageButton ib_monitoring;

    private DataDao dataDao;
    private SharePreferenceUtilDaoFactory spDao;
    /**
     * Copied from info in initData; both are sent with every curve and command request and form
     * part of the cache key in DataDao.
     */
    private String dtuNumber ;
    private int deviceIndex ;
    private DeviceInfo info;
    /**
     * Never reassigned in this class, so every setUp request sends isWrite as "1".
     */
    private String isWrite = "1";
    private boolean areButtonsShowing = false;
    /**
     * The five switch fields below hold whatever integers getCheckData reads from the server, and
     * 0 or 1 once a checkbox listener has run; setUp sends all five every time.
     */
    private int aeratorType;
    private int aerator2Status;
    private int aerator1Status;
    private int checkFlag = 0;
    private int feederType;
    private int feeder1Status;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The views must be found before listeners are attached and before initData writes into
        // them, so this order cannot change.
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_history_chart);
        initView();
        setListeners();
        initData();
    }

    private void initData() {
        spDao = SharePreferenceUtilDaoFactory.getInstance(this);
        back.setImageResource(R.drawable.back_white);
        done.setVisibility(View.VISIBLE);
        done.setImageResource(R.drawable.modification);
        dataDao = new DataDao(this);
        // The "info" extra must be present, because its fields are read on the next lines.
        info = getIntent().getParcelableExtra("info");
        dtuNumber = info.getDtu_number();
        deviceIndex = info.getModule_index();

        // Title is the DTU number followed by the module index and "#".
        title.setText(dtuNumber + " " + info.getModule_index() + "#");
        String currentDate = CalendarUtils.getCurrentDate();
        tv_calendar.setText(currentDate);
        // Fetches the current switch states so the checkboxes show the device's real state; it
        // runs on its own, separate from the chart load.
        getCheckData();

        // The displayed current-date string is turned into the form used as the cache key and the
        // request's date parameter.
        final String date = CalendarUtils.getDate(currentDate);
        DataInfo dataInfo = dataDao.queryDataInfo(dtuNumber, deviceIndex, date);

        // Cache hit renders at once without a network call; a miss goes to getCurveData, which
        // shows a loading dialog.
        if (dataInfo == null) {//如果数据库为空
            getCurveData(date);
        } else {//数据库不为空
            String result = dataInfo.getResult();
            dealWithData(date, result);
            // After a cache hit, the three earlier days (offsets -1, -2 and -3 from today) are
            // fetched in the background so that stepping back with the previous-day button can be
            // served from the cache.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    String date1 = CalendarUtils.getOffsetDay(date, -1);
                    String date2 = CalendarUtils.getOffsetDay(date, -2);
                    String date3 = CalendarUtils.getOffsetDay(date, -3);
                    String[] date4 = {date1, date2, date3};
                    for (String dates : date4) {
                        getHistoryCurveData(dates);
                    }
                }
            }).start();

        }

        // Chart options are applied after data may already have been set, so they take effect on
        // the chart's next draw.
        initChart();

    }

    private void initChart() {

        mChart.setDrawGridBackground(false);

        // enable touch gestures
        mChart.setTouchEnabled(true);

        // enable scaling and dragging
        mChart.setDragEnabled(true);
        mChart.setScaleEnabled(true);
        // Scaling is allowed only along the X axis, so the user zooms along time while the value
        // range stays fixed.
        mChart.setScaleYEnabled(false);

        // setNestedScrollingEnabled exists on View only from API 21, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mChart.setNestedScrollingEnabled(true);
        }
        mChart.setDescription("数据趋势图");
        mChart.setDescriptionTextSize(10);

        /** 设置XY轴的数据*/
        mChart.setPinchZoom(false);
        XAxis xAxis = mChart.getXAxis();
        // Time labels sit under the chart, and only the left Y axis is drawn, because the right
        // axis is disabled.
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        YAxis yAxis = mChart.getAxisRight();
        yAxis.setDrawZeroLine(false);
        yAxis.setEnabled(false);
    }

    private void initView() {
        back = (ImageButton) findViewById(R.id.back);
        title = (TextView) findViewById(R.id.title);
        tv_oxygen_average = (TextView) findViewById(R.id.tv_oxygen_average);
        tv_temperature_average = (TextView) findViewById(R.id.tv_temperature_average);
        tv_ph_average = (TextView) findViewById(R.id.tv_ph_average);
        tv_calendar = (TextView) findViewById(R.id.tv_calendar);
        btn_theDayBefore = (Button) findViewById(R.id.btn_theDayBefore);
        btn_oneDayAfter = (Button) findViewById(R.id.btn_oneDayAfter);
        rl_calendar = (RelativeLayout) findViewById(R.id.rl_calendar);
        done = (ImageButton) findViewById(R.id.done);
        mChart = (LineChart) findViewById(R.id.chart);
        cb_aerator1 = (CheckBox) findViewById(R.id.cb_aerator1);
        cb_aerator2 = (CheckBox) findViewById(R.id.cb_aerator2);
        cb_feeder = (CheckBox) findViewById(R.id.cb_feeder);
        cb_feeder_time = (CheckBox) findViewById(R.id.cb_feeder_time);
        cb_auto = (CheckBox) findViewById(R.id.cb_auto);
        iv_selfCheck = (ImageView) findViewById(R.id.iv_selfCheck);
        ll_selfCheck = (LinearLayout) findViewById(R.id.ll_selfCheck);
        ib_setting = (ImageButton) findViewById(R.id.ib_setting);
        ib_event = (ImageButton) findViewById(R.id.ib_event);
        ib_monitoring = (ImageButton) findViewById(R.id.ib_monitoring);

    }


    private void setListeners() {
        back.setOnClickListener(this);
        rl_calendar.setOnClickListener(this);
        btn_theDayBefore.setOnClickListener(this);
        btn_oneDayAfter.setOnClickListener(this);
        done.setOnClickListener(this);
        ll_selfCheck.setOnClickListener(this);
        ib_setting.setOnClickListener(this);
        ib_event.setOnClickListener(this);
        ib_monitoring.setOnClickListener(this);

        // Each switch listener follows the same pattern: a too-fast second tap shows a toast and
        // snaps the box back to the stored status, otherwise the new state is stored and setUp
        // sends all five values.
        cb_aerator1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (Utils.isFastDoubleClick()) {
                    ToastUtil.show(HistoryChartsActivity.this, getString(R.string.fast_operator));
                    // Reverting to the stored field keeps the checkbox consistent with the last
                    // state actually sent.
                    buttonView.setChecked(aerator1Status == 1);
                } else {
                    if (isChecked) {
                        aerator1Status = 1;
                    } else {
                        aerator1Status = 0;
                    }
                    // Sends the full set of switch values, not just this one, so the other four
                    // fields must already hold current values.
                    setUp();
                }
            }
        });
        cb_aerator2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (Utils.isFastDoubleClick()) {
                    ToastUtil.show(HistoryChartsActivity.this, getString(R.string.fast_operator));
                    buttonView.setChecked(aerator2Status == 1);
                } else {
                    if (isChecked) {
                        aerator2Status = 1;
                    } else {
                        aerator2Status = 0;
                    }
                    setUp();
                }
            }
        });
        cb_feeder.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (Utils.isFastDoubleClick()) {
                    ToastUtil.show(HistoryChartsActivity.this, getString(R.string.fast_operator));
                    buttonView.setChecked(feeder1Status == 1);
                } else {
                    if (isChecked) {
                        feeder1Status = 1;
                        setUp();
                    } else {
                        feeder1Status = 0;
                        setUp();
                    }

                }
            }
        });
        cb_feeder_time.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (Utils.isFastDoubleClick()) {
                    ToastUtil.show(HistoryChartsActivity.this, getString(R.string.fast_operator));
                    buttonView.setChecked(feederType == 1);
                } else {
                    if (isChecked) {
                        feederType = 1;
                        setUp();
                    } else {
                        feederType = 0;
                        setUp();
                    }

                }
            }
        });
        cb_auto.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (Utils.isFastDoubleClick()) {
                    ToastUtil.show(HistoryChartsActivity.this, getString(R.string.fast_operator));
                    buttonView.setChecked(aeratorType == 1);
                } else {
                    if (isChecked) {
                        aeratorType = 1;
                        setUp();
                    } else {
                        aeratorType = 0;
                        setUp();
                    }

                }
            }
        });
    }


    @Override
    public void onClick(View v) {
        // Dispatch by view id; ids without a case fall through to default and do nothing.
        switch (v.getId()) {
            case R.id.btn_theDayBefore:
                onChangeBeforeDate();
                break;
            case R.id.rl_calendar:
                showDialogTime();
                break;
            case R.id.btn_oneDayAfter:
                onChangeAfterDate();
                break;
            case R.id.ll_selfCheck:
                selfCheckDevice();
                break;
            case R.id.ib_setting:
                // Passed under the same "info" key this activity reads, so the next screen
                // receives the same module.
                Bundle bundle = new Bundle();
                bundle.putParcelable("info", info);
                jumpToNextActivity(SettingDtuActivity.class, bundle);
                break;
            case R.id.ib_event:
                Bundle bundle1 = new Bundle();
                bundle1.putParcelable("info", info);
                jumpToNextActivity(QueryEventActivity.class, bundle1);
                break;
            case R.id.ib_monitoring:
                ToastUtil.show(this, "正在开发中……");
                break;
            case R.id.back:
                finish();
                break;
            case R.id.done:
                showDialogRemark();
                break;
            default:
                break;
        }
    }

    /**
     * 从服务器获取曲线图数据
     */
    private void getCurveData(final String date) {
        // Only this foreground load shows a loading dialog; the background prefetch in
        // getHistoryCurveData shows none.
        final LoadingDialog dialog = new LoadingDialog(this,"获取曲线数据中");
        dialog.show();
        RequestParams entity = new RequestParams(UrlUtils.CURVE);
        // If no userId is stored, 0 is sent.
        entity.addBodyParameter("userId", spDao.getInt("userId", 0) + "");
        entity.addBodyParameter("dtuNumber", dtuNumber);
        entity.addBodyParameter("deviceIndex", deviceIndex + "");
        entity.addBodyParameter("date", date);
        Callback.CommonCallback<String> callback = new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtils.d("曲线", "曲线" + result);
                DataInfo info = new DataInfo();
                info.setDtuNumber(dtuNumber);
                info.setDeviceIndex(deviceIndex);
                info.setDate(date);

                info.setResult(result);
                // Only responses that pass Utils.isSuccess are cached; the row is updated if one
                // already exists for this DTU, module and date, otherwise inserted.
                if (Utils.isSuccess(result)) {
                    DataInfo dataInfo = dataDao.queryDataInfo(dtuNumber, deviceIndex, date);
                    if (dataInfo == null) {
                        dataDao.insertData(info);
                    } else {
                        dataDao.updateData(info);
                    }
                }
                // Parsing runs even for a response that did not pass isSuccess; dealWithData then
                // handles a missing "obj" as a JSONException and leaves the view unchanged.
                dealWithData(date, result);
                dialog.dismiss();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                dialog.dismiss();
                ToastUtil.show(HistoryChartsActivity.this, getString(R.string.network_error));
            }

            @Override
            public void onCancelled(CancelledException cex) {
                dialog.dismiss();
            }

            @Override
            public void onFinished() {
                // xUtils calls onFinished after success, error or cancel, so the dialog is
                // dismissed on every path; the earlier dismiss calls run before it.
                dialog.dismiss();
            }
        };
        x.http().post(entity, callback);
    }

    /**
     * Silent prefetch for one day, with no dialog, toast or chart update; it only fills the cache
     * for later date changes.
     */
    private void getHistoryCurveData(final String date) {

        RequestParams entity = new RequestParams(UrlUtils.CURVE);
        entity.addBodyParameter("userId", spDao.getInt("userId", 0) + "");
        entity.addBodyParameter("dtuNumber", dtuNumber);
        entity.addBodyParameter("deviceIndex", deviceIndex + "");
        entity.addBodyParameter("date", date);

        Callback.CommonCallback<String> callback = new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {

                DataInfo infos = new DataInfo();
                infos.setDtuNumber(dtuNumber);
                infos.setDeviceIndex(deviceIndex);
                infos.setDate(date);
                infos.setResult(result);
                if (Utils.isSuccess(result)) {
                    // This path inserts and never updates, unlike getCurveData, which checks for
                    // an existing row first.
                    dataDao.insertData(infos);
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

    /**
     * Called from dealWithData with count 0, which makes both loops produce nothing.
     */
    private void setData(int count, float range) {

        ArrayList<String> xVals = new ArrayList<String>();
        for (int i = 0; i < count; i++) {
            xVals.add((i) + "");
        }

        ArrayList<LineDataSet> dataSets = new ArrayList<LineDataSet>();

        for (int z = 0; z < 3; z++) {

            ArrayList<Entry> values = new ArrayList<Entry>();

            for (int i = 0; i < count; i++) {
                double val = (Math.random() * range) + 3;
                values.add(new Entry((float) val, i));
            }

            LineDataSet d = new LineDataSet(values, "DataSet " + (z + 1));

            d.setLineWidth(4f);
            d.setDrawCircles(false);
            d.setCircleSize(0f);
            d.setCubicIntensity(0.5f);
            int color = mColors[z];
            d.setColor(color);

            dataSets.add(d);
        }

        // The chart is handed an empty LineData, which is what clears it when a day has no
        // records.
        LineData data = new LineData();
        mChart.setData(data);

        // redraw
        mChart.invalidate();
    }


    /**
     * Parses a curve response into one x label and three values per record, draws three line sets
     * and shows per-day averages. Its callers are the cache paths and getCurveData.
     */
    public void dealWithData(String date, String result) {
        float wt_average = 0;
        float ox_average = 0;
        float ph_average = 0;
        ArrayList<String> xVals = new ArrayList<String>();
        LineDataSet set1;
        ArrayList<ILineDataSet> dataSets = new ArrayList<ILineDataSet>();
        ArrayList<Float> wt_yList = new ArrayList<>();
        ArrayList<Float> ox_yList = new ArrayList<>();
        ArrayList<Float> ph_yList = new ArrayList<>();
        try {
            JSONObject object = new JSONObject(result);
            // The response must hold an "obj" array; without it a JSONException skips all chart
            // and average updates.
            JSONArray obj = object.getJSONArray("obj");
            if (obj.length() > 0) {
                for (int i = 0; i < obj.length(); i++) {
                    JSONObject objs = (JSONObject) obj.get(i);
                    // Raw readings are tenths, for example water_temperature 253 becomes 25.3 and
                    // ph 72 becomes 7.2.
                    float wt_y = (float) objs.getDouble("water_temperature") / 10;
                    float ox_y = (float) objs.getDouble("oxyty") / 10;
                    float ph_y = (float) objs.getDouble("ph") / 10;
                    wt_average += wt_y;
                    ox_average += ox_y;
                    ph_average += ph_y;

                    JSONObject objss = objs.getJSONObject("create_time");
                    Long time = objss.getLong("time");
                    // Each point's label is built from the day and the record's create_time.time
                    // value, and the labels' order follows the array order.
                    String x = CalendarUtils.getDateTime(date, time);
                    xVals.add(x);
                    wt_yList.add(wt_y);
                    ox_yList.add(ox_y);
                    ph_yList.add(ph_y);
                }
                // Pass 0 builds water temperature, pass 1 dissolved oxygen and pass 2 pH, each
                // with one Entry per x label at the same index, so all three lines share the x
                // positions.
                for (int i = 0; i < 3; i++) {
                    ArrayList<Entry> values = new ArrayList<Entry>();
                    set1 = null;
                    if (i == 0) {
                        for (int k = 0; k < xVals.size(); k++) {
                            values.add(new Entry(wt_yList.get(k), k));
                        }
                        set1 = new LineDataSet(values, "水温");
                    } else if (i == 1) {
                        for (int k = 0; k < xVals.size(); k++) {
                            values.add(new Entry(ox_yList.get(k), k));
                        }

                        set1 = new LineDataSet(values, "溶氧");
                    } else if (i == 2) {
                        for (int k = 0; k < xVals.size(); k++) {
                            values.add(new Entry(ph_yList.get(k), k));
                        }

                        set1 = new LineDataSet(values, "PH");
                    }
                    // Shared styling: thin smoothed lines with small filled dots drawn in the
                    // line's own colour.
                    set1.setLineWidth(2f);
                    int color = mColors[i];
                    set1.setColor(color);
                    set1.setDrawCircles(true);
                    set1.setCircleRadius(1.5f);
                    set1.setDrawCircleHole(false);
                    set1.setDrawCubic(true);
                    set1.setCubicIntensity(.2f);
                    set1.setCircleColor(color);
                    dataSets.add(set1);
                }
                // In this chart library version, LineData takes the x label list and the data sets
                // together, and entries refer to labels by index.
                LineData data = new LineData(xVals, dataSets);
                data.setValueTextSize(6);
                mChart.setData(data);
                mChart.invalidate();
                if (obj.length() != 0) {
                    // Sums become means, for example water readings of 250 and 260 give 25.0 +
                    // 26.0 = 51.0, and dividing by 2 gives 25.5.
                    wt_average /= obj.length();
                    ox_average /= obj.length();
                    ph_average /= obj.length();
                }

            } else {
                // An empty day shows a toast and clears the chart; the averages stay 0.
                ToastUtil.show(HistoryChartsActivity.this, "无数据");
                setData(0, 0);
            }

            //数字格式化
            DecimalFormat df = new DecimalFormat("####.0");
            tv_oxygen_average.setText("平均溶氧:" + df.format(ox_average) + "mg/L");
            tv_ph_average.setText("平均ph:" + df.format(ph_average));
            tv_temperature_average.setText("平均水温:" + df.format(wt_average) + "°C");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the switch command with all five switch values; the server's result decides whether
     * the UI must be resynced.
     */
    private void setUp() {
        RequestParams entity = new RequestParams(UrlUtils.SENDCOMMAND);
        entity.addBodyParameter("dtuNumber", dtuNumber);
        // The command id string is sent exactly as written; selfCheckDevice uses a different one.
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
                LogUtils.e("setup", "setup==>..." + aerator1Status + "..." + aerator2Status + "......" + aeratorType + "..." + feederType + "..." + feeder1Status+result);
                try {
                    JSONObject object = new JSONObject(result);
                    // Any result other than 1 shows the server's message and reloads the real
                    // switch states, so checkboxes the user already toggled are reset to match the
                    // device.
                    if (object.getInt("result") != 1) {
                        ToastUtil.show(HistoryChartsActivity.this, object.getString("msg"));
                        getCheckData();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ToastUtil.show(HistoryChartsActivity.this, getString(R.string.network_error));
                // On network failure, the switch states are also reloaded from the server.
                getCheckData();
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
     * Asks the server to start a self-check of this module and opens the self-checking screen only
     * if it accepts.
     */
    private void selfCheckDevice() {
        RequestParams entity = new RequestParams(UrlUtils.SENDCOMMAND);
        entity.addBodyParameter("userId", spDao.getInt("userId", 0) + "");
        entity.addBodyParameter("dtuNumber", dtuNumber);
        entity.addBodyParameter("commandId", "0x06");
        entity.addBodyParameter("deviceIndex", deviceIndex + "");
        Callback.CommonCallback<String> callback = new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {

                LogUtils.e("hah", "=====" + result);
                try {
                    JSONObject object = new JSONObject(result);
                    int results = object.getInt("result");
                    // A result of 1 means accepted; any other value shows the server's "msg"
                    // instead of navigating.
                    if (1 == results) {
                        Bundle bundle = new Bundle();
                        bundle.putParcelable("info", info);
                        jumpToNextActivity(SelfCheckingActivity.class, bundle);
                    } else {
                        ToastUtil.show(HistoryChartsActivity.this, object.getString("msg"));
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ToastUtil.show(HistoryChartsActivity.this, "自检失败！");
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
     * Moves the shown day forward by one, then renders that day from the cache or the server.
     */
    private void onChangeAfterDate() {
        String current = tv_calendar.getText().toString();
        // The label may carry a "/week" suffix (see showDialogTime), so only the first 10
        // characters, the yyyy-MM-dd part, are used as the date.
        final String newCurrent = current.substring(0, 10);
        String date = CalendarUtils.getNextDay(newCurrent);
        // Once the new day is the current day, the next-day button is hidden so the user cannot
        // step past it.
        if (CalendarUtils.isCurrent(date)) {
            btn_oneDayAfter.setVisibility(View.GONE);
        } else {
            btn_oneDayAfter.setVisibility(View.VISIBLE);
        }
        tv_calendar.setText(date);
        // The cache key is cut to 10 characters, matching the form used by the date-picker path.
        final String newCurrents = date.substring(0, 10);
        // Same cache-first rule as initData: a stored response is drawn directly, a miss loads
        // from the server with a loading dialog.
        final DataInfo info = dataDao.queryDataInfo(dtuNumber, deviceIndex, newCurrents);

        if (info == null) {
            getCurveData(newCurrents);
        } else {
            String result = info.getResult();
            dealWithData(newCurrents, result);
        }

    }

    private void onChangeBeforeDate() {
        // Going back always leaves a later day to return to, so the next-day button is shown
        // again.
        btn_oneDayAfter.setVisibility(View.VISIBLE);
        String current = tv_calendar.getText().toString();
        final String newCurrent = current.substring(0, 10);
        String date = CalendarUtils.getLastDay(newCurrent);
        tv_calendar.setText(date);
        final String newCurrents = date.substring(0, 10);
        final DataInfo info = dataDao.queryDataInfo(dtuNumber, deviceIndex, newCurrents);

        if (info == null) {
            getCurveData(newCurrents);
        } else {
            String result = info.getResult();
            dealWithData(newCurrents, result);
        }

    }

    /**
     * Dialog for setting the module's remark; the input must be 1 to 6 characters before anything
     * is sent.
     */
    private void showDialogRemark() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final AlertDialog dialog = builder.create();
        View view = View.inflate(this, R.layout.layout_dialog, null);
        dialog.setView(view, 0, 0, 0, 0);
        final EditText et_remark = (EditText) view.findViewById(R.id.et_remark);
        final Button btnOK = (Button) view.findViewById(R.id.btn_ok);
        Button btnCancel = (Button) view.findViewById(R.id.btn_cancel);
        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String remark = et_remark.getText().toString();
                if (!TextUtils.isEmpty(remark)) {
                    // Length below 7 means at most six characters, matching the six-character
                    // limit in the error toast.
                    if ((remark.length() < 7)) {
                        RequestParams entity = new RequestParams(UrlUtils.REMARK);
                        entity.addBodyParameter("dtuNumber", info.getDtu_number());
                        entity.addBodyParameter("moduleIndex", info.getModule_index() + "");
                        entity.addBodyParameter("userId", spDao.getInt("userId", 0) + "");
                        entity.addBodyParameter("remark", remark);
                        Callback.CommonCallback<String> callback = new Callback.CommonCallback<String>() {
                            @Override
                            public void onSuccess(String result) {
                                // The success toast is shown for any HTTP success; the response
                                // body is not checked.
                                ToastUtil.show(HistoryChartsActivity.this, "添加成功！");

                            }

                            @Override
                            public void onError(Throwable ex, boolean isOnCallback) {
                                ToastUtil.show(HistoryChartsActivity.this, "添加失败！");
                            }

                            @Override
                            public void onCancelled(CancelledException cex) {

                            }

                            @Override
                            public void onFinished() {

                            }
                        };
                        x.http().post(entity, callback);
                        // The dialog closes as soon as the request is posted, without waiting for
                        // the response, which is reported only by toast.
                        dialog.dismiss();
                    } else {
                        ToastUtil.show(HistoryChartsActivity.this, "备注名不能超过6个汉字！");
                    }

                } else {
                    ToastUtil.show(HistoryChartsActivity.this, "输入框不能为空！");
                }


            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Lets the user pick any day through a date picker that opens on today, then loads that day's
     * curve.
     */
    private void showDialogTime() {
        DatePickerDialog.OnDateSetListener listener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                String months;
                // DatePicker months are zero-based, so month 2 with day 5 gives "-03-05"; month 8
                // becomes "09" and month 9 becomes "10".
                if (month < 9) {
                    months = "0" + (month + 1);
                } else {
                    months = "" + (month + 1);
                }
                String days;
                if (dayOfMonth < 10) {
                    days = "0" + dayOfMonth;
                } else {
                    days = "" + dayOfMonth;
                }
                String date = year + "-" + months + "-" + days;
                String week = CalendarUtils.getWeek(date);
                // Dates rejected by CalendarUtils.isOverTime show a toast and leave the current
                // view unchanged.
                if (CalendarUtils.isOverTime(date)) {
                    ToastUtil.show(HistoryChartsActivity.this, "超出查询范围");
                } else {
                    // The label gets a "/week" suffix, which is why the date-change methods read
                    // only its first 10 characters.
                    tv_calendar.setText(date + "/" + week);
                    // This path always asks the server, skipping the cache lookup used by the
                    // other date changes, and does not touch the next-day button.
                    getCurveData(date);
                }
            }
        };

        Calendar c = Calendar.getInstance();
        //直接创建一个DatePickerDialog对话框实例，并将它显示出来
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog dialog = new DatePickerDialog(this, listener, year, month, day);
        dialog.show();
    }

    /**
     * Reads the module's current switch states and alert count from the server and pushes them
     * into the five switch fields, the checkboxes and the self-check icon.
     */
    private void getCheckData() {
        RequestParams entity = new RequestParams(UrlUtils.SELFCHECK);
        entity.addBodyParameter("userId", spDao.getInt("userId", 0) + "");
        entity.addBodyParameter("dtuNumber", info.getDtu_number());
        entity.addBodyParameter("deviceIndex", info.getModule_index() + "");
        Callback.CommonCallback<String> callback = new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtils.d("444", "444+++" + result);
                try {
                    // All six keys must be present in "obj"; a missing key throws before the views
                    // are updated, and any fields already read keep their new values.
                    JSONObject object = new JSONObject(result).getJSONObject("obj");
                    aerator1Status = object.getInt("aerator1Status");
                    aerator2Status = object.getInt("aerator2Status");
                    feeder1Status = object.getInt("feeder1Status");
                    aeratorType = object.getInt("aeratorType");
                    feederType = object.getInt("feederType");
                    int module_alert_number = object.getInt("moduleAlertNumber");
                    // Each value is applied to its own checkbox through Utils.setDevice, and the
                    // alert count is applied to the self-check icon.
                    Utils.setDevice(aerator1Status + "", cb_aerator1);
                    Utils.setDevice(aerator2Status + "", cb_aerator2);
                    Utils.setDevice(feeder1Status + "", cb_feeder);
                    Utils.setDevice(feederType + "", cb_feeder_time);
                    Utils.setDevice(aeratorType + "", cb_auto);
                    Utils.setDevice(module_alert_number + "", iv_selfCheck);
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

}
