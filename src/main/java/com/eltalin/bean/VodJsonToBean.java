/*
 * Converts JSON text into the bean classes with org.json. VodinfoToBean builds one VodBean with
 * nested ZuBean and JiBean lists, VodListToBean a flat VodBean list, CyJsonToBean a CyComBean, and
 * UserInfoToBean a UserInfo. Each catches JSONException and returns its object instead of
 * throwing, so callers read sign, code or empty fields to detect failure. Keys tested with isNull
 * get defaults when absent or JSON null; other keys are required and a missing one stops the
 * parse.
 */
package com.eltalin.bean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VodJsonToBean {

	/**
	 * Fills the bean only when code is 0; another code returns it untouched, with id 0 and zu
	 * null. A missing required key returns the fields set so far, e.g. id and name but no zu.
	 */
	public VodBean VodinfoToBean(String data) {
		VodBean vodBean=new VodBean();
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(data);
			if(jsonObject.getInt("code")==0) {
				JSONObject vodJson = jsonObject.getJSONObject("data");
				// id, name, cid, pic and vip use plain getters, so each is required.
				vodBean.id = vodJson.getInt("id");
				vodBean.name = vodJson.getString("name");
				vodBean.cid = vodJson.getString("cid");
				vodBean.pic = vodJson.getString("pic");
				vodBean.zhuyan = vodJson.isNull("zhuyan")?"":vodJson.getString("zhuyan");
				vodBean.diqu = vodJson.isNull("diqu")?"":vodJson.getString("diqu");
				vodBean.year = vodJson.isNull("year")?"":vodJson.getString("year");
				vodBean.text = vodJson.isNull("text")?"":vodJson.getString("text");
				vodBean.daoyan = vodJson.isNull("daoyan")?"":vodJson.getString("daoyan");
				vodBean.type = vodJson.isNull("type")?"":vodJson.getString("type");
				vodBean.cname = vodJson.isNull("cname")?"":vodJson.getString("cname");
				vodBean.info = vodJson.isNull("info")?"":vodJson.getString("info");
				vodBean.vip = vodJson.getString("vip");
				vodBean.state = vodJson.isNull("state")?"":vodJson.getString("state");
				vodBean.hits = vodJson.isNull("hits")?"":vodJson.getString("hits");
				// cion defaults to the string 0, not empty; pay and skfen default to int 0.
				vodBean.cion = vodJson.isNull("cion")?"0":vodJson.getString("cion");
				vodBean.pay = vodJson.isNull("pay")?0:vodJson.getInt("pay");
				vodBean.skfen = vodJson.isNull("skfen")?0:vodJson.getInt("skfen");

				vodBean.cy_id = vodJson.isNull("cy_id")?"":vodJson.getString("cy_id");
				vodBean.cy_key = vodJson.isNull("cy_key")?"":vodJson.getString("cy_key");

				// Groups and their ji entries keep array order; zu and each ji array are required.
				JSONArray zu = vodJson.getJSONArray("zu");
				List<ZuBean> vodZuBean = new ArrayList<>();
				for (int i = 0; i < zu.length(); i++) {
					JSONObject zui = zu.getJSONObject(i);
					ZuBean zuBean=new ZuBean();
					zuBean.id=zui.getInt("id");
					zuBean.name=zui.getString("name");
					zuBean.ly=zui.getString("ly");
					zuBean.count=zui.getInt("count");
					List<JiBean> vodJiBean = new ArrayList<>();
					JSONArray ji = zui.getJSONArray("ji");
					for (int j = 0; j < ji.length(); j++) {
						JSONObject jii = ji.getJSONObject(j);
						JiBean jiBean=new JiBean();
						jiBean.id=jii.getInt("id");
						// A missing ext becomes link, purl becomes empty, and name becomes a fixed
						// placeholder.
						jiBean.ext=jii.isNull("ext")?"link":jii.getString("ext");
						jiBean.name=jii.isNull("name")?"无效":jii.getString("name");
						jiBean.purl=jii.isNull("purl")?"":jii.getString("purl");
						vodJiBean.add(jiBean);
					}
					zuBean.ji=vodJiBean;
					vodZuBean.add(zuBean);
				}
				// Attached only after all groups parse, so a failure inside the loops leaves
				// vodBean.zu null.
				vodBean.zu=vodZuBean;

				return vodBean;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return vodBean;
	}

	/**
	 * One VodBean per data element, in order. Only when type is vod are pic, type, zhuyan, vip and
	 * cion read, else only id and name; a null type counts as not vod.
	 */
	public List<VodBean> VodListToBean(String data,String type) {
		List<VodBean> VodBeans = new ArrayList<>();
		try {
			JSONObject jsonObject = new JSONObject(data);
			JSONArray jsonArr = jsonObject.getJSONArray("data");
			for (int i = 0; i < jsonArr.length(); i++) {
				JSONObject obj = jsonArr.getJSONObject(i);
				VodBean vodbean = new VodBean();
				vodbean.id = obj.getInt("id");
				vodbean.name = obj.getString("name");
				if("vod".equals(type)) {
					vodbean.pic = obj.getString("pic");
					vodbean.type = obj.isNull("type") ? "" : obj.getString("type");
					vodbean.zhuyan = obj.isNull("zhuyan") ? "" : obj.getString("zhuyan");
					// Here cion defaults to empty, while VodinfoToBean defaults it to 0.
					vodbean.vip = obj.isNull("vip") ? "0" : obj.getString("vip");
					vodbean.cion = obj.isNull("cion") ? "" : obj.getString("cion");
				}
				VodBeans.add(vodbean);

			}
		} catch (JSONException | NullPointerException e) {
			// A parse error keeps the items added so far, so the list may be cut short without
			// warning. A failed fetch (null data) gives an empty list.
			e.printStackTrace();
		}
		return VodBeans;
	}

	/**
	 * sign stays 0 on success, becomes 3 when error_code exists, 1 when comments is empty and 2 on
	 * JSONException. With sign 1, topic_id and cmt_sum are filled but cy_com stays null.
	 */
	public static CyComBean CyJsonToBean(String data) {
		CyComBean cyComBeans = new CyComBean();
		try {
			JSONObject obj = new JSONObject(data);
			if(obj.has("error_code")) {  //cyuid或cykey失效
				cyComBeans.sign=3;
			}else {
				cyComBeans.topic_id = obj.getString("topic_id");
				cyComBeans.cmt_sum = obj.getInt("cmt_sum");

				List<CyComInfo> cy_com = new ArrayList<>();
				JSONArray comments = obj.getJSONArray("comments");
				if(comments.length()>0) {
					for (int i = 0; i < comments.length(); i++) {
						JSONObject oneObj = comments.getJSONObject(i);
						CyComInfo oneComInfo = new CyComInfo();
						oneComInfo.comment_id = oneObj.getString("comment_id");
						oneComInfo.content = oneObj.getString("content");
						oneComInfo.create_time = oneObj.getString("create_time");
						oneComInfo.support_count = oneObj.getInt("support_count");
						// passport is read as a string and parsed again into its own object.
						JSONObject user = new JSONObject(oneObj.getString("passport"));
						oneComInfo.img_url = user.getString("img_url");
						oneComInfo.nickname = user.getString("nickname");
						oneComInfo.user_id = user.getInt("user_id");

						// Only the first nested comment is kept; an empty array leaves preComInfo
						// null.
						JSONArray preCom = oneObj.getJSONArray("comments");  //预览评论
						if(preCom.length()>0){
							JSONObject preObj=preCom.getJSONObject(0);
							CyComInfo preComInfo=new CyComInfo();
							preComInfo.comment_id = preObj.getString("comment_id");
							preComInfo.content = preObj.getString("content");
							preComInfo.create_time = preObj.getString("create_time");
							preComInfo.support_count = preObj.getInt("support_count");
							JSONObject preUser = new JSONObject(preObj.getString("passport"));
							preComInfo.img_url = preUser.getString("img_url");
							preComInfo.nickname = preUser.getString("nickname");
							preComInfo.user_id = preUser.getInt("user_id");

							oneComInfo.preComInfo=preComInfo;
						}

						cy_com.add(oneComInfo);
					}
					// Set only after every comment parses; a failure midway gives sign 2 with
					// cy_com null but topic_id and cmt_sum possibly set.
					cyComBeans.cy_com = cy_com;
				}else{
					cyComBeans.sign=1;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			cyComBeans.sign=2;
		}

		return cyComBeans;
	}

	/**
	 * code 1 means failure with msg taken from the JSON; any other code is read as success and
	 * every user field is copied as a string.
	 */
	public static UserInfo UserInfoToBean(String data) {
		UserInfo userInfo = new UserInfo();
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(data);
			userInfo.code = jsonObject.getInt("code");
			if(userInfo.code==1) {
				userInfo.msg = jsonObject.getString("msg");
			}else{
				userInfo.name="test";
				JSONObject userJsonObject = jsonObject.getJSONObject("user");
				userInfo.name = userJsonObject.getString("name");
				userInfo.vip = userJsonObject.getString("vip");
				userInfo.pic = userJsonObject.getString("pic");
				userInfo.id = userJsonObject.getString("id");
				userInfo.cion = userJsonObject.getString("cion");
				userInfo.tel = userJsonObject.getString("tel");
				userInfo.qq = userJsonObject.getString("qq");
				userInfo.viptime = userJsonObject.getString("viptime");
				userInfo.email = userJsonObject.getString("email");
				userInfo.sex = userJsonObject.getString("sex");
				userInfo.nichen = userJsonObject.getString("nichen");
			}



		} catch (JSONException e) {
			e.printStackTrace();
			// Overrides the code already read: a code 0 reply missing the user object ends as code
			// 1, keeping any fields copied before the failure.
			userInfo.code = 1;
			userInfo.msg = "网络异常";
		}

		return userInfo;
	}

}
