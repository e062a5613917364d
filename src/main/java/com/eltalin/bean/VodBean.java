/*
 * Record filled by VodJsonToBean: mostly strings, pay and skfen default to 0, and zu holds ZuBean
 * groups, each with its own JiBean list.
 */
package com.eltalin.bean;

import java.util.List;

public class VodBean {

	public int id;
	public String name;
	public String pic;

	public String zhuyan;
	public String diqu;
	public String year;
	public String text;
	public String daoyan;
	public String type;
	public String cname;
	public String info;
	public String cid;
	public String vip;
	public String state;
	public String cy_id;
	public String cy_key;
	public String hits;
	public String cion;
	public int pay=0;
	public int skfen=0;

	public List<ZuBean> zu;
	
	public String purl;

	public VodBean() {
		
	}
	
}
