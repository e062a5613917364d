/*
 * Serializable record holding an _id, ints vid, zu and ji, page and image addresses, name and
 * type, ints ts and over, longs finish, length and speed, a loading int, and the address and sizes
 * of a single ts file. Members are plain getters and setters with no checks, so nothing here keeps
 * tsfinish at or below tslength; callers must. toString prints every field in declaration order.
 */
package com.eltalin.bean;

import java.io.Serializable;

public class FileInfo implements Serializable {

	/**
	 * Stays 0 until set_id is called; unlike ThreadInfo there is no constructor that takes values.
	 */
	private int _id;
	private int vid;
	private int zu;
	private int ji;
	private String srcurl; //缓存详情页地址
	private String imgurl;  //缓存图片地址
	
	private String name;
	private String type;
	
	/**
	 * ts and over default to 0, like every int field here.
	 */
	private int ts;
	private int over;
	
	/**
	 * These are longs, so sizes beyond the int limit of about 2.1 billion fit.
	 */
	private long finish;
	private long length;
	/**
	 * Starts at 0 and changes only through setSpeed.
	 */
	private long speed=0;
	
	/**
	 * Starts at 0; setLoading accepts any int.
	 */
	private int loading=0;
	
	private String tsurl; //单个ts视频文件下载src
	private long tsfinish; //单个ts视频文件已下载大小
	private long tslength; //单个ts视频文件需要下载文件总大小
	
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

	public String getSrcurl() {
		return srcurl;
	}

	public void setSrcurl(String srcurl) {
		this.srcurl = srcurl;
	}

	public String getImgurl() {
		return imgurl;
	}

	public void setImgurl(String imgurl) {
		this.imgurl = imgurl;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}


	public int getTs() {
		return ts;
	}

	public void setTs(int ts) {
		this.ts = ts;
	}

	public int getOver() {
		return over;
	}

	public void setOver(int over) {
		this.over = over;
	}

	public long getFinish() {
		return finish;
	}

	public void setFinish(long finish) {
		this.finish = finish;
	}

	public long getLength() {
		return length;
	}

	public void setLength(long length) {
		this.length = length;
	}

	public long getSpeed() {
		return speed;
	}

	public void setSpeed(long speed) {
		this.speed = speed;
	}

	public int getLoading() {
		return loading;
	}

	public void setLoading(int loading) {
		this.loading = loading;
	}

	public String getTsurl() {
		return tsurl;
	}

	public void setTsurl(String tsurl) {
		this.tsurl = tsurl;
	}

	public long getTsfinish() {
		return tsfinish;
	}

	public void setTsfinish(long tsfinish) {
		this.tsfinish = tsfinish;
	}

	public long getTslength() {
		return tslength;
	}

	public void setTslength(long tslength) {
		this.tslength = tslength;
	}

	@Override
	public String toString() {
		return "FileInfo [_id=" + _id + ", vid=" + vid + ", zu=" + zu + ", ji="
				+ ji + ", srcurl=" + srcurl + ", imgurl=" + imgurl + ", name="
				+ name + ", type=" + type + ", ts="
				+ ts + ", over=" + over + ", finish="
				+ finish + ", length=" + length + ", speed=" + speed
				+ ", loading=" + loading + ", tsurl=" + tsurl + ", tsfinish="
				+ tsfinish + ", tslength=" + tslength + "]";
	}
	
}
