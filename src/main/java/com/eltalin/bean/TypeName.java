/*
 * Holds a single public name string, null until assigned.
 */
package com.eltalin.bean;

public class TypeName {
	public String name;

	public TypeName() {
	}

}
