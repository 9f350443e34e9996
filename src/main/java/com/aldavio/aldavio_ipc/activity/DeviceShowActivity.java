/*
 * Shows the live H.264 video of one networked camera on a SurfaceView and drives the camera's
 * talk, snapshot, recording, pan/tilt, mute and stream-quality controls. onResume prepares the
 * surface and opens the channel. The library's stream callback then passes each frame to a
 * MediaCodec decoder, which is created on the first frame and draws straight onto the surface.
 * Device commands go through the DeviceInfoBean together with the shared handler, and the handler
 * turns each reply into flag and icon updates on the UI thread. Talk runs a microphone reader
 * thread while isTalking is set, and recording runs a TimerThread that posts elapsed seconds.
 * onStop releases the decoder and closes the channel, so the next onResume rebuilds both.
 */
package com.aldavio.aldavio_ipc.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaRecorder;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.minovex.lib.MinovexLib;
import com.minovex.lib.MinovexLib.OnPreviewDeviceStateListener;
import com.minovex.lib.MinovexLib.OnStreamListener;
import com.aldavio.aldavio_ipc.R;
import com.aldavio.aldavio_ipc.bean.DeviceInfoBean;
import com.aldavio.aldavio_ipc.utils.MinovexIpcUtil;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * One activity instance serves one device, chosen by the "id" extra. hSock is the handle that
 * every library call and callback filter uses.
 */
@SuppressLint("NewApi")
public class DeviceShowActivity extends Activity implements SurfaceHolder.Callback, OnClickListener{
	private AlphaAnimation alphaAnimation;
	private ScaleAnimation animation;
	/**
	 * The codes from here to GET_MUTE_STATE_ACTION are the msg.what values the handler switches
	 * on. Device calls take the handler as an argument. Their replies carry a result in arg1,
	 * which the handler reads as success only when it is 0.
	 */
	public static final int START_TAKL_ACTION=1;
	public static final int STOP_TAKL_ACTION=2;
	public static final int CAPTRUE_ACTION=3;
	public static final int START_RECORD_ACTION=4;
	public static final int STOP_RECORD_ACTION=5;
	public static final int PTZ_UP_DOWN_ON_ACTION=6;
	public static final int PTZ_UP_DOWN_OFF_ACTION=7;
	public static final int PTZ_LEFT_RIGHT_ON_ACTION=8;
	public static final int PTZ_LEFT_RIGHT_OFF_ACTION=9;
	public static final int CHANGE_STREAM_TYPE_ACTION=20;
	public static final int SOUND_OFF_ACTION=21;
	public static final int RECORD_TIMER=23;
	public static final int HD_ACTION=24;
	public static final int SD_ACTION=25;
	public static final int SM_ACTION=32;
	public static final int DEVICE_STATE_CHANGE_ACTION=33;
	public static final int HIDE_PROGRESS_ACTION=34;
	public static final int GET_PTZ_STATE_ACTION=35;
	public static final int GET_MUTE_STATE_ACTION=36;
	/**
	 * Command values passed to device.control for the continuous up/down and left/right motions;
	 * they are not handler codes.
	 */
	public static final int PTZ_LEFT_RIGHT_START=16;
	public static final int PTZ_LEFT_RIGHT_STOP=17;
	public static final int PTZ_UP_DOWN_START=18;
	public static final int PTZ_UP_DOWN_STOP=19;
	public static final int RECORD_STOP=17;
	/**
	 * Set at the end of onCreate to the newest instance.
	 */
	public static DeviceShowActivity instance;
	/**
	 * Size handed to setupDecoder for the AVC format. The width and height reported by the stream
	 * callback are not used for this.
	 */
	private  int FRAME_WIDTH =1280;
	private  int FRAME_HEIGHT =720;
	/**
	 * Sets the spacing of the decoder input timestamps. At 10 fps, frame n is stamped n * 100000
	 * us; frame 30, for example, gets 3,000,000 us.
	 */
	private final static int FRAME_RATE =10;
	/**
	 * 4 * 1024 * 1024 = 4,194,304, written into the decoder format as its bit rate.
	 */
	private static final int KEY_BIT_RATE= 4 * 1024 * 1024 ;
	private static final String TAG="DBC";
    private MediaCodec mMediaDecoder;
    private TextView title_text , net_tip, talk_text, captrue_text, record_text, ptz_text,click_to_continue,hor_title_text;
	private RelativeLayout back_layout, screen_change, sound_off, ptz_up_layout, ptz_down_layout, ptz_left_layout, ptz_right_layout, left_right_layout, up_down_layout, 
		touch_talk_layout, ptz_layout,net_tip_layout,progress_layout, title_layout, ptz_arrow_layout, talk_arrow_layout, hor_screen_title, hor_ptz_layout, hor_back_layout ;
	private LinearLayout control_layout, function_layout, hor_screen_bottom, record_time_layout, hor_record_time_layout, hor_touch_talk_layout;
	private SurfaceView surfaceView;
	private TextView record_timer, hor_record_timer,stream_type, hor_stream_type;
	private ImageView talk_icon, captrue_icon, record_icon, ptz_icon, sound_off_icon, hor_touch_talk_icon,
		hor_screen_change, hor_sound_off, hor_talk_icon, hor_captrue_icon, hor_record_icon, hor_up_down_icon, hor_left_right_icon, up_down_icon, left_right_icon,
		touch_talk_icon,thumbnail_img,record_point,hor_record_point, ptz_down, ptz_up, ptz_left, ptz_right, ptz_arrow_icon, talk_arrow_icon,
		hor_ptz_up_icon, hor_ptz_down_icon, hor_ptz_left_icon, hor_ptz_right_icon;
	private TranslateAnimation mShowAction, mHiddenAction;
	private Surface mSurface;
	private SurfaceHolder surfaceHolder;
	private PopupWindow popWnd;
	private Typeface fontFace;
	private DeviceInfoBean device;
	private DisconnectBroadCast receiver;
	private int id;
	private int thumbType;
	private final int THUMB_TYPE_VIDEO=1;
	private final int THUMB_TYPE_IMAGE=2;
	private Bitmap thumbBt;
	private String title;
	private int hSock;
	/**
	 * Set by the first stream frame and cleared in onStop. onClick only enables the full set of
	 * controls while it is true.
	 */
	public  boolean isShowStream=false;
	private int m_screen_Width, m_screen_height;
	/**
	 * Elapsed recording seconds. TimerThread increments it, and record() resets it to 0 when a
	 * recording stops.
	 */
	private int recordTime=0;
	/**
	 * Counts frames queued to the decoder; it only feeds the timestamps. It is not reset when the
	 * decoder is rebuilt.
	 */
	private int mFrameIndex=0;
	private MinovexLib lib = MinovexLib.GetInstance();
	private int mSurfaceWidth, mSurfaceHeight;
	/**
	 * Talk audio is 8000 Hz, mono, 16-bit PCM, which is 16000 bytes of microphone data per second.
	 */
	private static int sampleRateInHz=8000;
	private static int channelConfig=AudioFormat.CHANNEL_CONFIGURATION_MONO;  
	private static int audioFormat=AudioFormat.ENCODING_PCM_16BIT;
	private AudioRecord audioRecord;
	/**
	 * Compared with MainActivity.netType. Only when the two are equal does onResume open the
	 * stream without first showing the network tip.
	 */
	private final int MOBILE_QUERY = 1;
	private final long delayTime = 5000;
	/**
	 * Frames received since the last reset. The reset happens on a stream-type switch, when the
	 * device goes offline, and in onStop. The first frame after a reset hides the progress
	 * overlay.
	 */
	private int streamCount=0;
	private boolean isRecording=false;
	private boolean isShowPtz=false, isShowTalk=false;
	private AnimationDrawable point_anim, hor_point_anim;
	/**
	 * Loop condition for every TimerThread; record() sets it when a recording starts and clears it
	 * when one stops.
	 */
	public  boolean startTimer = false;
	private TimerThread timerThread;
	/**
	 * Written by the handler on the UI thread and read by the audio writer thread as its loop
	 * condition.
	 */
	private boolean isTalking=false;
	/**
	 * Y positions, in view pixels, of the press and release on the talk and pan/tilt panels; used
	 * to detect a downward swipe.
	 */
	private int downY, upY;
	private boolean isHorizontalScreen;
	private SoundPool soundPool;
	private int soundId;
	
	/**
	 * Order matters here. The window flags and the content view come first. initView needs
	 * fontFace and the measured screen size, initClick needs the views that initView finds, and
	 * the thumbnail sizing needs thumbnail_img.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Keeps the screen on for as long as the video page is in front.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.device_show_layout);
		fontFace = Typeface.createFromAsset(getAssets(), "fonts/aldavio_ch.ttf");
		// Holds up to 10 simultaneous streams on the system stream. Only the shutter sound loaded
		// below is played through it.
		soundPool = new SoundPool(10, AudioManager.STREAM_SYSTEM,5);
		soundId = soundPool.load(this, R.raw.pic, 0);
		MainActivity.setTranslucentStatus(this);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Measured once, in the orientation current at creation. Both orientation methods reuse
		// these two numbers, taking m_screen_height as the long side in landscape.
		m_screen_Width = dm.widthPixels;
		m_screen_height = dm.heightPixels;
		//注册广播
		receiver=new DisconnectBroadCast();
		// The receiver finishes the activity on the Home key or screen-off; onDestroy unregisters
		// it.
		registerBroad();
		Intent intent=getIntent();
		// The channel handle comes from the caller; -1 is the value when the extra is absent.
		hSock=intent.getIntExtra("hSock", -1);
		title=intent.getStringExtra("title");
		id=intent.getIntExtra("id", -1);
		if(id==-1){
			finish();
		}
		// device is an element of the shared list in HomePageActivity, indexed by the "id" extra.
		// Flag changes made here, such as up_down or streamType, are therefore seen by that page
		// too.
		device=HomePageActivity.deviceBeans.get(id);
		initAnimation();
		initView();
		initClick();
		//设置缩略图大小
		RelativeLayout.LayoutParams params = (LayoutParams) thumbnail_img.getLayoutParams();
		// The thumbnail is a third of the screen width at 16:9. For a 1080-px-wide screen that is
		// 360 px by 360*9/16 = 202 px, with integer division dropping the .5.
		params.width = m_screen_Width/3;
		params.height = params.width*9/16;
		thumbnail_img.setLayoutParams(params);
		// The decoder and surface start empty. The first frame creates the decoder against
		// whatever surface surfaceChanged has stored.
		mMediaDecoder = null;
		mSurface = null;
		instance=this;
	}	
	
	/**
	 * 注册广播
	 */
	private void registerBroad() {
		// Both actions lead to finish() in DisconnectBroadCast, so pressing Home or turning the
		// screen off closes the video page.
		IntentFilter filter=new IntentFilter();
		filter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		registerReceiver(receiver, filter);
	}
	/**
	 * Builds the panel slide animations and the snapshot thumbnail's scale-then-fade sequence.
	 */
	private void initAnimation() {
		//向上滑入动画
		mShowAction = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
		// mShowAction slides a panel up from one full own height below into place over 500 ms.
		mShowAction.setDuration(500);
		mShowAction.setAnimationListener(new AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			// When the panel has slid in, the arrows point down and the function row is removed,
			// so the panel takes its space.
			@Override
			public void onAnimationEnd(Animation animation) {
				ptz_arrow_icon.setImageResource(R.drawable.down_arrow);
                talk_arrow_icon.setImageResource(R.drawable.down_arrow);
                function_layout.setVisibility(View.GONE);
			}
		});
		//向下滑出动画
		mHiddenAction = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f,Animation.RELATIVE_TO_SELF,1.0f);
		// mHiddenAction slides a panel down by its own height over 500 ms.
		mHiddenAction.setDuration(500);
		mHiddenAction.setAnimationListener(new AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				// The function row reappears as soon as a panel starts sliding away, and the
				// arrows point back up.
				ptz_arrow_icon.setImageResource(R.drawable.up_arrow);
                talk_arrow_icon.setImageResource(R.drawable.up_arrow);
                function_layout.setVisibility(View.VISIBLE);
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {

			}
		});
		//初始化缩放动画
        animation = new ScaleAnimation(3f, 1f, 3f, 1f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 1f);
        // The scale runs from 3x to 1x around the view's bottom-left corner, so the thumbnail
        // shrinks into that corner.
        animation.setDuration(500);
        
        animation.setAnimationListener(new AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation arg0) {
				
			}
			
			@Override
			public void onAnimationRepeat(Animation arg0) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation arg0) {
				// Capture is re-enabled only here, once the shrink has finished. captrue() turned
				// it off, so a new snapshot cannot start while a thumbnail is still appearing.
				captrue_icon.setClickable(true);
				hor_captrue_icon.setClickable(true);
				//透明度动画
		        thumbnail_img.startAnimation(alphaAnimation);
			}
		});
        
        // The thumbnail stays fully visible for the 3000 ms start offset, then fades to
        // transparent over 3000 ms. That is about 6.5 s after the 500 ms scale ends.
        alphaAnimation = new AlphaAnimation(1f, 0f);
        alphaAnimation.setDuration(3000);
        alphaAnimation.setStartOffset(3000);
        alphaAnimation.setAnimationListener(new AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation arg0) {
				
			}
			
			@Override
			public void onAnimationRepeat(Animation arg0) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation arg0) {
				// The view drops its bitmap before the bitmap is recycled, so the view is not left
				// holding a recycled image. Every thumbnail bitmap goes through this path.
				thumbnail_img.setVisibility(View.GONE);
				thumbnail_img.setImageBitmap(null);
				if(thumbBt != null)
				{
					thumbBt.recycle();
				}
			}
		});
        
	}
	/**
	 * 初始化界面布局
	 */
	private void initView() {
		// Looks up every view of both layouts. The portrait and landscape controls exist side by
		// side, and the orientation methods switch which set is visible.
		title_layout = (RelativeLayout) findViewById(R.id.title_layout);
		//设置标题
		title_text = (TextView) findViewById(R.id.title_text);
		hor_title_text = (TextView) findViewById(R.id.hor_title_text);
		if(title != "" && title != null) {
			title_text.setText(title);
			hor_title_text.setText(title);
		}
		title_text.setTypeface(fontFace);
		title_text.getPaint().setFakeBoldText(true);
		// 断网提示
		net_tip=(TextView) findViewById(R.id.net_tip);
		click_to_continue=(TextView) findViewById(R.id.click_to_continue);
		net_tip.setTypeface(fontFace);
		click_to_continue.setTypeface(fontFace);
		//将图标关联字体
		hor_title_text.setTypeface(fontFace);
		talk_text = (TextView) findViewById(R.id.talk_text);
		captrue_text = (TextView) findViewById(R.id.captrue_text);
		record_text = (TextView) findViewById(R.id.record_text);
		ptz_text = (TextView) findViewById(R.id.ptz_text);
		record_timer = (TextView) findViewById(R.id.record_timer);
		hor_record_timer = (TextView) findViewById(R.id.hor_record_timer);
		//将图标关联字体
		talk_text.setTypeface(fontFace);
		captrue_text.setTypeface(fontFace);
		record_text.setTypeface(fontFace);
		ptz_text.setTypeface(fontFace);
		//按钮控件
		screen_change = (RelativeLayout) findViewById(R.id.screen_change);
		back_layout = (RelativeLayout) findViewById(R.id.back_layout);
		talk_icon = (ImageView) findViewById(R.id.talk_icon);
		captrue_icon = (ImageView) findViewById(R.id.captrue_icon);
		record_icon = (ImageView) findViewById(R.id.record_icon);
		ptz_icon = (ImageView) findViewById(R.id.PTZ_icon);
		sound_off = (RelativeLayout) findViewById(R.id.sound_off);
		hor_sound_off = (ImageView) findViewById(R.id.hor_sound_off_icon);
		sound_off_icon = (ImageView) findViewById(R.id.sound_off_icon);
		hor_screen_change = (ImageView) findViewById(R.id.hor_screen_change_icon);
		function_layout = (LinearLayout) findViewById(R.id.funcion_layout);
		touch_talk_layout = (RelativeLayout) findViewById(R.id.touch_talk_layout);
		ptz_layout = (RelativeLayout) findViewById(R.id.ptz_layout);
		ptz_arrow_layout = (RelativeLayout) findViewById(R.id.ptz_arrow_layout);
		talk_arrow_layout = (RelativeLayout) findViewById(R.id.talk_arrow_layout);
		ptz_arrow_icon = (ImageView) findViewById(R.id.ptz_arrow_icon);
		talk_arrow_icon = (ImageView) findViewById(R.id.talk_arrow_icon);
		control_layout = (LinearLayout) findViewById(R.id.control_layout);
		net_tip_layout= (RelativeLayout) findViewById(R.id.net_tip_layout);
		//全屏模式布局
		//标题
		hor_screen_title = (RelativeLayout) findViewById(R.id.hor_screen_title);
		//底部栏
		hor_screen_bottom = (LinearLayout) findViewById(R.id.hor_screen_bottom);
		//图标
		hor_talk_icon = (ImageView) findViewById(R.id.hor_talk_icon);
		hor_captrue_icon = (ImageView) findViewById(R.id.hor_captrue_icon);
		hor_record_icon = (ImageView) findViewById(R.id.hor_record_icon);
		hor_up_down_icon = (ImageView) findViewById(R.id.hor_ptz_up_down);
		hor_left_right_icon = (ImageView) findViewById(R.id.hor_ptz_left_right);
		hor_back_layout = (RelativeLayout) findViewById(R.id.hor_back_layout);
		//录像时间条
		hor_record_time_layout = (LinearLayout) findViewById(R.id.hor_record_time_layout);
		record_time_layout = (LinearLayout) findViewById(R.id.record_time_layout);
		//触摸对讲
		hor_touch_talk_layout = (LinearLayout) findViewById(R.id.hor_touch_talk_layout);
		hor_ptz_layout = (RelativeLayout) findViewById(R.id.hor_ptz_layout);
		//分辨率
		stream_type = (TextView) findViewById(R.id.stream_type);
		hor_stream_type = (TextView) findViewById(R.id.hor_stream_type);
		//缩略图
		thumbnail_img = (ImageView) findViewById(R.id.thumbnail_img);
		//录像红点
		record_point = (ImageView) findViewById(R.id.record_point);
		hor_record_point = (ImageView) findViewById(R.id.hor_record_point);
		// The red recording dots are AnimationDrawables started once here. They only show when
		// their record-time bars are visible.
		point_anim = (AnimationDrawable) record_point.getDrawable();
		point_anim.start();
		hor_point_anim = (AnimationDrawable) hor_record_point.getDrawable();
		hor_point_anim.start();
		//云台
		ptz_up_layout = (RelativeLayout) findViewById(R.id.ptz_up_layout);
		ptz_down_layout = (RelativeLayout) findViewById(R.id.ptz_down_layout);
		ptz_left_layout = (RelativeLayout) findViewById(R.id.ptz_left_layout);
		ptz_right_layout = (RelativeLayout) findViewById(R.id.ptz_right_layout);
		hor_ptz_up_icon = (ImageView) findViewById(R.id.hor_ptz_up_icon);
		hor_ptz_down_icon = (ImageView) findViewById(R.id.hor_ptz_down_icon);
		hor_ptz_left_icon = (ImageView) findViewById(R.id.hor_ptz_left_icon);
		hor_ptz_right_icon = (ImageView) findViewById(R.id.hor_ptz_right_icon);
		//触摸对讲
		touch_talk_icon = (ImageView) findViewById(R.id.touch_talk_icon);
		hor_touch_talk_icon = (ImageView) findViewById(R.id.hor_touch_talk_icon);
		left_right_layout = (RelativeLayout) findViewById(R.id.left_right_layout);
		up_down_layout = (RelativeLayout) findViewById(R.id.up_down_layout);
		ptz_up = (ImageView) findViewById(R.id.ptz_up);
		ptz_down = (ImageView) findViewById(R.id.ptz_down);
		ptz_left = (ImageView) findViewById(R.id.ptz_left);
		ptz_right = (ImageView) findViewById(R.id.ptz_right);
		left_right_icon = (ImageView) findViewById(R.id.left_right_icon);
		up_down_icon = (ImageView) findViewById(R.id.up_down_icon);
		//加载进度条布局
		progress_layout = (RelativeLayout) findViewById(R.id.progress_layout);
		//设置按钮状态
		setClickable(false);
	}
	/**
	 * 初始化监听
	 */
	private void initClick() {
		// All plain taps go to onClick, which also handles the popup's HD/SD/SM items once
		// showPopupWindow registers them.
		talk_icon.setOnClickListener(this);
		captrue_icon.setOnClickListener(this);
		record_icon.setOnClickListener(this);
		ptz_icon.setOnClickListener(this);	
		screen_change.setOnClickListener(this);
		hor_screen_change.setOnClickListener(this);
		back_layout.setOnClickListener(this);
		sound_off.setOnClickListener(this);
		hor_sound_off.setOnClickListener(this);
		ptz_arrow_layout.setOnClickListener(this);
		talk_arrow_layout.setOnClickListener(this);
		hor_talk_icon.setOnClickListener(this);
		hor_captrue_icon.setOnClickListener(this);
		hor_record_icon.setOnClickListener(this);
		hor_up_down_icon.setOnClickListener(this);
		hor_left_right_icon.setOnClickListener(this);
		hor_back_layout.setOnClickListener(this);
		stream_type.setOnClickListener(this);
		hor_stream_type.setOnClickListener(this);
		
		// Press-and-hold controls use the touch listener instead of clicks. It sends a start
		// command on ACTION_DOWN and a stop command on ACTION_UP; on the two panels it tracks a
		// downward swipe.
		touch_talk_layout.setOnTouchListener(touch);
		ptz_layout.setOnTouchListener(touch);
		ptz_up_layout.setOnTouchListener(touch);
		ptz_down_layout.setOnTouchListener(touch);
		ptz_left_layout.setOnTouchListener(touch);
		ptz_right_layout.setOnTouchListener(touch);
		hor_ptz_up_icon.setOnTouchListener(touch);
		hor_ptz_down_icon.setOnTouchListener(touch);
		hor_ptz_left_icon.setOnTouchListener(touch);
		hor_ptz_right_icon.setOnTouchListener(touch);
		touch_talk_icon.setOnTouchListener(touch);
		hor_touch_talk_icon.setOnTouchListener(touch);
		left_right_layout.setOnClickListener(this);
		up_down_layout.setOnClickListener(this);
		thumbnail_img.setOnClickListener(this);
		
		click_to_continue.setOnClickListener(this);
	}
			
	/**
	 * The stream listener is installed each time the surface is created. It is replaced, not
	 * stacked, if setStreamListener keeps one listener.
	 */
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		Log.e(TAG, "surfaceCreated.");
		InitNativeCallback();					
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		Log.e(TAG,"surfaceChanged w:"+width+" h:"+height);
		// The surface the decoder renders into is taken here rather than in surfaceCreated.
		// startPlayH264File expects it to be set before the first frame is decoded.
		mSurface = surfaceHolder.getSurface();
		Log.e(TAG, "create----" + mSurface.isValid());
		mSurfaceWidth = width;
        mSurfaceHeight = height;
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Only the Surface reference is dropped here. A decoder that is still running keeps its
		// configured surface until onStop releases the decoder.
		Log.e(TAG,"surfaceDestroyed");
		if(mSurface != null)
		{
			mSurface.release();
		}
		mSurface = null;
	}
	
	/**
	 * Undoes landscape mode. It leaves fullscreen, sets the video back to 16:9 of the width, swaps
	 * back to the portrait bars, and moves a running recording's timer and icon to the portrait
	 * bar.
	 */
	public void setOrientationPoitrait() {
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		LayoutParams relativeParams = (LayoutParams) surfaceView.getLayoutParams();
		// For a 1080-px-wide screen the video height becomes 1080 * 9 / 16 = 607 px.
		relativeParams.height = m_screen_Width * 9 / 16;
		surfaceView.setLayoutParams(relativeParams);
		hor_screen_bottom.setVisibility(View.GONE);
		hor_screen_title.setVisibility(View.GONE);
		hor_ptz_layout.setVisibility(View.GONE);
		title_layout.setVisibility(View.VISIBLE);
		control_layout.setVisibility(View.VISIBLE);
		if (isRecording) {
			hor_record_time_layout.setVisibility(View.GONE);
			record_icon.setImageResource(R.drawable.recording_icon_selector);
			record_time_layout.setVisibility(View.VISIBLE);
		}
		LayoutParams params = (LayoutParams) thumbnail_img.getLayoutParams();
		params.width = m_screen_Width/3;
		params.height = params.width*9/16;
		// The 50 dp bottom margin added in landscape, which keeps the thumbnail above the
		// landscape bottom bar, is cleared.
		params.setMargins(0, 0, 0, 0);
		thumbnail_img.setLayoutParams(params);
		// Any open talk, pan/tilt or popup panel is closed first, because panels are not carried
		// across orientations.
		hide();
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}
	
	/**
	 * Fullscreen video at the long screen side's height, with the landscape title, bottom bar and
	 * arrow pad shown and the portrait bars hidden.
	 */
	public void setOrientationLandscape() {
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		LayoutParams relativeParams = (LayoutParams) surfaceView.getLayoutParams();
		relativeParams.height = m_screen_height;
		surfaceView.setLayoutParams(relativeParams);
		hor_screen_bottom.setVisibility(View.VISIBLE);
		hor_screen_title.setVisibility(View.VISIBLE);
		hor_ptz_layout.setVisibility(View.VISIBLE);
		title_layout.setVisibility(View.GONE);
		control_layout.setVisibility(View.GONE);
		if (isRecording) {
			hor_record_time_layout.setVisibility(View.VISIBLE);
			hor_record_icon.setImageResource(R.drawable.hor_record_icon_check);
			record_time_layout.setVisibility(View.GONE);
		}
		LayoutParams params = (LayoutParams) thumbnail_img.getLayoutParams();
		// The landscape thumbnail is a third of the long side. For 1920 px that is 640 by 360.
		params.width = m_screen_height/3;
		params.height = params.width*9/16;
		params.setMargins(0, 0, 0, MinovexIpcUtil.Dp2Px(this, 50));
		thumbnail_img.setLayoutParams(params);
		hide();
		// The landscape bars hide themselves after 5 s unless something has already hidden them.
		// Touching the video brings them back.
		handler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				if(hor_screen_bottom.getVisibility() == View.VISIBLE)
				{
					hideHorTitle();
				}
			}
		}, 5000);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	
	/**
	 * Binds this activity to the video SurfaceView and sizes the video and the four portrait
	 * icons. onResume calls it before opening a stream.
	 */
	private boolean setupView() {

		if(surfaceHolder != null)
		{
			// Detaches this activity from the previous holder first, so surface callbacks are not
			// registered twice after a repeat onResume.
			surfaceHolder.removeCallback(this);
			surfaceView = null;
		}
		
		if (surfaceView != null) {
			surfaceView = null;				
		}
		surfaceView = (SurfaceView) findViewById(R.id.surfaceView);
		surfaceView.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				// hideHorTitle makes the bottom bar INVISIBLE rather than GONE, and only that
				// state counts as hidden here. A touch then shows the bars and schedules the same
				// 5-second auto-hide.
				if(hor_screen_bottom.getVisibility() == View.INVISIBLE)
				{
					showHorTitle();
					handler.postDelayed(new Runnable() {
						
						@Override
						public void run() {
							if(hor_screen_bottom.getVisibility() == View.VISIBLE)
							{
								hideHorTitle();
							}
						}
					}, 5000);
				}
				// Returning false leaves the touch unconsumed, so the view's click handling still
				// runs.
				return false;
			}
		});
		surfaceHolder = surfaceView.getHolder();
		// SurfaceHolder.setType is deprecated and ignored from API 11 onward.
		surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		LayoutParams relativeParams = (LayoutParams) surfaceView.getLayoutParams();
		relativeParams.height = m_screen_Width * 9 / 16;
		surfaceView.setLayoutParams(relativeParams);
		LinearLayout.LayoutParams iconParams = (LinearLayout.LayoutParams) talk_icon.getLayoutParams();
		// The four icons split what is left below the video and an 80 dp allowance. For example,
		// with a 1920-px height, a 607-px video and 80 dp taken as 240 px: (1920 - 607 - 240) / 4
		// = 268 px square.
		iconParams.height = (m_screen_height - relativeParams.height - MinovexIpcUtil.Dp2Px(this, 80)) / 4;
		iconParams.width = iconParams.height;
		talk_icon.setLayoutParams(iconParams);
		captrue_icon.setLayoutParams(iconParams);
		record_icon.setLayoutParams(iconParams);
		ptz_icon.setLayoutParams(iconParams);
		surfaceView.setOnClickListener(this);
		// The callback is attached last, after sizing. surfaceCreated and surfaceChanged then
		// install the stream listener and store the surface.
		surfaceHolder.addCallback(this);
		return true;
	}
	
	
	/**
	 * Creates and starts an H.264 (or other mime) decoder that renders straight onto the given
	 * surface. It returns false if no decoder could be created, and the caller then drops that
	 * frame.
	 */
	private boolean setupDecoder(Surface surface, String mime, int width,int height) {
    	final MediaFormat mMediaFormat = MediaFormat.createVideoFormat(
        		mime, //mime type  
        		width, //width  
        		height //height  
        		);
    	mMediaFormat.setInteger(MediaFormat.KEY_BIT_RATE, KEY_BIT_RATE); 
    	mMediaFormat.setInteger("sample-rate", FRAME_RATE);  
    	mMediaFormat.setInteger(MediaFormat.KEY_CHANNEL_COUNT, 1);
        try {
            mMediaDecoder = MediaCodec.createDecoderByType(mime);
        } catch (IOException e) {
            e.printStackTrace();
        }
        
        if (mMediaDecoder == null) {
            Log.e("DecodeActivity", "createDecoderByType fail!");
            return false;
        }
        
        // Because a surface is given, decoded frames go to the display. The output buffers carry
        // no pixel data for the app to read.
        mMediaDecoder.configure(mMediaFormat, surface, null, 0);
        mMediaDecoder.start();        
        return true;
    }
	
    /**
     * Pushes one encoded frame into the decoder and renders every frame that is ready. It runs on
     * the thread the library uses for stream callbacks.
     */
    private void offerDecoder(byte[] input, int length) 
    {
    	try 
    	{
            ByteBuffer[] inputBuffers = mMediaDecoder.getInputBuffers(); 
            // A timeout of -1 blocks this callback thread until the decoder frees an input buffer.
            int inputBufferIndex = mMediaDecoder.dequeueInputBuffer(-1);    
	        if (inputBufferIndex >= 0)     
	        {    
	            ByteBuffer inputBuffer = inputBuffers[inputBufferIndex]; 
	            // The timestamp is computed from the frame count rather than the stream. With
	            // mFrameIndex at 5 the frame gets 5 * 1000000 / 10 = 500,000 us.
	            long timestamp = mFrameIndex++ * 1000000L / FRAME_RATE;	            
	            inputBuffer.clear();
	            // A frame longer than the buffer's capacity throws here; the catch below logs it
	            // and the frame is lost.
	            inputBuffer.put(input, 0, length);     
	            mMediaDecoder.queueInputBuffer( inputBufferIndex, 0, length,
	                                    timestamp,
	                                    0 );
	        }
	        
	        MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
	        
	        // With a timeout of 0 the drain never waits. It releases each ready output with
	        // render=true, which shows it, and stops at the first negative index such as "try
	        // again later" or a format change.
	        int outputBufferIndex = mMediaDecoder.dequeueOutputBuffer(bufferInfo,0);
	        while (outputBufferIndex >= 0)     
	        {    
	            mMediaDecoder.releaseOutputBuffer(outputBufferIndex, true);   
	            outputBufferIndex = mMediaDecoder.dequeueOutputBuffer(bufferInfo, 0);   
	        }
	        
	    
        } 
    	catch (Throwable t)     
        {    	    
        	t.printStackTrace();    
        } 
    	
    }
    
    /**
     * Entry point for each frame. The decoder is created on the first frame after every onStop. If
     * setup fails, this frame is skipped and the next frame tries again.
     */
    private void startPlayH264File(byte[] stream, int size) {
        assert(mSurface != null);

        if (mMediaDecoder == null) {
            if (!setupDecoder(mSurface, MediaFormat.MIMETYPE_VIDEO_AVC, FRAME_WIDTH,FRAME_HEIGHT)) {
            	Log.e(TAG, "failed to setupDecoder");
            	return;
            }
        }
        readH264FromFile(stream, size);    		      
    }
    /**
     * Hands the library's frame array straight on; the stream is not read from a file here.
     */
    private void readH264FromFile(byte[] stream, int size) {     
		byte[] buf = stream;  
		offerDecoder(buf, size);
}
	
	public void openStream(int hSock) {
		// The channel opens at the quality stored on the device; any non-zero result is treated as
		// failure.
		int isConnect=lib.MinoVexOpenChannel(hSock, device.streamType);
		if(isConnect!=0)
		{
			// This runs on a worker thread; the views change on the UI thread.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Only the controls are disabled. The progress overlay stays up, because no
					// frame will arrive to hide it.
					shieldViews();
				}
			});
		}
		Log.e("", "openchannel ="+isConnect);
		lib.MinoVexSetLogCallback();
		// Direct memory is handed to the library as the video buffer. It is reallocated each time a
		// stream is opened.
		lib.m_VideoBuffer = ByteBuffer.allocateDirect(MinovexLib.PREVIEW_BUFFER_SIZE);
		lib.MinoVexSetStreamDataCallback(hSock, lib.m_VideoBuffer);
	}

	/**
	 * Each frame sets isShowStream, which enables the full onClick branch. Only the first frame
	 * after a reset of streamCount posts HIDE_PROGRESS_ACTION, so the overlay hides once per
	 * connection or quality switch.
	 */
	private void InitNativeCallback()
	{	
		//注册流回调
		lib.setStreamListener(new OnStreamListener() {
			
			@Override
			public void OnStream(byte[] pDecData, int width, int height, int size) {
				streamCount++;
				isShowStream=true;
				if(streamCount==1){
					Message msg = new Message();
		            msg.what = HIDE_PROGRESS_ACTION;
		            handler.sendMessage(msg);
				}
				// Decoding happens on the library's callback thread, not through the handler.
				startPlayH264File(pDecData, size);
			}
		});
	}
	
	/**
	 * Turns off real clickability on the main controls. Unlike setClickable, it does not touch
	 * icons or colours. recoveryViews undoes it after a successful quality switch.
	 */
	public void shieldViews(){
		talk_icon.setClickable(false);
		captrue_icon.setClickable(false);
		ptz_icon.setClickable(false);
		record_icon.setClickable(false);
		screen_change.setClickable(false);
	}
	
	public void recoveryViews(){
		talk_icon.setClickable(true);
		captrue_icon.setClickable(true);
		ptz_icon.setClickable(true);
		record_icon.setClickable(true);
		screen_change.setClickable(true);
	}
	
	/**
	 * Runs on every return to the page. It refreshes the mute and pan/tilt state and the quality
	 * labels, re-registers the device-state listener, and rebuilds the stream if onStop tore it
	 * down.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		//请求静音状态
		device.getMuteState(handler);
		//请求云台状态
		device.getPtzState(handler);
		if(device.streamType==DeviceInfoBean.HD){
			stream_type.setText(R.string.HD);
			hor_stream_type.setText(R.string.HD);
		}
		if(device.streamType==DeviceInfoBean.SD){
			stream_type.setText(R.string.SD);
			hor_stream_type.setText(R.string.SD);
		}
		if(device.streamType==DeviceInfoBean.SM){
			stream_type.setText(R.string.SM);
			hor_stream_type.setText(R.string.SM);
		}
		//注册回调
		MinovexLib.GetInstance().setPreviewDeviceStateListener(new OnPreviewDeviceStateListener() {
			
			@Override
			public void OnDeviceState(int hSock, int state) {
				// Callbacks for other handles, and repeats of the state already stored, are
				// ignored. Only a real change of this device is posted as
				// DEVICE_STATE_CHANGE_ACTION.
				if(hSock==DeviceShowActivity.this.hSock&&device.getDevice_state()!=state){
					device.setDevice_state(state);
					Log.e(TAG, "收到回调==="+hSock+":"+state);
					Message msg=new Message();
					msg.what=DEVICE_STATE_CHANGE_ACTION;
					msg.arg1=state;
					handler.sendMessage(msg);
				}
			}
		});
		// isShowStream is cleared in onStop. A resume after stopping rebuilds the view and reopens
		// the channel; a resume without a stop leaves the stream as it is.
		if(!isShowStream){
			if(!setupView())
			{
				Log.e(TAG, "failed to setupView");
			}
			else
			{
				// The decoder was released in onStop. The surface reference is cleared so the
				// first frame waits for the value surfaceChanged stores.
				mMediaDecoder = null;
				mSurface = null;
				if(MainActivity.netType==MOBILE_QUERY){
					new Thread(new Runnable() {
						
						@Override
						public void run() {
							openStream(hSock);	
						}
					}).start();
				}	
				else{
					// On other network types the overlay switches to the network tip. Its
					// click_to_continue opens the stream on request.
					progress_layout.setVisibility(View.GONE);
					net_tip_layout.setVisibility(View.VISIBLE);					
				}
				
			}
		}
		
		
	}
	/**
	 * Leaving the page tears down playback: any recording is stopped, the decoder released, the
	 * channel closed, and the counters reset so onResume starts over.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		if(isRecording){
			// Only the device is told to stop recording. isRecording and the timer flags are not
			// changed here.
			device.recordStart(handler, false);
		}
		if (mMediaDecoder != null)
	    {
	        mMediaDecoder.release();
	        mMediaDecoder =  null;
	    }
		device.captrueDevice();
		lib.MinoVexCloseChannel(hSock);
		isShowStream=false;
		streamCount=0;
	}
			
	
	/**
	 * Until the first frame has arrived, only the quality picker, back and continue are handled.
	 * All other taps are ignored.
	 */
	@Override
	public void onClick(View view) {
		if(isShowStream){
			switch (view.getId()) {
			case R.id.screen_change:
			case R.id.hor_screen_change_icon:
			case R.id.hor_back_layout:
				// The same three buttons toggle the orientation, picked from the current
				// configuration.
				if(getResources().getConfiguration().orientation==Configuration.ORIENTATION_LANDSCAPE){
					setOrientationPoitrait();
				}else {
					setOrientationLandscape();					
				}
				break;

			case R.id.talk_icon:
			case R.id.hor_talk_icon:
				if(isShowTalk){
					hide();
				}else {
					showTalkAnim();
				}
				break;
			case R.id.captrue_icon:
			case R.id.hor_captrue_icon:
				// A snapshot is refused while recording, with a toast.
				if(!isRecording){
					captrue();
				}else{
					Toast.makeText(getApplicationContext(),R.string.recording_cannot_captrue , Toast.LENGTH_SHORT).show();
				}
				break;
			case R.id.record_icon:
			case R.id.hor_record_icon:
				record();
				break;
			case R.id.PTZ_icon:
				showPtzAnim();
				break;
			case R.id.ptz_arrow_layout:
			case R.id.talk_arrow_layout:			
				hide();
				break;
			case R.id.back_layout:
				//关闭菜单列表
				if(hide()){
					// Recording is stopped before the channel closes. onStop will run afterwards
					// and close the channel again.
					if(isRecording){
						//停止录像
						device.recordStart(handler, false);
					}
					MinovexLib.GetInstance().MinoVexCloseChannel(hSock);
					finish();
				}
				break;
			case R.id.stream_type:
			case R.id.hor_stream_type:
				if(popWnd!=null&&popWnd.isShowing()){
					popWnd.dismiss();
				}else {
					showPopupWindow(view);
				}
				
				break;
			// Before a switch, record() turns off a running recording, including its timer and
			// icons. The device is then asked for the new quality. streamCount is zeroed so the
			// first frame of the new stream hides the overlay, and HD_ACTION reports the result.
			case R.id.HD:
				if(isRecording){
					record();
				}
				popWnd.dismiss();
				progress_layout.setVisibility(View.VISIBLE);
				device.setStreamType(handler, DeviceInfoBean.HD);
				setClickable(false);
				streamCount=0;
				break;
			case R.id.SD:
				if(isRecording){
					record();
				}
				popWnd.dismiss();
				progress_layout.setVisibility(View.VISIBLE);
				device.setStreamType(handler, DeviceInfoBean.SD);
				setClickable(false);
				streamCount=0;
				break;
			case R.id.SM:
				if(isRecording){
					record();
				}
				popWnd.dismiss();
				progress_layout.setVisibility(View.VISIBLE);
				device.setStreamType(handler, DeviceInfoBean.SM);
				setClickable(false);
				streamCount=0;
				break;
			case R.id.hor_sound_off_icon:
			case R.id.sound_off:
				soundOff();
				break;
			case R.id.hor_ptz_up_down:
			case R.id.up_down_layout:				
				// device.up_down is updated by the ON/OFF replies in the handler.
				if(device.up_down){
					device.control(handler, PTZ_UP_DOWN_STOP);
				}else {
					device.control(handler, PTZ_UP_DOWN_START);					
				}
				break;
			case R.id.hor_ptz_left_right:
			case R.id.left_right_layout:
				if(device.left_right){
					device.control(handler, PTZ_LEFT_RIGHT_STOP);
				}else {
					device.control(handler, PTZ_LEFT_RIGHT_START);
				}
				break;
			case R.id.click_to_continue:
				progress_layout.setVisibility(View.VISIBLE);
				net_tip_layout.setVisibility(View.GONE);
				new Thread(new Runnable() {					
					@Override
					public void run() {
						openStream(hSock);	
					}
				}).start();
				
				break;
			// The thumbnail opens whatever it last showed: the finished recording, or the last
			// snapshot. The page returns to portrait first.
			case R.id.thumbnail_img:
				Intent intent = new Intent();
				switch (thumbType) {
					case THUMB_TYPE_VIDEO:
						if(getResources().getConfiguration().orientation==Configuration.ORIENTATION_LANDSCAPE){
							setOrientationPoitrait();
						}
						intent.setClass(this, PlayLocalRecord.class);
						intent.putExtra("fileName", device.recordName);
						intent.putExtra("path", device.recordPath);
						startActivity(intent);
						
						break;
					case THUMB_TYPE_IMAGE:
						if(getResources().getConfiguration().orientation==Configuration.ORIENTATION_LANDSCAPE){
							setOrientationPoitrait();
						}
						if(isRecording){
							record();
						}
						intent.setClass(this, ImageCheckActivity.class);
						intent.putExtra("path", device.ImagePath);
						startActivity(intent);
						break;
				}		
		}
		}else{
			// Without a stream, the HD/SD/SM items only ask the device to stop recording.
			// isRecording and the timer stay as they are, unlike the record() call in the branch
			// above.
			switch (view.getId()) {
			case R.id.stream_type:
				if(popWnd!=null&&popWnd.isShowing()){
					popWnd.dismiss();
				}else {
					showPopupWindow(view);
				}
				
				break;
			case R.id.HD:
				if(isRecording){
					device.recordStart(handler, false);
				}
				popWnd.dismiss();
				progress_layout.setVisibility(View.VISIBLE);
				device.setStreamType(handler, DeviceInfoBean.HD);
				setClickable(false);
				streamCount=0;
				break;
			case R.id.SD:
				if(isRecording){
					device.recordStart(handler, false);
				}
				popWnd.dismiss();
				progress_layout.setVisibility(View.VISIBLE);
				device.setStreamType(handler, DeviceInfoBean.SD);
				setClickable(false);
				streamCount=0;
				break;
			case R.id.SM:
				if(isRecording){
					device.recordStart(handler, false);
				}
				popWnd.dismiss();
				progress_layout.setVisibility(View.VISIBLE);
				device.setStreamType(handler, DeviceInfoBean.SM);
				setClickable(false);
				streamCount=0;
				break;
			case R.id.back_layout:
				if(hide()){
					// Back leaves only when hide() found nothing open to close.
					MinovexLib.GetInstance().MinoVexCloseChannel(hSock);
					finish();
				}
				break;
			case R.id.click_to_continue:
				progress_layout.setVisibility(View.VISIBLE);
				net_tip_layout.setVisibility(View.GONE);
				new Thread(new Runnable() {
					
					@Override
					public void run() {
						openStream(hSock);	
					}
				}).start();
				break;
			}
		}
	}
	/**
	 * 静音控制
	 */
	private void soundOff() {
		if(device.soundOff){
			device.SoundOff(handler, 0);
		}else{
			device.SoundOff(handler, 1);
		}
		
	}
	/**
	 * 显示云台动画
	 */
	private void showPtzAnim() {	
		if(getResources().getConfiguration().orientation!=Configuration.ORIENTATION_LANDSCAPE){
			ptz_layout.startAnimation(mShowAction);
			ptz_layout.setVisibility(View.VISIBLE);
			isShowPtz=true;
		}
	}
	/**
	 * 显示对讲动画
	 */
	private void showTalkAnim() {
		// A recorder is created, started, stopped and released at once, before the talk panel
		// opens. The recorder that actually streams is created only when START_TAKL_ACTION reports
		// success.
		creatAudioRecord();
		if(audioRecord != null && audioRecord.getState() == AudioRecord.STATE_INITIALIZED)
		{
		    audioRecord.startRecording();
		    audioRecord.stop();
		    audioRecord.release();
		    audioRecord = null;
		}
		if(getResources().getConfiguration().orientation==Configuration.ORIENTATION_LANDSCAPE){
			//设置图标状态
			hor_talk_icon.setImageResource(R.drawable.hor_talk_icon_check);
			hor_touch_talk_layout.startAnimation(mShowAction);
			hor_touch_talk_layout.setVisibility(View.VISIBLE);
			isShowTalk=true;
		}else{	
			touch_talk_layout.startAnimation(mShowAction);
			touch_talk_layout.setVisibility(View.VISIBLE);
			isShowTalk=true;
		}
		
	}
	/**
	 * 截屏
	 */
	private void captrue() {
		captrue_icon.setClickable(false);
		hor_captrue_icon.setClickable(false);
		device.captrue(handler);
		//播放拍照音效
		soundPool.play(soundId, 1, 1, 0, 0, 1);
	}
	/**
	 * 录像控制
	 */
	private void record() {
		isRecording=!isRecording;
		if(getResources().getConfiguration().orientation==Configuration.ORIENTATION_LANDSCAPE){
			//全屏
			if(isRecording){
				device.recordStart(handler, true);
				startTimer = true;
				hor_record_time_layout.setVisibility(View.VISIBLE);
				hor_record_icon.setImageResource(R.drawable.hor_record_icon_check);
				// A new TimerThread is started for each recording. It exits within a second of
				// startTimer being cleared or of the next recording's timer starting.
				(timerThread = new TimerThread()).start();
			}else {
				device.recordStart(handler, false);
				recordTime=0;
				startTimer = false;
				hor_record_time_layout.setVisibility(View.GONE);
				record_time_layout.setVisibility(View.GONE);
				hor_record_icon.setImageResource(R.drawable.hor_record_icon);
				record_icon.setImageResource(R.drawable.record_icon_selector);
			}
		}else {
			if(isRecording){
				device.recordStart(handler, true);
				startTimer = true;
				record_time_layout.setVisibility(View.VISIBLE);
				record_icon.setImageResource(R.drawable.recording_icon_selector);
				(timerThread = new TimerThread()).start();
			}else {
				device.recordStart(handler, false);
				recordTime=0;
				startTimer = false;
				record_time_layout.setVisibility(View.GONE);
				hor_record_time_layout.setVisibility(View.GONE);
				record_icon.setImageResource(R.drawable.record_icon_selector);
				hor_record_icon.setImageResource(R.drawable.hor_record_icon);
			}
		}
	}
	/**
	 * 按钮点击状态
	 */
	public void setClickable(boolean flag) {
		if(flag){
			talk_icon.setImageResource(R.drawable.talk_icon_selector);
			captrue_icon.setImageResource(R.drawable.captrue_icon_selector);
			record_icon.setImageResource(R.drawable.record_icon_selector);
			ptz_icon.setImageResource(R.drawable.ptz_icon_selector);
			talk_text.setTextColor(Color.parseColor("#51CDCD"));
			captrue_text.setTextColor(Color.parseColor("#F5A800"));
			record_text.setTextColor(Color.parseColor("#EE5A4C"));
			ptz_text.setTextColor(Color.parseColor("#48B5E1"));
		}else {
			talk_icon.setImageResource(R.drawable.touch_talk_enable);
			captrue_icon.setImageResource(R.drawable.capture_enable);
			record_icon.setImageResource(R.drawable.record_enable);
			ptz_icon.setImageResource(R.drawable.ptz_enable);
			talk_text.setTextColor(Color.parseColor("#949494"));
			captrue_text.setTextColor(Color.parseColor("#949494"));
			record_text.setTextColor(Color.parseColor("#949494"));
			ptz_text.setTextColor(Color.parseColor("#949494"));
		}
	}
	/**
	 * 将时间进行转化
	 */
	private String changeTime(int timer) {
		//秒
		int s=timer%60;
		int m=(timer/60)%60;
		int h=(timer/60/60)%60;
		String second="";
		String minute="";
		String hour="";
		if(s<10){
			second="0"+String.valueOf(s);
		}else {
			second=String.valueOf(s);
		}
		if(m<10){
			minute="0"+String.valueOf(m);
		}else {
			minute=String.valueOf(m);
		}
		if(h<10){
			hour="0"+String.valueOf(h);
		}else {
			hour=String.valueOf(h);
		}
		return hour+":"+minute+":"+second;
	}
	/**
	 * 获取到回调信息
	 */
	@SuppressLint("HandlerLeak") private Handler handler=new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			//开启对讲成功
			case START_TAKL_ACTION:
				if(msg.arg1==0){
					// isTalking is set before sendAudioData starts the writer thread, so that
					// thread's loop starts running right away.
					isTalking=true;
					Log.e(TAG, "开启对讲成功");
					creatAudioRecord();
					Log.e(TAG, "创建录音器");
					if (audioRecord.getState() == AudioRecord.STATE_INITIALIZED) {   
						audioRecord.startRecording();  
						Log.e(TAG, "开始录音");
					}  
					// The recorder has just been started above. sendAudioData checks the state
					// again and starts the thread that pushes the audio.
					sendAudioData();
				}else {
					Log.e(TAG, "开启对讲失败");
				}
				break;
			//关闭对讲成功
			case STOP_TAKL_ACTION:
				if(msg.arg1==0){
					// Clearing isTalking ends the writer loop after its current read. That thread
					// then calls MinoVexStopTalk.
					isTalking=false;
					
					Log.e(TAG, "关闭对讲成功");
					Log.e(TAG, "释放录音器="+String.valueOf(audioRecord));
				    if(audioRecord != null && audioRecord.getState() == AudioRecord.STATE_INITIALIZED) {
						audioRecord.stop();
						audioRecord.release();
						audioRecord = null;
					}  
				    
				}else {
					Log.e(TAG, "关闭对讲失败");
				}
				break;
			//截屏成功
			case CAPTRUE_ACTION:
				if(msg.arg1==0){
					// The snapshot file is looked for in the app's image directory under the name
					// the device bean stored.
					File file = new File(MinovexIpcUtil.getImagePath()+device.ImageName);
					if(file.exists())
					{
						thumbType = THUMB_TYPE_IMAGE;
						thumbBt = MinovexIpcUtil.getImageThumbnail(MinovexIpcUtil.getImagePath()+device.ImageName);
						thumbnail_img.setVisibility(View.VISIBLE);
						thumbnail_img.setImageBitmap(thumbBt);
						//缩放动画
						thumbnail_img.startAnimation(animation);
						// This break skips the re-enable below. The scale animation's end listener
						// re-enables capture instead.
						break;
					}
				} 
				// Without a new picture no animation ends, so capture is enabled again here.
				captrue_icon.setClickable(true);
				hor_captrue_icon.setClickable(true);
				break;
			//开启录像成功
			case START_RECORD_ACTION:
				if(msg.arg1==0){
					//开启录像成功
					isRecording=true;
				}else {
					//开启录像失败
					Log.e(TAG, "开启录像失败");
				}
				break;
			//结束录像成功
			case STOP_RECORD_ACTION:
				if(msg.arg1==0){
					//结束录像成功
					File file = new File(MinovexIpcUtil.getRecordPath()+device.recordName);
					Log.e(TAG, "recordspath"+file.getAbsolutePath());
					if(file.exists()){
						thumbType=THUMB_TYPE_VIDEO;
						thumbBt=MinovexIpcUtil.getVideoThumbnail(MinovexIpcUtil.getRecordPath()+device.recordName, 3);
						Log.e(TAG, "视频缩略图==="+thumbBt);
						thumbnail_img.setVisibility(View.VISIBLE);
						thumbnail_img.setImageBitmap(thumbBt);
						//缩放动画
						thumbnail_img.startAnimation(animation);
					}
				}
				break;
				//开启上下转动
			case PTZ_UP_DOWN_ON_ACTION:
				if(msg.arg1==0){
					// The pan/tilt flags change only on a successful reply. The next tap on the
					// toggle in onClick reads them to choose START or STOP.
					device.up_down=true;
					hor_up_down_icon.setImageResource(R.drawable.hor_up_down_icon_check);
					up_down_icon.setImageResource(R.drawable.up_downing_selector);
				}
				break;
				//停止上下转动
			case PTZ_UP_DOWN_OFF_ACTION:
				if(msg.arg1==0){
					device.up_down=false;
					hor_up_down_icon.setImageResource(R.drawable.hor_up_down_icon);
					up_down_icon.setImageResource(R.drawable.up_down_selector);
				}
				break;
				//开启左右转动
			case PTZ_LEFT_RIGHT_ON_ACTION:
				if(msg.arg1==0){
					device.left_right=true;
					hor_left_right_icon.setImageResource(R.drawable.hor_left_right_icon_check);
					left_right_icon.setImageResource(R.drawable.left_righting_selector);
				}
				break;
				//停止左右转动
			case PTZ_LEFT_RIGHT_OFF_ACTION:
				if(msg.arg1==0){
					device.left_right=false;
					hor_left_right_icon.setImageResource(R.drawable.hor_left_right_icon);
					left_right_icon.setImageResource(R.drawable.left_right_selector);
				}
				break;
			case DEVICE_STATE_CHANGE_ACTION:
				// State 0 re-requests the current stream type to bring the video back. Any other
				// state resets streamCount, shows progress unless the net tip is up, and stops
				// recording with its timer.
				if(msg.arg1==0){
					//设备上线
					device.setStreamType(handler, device.streamType);
				}else {
					streamCount=0;
					if(net_tip_layout.getVisibility()==View.GONE){
						progress_layout.setVisibility(View.VISIBLE);
					}
					if(isRecording){
						record();
					}					
					//设备下线
					Toast.makeText(getApplicationContext(), R.string.device_is_offLine, Toast.LENGTH_SHORT).show();
				}
				break;
			//切换流为高清
			case HD_ACTION:
				// On success the stored quality and both labels change, and the controls are
				// re-enabled. On failure the controls are disabled while the overlay keeps waiting
				// for frames.
				if(msg.arg1==0){
					recoveryViews();
					device.streamType=DeviceInfoBean.HD;
					hor_stream_type.setText(R.string.HD);
					stream_type.setText(R.string.HD);
				}else {
					shieldViews();
				}
				break;
				//切换流为标清
			case SD_ACTION:
				if(msg.arg1==0){
					recoveryViews();
					device.streamType=DeviceInfoBean.SD;
					hor_stream_type.setText(R.string.SD);
					stream_type.setText(R.string.SD);
				}else {
					shieldViews();
				}
				break;
			case SM_ACTION:
				if(msg.arg1==0){
					recoveryViews();
					device.streamType=DeviceInfoBean.SM;
					hor_stream_type.setText(R.string.SM);
					stream_type.setText(R.string.SM);
				}else {
					shieldViews();
				}
				break;
				//静音回调
			case SOUND_OFF_ACTION:
				if(device.soundOff){
					sound_off_icon.setImageResource(R.drawable.sound_off);
					hor_sound_off.setImageResource(R.drawable.hor_sound_off);
				}else {
					sound_off_icon.setImageResource(R.drawable.sound_on);
					hor_sound_off.setImageResource(R.drawable.hor_sound_on);
				}
				break;
				//计时器
			case RECORD_TIMER:
				// arg1 holds the elapsed seconds that TimerThread counted; both the portrait and
				// landscape timers show it.
				int time=msg.arg1;
				String timer=changeTime(time);
				record_timer.setText(timer);
				hor_record_timer.setText(timer);
				break;
			//隐藏加载进度条
			case HIDE_PROGRESS_ACTION:		
				// The first frame of a connection or quality switch reaches here: the overlay goes
				// and the icons regain their colours.
				progress_layout.setVisibility(View.GONE);
				//设置按钮状态
				setClickable(true);
				break;
			case GET_PTZ_STATE_ACTION:
				if(device.up_down){
					hor_up_down_icon.setImageResource(R.drawable.hor_up_down_icon_check);
					up_down_icon.setImageResource(R.drawable.up_downing_selector);
				}else {
					hor_up_down_icon.setImageResource(R.drawable.hor_up_down_icon);
					up_down_icon.setImageResource(R.drawable.up_down_selector);
				}
				if(device.left_right){
					hor_left_right_icon.setImageResource(R.drawable.hor_left_right_icon_check);
					left_right_icon.setImageResource(R.drawable.left_righting_selector);
				}else {
					hor_left_right_icon.setImageResource(R.drawable.hor_left_right_icon);
					left_right_icon.setImageResource(R.drawable.left_right_selector);
				}
			break;
			case GET_MUTE_STATE_ACTION:
				if(device.soundOff){
					sound_off_icon.setImageResource(R.drawable.sound_off);
					hor_sound_off.setImageResource(R.drawable.hor_sound_off);
				}else {
					sound_off_icon.setImageResource(R.drawable.sound_on);
					hor_sound_off.setImageResource(R.drawable.hor_sound_on);
				}
				break;
			}
		};
	};
	/**
	 * Press-and-hold handler for talk and pan/tilt. Returning true consumes every event, so these
	 * views give no clicks, and only ACTION_UP sends the matching stop.
	 */
	private OnTouchListener touch=new OnTouchListener() {
		@Override
		public boolean onTouch(View view, MotionEvent event) {
			int action=event.getAction();
			switch (action) {
			case MotionEvent.ACTION_DOWN:
				switch (view.getId()) {
				case R.id.touch_talk_layout:
				case R.id.ptz_layout:
					//手指按下的Y坐标
					downY=(int) event.getY();
					break;
				case R.id.touch_talk_icon:
					//开启对讲
					device.talk(handler, true);	
					touch_talk_icon.setImageResource(R.drawable.touch_talk_icon);
					Log.e(TAG, "对讲down");
					break;
				case R.id.ptz_up_layout:
					ptz_up.setImageResource(R.drawable.ptz_up_press);
					//云台上
					device.control(handler, 1);
					Log.e(TAG, "PT up");
					break;
				case R.id.ptz_down_layout:
					ptz_down.setImageResource(R.drawable.ptz_down_press);
					device.control(handler, 2);
					//云台下
					Log.e(TAG, "PT down");
					break;
				case R.id.ptz_left_layout:
					ptz_left.setImageResource(R.drawable.ptz_left_press);
					//云台左
					device.control(handler, 3);
					Log.e(TAG, "PT left");
					break;
				case R.id.ptz_right_layout:
					ptz_right.setImageResource(R.drawable.ptz_right_press);
					//云台右
					device.control(handler, 4);
					Log.e(TAG, "PT right");
					break;
				case R.id.hor_ptz_up_icon:
					hor_ptz_up_icon.setImageResource(R.drawable.hor_ptz_up_press);
					//云台上
					device.control(handler, 1);
					Log.e(TAG, "PT up");
					break;
				case R.id.hor_ptz_down_icon:
					hor_ptz_down_icon.setImageResource(R.drawable.hor_ptz_down_press);
					device.control(handler, 2);
					//云台下
					Log.e(TAG, "PT down");
					break;
				case R.id.hor_ptz_left_icon:
					hor_ptz_left_icon.setImageResource(R.drawable.hor_ptz_left_press);
					//云台左
					device.control(handler, 3);
					Log.e(TAG, "PT left");
					break;
				case R.id.hor_ptz_right_icon:
					hor_ptz_right_icon.setImageResource(R.drawable.hor_ptz_right_press);
					//云台右
					device.control(handler, 4);
					Log.e(TAG, "PT right");
					break;
				case R.id.hor_touch_talk_icon:
					//开启对讲
					device.talk(handler, true);	
					hor_touch_talk_icon.setImageResource(R.drawable.hor_touch_talk_icon_press);
					Log.e(TAG, "对讲down");
					break;
				}
				break;
			case MotionEvent.ACTION_UP:
				switch (view.getId()) {
				case R.id.touch_talk_icon:
					touch_talk_icon.setImageResource(R.drawable.touch_talk_icon_press);
					//关闭对讲
					device.talk(handler, false);
					break;
				case R.id.ptz_up_layout:
					ptz_up.setImageResource(R.drawable.ptz_up);
					//停止云台转动
					device.control(handler, 0);
					break;
				case R.id.ptz_down_layout:
					ptz_down.setImageResource(R.drawable.ptz_down);
					device.control(handler, 0);
					break;
				case R.id.ptz_left_layout:
					ptz_left.setImageResource(R.drawable.ptz_left);
					device.control(handler, 0);
					break;
				case R.id.ptz_right_layout:
					ptz_right.setImageResource(R.drawable.ptz_right);
					device.control(handler, 0);
					break;
				case R.id.touch_talk_layout:
				case R.id.ptz_layout:
					//手指松开的Y坐标
					upY=(int) event.getY();
					// A release more than 50 px below the press closes the panel. For example,
					// press at y=100 and release at y=180 gives 80.
					if(upY-downY>50){
						//向下滑动 处理事件
						hide();
					}
					break;
				case R.id.hor_ptz_up_icon:
					hor_ptz_up_icon.setImageResource(R.drawable.hor_ptz_up);
					//停止云台转动
					device.control(handler, 0);
					break;
				case R.id.hor_ptz_down_icon:
					hor_ptz_down_icon.setImageResource(R.drawable.hor_ptz_down);
					device.control(handler, 0);
					break;
				case R.id.hor_ptz_left_icon:
					hor_ptz_left_icon.setImageResource(R.drawable.hor_ptz_left);
					device.control(handler, 0);
					break;
				case R.id.hor_ptz_right_icon:
					hor_ptz_right_icon.setImageResource(R.drawable.hor_ptz_right);
					device.control(handler, 0);
					break;
				case R.id.hor_touch_talk_icon:
					//关闭对讲
					hor_touch_talk_icon.setImageResource(R.drawable.hor_touch_talk_icon);
					device.talk(handler, false);
					break;
				}
				
				break;
			default:
				break;
			}
			return true;
		}
	};
	/**
	 * In landscape, Back first returns to portrait. In portrait it closes one open panel per
	 * press, and leaves, stopping any recording and closing the channel, once nothing is open.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK){
			if(getResources().getConfiguration().orientation==Configuration.ORIENTATION_LANDSCAPE){
				setOrientationPoitrait();
			}else{
				//关闭菜单列表
				if(hide()){
					if(isRecording){
						//停止录像
						device.recordStart(handler, false);
					}
					//关闭连接
					MinovexLib.GetInstance().MinoVexCloseChannel(hSock);
					finish();
				}
			}		
		}
		else{
			// Any other key toggles the landscape bars on key-down. Both helpers do nothing in
			// portrait.
			switch (event.getAction()) {
			case KeyEvent.ACTION_DOWN:
				if(hor_screen_bottom.getVisibility()==View.VISIBLE){
					hideHorTitle();
				}else {
					showHorTitle();
				}
				break;
			default:
				break;
			}
		}
		return false;
	}

	
	/**
	 * Closes at most one thing per call, in this order: pan/tilt panel, talk panel, quality popup.
	 * Returns true only when none was open, so callers can leave on that result.
	 */
	private boolean hide(){
		boolean flag=false;
		if(isShowPtz){
			ptz_layout.startAnimation(mHiddenAction);
			ptz_layout.setVisibility(View.GONE);
			isShowPtz=false;
		}else if (isShowTalk) {
			if(getResources().getConfiguration().orientation==Configuration.ORIENTATION_LANDSCAPE){
				//设置图标状态
				hor_touch_talk_layout.startAnimation(mHiddenAction);
				hor_touch_talk_layout.setVisibility(View.GONE);
				hor_talk_icon.setImageResource(R.drawable.hor_talk_icon);
			}else{
				touch_talk_layout.startAnimation(mHiddenAction);
				touch_talk_layout.setVisibility(View.GONE);
			}
			isShowTalk=false;
		}else if (popWnd!=null&&popWnd.isShowing()) {
			popWnd.dismiss();
		}else {
			flag=true;
		}
		return flag;
	}
	@Override
	protected void onDestroy() {	
		//解注册广播
		unregisterReceiver(receiver);
		// The receiver registered in onCreate is released before the activity goes away.
		super.onDestroy();
	}
	/**
	 * Builds a new quality popup on each call, marks the current quality in red, and sizes it from
	 * the label it drops from.
	 */
	@SuppressLint("InflateParams") private void showPopupWindow(View view) {
		View contentView = LayoutInflater.from(this).inflate(R.layout.popuplayout, null);
		TextView HD = (TextView) contentView.findViewById(R.id.HD);
		TextView SD = (TextView) contentView.findViewById(R.id.SD);
		TextView SM = (TextView) contentView.findViewById(R.id.SM);
		HD.setTypeface(fontFace);
		SD.setTypeface(fontFace);
		SM.setTypeface(fontFace);
		// The three items use this activity as listener, so their taps reach the HD, SD and SM
		// cases of onClick.
		HD.setOnClickListener(this);
		SD.setOnClickListener(this);
		SM.setOnClickListener(this);
		popWnd = new PopupWindow(this);
		popWnd.setContentView(contentView);
		popWnd.setAnimationStyle(R.style.popwin_anim_style);
		switch (device.streamType) {
		case DeviceInfoBean.HD:
			HD.setTextColor(Color.parseColor("#EF4B4B"));
			SD.setTextColor(Color.parseColor("#B4B4B4"));
			SM.setTextColor(Color.parseColor("#B4B4B4"));
			break;
		case DeviceInfoBean.SD:
			HD.setTextColor(Color.parseColor("#B4B4B4"));
			SD.setTextColor(Color.parseColor("#EF4B4B"));
			SM.setTextColor(Color.parseColor("#B4B4B4"));
			break;
		case DeviceInfoBean.SM:
			HD.setTextColor(Color.parseColor("#B4B4B4"));
			SD.setTextColor(Color.parseColor("#B4B4B4"));
			SM.setTextColor(Color.parseColor("#EF4B4B"));
			break;
		}
		if(getResources().getConfiguration().orientation==Configuration.ORIENTATION_LANDSCAPE){
			// Landscape: the popup is as wide as the label and twice its height, and sits 147 dp
			// above the label's bottom edge.
			int w=hor_stream_type.getWidth();
			int h=hor_stream_type.getHeight()*2;
			popWnd.setWidth(w);
			popWnd.setHeight(h);
			popWnd.showAsDropDown(view, 0, -MinovexIpcUtil.Dp2Px(this, 147));
		}else {
			// Portrait: width is three times the label's height and height two thirds of its
			// width. A 120x40 label gives 120 by 80, shown 117 dp up.
			int w=stream_type.getHeight()*3;
			int h=stream_type.getWidth()*2/3;
			popWnd.setWidth(w);
			popWnd.setHeight(h);
			popWnd.showAsDropDown(view, 0, -MinovexIpcUtil.Dp2Px(this, 117));
		}	
	}
	
	/**
	 * Set by creatAudioRecord. The writer thread sizes its read array with it and reads that many
	 * bytes per pass.
	 */
	private int bufferSizeInBytes = 0; 
	
	private int audioSource = MediaRecorder.AudioSource.MIC;  
	
	/**
	 * Creates a microphone recorder at the smallest buffer the platform accepts for 8 kHz mono
	 * 16-bit PCM. Each call replaces the audioRecord field.
	 */
	private void creatAudioRecord() {  
		// 获得缓冲区字节大小  
		bufferSizeInBytes = AudioRecord 
				.getMinBufferSize(sampleRateInHz,  
				    channelConfig, audioFormat);  
		// 创建AudioRecord对象  
		audioRecord = new AudioRecord(audioSource, sampleRateInHz,  
				channelConfig, audioFormat, bufferSizeInBytes);   
	} 
	
	/**
	 * Starts the recorder if it is initialized, then moves the blocking reads off the UI thread.
	 */
	private void sendAudioData(){
		if (audioRecord.getState() == AudioRecord.STATE_INITIALIZED) {   
            audioRecord.startRecording();  
        }         
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				//发送录音数据
				writeDateTOFile();
			}
		}).start();
	}
	
	/**
	 * first_data_count counts the reads checked for silence, up to 35. no_data_count counts
	 * consecutive all-zero buffers. push_count counts loop passes in the current talk.
	 * first_data_count is not reset in this class, so the check covers the first 35 reads since
	 * creation.
	 */
	int first_data_count =0;
	int no_data_count=0;
	int push_count=1;
	private void writeDateTOFile() { 
		// One buffer-sized array is reused for every read. Each push sends only the first readsize
		// bytes.
		byte[] audiodata = new byte[bufferSizeInBytes];
		MinovexLib esonglib = MinovexLib.GetInstance();
		// The stop reply may null the field meanwhile; a released recorder only fails its reads.
		AudioRecord recorder = audioRecord;
		
		// The loop runs until STOP_TAKL_ACTION clears isTalking on the handler thread; only then
		// does it fall through to MinoVexStopTalk and reset push_count. Each pass blocks in read()
		// until one buffer of bufferSizeInBytes is filled.
		while (isTalking) { 
			push_count++;
			int readsize = recorder.read(audiodata, 0, bufferSizeInBytes);   
			switch (first_data_count) {
				case 35:
					// If all 35 checked reads were entirely zero, readsize is forced to 0. That
					// ends the loop through the early return below, which skips MinoVexStopTalk and
					// the push_count reset.
					if(first_data_count == no_data_count)
						readsize = 0;
					break;
				
				default:
				{
					// A buffer counts as silent only if every byte is zero. Any non-zero byte
					// restarts no_data_count. For example, 34 silent reads followed by one with
					// sound leave no_data_count at 0.
					int byte_empty_count = 0;
					for(int jj=0;jj<audiodata.length;jj++){
						if(audiodata[jj]==0)
							byte_empty_count++;		
					}
					if(byte_empty_count == audiodata.length)
						no_data_count++;
					else
						no_data_count=0; 
					
					first_data_count++;
					break;
				}
			}
			
			if(readsize==0&&isTalking){
				Message msg = new Message();
				Log.e(TAG, "数组内部为空" );
				return;
			}
			
			// -3 is AudioRecord.ERROR_INVALID_OPERATION, which a read returns once the recorder is
			// no longer usable. Such reads are not pushed.
			if(-3 != readsize){
				if(push_count == 1023)
				{
					for(int i=0;i<readsize;i++)
					{
						byte by = audiodata[i];
						byte b = (byte)(by+1);
					}
				}
				int result = esonglib.MinoVexPushTalkData(hSock, audiodata, readsize);
				Log.e(TAG, "发送录音信息---"+readsize+"结果"+result);
					
			}
		} 
		
		// Reached only when isTalking has been cleared; it ends the session with the library and
		// resets push_count for the next talk.
		esonglib.MinoVexStopTalk(hSock);
		push_count=1;
	}
	
	/**
	 * Asks the media scanner to index the record directory. From API 19 it sends a scan-file
	 * broadcast; earlier versions get a media-mounted broadcast for that path.
	 */
	private void scanFile() {
		if (Build.VERSION.SDK_INT >= 19) {
			Intent mediaScanIntent = new Intent( Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
			String path = "file://" + MinovexIpcUtil.getRecordPath();
			Uri contentUri = Uri.parse(path);
			mediaScanIntent.setData(contentUri);
			sendBroadcast(mediaScanIntent);
		} else {
			sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + MinovexIpcUtil.getRecordPath())));
		}
	}
	private class DisconnectBroadCast extends BroadcastReceiver{
		private static final String SYSTEM_DIALOG_REASON_KEY = "reason";
		
		@Override
		public void onReceive(Context context, Intent intent) {
			 String action = intent.getAction();  
		        // The Home key shows up as a close-system-dialogs broadcast. Both it and
		        // screen-off close the page, and onStop then tears down the stream.
		        if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {  
		            String reason = intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY);  
        			finish();
		            Log.e(TAG, "HOME~~~~~");  
		        }  
		        else if(action.equals(Intent.ACTION_SCREEN_OFF)){  
		        	finish();
		            Log.e(TAG, "SCREEN_OFF~~~~~");  
		        }  
		}
	}
	private void showHorTitle() {
		if(getResources().getConfiguration().orientation==Configuration.ORIENTATION_LANDSCAPE){
			hor_screen_bottom.setVisibility(View.VISIBLE);
			hor_screen_title.setVisibility(View.VISIBLE);
			hor_ptz_layout.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Only in landscape: the bottom bar becomes INVISIBLE, which is the state the video's touch
	 * listener looks for, and the title and arrow pad become GONE. An open quality popup is
	 * dismissed with them.
	 */
	private void hideHorTitle() {
		if(getResources().getConfiguration().orientation==Configuration.ORIENTATION_LANDSCAPE){
			hor_screen_bottom.setVisibility(View.INVISIBLE);
			hor_screen_title.setVisibility(View.GONE);
			hor_ptz_layout.setVisibility(View.GONE);
			if (popWnd!=null&&popWnd.isShowing()) {
				popWnd.dismiss();
			}
		}
	}
	/**
	 * Counts recording seconds. It exits when startTimer is cleared, or when a newer TimerThread
	 * has replaced it in timerThread.
	 */
	class TimerThread extends Thread{
		@Override
		public synchronized void start() {
			super.start();
		}
		@Override
		public void run() {
			super.run();
			// startTimer is checked before each one-second sleep. After a stop, one last sleep can
			// pass, and the identity check below then discards it.
			while(startTimer){
				try {
					sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				// If a recording was stopped and restarted within a second, the old thread finds
				// it is no longer timerThread and quits. Only one thread adds to recordTime.
				if (timerThread != this) {
					break;
				}
				// After the third tick the handler receives arg1 = 3 and shows "00:00:03".
				recordTime+=1;
				//发送消息
				Message msg=new Message();
				msg.what=RECORD_TIMER;
				msg.arg1=recordTime;
				handler.sendMessage(msg);
			}
		}
	}
}
