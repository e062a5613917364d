/*
 * Holds id, name, ly, count and the JiBean list ji.
 */
package com.eltalin.bean;

import java.util.List;

public class ZuBean {

	public int id;
	public String name;
	public String ly;
	public int count;
	public List<JiBean> ji;
	
	public ZuBean() {
		
	}
	
}
