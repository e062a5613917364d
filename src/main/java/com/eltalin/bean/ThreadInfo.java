/*
 * Mutable record pairing vid, zu and ji with a url and long start, end and finish values, plus an
 * _id. Unlike FileInfo it is not Serializable and has no toString.
 */
package com.eltalin.bean;

public class ThreadInfo {

	private int _id;
	private int vid;
	private int zu;
	private int ji;
	private String url;
	private long start;
	private long end;
	private long finish;
	
	/**
	 * Leaves every field at 0 or null for the setters to fill.
	 */
	public ThreadInfo() {
	}

	/**
	 * Sets every field except _id, which stays 0 until set_id; values are stored unchecked, so
	 * nothing compares start with end or finish.
	 */
	public ThreadInfo(int vid,int zu,int ji,String url, long start, long end, long finish) {
		super();
		this.vid = vid;
		this.zu = zu;
		this.ji = ji;
		this.url = url;
		this.start = start;
		this.end = end;
		this.finish = finish;
	}

	public int get_id() {
		return _id;
	}

	public void set_id(int _id) {
		this._id = _id;
	}

	public int getVid() {
		return vid;
	}

	public void setVid(int vid) {
		this.vid = vid;
	}

	public int getZu() {
		return zu;
	}

	public void setZu(int zu) {
		this.zu = zu;
	}

	public int getJi() {
		return ji;
	}

	public void setJi(int ji) {
		this.ji = ji;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public long getStart() {
		return start;
	}

	public void setStart(long start) {
		this.start = start;
	}

	public long getEnd() {
		return end;
	}

	public void setEnd(long end) {
		this.end = end;
	}

	public long getFinish() {
		return finish;
	}

	public void setFinish(long finish) {
		this.finish = finish;
	}

	
}
