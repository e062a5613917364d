/*
 * One comment with author fields; preComInfo links at most one nested comment, else null.
 */
package com.eltalin.bean;

public class CyComInfo {
	public String comment_id;
	public String content;
	public int support_count;
	public String create_time;
	public int user_id;
	public String nickname;
	public String img_url;
	public int sign=0;
	
	public CyComInfo preComInfo=null;
}
