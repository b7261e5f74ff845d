/*
 * User record that BaseActivity stores as JSON in preferences through Gson, so the field names are
 * also the JSON keys.
 */
package com.draroren.shuttle.core.entity;

public class UserEntity {
	private String user_id;		//用户id
	private String token;		//登录令牌
	private String status;		//"1"为待审核
	private String password;	//明文密码，仅保存在本机

	public String getUser_id() {
		return user_id;
	}

	public String getToken() {
		return token;
	}

	public String getStatus() {
		return status;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}
}
