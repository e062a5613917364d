/*
 * Mutable holder with public id, name, pic and pic2 fields, no logic.
 */
package com.eltalin.bean;

public class BannerBean {
	public int id;

	public String name;

	public String pic;

	public String pic2;
	
	public BannerBean() {
		
	}
}
