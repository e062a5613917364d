/*
 * Holds only a public id string, null until assigned.
 */
package com.eltalin.bean;

public class Userbuy {
	public String id;
	public Userbuy() {
	}

}
