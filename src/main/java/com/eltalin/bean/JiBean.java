/*
 * Public id, ext, name and purl for one ji entry, no logic.
 */
package com.eltalin.bean;

public class JiBean {

	public int id;
	public String ext;
	public String name;
	public String purl;
	
	public JiBean() {
		
	}
	
}
