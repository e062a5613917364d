/*
 * Serializable holder for an int code, a long endtime and a string gettime, read and written
 * through plain getters and setters.
 */
package com.eltalin.bean;

import java.io.Serializable;

public class AppInfo implements Serializable {

	private int code;
	private long endtime;
	private String gettime;

	public AppInfo() {
		
	}

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public long getEndtime() {
		return endtime;
	}

	public void setEndtime(long endtime) {
		this.endtime = endtime;
	}

	public String getGettime() {
		return gettime;
	}

	public void setGettime(String gettime) {
		this.gettime = gettime;
	}

	@Override
	public String toString() {
		// Prints all three fields in declaration order.
		return "AppInfo [code=" + code + ", endtime=" + endtime + ", gettime="
				+ gettime + "]";
	}
	
	
}
