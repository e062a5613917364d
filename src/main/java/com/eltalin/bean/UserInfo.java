/*
 * Profile strings plus status code and msg; strings start null and code 0.
 */
package com.eltalin.bean;

public class UserInfo {

	public String name;
	public String vip;
	public String pic;
	public String id;
	public String cion;
	public String tel;
	public String qq;
	public String viptime;
	public String email;
	public String sex;
	public String nichen;
	public String msg;
	public int code;

	

}
