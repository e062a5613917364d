/*
 * Four TypeName lists, type, yuyan, year and diqu, each null until assigned.
 */
package com.eltalin.bean;

import java.util.List;

public class VodType {
	public List<TypeName> type;
	public List<TypeName> yuyan;
	public List<TypeName> year;
	public List<TypeName> diqu;

	public VodType() {

	}

}
