/*
 * Shows one video's detail page, keyed by the int extra "id". onCreate starts InfoAsyncTask, whose
 * onPostExecute stores vodinfo, fills the header, shows the first play source, wires the source
 * and episode grids, and starts the same-category and first comment loads. Clicking an episode
 * runs PlayAsyncTask, which either opens a WebViewActivity or plays the file in the VideoView and
 * records playZu/playJi so showZu can mark it. CyAsyncTask pages comments into plList, carrying
 * topic_id and plPage from one page to the next. Network work runs off the main thread and returns
 * through onPostExecute or toastHandler.
 */
package cc.acg5.index;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.eltalin.adapter.CyAdapter;
import com.eltalin.adapter.JiAdapter;
import com.eltalin.adapter.ListviewAdapter;
import com.eltalin.adapter.ZuAdapter;
import com.eltalin.bean.CyComBean;
import com.eltalin.bean.CyComInfo;
import com.eltalin.bean.JiBean;
import com.eltalin.bean.VodBean;
import com.eltalin.bean.VodJsonToBean;
import com.eltalin.download.SelectJiActivity;
import com.eltalin.utils.MyApplication;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 视频详情页：信息、播放源与分集、播放、收藏、下载、同类视频、评论
 */
public class VideoActivity extends Activity {

	private Context context = this;
	private int id = 0;
	private VodBean vodinfo;
	/**
	 * curZu is the source shown in the episode grid; playZu and playJi stay -1 until an episode
	 * plays in the VideoView, so nothing is marked before that.
	 */
	private int curZu = 0, playZu = -1, playJi = -1; // 当前显示的源，正在播放的源和集
	/**
	 * Stays empty until the first comment page returns a topic id; later pages send it back with
	 * plPage, which starts at 1 and rises after each successful page.
	 */
	private String topic_id = "";
	private int plPage = 1;
	/**
	 * Every loaded comment page is appended here, and cyAdapter shows this same list, so
	 * notifyDataSetChanged is enough after later pages.
	 */
	private List<CyComInfo> plList = new ArrayList<CyComInfo>();
	private CyAdapter cyAdapter;

	private ImageView vod_img;
	private TextView vod_name, vod_cname, info_type, info_hits, intro_text, info_curji_name, pl_nolist, pl_wait;
	private Button play_src, play_intro;
	private LinearLayout ji_view;
	private GridView zu_list, ji_list;
	private VideoView vodplayer;
	private ListView sameVod_list, vod_pl_list;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_player);
		id = getIntent().getExtras().getInt("id");
		initUI();
		// The details request carries the stored uid and user_token as query parameters.
		new InfoAsyncTask().execute(MyApplication.Url_Vod_show + id + "&uid="
				+ CommonHelper.getSpInt(context, "uid") + "&token="
				+ CommonHelper.getSpString(context, "user_token"));
	}

	public void initUI() {
		vod_img = (ImageView) findViewById(R.id.vod_img);
		vod_name = (TextView) findViewById(R.id.vod_name);
		vod_cname = (TextView) findViewById(R.id.vod_cname);
		info_type = (TextView) findViewById(R.id.info_type);
		info_hits = (TextView) findViewById(R.id.info_hits);
		intro_text = (TextView) findViewById(R.id.intro_text);
		info_curji_name = (TextView) findViewById(R.id.info_curji_name);
		play_src = (Button) findViewById(R.id.play_src);
		play_intro = (Button) findViewById(R.id.play_intro);
		ji_view = (LinearLayout) findViewById(R.id.ji_view);
		zu_list = (GridView) findViewById(R.id.zu_list);
		ji_list = (GridView) findViewById(R.id.ji_list);
		vodplayer = (VideoView) findViewById(R.id.vodplayer);
		vodplayer.setMediaController(new MediaController(context));
		sameVod_list = (ListView) findViewById(R.id.sameVod_list);
		vod_pl_list = (ListView) findViewById(R.id.vod_pl_list);
		pl_nolist = (TextView) findViewById(R.id.pl_nolist);
		pl_wait = (TextView) findViewById(R.id.pl_wait);

		// One listener serves both tab buttons and hands the clicked view, both buttons and both
		// panels (ji_view, intro_text) to CommonHelper.getChangeClick.
		View.OnClickListener tabClick = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new CommonHelper().getChangeClick(v, play_src, ji_view, play_intro, intro_text);
			}
		};
		play_src.setOnClickListener(tabClick);
		play_intro.setOnClickListener(tabClick);
		findViewById(R.id.goback).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.info_fav_1).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				addFav();
			}
		});
		findViewById(R.id.info_download_1).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, SelectJiActivity.class);
				intent.putExtra("id", id);
				startActivity(intent);
			}
		});
		pl_wait.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pl_wait.setVisibility(View.GONE); // 加载中不再响应，onPostExecute 决定是否再显示
				// pl_wait only becomes visible after a successful comment page, and comment loads
				// only start once InfoAsyncTask has set vodinfo, so vodinfo.cy_id is available
				// here.
				new CyAsyncTask().execute(CommonHelper.getCyUrl(1, id, topic_id, plPage, vodinfo.cy_id));
			}
		});
	}

	private void openVideo(int vid) {
		Intent intent = new Intent(context, VideoActivity.class);
		Bundle bundle = new Bundle();
		bundle.putInt("id", vid);
		intent.putExtras(bundle);
		startActivity(intent);
		overridePendingTransition(0, 0);
	}

	/**
	 * 显示第 zui 个播放源的分集
	 */
	private void showZu(int zui) {
		// Both adapters are rebuilt; the episode grid gets flag 1 only when zui is the source
		// being played, e.g. playing source 1 episode 3 while viewing source 0 passes flag 0.
		curZu = zui;
		zu_list.setAdapter(new ZuAdapter(vodinfo.zu, context, zu_list, zui));
		ji_list.setAdapter(new JiAdapter(vodinfo.zu.get(zui).ji, context, ji_list,
				playZu == zui ? 1 : 0, playJi));
	}

	/**
	 * 收藏：返回的提示直接显示
	 */
	public void addFav() {
		FormBody body = new FormBody.Builder()
				.add("uid", CommonHelper.getSpInt(context, "uid") + "")
				.add("token", CommonHelper.getSpString(context, "user_token"))
				.add("id", id + "").build();
		Request request = new Request.Builder().post(body).url(MyApplication.Url_Vod_favadd).build();
		// enqueue runs the callbacks on an OkHttp worker thread, so both outcomes go through
		// toastHandler instead of calling Toast directly.
		new OkHttpClient().newCall(request).enqueue(new okhttp3.Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				toastHandler.obtainMessage(0, "网络不佳，请稍后再试").sendToTarget();
			}

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				String msg;
				try {
					// A body that is not JSON, or has no msg, throws JSONException and falls back
					// to the generic network message.
					msg = new JSONObject(response.body().string()).getString("msg");
				} catch (JSONException e) {
					msg = "网络不佳，请稍后再试";
				}
				toastHandler.obtainMessage(0, msg).sendToTarget();
			}
		});
	}

	/**
	 * Created with the activity on the main thread, so the no-argument Handler is bound to the
	 * main looper and may show a Toast; msg.obj must be a String.
	 */
	Handler toastHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Toast.makeText(context, (String) msg.obj, Toast.LENGTH_SHORT).show();
		}
	};

	/**
	 * 视频详情
	 */
	class InfoAsyncTask extends AsyncTask<String, Void, VodBean> {
		@Override
		protected VodBean doInBackground(String... params) {
			// A null fetch yields a fresh VodBean; onPostExecute treats any bean whose zu is null
			// as a failed load.
			String temp = new GetJsonFromNet().getJosnData(params[0]);
			return temp == null ? new VodBean() : new VodJsonToBean().VodinfoToBean(temp);
		}

		@Override
		protected void onPostExecute(VodBean vod) {
			// On failure vodinfo stays unset and no listeners or follow-up loads are installed, so
			// the grids and the comment area stay empty.
			if (vod.zu == null) {
				Toast.makeText(context, "视频信息加载失败", Toast.LENGTH_SHORT).show();
				return;
			}
			vodinfo = vod;
			vod_name.setText(vod.name);
			vod_cname.setText(vod.cname);
			info_type.setText("类型：" + vod.type);
			// An empty hits string is read as 0 before CommonHelper.numToStr formats it.
			info_hits.setText(CommonHelper.numToStr(Integer.parseInt("".equals(vod.hits) ? "0" : vod.hits)));
			intro_text.setText("导演：" + vod.daoyan + "\n主演：" + vod.zhuyan + "\n地区：" + vod.diqu
					+ "\n年份：" + vod.year + "\n" + vod.text);
			// Picasso rejects an empty path, so an empty pic becomes a bare scheme that loads
			// nothing and shows the error drawable.
			Picasso.with(context).load("".equals(vod.pic) ? "http://" : vod.pic)
					.placeholder(R.drawable.nopic).error(R.drawable.nopic).into(vod_img);
			if (vod.zu.size() > 0) {
				showZu(0);
			}
			zu_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {
					showZu(position);
				}
			});
			ji_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {
					// The episode index refers to the currently shown source; both indices go to
					// the task, so switching sources before the reply does not change which
					// episode it handles.
					new PlayAsyncTask(curZu, position).execute(vodinfo.zu.get(curZu).ji.get(position).purl);
				}
			});
			// Built from getHostName() at call time, unlike the static URLs in MyApplication; asks
			// for 10 videos of category cid.
			new SameAsyncTask().execute(MyApplication.getHostName() + "app/vod?id=" + vod.cid + "&size=10");
			// First comment page: first argument 0, an empty topic id and page 1.
			new CyAsyncTask().execute(CommonHelper.getCyUrl(0, id, "", 1, vod.cy_id));
		}
	}

	/**
	 * 单集链接 {ext, msg, url}
	 */
	class PlayAsyncTask extends AsyncTask<String, Void, JSONObject> {
		private int zui, jii;

		PlayAsyncTask(int zui, int jii) {
			this.zui = zui;
			this.jii = jii;
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			// Both branches end in httpGet, so temp is null on any failure.
			String temp = params[0].startsWith("https") ? GetJsonFromNet.httpGet(params[0])
					: new GetJsonFromNet().getJosnData(params[0]);
			try {
				// A null or non-JSON body gives an empty object, whose missing msg becomes the
				// failure toast below.
				return new JSONObject(temp);
			} catch (JSONException | NullPointerException e) {
				return new JSONObject();
			}
		}

		@Override
		protected void onPostExecute(JSONObject link) {
			// Only msg "ok" continues; anything else, including a missing msg, is shown as a
			// toast.
			String msg = link.optString("msg", "网络链接失败");
			if (!"ok".equals(msg)) {
				Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
				return;
			}
			JiBean ji = vodinfo.zu.get(zui).ji.get(jii);
			String url = link.optString("url");
			// ext defaults to "link", so a reply without ext opens the url in WebViewActivity
			// titled with the episode name; any other ext plays it here.
			if ("link".equals(link.optString("ext", "link"))) {
				Intent intent = new Intent(context, WebViewActivity.class);
				intent.putExtra("url", url);
				intent.putExtra("title", ji.name);
				startActivity(intent);
				return;
			}
			// The playing position is recorded before showZu so the redraw marks this episode;
			// showZu also switches the shown source to the played one.
			playZu = zui;
			playJi = jii;
			showZu(zui);
			info_curji_name.setText(ji.name);
			vodplayer.setVideoPath(url);
			vodplayer.start();
		}
	}

	/**
	 * 同类视频
	 */
	class SameAsyncTask extends AsyncTask<String, Void, List<VodBean>> {
		@Override
		protected List<VodBean> doInBackground(String... params) {
			String temp = new GetJsonFromNet().getJosnData(params[0]);
			return temp == null ? new ArrayList<VodBean>() : new VodJsonToBean().VodListToBean(temp, "vod");
		}

		@Override
		protected void onPostExecute(final List<VodBean> list) {
			sameVod_list.setAdapter(new ListviewAdapter(list, context, sameVod_list));
			sameVod_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {
					openVideo(list.get(position).id);
				}
			});
		}
	}

	/**
	 * 评论：首次加载与下一页
	 */
	class CyAsyncTask extends AsyncTask<String, Void, CyComBean> {
		@Override
		protected CyComBean doInBackground(String... params) {
			String temp = new GetJsonFromNet().getJosnData(params[0]);
			if (temp == null) {
				// sign 2 marks a failed fetch; onPostExecute shows sign 1 as no comments and any
				// other non-zero sign as a load failure.
				CyComBean failed = new CyComBean();
				failed.sign = 2;
				return failed;
			}
			return VodJsonToBean.CyJsonToBean(temp);
		}

		@Override
		protected void onPostExecute(CyComBean bean) {
			if (bean.sign == 0) {
				topic_id = bean.topic_id;
				// plPage advances only on success, so it always names the next page to request.
				plPage++;
				plList.addAll(bean.cy_com);
				// The adapter is created once over plList and its click listener does nothing;
				// later pages only notify it.
				if (cyAdapter == null) {
					cyAdapter = new CyAdapter(plList, context, new CyAdapter.MyClickListener() {
						@Override
						public void myOnClick(View v) {
						}
					});
					vod_pl_list.setAdapter(cyAdapter);
				} else {
					cyAdapter.notifyDataSetChanged();
				}
				pl_nolist.setVisibility(View.GONE);
				// The load-more row stays while fewer comments are loaded than cmt_sum: 10 of 25
				// keeps it, 25 of 25 hides it.
				pl_wait.setVisibility(plList.size() < bean.cmt_sum ? View.VISIBLE : View.GONE);
			} else if (plList.isEmpty()) {
				pl_nolist.setText(bean.sign == 1 ? "暂无评论" : "评论加载失败");
				pl_nolist.setVisibility(View.VISIBLE);
				pl_wait.setVisibility(View.GONE);
			} else {
				pl_wait.setVisibility(View.GONE);
			}
		}
	}
}
