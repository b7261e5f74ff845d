/*
 * Driver name and phone number, exposed only through getters.
 */
package com.draroren.shuttle.core.entity;

public class DriverEntity {
	private String name;	//司机姓名
	private String tel;		//司机电话

	public String getName() {
		return name;
	}

	public String getTel() {
		return tel;
	}
}
