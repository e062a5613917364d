/*
 * Eight public string fields, all null until assigned; no logic.
 */
package com.eltalin.bean;

public class UserPayList {
	public String id;
	public String cid;
	public String rmb;
	public String addtime;
	public String dingdan;
	public String zt;
	public String type;
	public String day;

	public UserPayList() {
	}
}
