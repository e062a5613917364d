/*
 * purl starts as 100 null slots; url, msg and ext start null.
 */
package com.eltalin.bean;

public class VodLink {
	
	public String[] purl=new String[100];
	public String url;
	public String msg;
	public String ext;
	
	public VodLink() {
		
	}
}
