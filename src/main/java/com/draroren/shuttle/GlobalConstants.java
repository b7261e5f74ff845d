package com.draroren.shuttle;

/**
 * 全局常量
 */
public class GlobalConstants {

	/** 应用版本名，启动时从清单读取 */
	public static String VERSION = "";

	/** 登录后保存的令牌 */
	public static String TOKEN;

	/** 登录后保存的用户id */
	public static String USERID;
}
