/*
 * Static helpers for the app's screens: checking a JSON server reply for success, showing "0"/"1"
 * device flags on a checkbox, slip button or icon, testing network connectivity, rejecting rapid
 * repeat taps, picking a weather icon from its text, and splitting "name#index" device strings.
 * The methods do not depend on each other. Only isFastDoubleClick keeps state between calls, in a
 * static timestamp shared by every caller.
 */
package com.meltetro.lairunfish.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.meltetro.lairunfish.R;
import com.meltetro.lairunfish.view.SlipButton;

import org.json.JSONException;
import org.json.JSONObject;

public class Utils {

    /**
     * 服务器回复是否成功（result 为 1）
     */
    public static boolean isSuccess(String result) {
        try {
            // Input that is not valid JSON, or that lacks a numeric "result", throws JSONException
            // and so yields false, the same as any result other than 1.
            return new JSONObject(result).getInt("result") == 1;
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
    }

    public static void setDevice(String device, CheckBox checkBox){
        // Any value besides "0" and "1" leaves the checkbox as it was. A null device throws
        // NullPointerException.
        if(device.equals("0")){
            checkBox.setChecked(false);
        }else if(device.equals("1")){
            checkBox.setChecked(true);
        }
    }

    public static void setDevice(String device,SlipButton slipButton){
        if(device.equals("0")) {
            slipButton.setChecked(false);
        }else if(device.equals("1")) {
            slipButton.setChecked(true);
        }
    }

    public static void setDevice(String device,ImageView imageView){
        // Unlike the two overloads above, this one has no second check. "0" shows tool_on, and "1"
        // or any other string shows tool_off.
        if(device.equals("0")) {
            imageView.setImageResource(R.drawable.tool_on);
        }else {
            imageView.setImageResource(R.drawable.tool_off);
        }
    }

    /**
     * 检测网络状态.
     *
     * @param context
     *            the context
     * @return true, if successful
     */
    public static boolean checkNetwork(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            NetworkInfo info = connectivityManager.getActiveNetworkInfo();
            if (info != null && info.isConnected()) {
                // Success needs an active network that reports isConnected and is also in the
                // CONNECTED state. A missing service or no active network returns false.
                if (info.getState() == NetworkInfo.State.CONNECTED) {
                    return true;
                }
            }
        }

        return false;
    }

    //上一次点击的时间，初始值为0
    private static long lastClickTime = 0;
    //点击间隔时间为800毫秒
    public static boolean isFastDoubleClick() {
        long time = System.currentTimeMillis();
        long timeD = time - lastClickTime;
        // A rejected tap returns before the timestamp update, so the window runs from the last
        // accepted tap. For example, with an accepted tap at 10000, a tap at 10500 (difference
        // 500) is rejected, and one at 10900 (difference 900) is accepted. A difference of 0 or
        // less also counts as accepted and resets the time.
        if ( 0 < timeD && timeD < 800) {
            return true;
        }
        lastClickTime = time;
        return false;
    }

    public static void weatherState(String state, ImageView iv_weather){

        // Text not listed falls to default and leaves the current image unchanged. A null state
        // throws NullPointerException.
        switch (state){
            case "晴":iv_weather.setImageResource(R.drawable.sunny);break;
            case "多云":iv_weather.setImageResource(R.drawable.cloudy);break;
            case "少云":iv_weather.setImageResource(R.drawable.few_clouds);break;
            case "晴间多云":iv_weather.setImageResource(R.drawable.partly_cloudy);break;
            case "阴":iv_weather.setImageResource(R.drawable.overcast);break;
            case "阵雨":iv_weather.setImageResource(R.drawable.shower_rain);break;
            case "强阵雨":iv_weather.setImageResource(R.drawable.heavy_shower_rain);break;
            case "雷阵雨":iv_weather.setImageResource(R.drawable.thundershower);break;
            case "强雷阵雨":iv_weather.setImageResource(R.drawable.heavy_thunderstorm);break;
            case "雷阵雨伴有冰雹":iv_weather.setImageResource(R.drawable.hail);break;
            case "小雨":iv_weather.setImageResource(R.drawable.light_rain);break;
            case "中雨":iv_weather.setImageResource(R.drawable.moderate_rain);break;
            case "大雨":iv_weather.setImageResource(R.drawable.heavy_rain);break;
            case "极端降雨":iv_weather.setImageResource(R.drawable.extreme_rain);break;
            case "暴雨":iv_weather.setImageResource(R.drawable.storm);break;
            case "大暴雨":iv_weather.setImageResource(R.drawable.heavy_storm);break;
            case "特大暴雨":iv_weather.setImageResource(R.drawable.severe_storm);break;
            case "冻雨":iv_weather.setImageResource(R.drawable.freezing_rain);break;
            case "小雪":iv_weather.setImageResource(R.drawable.light_snow);break;
            case "中雪":iv_weather.setImageResource(R.drawable.moderate_snow);break;
            case "大雪":iv_weather.setImageResource(R.drawable.heavy_snow);break;
            case "暴雪":iv_weather.setImageResource(R.drawable.snowstorm);break;
            case "雨夹雪":iv_weather.setImageResource(R.drawable.sleet);break;
            case "雨雪天气":iv_weather.setImageResource(R.drawable.rain_and_snow);break;
            case "阵雨夹雪":iv_weather.setImageResource(R.drawable.shower_snow);break;
            case "阵雪":iv_weather.setImageResource(R.drawable.snow_flurry);break;
            case "薄雾":iv_weather.setImageResource(R.drawable.mist);break;
            case "雾":iv_weather.setImageResource(R.drawable.foggy);break;
            case "霾":iv_weather.setImageResource(R.drawable.haze);break;
            case "扬沙":iv_weather.setImageResource(R.drawable.sand);break;
            case "热":iv_weather.setImageResource(R.drawable.hot);break;
            case "冷":iv_weather.setImageResource(R.drawable.cold);break;
            case "未知":iv_weather.setImageResource(R.drawable.unknown);break;
            default:break;
        }

    }

    public static int analysisDeviceIndex(String device) {
        int index = 0;
        if (device != null) {
            // For "abc#3" this returns 3, and null gives 0. A string without "#" throws
            // ArrayIndexOutOfBoundsException, and a non-numeric part after "#" throws
            // NumberFormatException.
            index = Integer.valueOf(device.split("#")[1]);
        }
        return index;
    }

    public static String analysisDevice(String device) {
        String afterDevice = null;
        if (device != null) {
         // For "abc#3" this returns "abc". A string without "#" comes back whole, and null gives
         // null.
         afterDevice = device.split("#")[0];
        }
        return afterDevice;
    }
}
