/*
 * Shows the operation log for one DTU module picked from the DTUs stored locally through DtuDao.
 * initData builds a picker menu from the stored list and selects the first entry. It then calls
 * onQuery, which posts the selected dtuNumber and module index to the event endpoint and fills the
 * EventAdapter with the returned entries. Tapping the device row opens a list dialog, and choosing
 * an item updates the name and number labels and the two query fields, then queries again.
 */
package com.meltetro.lairunfish.ui.breed;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.flyco.dialog.entity.DialogMenuItem;
import com.flyco.dialog.listener.OnOperItemClickL;
import com.flyco.dialog.widget.NormalListDialog;
import com.meltetro.lairunfish.R;
import com.meltetro.lairunfish.adapter.EventAdapter;
import com.meltetro.lairunfish.base.BaseActivity;
import com.meltetro.lairunfish.dao.DtuDao;
import com.meltetro.lairunfish.entity.EventInfo;
import com.meltetro.lairunfish.utils.LogUtils;
import com.meltetro.lairunfish.utils.ToastUtil;
import com.meltetro.lairunfish.utils.Utils;
import com.meltetro.lairunfish.utils.UrlUtils;
import com.leo.simplearcloader.ArcConfiguration;
import com.leo.simplearcloader.SimpleArcDialog;
import com.star.entity.DtuInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class QueryEventActivity extends BaseActivity {

    private ImageButton back;
    private TextView   title;
    private ListView   lv_event;
    private EventAdapter adapter;
    private TextView tv_device_name;//设备名称
    private TextView tv_device_number;//设备编号
    private RelativeLayout rl_selector_device;//选择设备列表
    /**
     * One entry per stored DtuInfo, labelled dtuNumber#deviceIndex and kept in the same order as
     * dinfo, so a menu position also indexes the matching DtuInfo.
     */
    private ArrayList<DialogMenuItem> mMenuItems;
    /**
     * Query keys sent by onQuery; they are set from the selected menu label before each query.
     */
    private int  deviceIndex;
    private String  dtuNumber;
    private DtuDao  dtuDao;
    private List<DtuInfo> dinfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_query_event);
        // initView must run first because setListeners and initData read the view fields it
        // assigns.
        initView();
        setListeners();
        initData();
    }

    private void initData() {
        back.setImageResource(R.drawable.back_white);
        title.setText("操作日志");
        adapter =new EventAdapter(this);
        lv_event.setAdapter(adapter);
        dtuDao = new DtuDao(this);
        mMenuItems = new ArrayList<>();
        dinfo = dtuDao.listAll();
        if(dinfo.size()>0){
            for (int i = 0; i < dinfo.size(); i++) {
                DtuInfo info = dinfo.get(i);
                String dtu = info.getDtuNumber();
                int deviceIndex = info.getDeviceIndex();
                // Label example: DTU number "A1" with device index 2 gives "A1#2"; this label is
                // both what the user sees and what Utils later derives the query fields from.
                mMenuItems.add(new DialogMenuItem(dtu+"#"+deviceIndex, R.drawable.device_icon));
            }

            // The first stored DTU is selected by default; a comment that is empty or equals the
            // text "null" shows the placeholder name instead.
            String  pond=dinfo.get(0).getComment();
            if(pond.equals("null") || pond.equals("") ){
                tv_device_name.setText("未命名");
            }else{
                tv_device_name.setText(pond);
            }
        }

        //没有设备时不查询
        if(mMenuItems.isEmpty()){
            return;
        }
        // The default selection is menu item 0, matching the dinfo.get(0) used for the name above.
        String device = mMenuItems.get(0).mOperName;
        tv_device_number.setText(device);
        if(device != null){
            // Utils derives the DTU number and module index from the label; they become the
            // dtuNumber and moduleIndex body parameters in onQuery.
            dtuNumber = Utils.analysisDevice(device);
            deviceIndex= Utils.analysisDeviceIndex(device);
        }
        //获取服务器数据
        onQuery();
    }

    /**
     * Shows a non-cancelable loading dialog, then posts the current dtuNumber and deviceIndex
     * asynchronously; the dialog is closed in onFinished, which xUtils calls after success, error
     * or cancellation.
     */
    private void onQuery() {
        final SimpleArcDialog simpleArcDialog =new SimpleArcDialog(this);
        ArcConfiguration config = new ArcConfiguration(this);
        config.setText("获取中...");
        simpleArcDialog.setConfiguration(config);
        simpleArcDialog.setCancelable(false);
        simpleArcDialog.show();
        RequestParams entity = new RequestParams(UrlUtils.QUERYEVENT);
        entity.addBodyParameter("dtuNumber",dtuNumber);
        entity.addBodyParameter("moduleIndex",deviceIndex+"");
        Callback.CommonCallback<? extends String> callback = new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // The list is cleared before parsing so entries from an earlier selection never
                // mix with the new ones.
                adapter.clear();
                LogUtils.e("11","111"+result);
                try {
                    JSONObject object = new JSONObject(result);
                    // The response must hold an array under "obj" whose items each carry
                    // event_content and create_time; a missing key throws JSONException, which
                    // stops the loop and is only printed.
                    JSONArray obj = object.getJSONArray("obj");
                    for (int i = 0; i < obj.length(); i++) {
                        JSONObject objs = obj.getJSONObject(i);
                        String  event_content=  objs.getString("event_content");
                        String  create_time=  objs.getString("create_time");
                        //创建事件对象,封装数据源,添加到适配器
                        EventInfo  info=new EventInfo();
                        info.setEventContent(event_content);
                        info.setCreateTime(create_time);
                        adapter.addData(info);
                        LogUtils.d("111","111"+info.toString());
                    }
                    // The view is refreshed once, after all items are added, not once per item.
                    adapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LogUtils.e("11","1111"+ex.toString());
                // On a network error the list is emptied and a toast reports the failure.
                adapter.clear();
                adapter.notifyDataSetChanged();
                ToastUtil.show(QueryEventActivity.this, getString(R.string.network_error));
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }

            @Override
            public void onFinished() {
                simpleArcDialog.dismiss();
            }
        };
        x.http().post(entity, callback);
    }

    private void initView() {
        back = (ImageButton) findViewById(R.id.back);
        title = (TextView) findViewById(R.id.title);
        lv_event =(ListView) findViewById(R.id.lv_event);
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
        rl_selector_device.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is built fresh on each tap from the current mMenuItems; with no
                // stored devices it lists nothing.
                final NormalListDialog dialog = new NormalListDialog(QueryEventActivity.this, mMenuItems);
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
                        // position indexes both mMenuItems and dinfo, which works because both
                        // lists were filled in the same loop order.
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
                        onQuery();
                        // The dialog closes right after onQuery starts; the request runs
                        // asynchronously, so this does not wait for the result.
                        dialog.dismiss();
                    }
                });
            }
        });
    }
}
