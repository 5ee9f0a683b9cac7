package com.meltetro.lairunfish.utils;

/**
 * URL
 * 
 *
 */
public class UrlUtils {
	/**
	 * 服务器地址：系统属性 platform.url，未设置时为默认地址
	 */
	public static final String URL = System.getProperty("platform.url", "https://203.0.113.20/iotservice");
	/**
	 * 登陆
	 */
	public static final String LOGINURL = URL+"/app/login";
	/**
	 * 注册
	 */
	public static final String REGISTER = URL+"/app/registUser";
	/**
	 * 修改密码
	 */
	public static final String UPDATEPASS = URL+"/app/updatePassword";
	/**
	 * 查询用户获取设备信息
	 */
	public static final String USERID = URL+"/app/getDtuModuleByUserId";
	/**
	 * 绑定dtu设备
	 */
	public static final String DTUBIND= URL+"/app/dtu/bind";
	/**
	 * 帮助界面
	 */
	public static final String HELP=URL+"/app/show?id=";
	/**
	 * 查询时间参数
	 */
	public static final String TIMERS = URL+"/app/getModuleTimers";
	/**
	 * 发送命令
	 */
	public static final String SENDCOMMAND=URL+"/app/dtu/module/sendCommand";
	/**
	 * 命令执行结果
	 */
	public static final String COMMANDINFO=URL+"/app/getCommandInfo";
	/**
	 * 自检
	 */
	public static final String SELFCHECK=URL+"/app/getDtuModuleInfoByDtuNumber";
	
	/**
	 * 曲线  趋势接口
	 */
	public static final String CURVE=URL+"/app/dtu/module/history";
	
	/*************************************         时间备注     ****************************************/
	/**
	 *      时间事件接口
	 */
	public static final String QUERYEVENT=URL+"/app/dtu/module/event" ;
	
	/**
	 *      时间备注接口
	 */
	public static final String REMARK=URL+"/app/dtu/module/remark" ;
	
	/*********************************            天气   **********************************************/
	/**
	 * 当前天气
	 */
	public static final String NOWWEATHER = "https://free-api.heweather.com/v5/now" ;
	/**
	 * 天气预报
	 */
	public static final String FOREWEATHER= "https://free-api.heweather.com/v5/forecast" ;
	/**
	 * 未来天气
	 */
	public static final String LISTWEATHER = "https://free-api.heweather.com/v5/weather" ;
}
