package com.eltalin.bean;

import java.util.List;

public class CyComBean {
	public String topic_id;
	public int cmt_sum=0;
	public List<CyComInfo> cy_com;
	/**
	 * sign starts at 0; CyJsonToBean sets 1 when the comment array is empty, 2 on a JSON error and
	 * 3 when the response carries error_code.
	 */
	public int sign=0;    //是否加载成功，0成功 1评论为空  2失败  3cyuid或cykey等失效
}
