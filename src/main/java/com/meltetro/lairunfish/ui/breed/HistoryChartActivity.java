/*
 * Shows a selected monitoring device's readings for one day as three line charts, one each for
 * dissolved oxygen, water temperature and pH, with a max, min and average under each chart.
 * onCreate binds the views, attaches listeners and then runs initData, which loads the devices
 * from DtuDao, picks the first one and shows today's data. Each device or date change writes the
 * shared dtuNumber and deviceIndex fields. It then reads the day's response from DataDao, or posts
 * to UrlUtils.CURVE and stores the reply. Every path ends in dealWithData, which parses the JSON
 * and redraws all three charts and their labels together.
 */
package com.meltetro.lairunfish.ui.breed;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.flyco.dialog.entity.DialogMenuItem;
import com.flyco.dialog.listener.OnOperItemClickL;
import com.flyco.dialog.widget.NormalListDialog;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.ColorTemplate;
import com.meltetro.lairunfish.R;
import com.meltetro.lairunfish.base.BaseActivity;
import com.meltetro.lairunfish.base.BaseFragment;
import com.meltetro.lairunfish.dao.DataDao;
import com.meltetro.lairunfish.dao.DtuDao;
import com.meltetro.lairunfish.utils.CalendarUtils;
import com.meltetro.lairunfish.utils.LogUtils;
import com.meltetro.lairunfish.utils.ToastUtil;
import com.meltetro.lairunfish.utils.Utils;
import com.meltetro.lairunfish.utils.UrlUtils;
import com.leo.simplearcloader.ArcConfiguration;
import com.leo.simplearcloader.SimpleArcDialog;
import com.star.entity.DataInfo;
import com.star.entity.DtuInfo;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback.CancelledException;
import org.xutils.common.Callback.CommonCallback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * One onClick handles every clickable view by switching on its id, and the same instance is the
 * value-selected listener for all three charts.
 */
public class HistoryChartActivity extends BaseActivity implements View.OnClickListener, OnChartValueSelectedListener {
    private static final String TAG = HistoryChartActivity.class.getSimpleName();
    private RelativeLayout rl_choice_dtu;
    private TextView tv_pond;
    private TextView tv_dtu_number;
    private TextView tv_modification;
    private TextView tv_calendar;
    private Button btn_theDayBefore;
    private Button btn_oneDayAfter;
    private ImageButton back;
    private ImageButton done;
    private TextView title;
    private RelativeLayout rl_calendar;
    private TabHost tabhost;
    private LineChart mChart1;
    private LineChart mChart2;
    private LineChart mChart3;
    private BaseFragment baseFragment;
    private TextView tv_ox_max;
    private TextView tv_ox_min;
    private TextView tv_ox_average;
    private TextView tv_wt_max;
    private TextView tv_wt_min;
    private TextView tv_wt_average;
    private TextView tv_ph_max;
    private TextView tv_ph_min;
    private TextView tv_ph_average;
    /**
     * dtuNumber and deviceIndex name the device every request and cache lookup uses; they stay
     * unset when DtuDao returns no devices.
     */
    private String dtuNumber;
    private int deviceIndex;
    /**
     * Kept in the same order as mMenuItems, so a menu position is also an index into this list.
     */
    private List<DtuInfo> dinfo;

    /**
     * Line colours picked by onLineDataSet: index 0 for oxygen, 1 for water temperature, 2 for pH.
     */
    private int[] mColors = new int[]{
            ColorTemplate.JOYFUL_COLORS[0],
            ColorTemplate.COLORFUL_COLORS[1],
            ColorTemplate.JOYFUL_COLORS[2]
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initView must run before setListeners and initData, because both dereference the view
        // fields it fills.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history_chart2);
        initView();
        setListeners();
        initData();
    }

    /**
     * Sets up the title bar, the device menu, the tabs and today's date, then loads the first
     * device's data from cache or network.
     */
    private void initData() {
        back.setImageResource(R.drawable.back_white);
        done.setImageResource(R.drawable.refresh);
        title.setText("水质监测");
        dtuDao = new DtuDao(HistoryChartActivity.this);
        dataDao = new DataDao(HistoryChartActivity.this);
        dinfo = dtuDao.listAll();
        mMenuItems = new ArrayList<DialogMenuItem>();
        mMenuItems.clear();
        // With no devices the menu stays empty, the pond label keeps its layout text and nothing
        // is loaded.
        if (dinfo.size() > 0) {
            for (int i = 0; i < dinfo.size(); i++) {
                DtuInfo info = dinfo.get(i);
                String dtu = info.getDtuNumber();
                int deviceIndex = info.getDeviceIndex();
                // Each menu label is the DTU number and device index joined by "#";
                // Utils.analysisDevice and analysisDeviceIndex later read those two values back
                // out of the label.
                mMenuItems.add(new DialogMenuItem(dtu + "#" + deviceIndex, R.drawable.device_icon));
            }
            String pond = dinfo.get(0).getComment();
            // A comment stored as the literal text "null", or an empty one, is shown as the
            // "unnamed" placeholder.
            if (pond.equals("null") || pond.equals("")) {
                tv_pond.setText("未命名");
            } else {
                tv_pond.setText(pond);
            }
        }
        // A TabHost obtained through findViewById must have setup() called before tabs are added.
        tabhost.setup();
        tabhost.addTab(tabhost.newTabSpec("tab1").setIndicator(buildIndicator("溶氧")).setContent(R.id.tab1));
        tabhost.addTab(tabhost.newTabSpec("tab2").setIndicator(buildIndicator("水温")).setContent(R.id.tab2));
        tabhost.addTab(tabhost.newTabSpec("tab3").setIndicator(buildIndicator("PH值")).setContent(R.id.tab3));
        tabhost.getTabWidget().setShowDividers(LinearLayout.SHOW_DIVIDER_NONE);
        tabhost.setCurrentTab(0);
        String currentDate = CalendarUtils.getCurrentDate();
        tv_calendar.setText(currentDate);
        // device is null only when the menu is empty, which skips all loading below.
        String device = mMenuItems.isEmpty() ? null : mMenuItems.get(0).mOperName;
        tv_dtu_number.setText(device);
        String date = CalendarUtils.getDate(currentDate);
        if (device != null) {
            dtuNumber = Utils.analysisDevice(device);
            deviceIndex = Utils.analysisDeviceIndex(device);
            // The cache is keyed by DTU number, device index and date; a hit is drawn straight
            // away with no network call.
            DataInfo dataInfo = dataDao.queryDataInfo(dtuNumber, deviceIndex, date);
            if (dataInfo == null){
                getCurveData(date);
            }else {
                String result = dataInfo.getResult();
                dealWithData(date,result);
                // On a cache hit, the three days before today are fetched in the background so
                // that stepping back can be served from DataDao.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        String date1 = CalendarUtils.getOffsetDay(date, -1);
                        String date2 = CalendarUtils.getOffsetDay(date, -2);
                        String date3 = CalendarUtils.getOffsetDay(date, -3);
                        String[] date4 = new String[]{date1,date2,date3};
                        for (int i = 0; i < date4.length; i++) {
                            String dates = date4[i];
                            getHistoryCurveData(dates);
                        }
                    }
                }).start();
            }
        }
        //初始化曲线图
        initChart1();
        // The chart setup only configures gestures and axes, so it has the same effect whether or
        // not dealWithData already gave the chart data.
        initChart2();
        initChart3();
    }

    /**
     * Configures the oxygen chart: drag and horizontal zoom only, values labelled on the bottom x
     * axis and the left y axis, with the right y axis hidden.
     */
    private void initChart1() {
        mChart1.setDrawGridBackground(false);
        mChart1.setTouchEnabled(true);
        mChart1.setDragEnabled(true);
        mChart1.setScaleEnabled(true);
        //是否在y轴方向进行缩放
        mChart1.setScaleYEnabled(false);
        // setNestedScrollingEnabled is only available from API 21, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            mChart1.setNestedScrollingEnabled(true);
        mChart1.setDescription("数据趋势图");
        mChart1.setDescriptionTextSize(10f);
        //双指缩放是否单独进行x和y轴的缩放
        mChart1.setPinchZoom(false);
        //对chart点击事件的点回掉的监听
        mChart1.setOnChartValueSelectedListener(this);
        XAxis xAxis = mChart1.getXAxis();
        //设置x轴上面上文字的摆放格式
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        YAxis yAxis = mChart1.getAxisRight();
        yAxis.setDrawZeroLine(false);
        yAxis.setEnabled(false);
    }

    /**
     * Same configuration as initChart1, applied to the water temperature chart.
     */
    private void initChart2() {
        mChart2.setDrawGridBackground(false);
        mChart2.setTouchEnabled(true);
        mChart2.setDragEnabled(true);
        mChart2.setScaleEnabled(true);
        mChart2.setScaleYEnabled(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            mChart2.setNestedScrollingEnabled(true);
        mChart2.setDescription("数据趋势图");
        mChart2.setDescriptionTextSize(10f);
        mChart2.setPinchZoom(false);
        mChart2.setOnChartValueSelectedListener(this);
        XAxis xAxis = mChart2.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        YAxis yAxis = mChart2.getAxisRight();
        yAxis.setDrawZeroLine(false);
        yAxis.setEnabled(false);
    }

    /**
     * Same configuration as initChart1, applied to the pH chart.
     */
    private void initChart3() {
        mChart3.setDrawGridBackground(false);
        mChart3.setTouchEnabled(true);
        mChart3.setDragEnabled(true);
        mChart3.setScaleEnabled(true);
        mChart3.setScaleYEnabled(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            mChart3.setNestedScrollingEnabled(true);
        mChart3.setDescription("数据趋势图");
        mChart3.setDescriptionTextSize(10f);
        mChart3.setPinchZoom(false);
        mChart3.setOnChartValueSelectedListener(this);
        XAxis xAxis = mChart3.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        YAxis yAxis = mChart3.getAxisRight();
        yAxis.setDrawZeroLine(false);
        yAxis.setEnabled(false);
    }

    private void initView() {
        back = (ImageButton) findViewById(R.id.back);
        title = (TextView) findViewById(R.id.title);
        // The TabHost uses the framework id android.R.id.tabhost, not an app id.
        tabhost = (TabHost) findViewById(android.R.id.tabhost);
        rl_choice_dtu = (RelativeLayout) findViewById(R.id.rl_choice_dtu);
        tv_pond = (TextView) findViewById(R.id.tv_pond);
        tv_dtu_number = (TextView) findViewById(R.id.tv_dtu_number);
        tv_modification = (TextView) findViewById(R.id.tv_modification);
        tv_calendar = (TextView) findViewById(R.id.tv_calendar);
        btn_theDayBefore = (Button) findViewById(R.id.btn_theDayBefore);
        btn_oneDayAfter = (Button) findViewById(R.id.btn_oneDayAfter);
        rl_calendar = (RelativeLayout) findViewById(R.id.rl_calendar);
        mChart1 = (LineChart) findViewById(R.id.chart1);
        mChart2 = (LineChart) findViewById(R.id.chart2);
        mChart3 = (LineChart) findViewById(R.id.chart3);
        tv_ox_max = (TextView) findViewById(R.id.tv_ox_max);
        tv_ox_min = (TextView) findViewById(R.id.tv_ox_min);
        tv_ox_average = (TextView) findViewById(R.id.tv_ox_average);
        tv_wt_max = (TextView) findViewById(R.id.tv_wt_max);
        tv_wt_min = (TextView) findViewById(R.id.tv_wt_min);
        tv_wt_average = (TextView) findViewById(R.id.tv_wt_average);
        tv_ph_max = (TextView) findViewById(R.id.tv_ph_max);
        tv_ph_min = (TextView) findViewById(R.id.tv_ph_min);
        tv_ph_average = (TextView) findViewById(R.id.tv_ph_average);
        done = (ImageButton) findViewById(R.id.done);
    }

    /**
     * The refresh-styled done button is given no click listener here.
     */
    private void setListeners() {
        back.setOnClickListener(this);
        btn_theDayBefore.setOnClickListener(this);
        btn_oneDayAfter.setOnClickListener(this);
        rl_calendar.setOnClickListener(this);
        rl_choice_dtu.setOnClickListener(this);
        tv_modification.setOnClickListener(this);
    }

    private ArrayList<DialogMenuItem> mMenuItems;
    private DataDao dataDao;
    private DtuDao dtuDao;

    @Override
    public void onClick(View v) {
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
            case R.id.rl_choice_dtu:
                onChoice();
                break;
            case R.id.tv_modification:
                showDialogRemark();
                break;
            case R.id.back:
                finish();
                break;
        }
    }

    /**
     * Shows the device list; picking one switches the pond name and device, then reloads the date
     * currently shown.
     */
    private void onChoice() {
        final NormalListDialog dialog = new NormalListDialog(HistoryChartActivity.this, mMenuItems);
        dialog.title("请选择").titleTextSize_SP(18).titleBgColor(Color.parseColor("#53cac3"))
                .itemPressColor(Color.parseColor("#85D3EF"))
                .itemTextColor(Color.parseColor("#303030")).itemTextSize(14).cornerRadius(5)
                .widthScale(0.8f).show(R.style.myDialogAnim);
        dialog.setOnOperItemClickL(new OnOperItemClickL() {
            @Override
            public void onOperItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position indexes both mMenuItems and dinfo because initData filled them in the
                // same order.
                String device = mMenuItems.get(position).mOperName;
                tv_dtu_number.setText(device);
                String pnd = dinfo.get(position).getComment();
                if (pnd.equals("null") || pnd.equals("")) {
                    tv_pond.setText("未命名");
                } else {
                    tv_pond.setText(pnd);
                }
                if (device != null) {
                    dtuNumber = Utils.analysisDevice(device);
                    deviceIndex = Utils.analysisDeviceIndex(device);
                    // Reuses the date already shown, so switching device keeps the chosen day.
                    String date1 = tv_calendar.getText().toString();
                    String date = CalendarUtils.getDate(date1);
                    DataInfo dataInfo = dataDao.queryDataInfo(dtuNumber, deviceIndex, date);
                    if (dataInfo == null){
                        getCurveData(date);
                    }else {
                        String result = dataInfo.getResult();
                        dealWithData(date,result);
                    }
                }
                dialog.dismiss();
            }
        });
    }

    /**
     * 构建Tabhost的标题
     *
     * @param title
     * @return
     */
    private View buildIndicator(String title) {
        // Inflating with a null parent returns the layout's own root view, which the TabHost then
        // uses as the tab's indicator.
        View view = LayoutInflater.from(this).inflate(R.layout.layout_tabhost, null);
        TextView text = (TextView) view.findViewById(R.id.tv_headline);
        text.setText(title);
        return view;
    }

    /**
     * 切换前一天
     */
    private void onChangeBeforeDate() {
        //显示Button向后调整日期的
        btn_oneDayAfter.setVisibility(View.VISIBLE);
        // The calendar text may carry a "/weekday" suffix (see showDialogTime), so only the
        // ten-character yyyy-MM-dd prefix is used.
        String current = tv_calendar.getText().toString();
        String newCurrent = current.substring(0, 10);
        // getLastDay returns the new text for tv_calendar; its first ten characters are the date
        // used for loading.
        String date = CalendarUtils.getLastDay(newCurrent);
        tv_calendar.setText(date);
        String newCurrents = date.substring(0, 10);
        getCurveData(newCurrents);
        // Cache lookup for the new day; a hit is drawn from stored JSON, a miss fetches from the
        // server.
        DataInfo info1 = dataDao.queryDataInfo(dtuNumber,deviceIndex,newCurrents);
        if (info1 == null){
            getCurveData(newCurrents);
        }else {
            String result = info1.getResult();
            dealWithData(newCurrents,result);
        }
    }

    /**
     * 切换后一天
     */
    private void onChangeAfterDate() {
        // Steps the shown date forward one day, hiding the "next day" button once the new date is
        // the current day so the user cannot move past it.
        String current = tv_calendar.getText().toString();
        String newCurrent = current.substring(0, 10);
        String date = CalendarUtils.getNextDay(newCurrent);
        // isCurrent decides whether the new date is today.
        if (CalendarUtils.isCurrent(date)) {
            // 当前时间与要设置的时间相同时
            btn_oneDayAfter.setVisibility(View.GONE);
        } else {
            // 当前时间与要设置的时间不同时
            btn_oneDayAfter.setVisibility(View.VISIBLE);
        }
        tv_calendar.setText(date);
        String newCurrents = date.substring(0, 10);
        getCurveData(newCurrents);
        DataInfo info1 = dataDao.queryDataInfo(dtuNumber,deviceIndex,newCurrents);
        if (info1 == null){
            getCurveData(newCurrents);
        }else {
            String result = info1.getResult();
            dealWithData(newCurrents,result);
        }
    }

    /**
     * 选择时间
     */
    private void showDialogTime() {
        // The picked date is formatted as yyyy-MM-dd, checked against the allowed range and then
        // fetched.
        DatePickerDialog.OnDateSetListener listener = new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                String months;
                // DatePicker months are zero-based, so month 8 becomes "09" and month 9 becomes
                // "10"; the day is padded the same way, so 7 becomes "07".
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
                String day = CalendarUtils.getWeek(date);
                // Dates rejected by isOverTime only show the "out of query range" toast; the shown
                // date is left unchanged.
                if (CalendarUtils.isOverTime(date)) {
                    ToastUtil.show(HistoryChartActivity.this, "超出查询范围");
                } else {
                    // The label is stored as date plus "/" plus weekday, which is the format the
                    // day-step handlers cut back to ten characters.
                    tv_calendar.setText(date + "/" + day);
                    // This path always goes to the network and does not read DataDao first.
                    getCurveData(date);
                }
            }
        };
        // The picker opens on today's date, not on the date currently shown.
        Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DATE);
        DatePickerDialog dialog = new DatePickerDialog(HistoryChartActivity.this, listener, year, month, day);
        dialog.show();
    }

    /**
     * 获取曲线数据
     * @param date
     */
    private void getCurveData(final String date) {
        // Posts the curve request for the current device and the given date, showing a
        // non-cancellable progress dialog until it finishes.
        final SimpleArcDialog simpleArcDialog = new SimpleArcDialog(HistoryChartActivity.this);
        ArcConfiguration config = new ArcConfiguration(this);
        config.setText("获取曲线数据中...");
        simpleArcDialog.setConfiguration(config);
        simpleArcDialog.setCancelable(false);
        simpleArcDialog.show();
        RequestParams entity = new RequestParams(UrlUtils.CURVE);
        // userId comes from spDao and falls back to 0 when none is stored.
        entity.addBodyParameter("userId", "" + spDao.getInt("userId", 0));
        entity.addBodyParameter("dtuNumber", dtuNumber);
        entity.addBodyParameter("deviceIndex", "" + deviceIndex);
        entity.addBodyParameter("date", date);
        CommonCallback<? extends String> callback = new CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtils.d("曲线", "曲线" + result);
                DataInfo info = new DataInfo();
                info.setDtuNumber(dtuNumber);
                info.setDeviceIndex(deviceIndex);
                info.setDate(date);
                info.setResult(result);
                if (Utils.isSuccess(result)) {
                    DataInfo dataInfo = dataDao.queryDataInfo(dtuNumber,deviceIndex,date);
                    if (dataInfo == null){
                        dataDao.insertData(info);
                    }else {
                        dataDao.updateData(info);
                    }
                }
                // The reply is drawn whether or not isSuccess accepted it; dealWithData decides
                // what it can parse.
                dealWithData(date,result);
                simpleArcDialog.dismiss();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Only a toast is shown here; onFinished still dismisses the progress dialog.
                ToastUtil.show(HistoryChartActivity.this, getString(R.string.network_error));
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                // onFinished runs after success, error or cancellation, so the dialog is closed on
                // every outcome.
                simpleArcDialog.dismiss();
            }
        };
        x.http().post(entity, callback);
    }

    /**
     * 获取某一天的历史曲线数据并存入本地
     * @param date
     */
    private void getHistoryCurveData(final String date) {
        // Silent prefetch of one day into DataDao: no dialog, and errors and cancellations are
        // ignored.
        RequestParams entity = new RequestParams(UrlUtils.CURVE);
        entity.addBodyParameter("userId", "" + spDao.getInt("userId", 0));
        entity.addBodyParameter("dtuNumber", dtuNumber);
        entity.addBodyParameter("deviceIndex", "" + deviceIndex);
        entity.addBodyParameter("date", date);
        CommonCallback<? extends String> callback = new CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                DataInfo infos = new DataInfo();
                infos.setDtuNumber(dtuNumber);
                infos.setDeviceIndex(deviceIndex);
                infos.setDate(date);
                infos.setResult(result);
                // Stores an accepted reply with insertData; it does not first check whether that
                // day is already cached.
                if (Utils.isSuccess(result)) {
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
     * 对服务器返回的数据解析并展示到曲线上面
     * @param date
     * @param result
     */
    public void dealWithData(String date,String result)
    {
        // Parses a reply of the form {"obj":[...]}, in which each element has water_temperature,
        // oxyty, ph and create_time.time, and rebuilds all three charts plus their max, min and
        // average labels.
        ArrayList<String> xVals = new ArrayList<>();
        ArrayList<ILineDataSet> dataSets1 = new ArrayList<>();
        ArrayList<ILineDataSet> dataSets2 = new ArrayList<>();
        ArrayList<ILineDataSet> dataSets3 = new ArrayList<>();
        float wt_y, ox_y;
        float ph_y;
        JSONObject objs;
        ArrayList<Float> wt_yList = new ArrayList<>();
        ArrayList<Float> ox_yList = new ArrayList<>();
        ArrayList<Float> ph_yList = new ArrayList<>();
        float wt_average = 0;
        float ox_average = 0;
        float ph_average = 0;
        try {
            JSONObject object = new JSONObject(result);
            JSONArray obj = object.getJSONArray("obj");
            // An empty array leaves every list empty, so all three charts receive empty data
            // below.
            if (obj.length()>0) {
                //数据解析
                for (int i = 0; i < obj.length(); i++) {
                    objs = (JSONObject) obj.get(i);
                    // Raw readings are divided by 10, so a stored 253 is drawn as 25.3.
                    wt_y = (float) objs.getDouble("water_temperature") / 10;
                    ox_y = (float) objs.getDouble("oxyty") / 10;
                    ph_y = (float) objs.getDouble("ph") / 10;
                    // These running sums become averages only after the loop, where they are
                    // divided by the element count.
                    wt_average += wt_y;
                    ox_average += ox_y;
                    ph_average += ph_y;
                    JSONObject objss = objs.getJSONObject("create_time");
                    Long time = objss.getLong("time");
                    // The x label comes from CalendarUtils.getDateTime using the day and the
                    // record's epoch time; one label is added per element.
                    String x = CalendarUtils.getDateTime(date, time);
                    xVals.add(x);
                    wt_yList.add(wt_y);
                    ox_yList.add(ox_y);
                    ph_yList.add(ph_y);

                }
                //添加三条曲线，放到集合中
                ArrayList<Entry> values1 = new ArrayList<Entry>();
                ArrayList<Entry> values2 = new ArrayList<Entry>();
                ArrayList<Entry> values3 = new ArrayList<Entry>();
                // Each Entry carries its y value and its position i in xVals, so the three curves
                // share the same x labels.
                for (int i = 0; i < xVals.size(); i++) {
                    values1.add(new Entry(ox_yList.get(i), i));
                }
                LineDataSet set1 = new LineDataSet(values1, "溶氧");
                for (int i = 0; i < xVals.size(); i++) {
                    values2.add(new Entry(wt_yList.get(i), i));
                }
                LineDataSet set2 = new LineDataSet(values2, "水温");
                for (int i = 0; i < xVals.size(); i++) {
                    values3.add(new Entry(ph_yList.get(i), i));
                }
                LineDataSet set3 = new LineDataSet(values3, "PH值");
                //画布线上面的属性
                onLineDataSet(set1, 0, dataSets1);
                onLineDataSet(set2, 1, dataSets2);
                onLineDataSet(set3, 2, dataSets3);
            }
            // LineData is built even when no sets were made, which replaces any earlier day's
            // curves with an empty chart.
            LineData data1 = new LineData(xVals, dataSets1);
            data1.setValueTextSize(6f);
            data1.setDrawValues(false);
            LineData data2 = new LineData(xVals, dataSets2);
            data2.setValueTextSize(6f);
            data2.setDrawValues(false);
            LineData data3 = new LineData(xVals, dataSets3);
            data3.setValueTextSize(6f);
            data3.setDrawValues(false);
            mChart1.setData(data1);
            mChart1.invalidate();
            mChart2.setData(data2);
            mChart2.invalidate();
            mChart3.setData(data3);
            mChart3.invalidate();
            // This guard prevents division by zero; with no data the averages stay 0.
            if (obj.length() != 0) {
                wt_average /= obj.length();
                ox_average /= obj.length();
                ph_average /= obj.length();
            }
            // Max and min are read back from the charts after setData, so they reflect the values
            // just set.
            float ox_max = mChart1.getYMax();
            float ox_min = mChart1.getYMin();
            float wt_max = mChart2.getYMax();
            float wt_min = mChart2.getYMin();
            float ph_max = mChart3.getYMax();
            float ph_min = mChart3.getYMin();
            // The pattern has one decimal place and no required integer digit, so 7.26 prints as
            // "7.3" and 0.5 prints as ".5".
            DecimalFormat df = new DecimalFormat("####.0");
            // Max and min are concatenated as raw floats and are not passed through df.
            tv_ox_max.setText("最高 " + ox_max + "mg/L");
            tv_ox_min.setText("最低 " + ox_min + "mg/L");
            tv_ox_average.setText("平均值 " + df.format(ox_average) + "mg/L");
            tv_wt_max.setText("最高 " + wt_max + "℃");
            tv_wt_min.setText("最低 " + wt_min + "℃");
            tv_wt_average.setText("平均值 " + df.format(wt_average) + "℃");
            tv_ph_max.setText("最高 " + ph_max + "");
            tv_ph_min.setText("最低 " + ph_min + "");
            tv_ph_average.setText("平均值 " + df.format(ph_average));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置曲线的属性
     * @param set1
     * @param i
     * @param dataSets
     */
    private void onLineDataSet(LineDataSet set1, int i, ArrayList<ILineDataSet> dataSets) {
        // Styles one curve as a 2-pixel smoothed line with small solid dots in the colour
        // mColors[i], then adds it to dataSets.
        set1.setLineWidth(2f);
        int color = mColors[i];
        set1.setColor(color);
        set1.setDrawCircles(true);
        set1.setCircleRadius(1.5f);
        set1.setDrawCircleHole(false);
        set1.setDrawCubic(true);
        // Cubic smoothing with intensity 0.2 bends the line between points; the underlying values
        // are unchanged.
        set1.setCubicIntensity(0.2f);
        set1.setCircleColor(color);
        dataSets.add(set1);
    }

    /**
     * 点击曲线上面的每个点时，回调的方法
     * @param e
     * @param i
     * @param h
     */
    @Override
    public void onValueSelected(Entry e, int i, Highlight h) {
        // Tapping a point shows its y value, already divided by 10, as a toast.
        ToastUtil.show(HistoryChartActivity.this, "" + e.getVal());
    }

    @Override
    public void onNothingSelected() {
    }

    /**
     * Shows a dialog for editing the current device's remark and posts it to UrlUtils.REMARK for
     * dtuNumber and deviceIndex.
     */
    private void showDialogRemark()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final AlertDialog dialog = builder.create();
        View view = View.inflate(this, R.layout.layout_dialog, null);
        // Zero spacing lets the inflated layout fill the dialog edge to edge.
        dialog.setView(view,0,0,0,0);
        final EditText et_remark = (EditText) view.findViewById(R.id.et_remark);
        Button btnOK = (Button) view.findViewById(R.id.btn_ok);
        Button btnCancel = (Button) view.findViewById(R.id.btn_cancel);
        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String remark = et_remark.getText().toString();
                if (!TextUtils.isEmpty(remark))
                {
                    // length() counts UTF-16 chars, so at most four characters of any script are
                    // accepted.
                    if (remark.length()<=4)
                    {
                        RequestParams entity = new RequestParams(UrlUtils.REMARK);
                        entity.addBodyParameter("dtuNumber",dtuNumber);
                        // The server takes the device index under the name moduleIndex.
                        entity.addBodyParameter("moduleIndex",""+ deviceIndex);
                        entity.addBodyParameter("userId","" + spDao.getInt("userId",0));
                        entity.addBodyParameter("remark",remark);
                        CommonCallback<? extends String> callback = new CommonCallback<String>() {
                            @Override
                            public void onSuccess(String result) {
                                // Any successful HTTP reply counts as added; the body is not
                                // inspected.
                                ToastUtil.show(HistoryChartActivity.this,"添加成功！");
                            }

                            @Override
                            public void onError(Throwable ex, boolean isOnCallback) {
                                ToastUtil.show(HistoryChartActivity.this,"添加失败！");
                            }

                            @Override
                            public void onCancelled(CancelledException cex) {

                            }

                            @Override
                            public void onFinished() {

                            }
                        };
                        x.http().post(entity,callback);
                        // The dialog closes as soon as the request is posted, before the result
                        // arrives.
                        dialog.dismiss();
                    }else {
                        ToastUtil.show(HistoryChartActivity.this,"备注名不能超过4个汉字！");
                    }

                }else {
                    // An empty input keeps the dialog open and shows a toast.
                    ToastUtil.show(HistoryChartActivity.this,"输入框不能为空！");
                }
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel closes the dialog without sending anything.
                dialog.dismiss();
            }
        });
        dialog.show();
    }
}
