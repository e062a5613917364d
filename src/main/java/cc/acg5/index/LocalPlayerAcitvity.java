/*
 * Plays a downloaded video in a full-screen VideoView with tap-toggled controls, a lock button, a
 * seek bar and horizontal-swipe seeking. onCreate looks for the file in the download path and then
 * in a second directory, starts M3u8Server for a local path and plays it through a local http
 * address on port 8081. UIHandler runs two loops: UPDATE_UI refreshes times, seek bar and the
 * buffering indicator every 500 ms, and CONTROLLER_UI hides the controls 5 s after a tap. The
 * flags controller_sh, lock_sh, GESTURE_FLAG and firstScroll are shared by controlerSH, the touch
 * listener and vodGestureListener. Position is saved in onPause and replayed in onResume, and
 * completion or a player error ends the activity.
 */
package cc.acg5.index;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.eltalin.asynctask.M3u8Server;
import com.eltalin.bean.FileInfo;
import com.eltalin.utils.MyApplication;

import java.io.File;

public class LocalPlayerAcitvity extends MyActivity {

	private FileInfo fileInfo;
	private Context context = this;
	private RelativeLayout vod_view;
	
	/**
	 * 1 while the screen is locked, when the bars stay hidden and swipes are ignored; only the
	 * lock icon flips it.
	 */
	private int lock_sh = 0;
	private TextView player_name;
	private VideoView vod_player;
	private ImageView lockimg;
	private LinearLayout player_bottom_bar;
	private LinearLayout player_top_bar;
	
	private TextView player_current_time;
	private TextView player_total_time;
	private SeekBar player_seekbar;
	private ImageView player_play_pause;
	private ImageView player_back;
	
	/**
	 * 1 while the controls are shown; controlerSH flips it, and a CONTROLLER_UI message hides
	 * controls only while it is 1.
	 */
	private int controller_sh = 0;
	/**
	 * Message codes for UIHandler: UPDATE_UI runs the refresh loop, CONTROLLER_UI the delayed
	 * hide.
	 */
	private int UPDATE_UI = 0;
	private int CONTROLLER_UI = 1;
	/**
	 * Position seen on the previous UPDATE_UI tick; an unchanged position while playing, or a
	 * previous value of 0, shows the buffering indicator.
	 */
	private int old_current_time = 0;
	
	// 暂停时记录的播放位置
	private  int vod_play_time = 0;
	private TextView vod_buffering;
	private ProgressBar progressBar_buffer;
	private String purl;
	
	// vod 手势加载
	private static final float STEP_PROGRESS = 2f;// 设定进度滑动时的步长，避免每次滑动都改变，导致改变过快
	private static final float STEP_VOLUME = 2f;// 协调音量滑动时的步长，避免每次滑动都改变，导致改变过快
	private LinearLayout pro_view;
	private ImageView player_pro_img;
	private TextView player_pro_time;
	
	private float mBrightness = -1f;// 亮度
	private GestureDetector vodGestureDetector;
	
	/**
	 * True only for the first onScroll after onDown, so a gesture's direction is judged once.
	 */
	private boolean firstScroll = false;
	/**
	 * 0 when no gesture is active, GESTURE_MODIFY_PROGRESS after a horizontal first scroll; the
	 * touch listener resets it on ACTION_UP.
	 */
	private int GESTURE_FLAG = 0;
	private static final int GESTURE_MODIFY_PROGRESS = 1;//进度
	private static final int GESTURE_MODIFY_VOLUME = 2;//音量
	private static final int GESTURE_MODIFY_BRIGHT = 3;//亮度
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_loaclplayer);
		// 隐藏状态栏
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
	
		Intent  intent = getIntent();
		// The intent must carry a Serializable FileInfo under "fileinfo"; its name is appended to
		// each directory searched below.
		fileInfo = (FileInfo) intent.getExtras().getSerializable("fileinfo");
		
		initUI();
		player_name.setText(fileInfo.getName());
		 
		// 查找文件是否存在
		File file = new File(MyApplication.Download_Path+fileInfo.getName());
		// Download_Path is tried first, then the directory from getDownPwd(context, 1); if neither
		// holds the file, a toast is shown and onCreate returns before purl is used.
		if(file.exists())
		{
			purl = file.getAbsolutePath();
		}else{
			File file2 = new File(CommonHelper.getDownPwd(context, 1)+fileInfo.getName());
			if(file2.exists())
			{
				purl = file2.getAbsolutePath();
			}else{
				Toast.makeText(context, "抱歉，未找到视频文件", Toast.LENGTH_LONG).show();
				finish();
				return;
			}
		}

		if(!purl.contains("http://"))
		{
			M3u8Server.execute();
			purl = String.format("http://127.0.0.1:%d/%s", 8081,purl);
		}
		//播放目的地址
		play_video(purl, 0);

	}

	@Override
	protected void onResume() {
		// onResume also runs right after onCreate, but vod_play_time is 0 then, so there is no
		// second play; after a pause the video is reloaded at the saved millisecond position and
		// the saved value is cleared.
		if(vod_play_time>0)
		{
			play_video(purl, vod_play_time);
			vod_play_time = 0;
		}
		super.onResume();
	}

	@Override
	protected void onPause() {
		// The position is read before pausing so onResume can restart there, and UPDATE_UI is
		// removed so the refresh loop stops while the screen is away.
		overridePendingTransition(0,0);
		// 记录播放的偏移量
		vod_play_time=vod_player.getCurrentPosition();
		// 暂停视频
		vod_player.pause();
		// 取消更新UI
		UIHandler.removeMessages(UPDATE_UI);
		super.onPause();
	}
	
	public void initUI()
	{
		vod_view = (RelativeLayout) findViewById(R.id.vod_view);
		player_name = (TextView) findViewById(R.id.player_name);
		vod_player = (VideoView) findViewById(R.id.vodplayer);
		lockimg = (ImageView) findViewById(R.id.lockimg);
		player_current_time = (TextView) findViewById(R.id.player_current_time);
		player_total_time = (TextView) findViewById(R.id.player_total_time);
		player_seekbar = (SeekBar) findViewById(R.id.player_seekbar);
		player_play_pause = (ImageView) findViewById(R.id.player_play_pause);
		player_top_bar = (LinearLayout) findViewById(R.id.player_top_bar);
		player_back = (ImageView) findViewById(R.id.player_back);
		player_bottom_bar= (LinearLayout) findViewById(R.id.player_bottom_bar);
		vod_buffering= (TextView) findViewById(R.id.vod_buffering);
		progressBar_buffer= (ProgressBar) findViewById(R.id.progressBar_buffer);

		pro_view=(LinearLayout) findViewById(R.id.pro_view);
		player_pro_img=(ImageView) findViewById(R.id.player_pro_img);
		player_pro_time=(TextView) findViewById(R.id.player_pro_time);

	}
	
	
	/**
	 * Each call sets the path, the listeners and a new GestureDetector again; curtime is applied
	 * only in onPrepared, after start, because the player cannot seek before it is prepared.
	 */
	public void play_video(String path,final int curtime)
	{
		vod_view.setVisibility(View.VISIBLE);
		vod_player.setVideoPath(path);
		// The refresh loop starts before preparation; until the position moves from 0, each tick
		// shows the buffering indicator.
		UIHandler.sendEmptyMessage(UPDATE_UI);
		setBtnListener();
		// 准备就绪时产生的事件
		vod_player.setOnPreparedListener(new OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				player_play_pause.setImageResource(R.drawable.player_pause_normal);
				//开始播放视频
				vod_player.start();
				//跳到指定时间点
				vod_player.seekTo(curtime);
			}
		});
		//播放完成时产生的事件
		vod_player.setOnCompletionListener(new OnCompletionListener() {
			
			@Override
			public void onCompletion(MediaPlayer mp) {
				// 结束当前页面
				finish();
			}
		});
		//播放出错时产生的事件
		vod_player.setOnErrorListener(new OnErrorListener() {
			
			@Override
			public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
				// Returning true marks the error as handled, so VideoView does not also call the
				// completion listener.
				Toast.makeText(context, "后面没有缓存了", Toast.LENGTH_SHORT).show();
				// 结束当前页面
				finish();
				return true;
			}
		});
	}
	
	public void setBtnListener()
	{
		//安卓手势事件处理初始化
		vodGestureDetector= new GestureDetector(new vodGestureListener());
		
		// 安卓屏幕手势滑动 捕捉onTouch事件
		vod_view.setOnTouchListener(new OnTouchListener() {
			
			public boolean onTouch(View v, MotionEvent event) {
			    //手势触摸结束
	            if (event.getAction() == MotionEvent.ACTION_UP) {
	                GESTURE_FLAG = 0;
	                pro_view.setVisibility(View.GONE);
	            }
				vodGestureDetector.onTouchEvent(event);
				return true;
			}
		});

		
		// 锁屏图标点击时间
		lockimg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				controlerSH(2);
			}
		});
		// 播放暂停 点击事件
		player_play_pause.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Pausing also stops the refresh loop so the times freeze, and resuming restarts
				// it.
				if(vod_player.isPlaying())
				{
					player_play_pause.setImageResource(R.drawable.player_play_normal);
					vod_player.pause();
					UIHandler.removeMessages(UPDATE_UI);
				}else{
					player_play_pause.setImageResource(R.drawable.player_pause_normal);
					vod_player.start();
					UIHandler.sendEmptyMessage(UPDATE_UI);
				}
				
			}
		});
		//返回 播放
		player_back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		// 进度条拖动 跳转时间处理
		player_seekbar.setOnSeekBarChangeListener(new   OnSeekBarChangeListener() {        
	        // This also fires on setProgress from each UPDATE_UI tick, which writes the same time
	        // text.
	        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {        
	        	// 只更新时间显示，松手时才定位视频
	        	player_current_time.setText(CommonHelper.msToStr(progress));
	        }        
	        
	        public void onStartTrackingTouch(SeekBar seekBar) {        
	            // 暂停定时刷新
	        	UIHandler.removeMessages(UPDATE_UI);
	        }        
	        
	        // The refresh loop, stopped when dragging began, restarts only after the seek.
	        public void onStopTrackingTouch(SeekBar seekBar) {
	        	int progress = seekBar.getProgress();
	        	// 定位视频时间戳
	            vod_player.seekTo(progress); 
	            UIHandler.sendEmptyMessage(UPDATE_UI);
	        }        
	    }); 
	}
	
	
	
	/**
	 * sign 1 hides every control including the lock icon and resets controller_sh (used by the
	 * delayed hide); sign 2 toggles the lock; any other value toggles the controls, and when
	 * judgeScreenPL returns true the lock icon is always hidden.
	 */
	public void controlerSH(int sign)
	{
		// 过期，强制隐藏，屏锁，其余点击
		if(sign==1)
		{
			UIHandler.removeMessages(CONTROLLER_UI);
			lockimg.setVisibility(View.GONE);
			player_play_pause.setVisibility(View.GONE);
			player_bottom_bar.setVisibility(View.GONE);
			player_top_bar.setVisibility(View.GONE);
			controller_sh = 0;	
		}else if(sign==2){
			// 锁屏键点击
			if(lock_sh==0){
				lockimg.setImageResource(R.drawable.lock);
				player_play_pause.setVisibility(View.GONE);
				player_bottom_bar.setVisibility(View.GONE);
				player_top_bar.setVisibility(View.GONE);
				lock_sh=1;
			}else{
				lockimg.setImageResource(R.drawable.unlock_press);
				player_play_pause.setVisibility(View.VISIBLE);
				player_bottom_bar.setVisibility(View.VISIBLE);
				player_top_bar.setVisibility(View.VISIBLE);
				lock_sh=0;
			}
		}else{
			if(CommonHelper.judgeScreenPL(context)){
				// 竖屏
				lockimg.setVisibility(View.GONE);
				if(controller_sh==0)
				{
					player_bottom_bar.setVisibility(View.VISIBLE);
					player_top_bar.setVisibility(View.VISIBLE);
					player_play_pause.setVisibility(View.VISIBLE);
					controller_sh = 1;
				}else
				{
					player_bottom_bar.setVisibility(View.GONE);
					player_top_bar.setVisibility(View.GONE);
					player_play_pause.setVisibility(View.GONE);
					controller_sh = 0;
				}
			}else{
				if(controller_sh==0)
				{
					lockimg.setVisibility(View.VISIBLE);
					// 屏锁状态
					if(lock_sh==1){
						player_play_pause.setVisibility(View.GONE);
						player_bottom_bar.setVisibility(View.GONE);
						player_top_bar.setVisibility(View.GONE);
					}else{
						player_bottom_bar.setVisibility(View.VISIBLE);
						player_top_bar.setVisibility(View.VISIBLE);
						player_play_pause.setVisibility(View.VISIBLE);
					}
					controller_sh=1;
				}else
				{
					lockimg.setVisibility(View.GONE);
					player_play_pause.setVisibility(View.GONE);
					player_bottom_bar.setVisibility(View.GONE);
					player_top_bar.setVisibility(View.GONE);	
					controller_sh=0;
				}
			}
		}
	}
	
	// 计时器显示时间 
	private Handler UIHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			// Buffered length is a percentage of the duration: with buf 40 and totalTime 600000
			// ms, buffer is 40*600000/100 = 240000 ms on the secondary progress.
			if(msg.what==UPDATE_UI){
				int currentTime = vod_player.getCurrentPosition();
				int totalTime=vod_player.getDuration();
				// 缓冲百分比
				int buf=vod_player.getBufferPercentage();
				// 当前缓冲量
				int buffer=buf*totalTime/100;
                player_current_time.setText(CommonHelper.msToStr(currentTime));
                player_total_time.setText(CommonHelper.msToStr(totalTime));
                player_seekbar.setMax(totalTime);
                player_seekbar.setProgress(currentTime);
                player_seekbar.setSecondaryProgress(buffer);
                
                // && binds tighter than ||, so the indicator shows when the position is stuck
                // while playing, or when the previous tick read 0; this branch also hides
                // play/pause and the other branch does not restore it.
                if(old_current_time==currentTime && vod_player.isPlaying() || old_current_time==0){
                	vod_buffering.setVisibility(View.VISIBLE);
                	progressBar_buffer.setVisibility(View.VISIBLE);
                	player_play_pause.setVisibility(View.GONE);
                }else{
                	vod_buffering.setVisibility(View.GONE);
                	progressBar_buffer.setVisibility(View.GONE);	
                }
                old_current_time = currentTime;
				// The loop reschedules itself every 500 ms until onPause, a pause click, a drag or
				// a swipe removes it.
				UIHandler.sendEmptyMessageDelayed(UPDATE_UI, 500);
			}
			
			// 控制栏隐藏等
			if(msg.what==CONTROLLER_UI){
				// When the controls were already toggled off by another tap, the message only
				// clears any other pending hides.
				if(controller_sh==1){
					// 延时5秒后自动隐藏
					controlerSH(1);
				}else{
					// 取消当前时间段
		        	UIHandler.removeMessages(CONTROLLER_UI);
				}
			}
		}
	};
	
	
	
    // 安卓手势滑动 处理类
    class vodGestureListener extends GestureDetector.SimpleOnGestureListener {
    	// 手势按下
    	@Override
    	public boolean onDown(MotionEvent e) {
    		//按下第一次滑动
    		firstScroll=true;
    		return super.onDown(e);
    	}
        // 滑动
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        	// 处于屏锁状态
        	if(lock_sh==1){
        		// While locked, swipes do nothing and the gesture is treated as judged.
        		firstScroll = false;
        		return false;
        	}
        	
			//判断为水平滑动，则判定为用户进行调整进度操作
			if (firstScroll && Math.abs(distanceX) >= Math.abs(distanceY)) {
				// 显示图标
				pro_view.setVisibility(View.VISIBLE);
				GESTURE_FLAG = GESTURE_MODIFY_PROGRESS;
			}
			//用户进行进度调节操作
            if(GESTURE_FLAG == GESTURE_MODIFY_PROGRESS){
        		pro_view.setVisibility(View.VISIBLE);
        		int playingTime = vod_player.getCurrentPosition();
        		int videoTotalTime = vod_player.getDuration();
        		// 取消当前的定时进度显示
        		UIHandler.removeMessages(UPDATE_UI);
				// distanceX is the previous x minus the current x, so a positive value means the
				// finger moved left; each qualifying event moves 3000 ms, e.g. 60000 becomes 57000
				// and 2500 becomes 0, and events under the step threshold seek to the current
				// position unchanged.
				if (Math.abs(distanceX) > Math.abs(distanceY)) {// 左右滑动
					if (distanceX >= CommonHelper.dip2px(context, STEP_PROGRESS)) {// 1,快退
						player_pro_img.setImageResource(R.drawable.progress_left);
						//用户减时间操作，避免时间减到负数
						if (playingTime > 3000) {
							playingTime -= 3000;
						} else {
							playingTime = 0;
						}
					} else if (distanceX <= -CommonHelper.dip2px(context, STEP_PROGRESS)) {// 2,快进
						player_pro_img.setImageResource(R.drawable.progress_right);
						// Forward seeking stops 10000 ms before the end; a position already past
						// that point stays where it is, so a forward swipe never rewinds.
						if (playingTime < videoTotalTime-10000) {
							playingTime += 3000;
						} else {
							playingTime = Math.max(playingTime, videoTotalTime-10000);
						}
					}

					// The position never goes below 0.
					if (playingTime < 0) {
						playingTime = 0;
					}
					
					//设置进度
					vod_player.seekTo(playingTime);
					player_pro_time.setText(CommonHelper.msToStr(playingTime)+"/"+CommonHelper.msToStr(videoTotalTime));

				}
				//继续定时刷新
				UIHandler.sendEmptyMessage(UPDATE_UI);
        	}
			// Cleared on every path, so later scroll events in the same gesture do not re-judge
			// its direction.
			firstScroll = false;//第一次scroll执行完成，修改标志
			return false;
        }
        
        // 单击
        public boolean onSingleTapUp(MotionEvent e) {
        	
        	// 切换控制栏显示
        	controlerSH(0);
        	// 延时隐藏控制栏
        	UIHandler.sendEmptyMessageDelayed(CONTROLLER_UI, 5000);
        	// The hide queued above runs 5000 ms later; if this tap turned the controls off, that
        	// message finds controller_sh 0 and only clears pending hides.
        	firstScroll = false;
            return super.onSingleTapUp(e);
        }

    	// 滑动速度
    	@Override
    	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
    		// Flings trigger no action; seeking comes only from onScroll.
    		return false;
    	}
    }

}
