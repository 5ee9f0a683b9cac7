/*
 * Posts a query for the result of one command, identified by user id, DTU number, device index and
 * command id, and shows a toast chosen by command id and outcome. The post is asynchronous: the
 * method returns at once, and the callback later shows its toast through mContext. The ids and
 * index are sent as text body parameters.
 */
package com.meltetro.lairunfish.utils;

import android.content.Context;

import com.meltetro.lairunfish.R;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback.CancelledException;
import org.xutils.common.Callback.CommonCallback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 获取命令执行结果
 * 
 */
public class GetNetdata {

	/**
	 * 查询命令执行结果并提示
	 * 
	 * @param userId
	 * @param dtuNumber
	 * @param deviceIndex
	 * @param commandId
	 * @param mContext
	 */
	public static void getCommandInfo(final int userId, final String dtuNumber,
			final int deviceIndex, final String commandId,
			final Context mContext) {
		LogUtils.e("111", "命令执行==》方法执行了吗");
		RequestParams entity = new RequestParams(UrlUtils.COMMANDINFO);
		entity.addBodyParameter(Constants.USERID, userId + "");
		entity.addBodyParameter(Constants.DTUNUMBER, dtuNumber);
		entity.addBodyParameter("deviceIndex", deviceIndex + "");
		entity.addBodyParameter("commandId", commandId);

		CommonCallback<? extends String> callback = new CommonCallback<String>() {

			@Override
			public void onSuccess(String result) {
				LogUtils.d("11", "1221+"+result);
				try {
					JSONObject object = new JSONObject(result);
					int results = object.getInt("result");
					// A result of 1 selects the success message for the command; any other value
					// selects its failure message. The message texts come from string resources.
					if (results == 1) {
						// String switch matching is exact and case-sensitive, so an id outside the
						// four cases, or "0x0a" in lower case, shows no toast.
						switch (commandId) {
						case "0x07":
							ToastUtil.show(mContext, mContext.getString(R.string.oxygen_calibration_success));
							break;
						case "0x09":
							ToastUtil.show(mContext, mContext.getString(R.string.school_success));
							break;
						case "0x0A":
							ToastUtil.show(mContext, mContext.getString(R.string.time_success));
							break;
						case "0x0C":
							ToastUtil.show(mContext, mContext.getString(R.string.reset_success));
							break;
						}
					} else {
						switch (commandId) {
						case "0x07":
							ToastUtil.show(mContext, mContext.getString(R.string.oxygen_calibration_failer));
							break;
						case "0x09":
							ToastUtil.show(mContext, mContext.getString(R.string.school_failer));
							break;
						case "0x0A":
							ToastUtil.show(mContext, mContext.getString(R.string.timing_failer));
							break;
						case "0x0C":
							ToastUtil.show(mContext, mContext.getString(R.string.reset_failer));
							break;
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onCancelled(CancelledException cex) {
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				LogUtils.e("111", "命令执行==》错误信息" + ex.toString());
				// Any network or server error shows one general failure toast, whatever the
				// command.
				ToastUtil.show(mContext, mContext.getString(R.string.request_commond_failer));
			}

			@Override
			public void onFinished() {
			}

		};
		x.http().post(entity, callback);
	}

}
