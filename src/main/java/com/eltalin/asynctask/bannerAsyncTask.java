/*
 * Fetches JSON from the URL given as the first parameter on a background thread, then parses its
 * "data" array on the UI thread into BannerBean objects that are stored in MyApplication.
 */
package com.eltalin.asynctask;

import android.os.AsyncTask;

import cc.acg5.index.GetJsonFromNet;

import com.eltalin.bean.BannerBean;
import com.eltalin.utils.MyApplication;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class bannerAsyncTask extends AsyncTask<String, Void, String>{

	@Override
	protected String doInBackground(String... params) {
		return new GetJsonFromNet().getJosnData(params[0]);
	}
	@Override
	protected void onPostExecute(String json) {
		super.onPostExecute(json);
		JSONObject obj;
		List<BannerBean> tempBanner = new ArrayList<BannerBean>();
		// Malformed JSON or any missing key only prints a stack trace; any banners already parsed
		// are discarded and the stored list is left unchanged.
		try {
			obj = new JSONObject(json);
			JSONArray jsonArr = obj.getJSONArray("data");
			for(int i=0;i<jsonArr.length();i++){
				JSONObject json_data = jsonArr.getJSONObject(i);
				BannerBean bann = new BannerBean();
				bann.id = json_data.getInt("id");
				bann.name = json_data.getString("name");
				bann.pic = json_data.getString("pic");
				bann.pic2 = json_data.getString("pic2");
				tempBanner.add(bann);
			}
			MyApplication.setBanner(tempBanner);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}

}
