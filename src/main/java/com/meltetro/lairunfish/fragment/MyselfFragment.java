/*
 * Builds the account screen: it inflates fragment_myself, finds its rows, routes their clicks
 * through one onClick switch, and shows the user's masked phone and the stored alert labels.
 * initData runs initView, setListeners and initDatas in that order, since the later two read the
 * view fields that initView fills. Each alert row reads the current label from its TextView and
 * offers the other option in a NormalDialog. On confirm it writes the new label back and hands it
 * to dataListener with a code telling which setting changed. User switching and quitting end by
 * calling finishAll on the host, which must be a Main2Activity.
 */
package com.meltetro.lairunfish.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.flyco.animation.BaseAnimatorSet;
import com.flyco.animation.BounceEnter.BounceEnter;
import com.flyco.animation.ZoomExit.ZoomOutExit;
import com.flyco.dialog.listener.OnBtnClickL;
import com.flyco.dialog.widget.NormalDialog;
import com.meltetro.lairunfish.R;
import com.meltetro.lairunfish.base.BaseFragment;
import com.meltetro.lairunfish.ui.Main2Activity;
import com.meltetro.lairunfish.ui.login.LoginActivity;
import com.meltetro.lairunfish.ui.mine.AboutActivity;
import com.meltetro.lairunfish.ui.mine.BindDtuActivity;
import com.meltetro.lairunfish.ui.mine.ModifyPassActivity;
import com.meltetro.lairunfish.utils.SharePreferenceUtilDaoFactory;

import java.util.Timer;
import java.util.TimerTask;

public class MyselfFragment extends BaseFragment implements View.OnClickListener {

    private RelativeLayout rl_modifyPass;
    private RelativeLayout rl_addChild;
    private RelativeLayout rl_alert_setting;
    private RelativeLayout rl_alert_switch;
    private RelativeLayout rl_bindDtu;
    private RelativeLayout rl_bindVideo;
    private RelativeLayout rl_user_switching;
    private RelativeLayout rl_about;
    private Button btu_out;
    private TextView tv_alert_settingState;
    private TextView tv_alert_switch;
    /**
     * Enter and exit animations shared by the NormalDialogs; they are created in initDatas, so
     * they exist before any row can be clicked.
     */
    private BaseAnimatorSet mBasIn;
    private BaseAnimatorSet mBasOut;
    private TextView txt_user_name;

    /**
     * Preference store, obtained in initDatas; read there for the phone and alert labels, and
     * written by showQuit.
     */
    private SharePreferenceUtilDaoFactory spDao;

    @Override
    protected void initData() {
        initView();
        setListeners();
        initDatas();
    }

    private void initDatas() {
        mBasIn = new BounceEnter();
        mBasOut = new ZoomOutExit();

        // The instance is taken from the host activity, so initDatas must run while the fragment
        // is attached.
        spDao = SharePreferenceUtilDaoFactory.getInstance(getActivity());
        String phone = spDao.get("phone", "");
        // Masks the middle of the stored phone: "12345678901" becomes "123****8901,您好！".
        // substring(7, 11) requires the stored value to hold at least 11 characters.
        txt_user_name.setText(phone.substring(0, 3) + "****" + phone.substring(7, 11) + "," + "您好！");
        // The choices Main2Activity.dataClick kept; the layout's labels when none is kept.
        tv_alert_settingState.setText(spDao.get("alert_mode", tv_alert_settingState.getText().toString()));
        tv_alert_switch.setText(spDao.get("alert_switch", tv_alert_switch.getText().toString()));
    }


    private void initView() {
        rl_modifyPass = rootView.findViewById(R.id.rl_modifyPass);
        rl_addChild = rootView.findViewById(R.id.rl_addChild);
        rl_alert_setting = rootView.findViewById(R.id.rl_alert_setting);
        rl_alert_switch = rootView.findViewById(R.id.rl_alert_switch);
        rl_bindDtu = rootView.findViewById(R.id.rl_bindDtu);
        rl_bindVideo = rootView.findViewById(R.id.rl_bindVideo);
        rl_user_switching = rootView.findViewById(R.id.rl_user_switching);
        rl_about = rootView.findViewById(R.id.rl_about);
        btu_out = rootView.findViewById(R.id.btu_out);
        tv_alert_settingState = rootView.findViewById(R.id.tv_alert_settingState);
        tv_alert_switch = rootView.findViewById(R.id.tv_alert_switch);
        txt_user_name = rootView.findViewById(R.id.txt_user_name);
    }


    private void setListeners() {
        rl_modifyPass.setOnClickListener(this);
        rl_addChild.setOnClickListener(this);
        rl_alert_setting.setOnClickListener(this);
        rl_alert_switch.setOnClickListener(this);
        rl_bindDtu.setOnClickListener(this);
        rl_bindVideo.setOnClickListener(this);
        rl_user_switching.setOnClickListener(this);
        rl_about.setOnClickListener(this);
        btu_out.setOnClickListener(this);
    }


    @Override
    protected View getRootView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With a null parent the inflater ignores the root element's layout_ attributes and
        // returns the inflated view itself without attaching it.
        return inflater.inflate(R.layout.fragment_myself, null);
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view's id; an id with no case here does nothing.
        switch (v.getId()) {
            case R.id.rl_modifyPass:
                jumpToNextActivity(ModifyPassActivity.class);
                break;
            case R.id.rl_about:
                jumpToNextActivity(AboutActivity.class);
                break;
            case R.id.rl_alert_setting:
                onAlertSetting();
                break;
            case R.id.rl_alert_switch:
                onAlertSwitch();
                break;
            case R.id.rl_bindDtu:
                jumpToNextActivity(BindDtuActivity.class);
                break;
            case R.id.rl_user_switching:
                // Starts the login screen first, then closes the activities through the host; the
                // cast throws ClassCastException if the fragment sits in any activity other than
                // Main2Activity.
                jumpToNextActivity(LoginActivity.class);
                Main2Activity activity = (Main2Activity) getActivity();
                activity.finishAll();
                break;
            case R.id.btu_out:
                onQuit();
                break;
        }
    }


    /**
     * 报警模式：持续报警或者报警一次
     */
    private void onAlertSetting() {
        // The shown label is the only record of the current mode here: trimmed, it is compared
        // with the two string resources to pick front (current) and later (offered); if it matches
        // neither, both stay null.
        String alert_settingState = tv_alert_settingState.getText().toString().trim();
        String front = null;
        String later = null;
        if (alert_settingState.equals(getString(R.string.alert_one))) {
            front = getString(R.string.alert_one);
            later = getString(R.string.alert_continue);
        } else if (alert_settingState.equals(getString(R.string.alert_continue))) {
            front = getString(R.string.alert_continue);
            later = getString(R.string.alert_one);
        }
        // The dialog is shown before its button listeners are set; that order works because the
        // buttons are only pressed after show returns.
        final NormalDialog normalDialog = new NormalDialog(getActivity());
        normalDialog.content("目前处于" + front + "，是否切换" + later + "模式？")
                .style(NormalDialog.STYLE_TWO)
                .btnNum(2)
                .btnText("取消", "确定")
                .titleTextSize(22)
                .titleTextColor(Color.parseColor("#ffffff"))
                .bgColor(Color.parseColor("#53cac3"))
                .contentTextColor(Color.parseColor("#ffffff"))
                .btnTextColor(Color.parseColor("#ffffff"), Color.parseColor("#ffffff"))
                .cornerRadius(8)
                .showAnim(mBasIn)
                .dismissAnim(mBasOut)
                .show();

        // Copied into a final local because the anonymous listener below can only capture final
        // variables.
        final String finalLater = later;
        normalDialog.setOnBtnClickL(
                new OnBtnClickL() {//取消
                    @Override
                    public void onBtnClick() {
                        normalDialog.dismiss();
                    }
                },
                new OnBtnClickL() {//确定
                    @Override
                    public void onBtnClick() {
                        // The label is updated first, so the next dialog starts from the new mode.
                        // The value is then reported with code 2 under the key "switch". With no
                        // listener, only the label changes.
                        tv_alert_settingState.setText(finalLater);
                        if (dataListener != null) {
                            Bundle bundle = new Bundle();
                            bundle.putString("switch", finalLater);
                            dataListener.dataClick(2, bundle);
                        }
                        normalDialog.dismiss();
                    }
                });
    }

    /**
     * 报警开关：打开报警开关或者关闭开关
     */
    private void onAlertSwitch() {
        // Same flow as onAlertSetting, but toggling between the alert_on and alert_off strings and
        // reporting with code 1.
        String alert_switch = tv_alert_switch.getText().toString().trim();
        String front = null;
        String later = null;
        if (alert_switch.equals(getString(R.string.alert_on))) {
            front = getString(R.string.alert_on);
            later = getString(R.string.alert_off);
        } else if (alert_switch.equals(getString(R.string.alert_off))) {
            front = getString(R.string.alert_off);
            later = getString(R.string.alert_on);
        }
        final NormalDialog normalDialog = new NormalDialog(getActivity());
        normalDialog.content("目前处于" + front + "，是否切换" + later + "模式？")
                .style(NormalDialog.STYLE_TWO)
                .btnNum(2)
                .btnText("取消", "确定")
                .titleTextSize(22)
                .titleTextColor(Color.parseColor("#ffffff"))
                .bgColor(Color.parseColor("#53cac3"))
                .contentTextColor(Color.parseColor("#ffffff"))
                .btnTextColor(Color.parseColor("#ffffff"), Color.parseColor("#ffffff"))
                .cornerRadius(8)
                .showAnim(mBasIn)
                .dismissAnim(mBasOut)
                .show();

        final String finalLater = later;
        normalDialog.setOnBtnClickL(
                new OnBtnClickL() {//取消
                    @Override
                    public void onBtnClick() {
                        normalDialog.dismiss();
                    }
                },
                new OnBtnClickL() {//确定
                    @Override
                    public void onBtnClick() {
                        // Reported under the same "switch" key as the mode change, so a receiver
                        // tells the two settings apart only by the state code.
                        tv_alert_switch.setText(finalLater);
                        if (dataListener != null) {
                            Bundle bundle = new Bundle();
                            bundle.putString("switch", finalLater);
                            dataListener.dataClick(1, bundle);//将开关状态传递给主界面
                        }
                        normalDialog.dismiss();
                    }
                });
    }

    /**
     * 退出程序dialog
     */
    private void onQuit() {
        // Confirm-to-quit dialog with the same styling and animations as the alert dialogs; cancel
        // only dismisses it.
        final NormalDialog normalDialog = new NormalDialog(getActivity());
        normalDialog.content("退出程序？")
                .style(NormalDialog.STYLE_TWO)
                .btnNum(2)
                .btnText("取消", "确定")
                .titleTextSize(22)
                .titleTextColor(Color.parseColor("#ffffff"))
                .bgColor(Color.parseColor("#53cac3"))
                .contentTextColor(Color.parseColor("#ffffff"))
                .btnTextColor(Color.parseColor("#ffffff"), Color.parseColor("#ffffff"))
                .cornerRadius(8)
                .showAnim(mBasIn)
                .dismissAnim(mBasOut)
                .show();

        normalDialog.setOnBtnClickL(
                new OnBtnClickL() {//取消
                    @Override
                    public void onBtnClick() {
                        normalDialog.dismiss();
                    }
                },
                new OnBtnClickL() {//确定
                    @Override
                    public void onBtnClick() {
                        // The dialog is dismissed at once, while the shutdown waits for the timer
                        // below.
                        normalDialog.dismiss();

                        /**
                         * 退出程序
                         */
                        Timer timer = new Timer();
                        // Timer runs this task on its own background thread 1000 ms after
                        // scheduling; getActivity() is called only then, so finishAll happens one
                        // second after the dialog closes.
                        TimerTask task = new TimerTask() {
                            public void run() {
                                Main2Activity activity = (Main2Activity) getActivity();
                                activity.finishAll();
                            }
                        };
                        timer.schedule(task, 1000);
                    }
                });

    }

    /**
     * 退出程序dialog
     */
    private void showQuit() {
        // Quit dialog built from the custom layout_quit view. Unlike onQuit, confirming here also
        // blanks the stored password and turns off the remember-password and auto-login flags
        // before closing the activities.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        final AlertDialog dialog = builder.create();
        View v = View.inflate(getActivity(), R.layout.layout_quit, null);
        // Zero spacing on all four sides lets the custom view fill the dialog without the default
        // padding.
        dialog.setView(v, 0, 0, 0, 0);

        Button ok = (Button) v.findViewById(R.id.btn_loginok);//确定
        Button cancel = (Button) v.findViewById(R.id.btn_logincancel);//取消
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //清楚密码记录
                spDao.put("PASSWORD", "");
                spDao.put("is_remember_the_password", false);
                spDao.put("is_automatic_login", false);
                // Dismissed before finishAll, so the dialog is gone before its activity is
                // finished.
                dialog.dismiss();
                /**
                 *  一键退出当前应用程序
                 */
                Main2Activity activity = (Main2Activity) getActivity();
                activity.finishAll();
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }
}
