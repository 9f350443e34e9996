/*
 * Plays a local video file, named by the "path" intent extra, on a full-screen SurfaceView with a
 * seek bar, elapsed and total time labels, and a play/pause button. Playback is set up when the
 * surface is created: play() resets and prepares the MediaPlayer, then the seek bar's maximum and
 * the total time label are taken from its duration. After play is tapped, a GET_POSTION message on
 * the main-thread handler re-posts itself every second while getPosition is true, moving the seek
 * bar and the time label. The position field carries the playback point from surfaceDestroyed to
 * the next surfaceCreated, so a recreated surface resumes where the old one stopped. Touching the
 * video shows the title and control bars, and a HIDE_CONTROL message hides them 5 seconds later.
 */
package com.aldavio.aldavio_ipc.activity;

import android.app.Activity;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceHolder.Callback;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import com.aldavio.aldavio_ipc.R;

import java.io.File;
import java.io.IOException;

/**
 * 视频播放
 */
public class PlayLocalRecord extends Activity {

	private static final String TAG = "PlayerActivity";

	private SurfaceView surfaceView;
	/**
	 * Created in onCreate, reset by every play() and released in onDestroy; the error listener
	 * replaces it with a new instance.
	 */
	private MediaPlayer mediaPlayer;
	// 播放暂停按钮
	private ImageView pauseButton;

	/**
	 * Screen size in pixels, read in onCreate and used to stretch the surface to the full screen.
	 */
	private int m_nScreenHeight = 0;
	private int m_nScreenWidth = 0;

	private LinearLayout control_layout;

	private String path;
	private String fileName;
	private TextView current_text;
	private TextView total_text;
	private SeekBar seekBar;
	/**
	 * Set by the prepared listener; the pause button starts playback only while this is true and
	 * otherwise just logs.
	 */
	public boolean isPrepared;//是否准备完毕

	private RelativeLayout title_layout;
	private TextView title_text;
	private ImageView img_back;

	/**
	 * Message codes for the handler below, which switches on msg.what alone.
	 */
	private static final int GET_POSTION = 0x22;
	private static final int SHOW_CONTROL = 0x11;
	private static final int HIDE_CONTROL = 0x33;

	// 用于更新界面ui的handler
	private Handler handler = new Handler() {
		// The handler is created with the activity, so its messages run on the main thread and can
		// touch views directly.
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			// 获取播放进度
			case GET_POSTION:
				// Any exception is swallowed, and because the resend sits inside the try it also
				// ends the once-a-second loop.
				try {
					// 获取视频当前的位置
					seekBar.setProgress(mediaPlayer.getCurrentPosition());
					// 获取视频当前播放的时间
					current_text.setText(changeTimeValue(mediaPlayer
							.getCurrentPosition()));
					// When playback stops on its own, for example at the end of the file, the icon
					// flips back to play, but the loop keeps ticking.
					if (!mediaPlayer.isPlaying()) {
						pauseButton.setImageDrawable(getResources().getDrawable(
								R.drawable.btn_play_selector));
					}
					// 是否循环发送
					if (getPosition) {
						// The tick re-posts itself after 1000 ms, including while paused, until
						// getPosition is false.
						Message m = new Message();
						m.what = GET_POSTION;
						handler.sendMessageDelayed(m, 1 * 1000);
					}
				} catch (Exception e) {
				}
				break;
			case SHOW_CONTROL:
				control_layout.setVisibility(View.VISIBLE);
				title_layout.setVisibility(View.VISIBLE);
				//5秒后隐藏
				Message msg_de = new Message();
				msg_de.what = HIDE_CONTROL;
				handler.sendMessageDelayed(msg_de, 5000);
				
				break;
			case HIDE_CONTROL:
				control_layout.setVisibility(View.GONE);
				title_layout.setVisibility(View.GONE);
				break;
			
			default:
				break;
			}
		}
	};

	/**
	 * Read at each tick to decide whether GET_POSTION schedules another one.
	 */
	private boolean getPosition = true;
	/**
	 * Playback point in ms, saved in surfaceDestroyed, sought to in surfaceCreated and onRestart,
	 * then reset to 0 after the seek.
	 */
	private int position;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView adds the content.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		setContentView(R.layout.play_local_record);
		
		//获取窗口信息
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		m_nScreenWidth = metric.widthPixels;
		m_nScreenHeight = metric.heightPixels;

		Intent intent = getIntent();
		path = intent.getStringExtra("path");
		fileName = intent.getStringExtra("fileName");
		
		title_layout = (RelativeLayout) findViewById(R.id.title_layout);
		title_text = (TextView) findViewById(R.id.title_text);
		title_text.setText(fileName);
		img_back = (ImageView) findViewById(R.id.img_back);

		control_layout = (LinearLayout) findViewById(R.id.control_layout);

		current_text = (TextView) findViewById(R.id.current_text);
		total_text = (TextView) findViewById(R.id.total_text);

		surfaceView = (SurfaceView) findViewById(R.id.video_surface);
		seekBar = (SeekBar) findViewById(R.id.seekBar);

		SurfaceHolder surfaceHolder = surfaceView.getHolder();
		// Older Android versions need this type for MediaPlayer to draw into the surface; newer
		// versions set it automatically.
		surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		// Playback starts in this callback because setDisplay needs a surface that already exists.
		surfaceHolder.addCallback(new SurfaceCallback());

		// 设置播放窗口的尺寸
		RelativeLayout.LayoutParams layoutParams = (LayoutParams) surfaceView
				.getLayoutParams();
		// Width and height come straight from the screen, so the video's aspect ratio is not kept.
		layoutParams.height = m_nScreenHeight;
		layoutParams.width = m_nScreenWidth;
		surfaceView.setLayoutParams(layoutParams);
		mediaPlayer = new MediaPlayer();

		ButtonClickListener listener = new ButtonClickListener();
		pauseButton = (ImageView) findViewById(R.id.pause_btn);
		pauseButton.setOnClickListener(listener);
		img_back.setOnClickListener(listener);

		surfaceView.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// 显示隐藏控制页面
				if (control_layout.getVisibility() == View.GONE) {
					Message msg = new Message();
					msg.what = SHOW_CONTROL;
					handler.sendMessage(msg);
				} 
				return false;
			}
		});
		
		seekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// Both assignments run in one main-thread call, so no tick can run between them.
				getPosition = false;
				mediaPlayer.seekTo(seekBar.getProgress());
				getPosition = true;
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
			}
		});

		//5秒后隐藏页面
		Message msg_de = new Message();
		// Hides the bars 5 s after start, the same delay used after each touch.
		msg_de.what = HIDE_CONTROL;
		handler.sendMessageDelayed(msg_de, 5000);
		
	}

	@Override
	protected void onPause() {
		super.onPause();

		if (mediaPlayer != null) {
			mediaPlayer.pause();
		}

	}

	/**
	 * 播放音频
	 * 
	 * @param filtPath
	 * @throws IOException
	 */
	private void play(final String filtPath) throws IOException {
		String filePath = filtPath;
		// 设置播放文件路径
		File file = new File(filePath);
		// reset() returns the player to idle so a new data source can be set, including after the
		// stop() in surfaceDestroyed.
		mediaPlayer.reset();
		
		mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		// 设置输出到显示屏上
		mediaPlayer.setDisplay(surfaceView.getHolder());
		mediaPlayer.setDataSource(file.getAbsolutePath());
		// prepare() blocks until the file is ready or throws IOException, which surfaceCreated
		// logs.
		mediaPlayer.prepare();// 准备播放资源

		mediaPlayer.setOnPreparedListener(new OnPreparedListener() {
			//播放资源准备完毕
			@Override
			public void onPrepared(MediaPlayer mp) {
				isPrepared = true;
			}

		});
		
		//出错的时候调用
		mediaPlayer.setOnErrorListener(new OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp,
					int what, int extra) {
				// The failed player is released and a new one is prepared on the same file through
				// play().
				mediaPlayer.release();
				mediaPlayer = new MediaPlayer();
				try {
					play(filePath);
				} catch (IOException e) {
					e.printStackTrace();
				}
				return false;
			}
		});

		mediaPlayer.setOnCompletionListener(new OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				// At the end of playback the icon returns to play and the bar returns to 0.
				pauseButton.setImageDrawable(getResources().getDrawable(
						R.drawable.btn_play_selector));
				seekBar.setProgress(0);
			}
		});
	}

	@Override
	protected void onStop() {
		super.onStop();
		//如果播放器不为空，将视频暂停
		if (mediaPlayer!=null) {
			mediaPlayer.pause();
		}
		
		// The progress loop ends at its next tick.
		getPosition = false;
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		//保持暂停并跳回记录的位置
		if (mediaPlayer!=null) {
			mediaPlayer.pause();
			// The activity comes back paused at the saved position rather than playing.
			mediaPlayer.seekTo(position);
		}
		
		getPosition = false;
	}

	private final class ButtonClickListener implements OnClickListener {

		/**
		 * 监控Button被按下事件
		 */
		@Override
		public void onClick(View v) {
			try {
				switch (v.getId()) {
				// 开始或者暂停按钮
				case R.id.pause_btn:
					// If the player is stopped and prepared, it starts and sends an immediate
					// GET_POSTION to begin the progress loop; if it is playing, it pauses.
					if (!mediaPlayer.isPlaying()) {
						if (isPrepared) {
							mediaPlayer.start();
							getPosition = true;
							Message msg = new Message();
							msg.what = GET_POSTION;
							handler.sendMessage(msg);
							pauseButton.setImageDrawable(getResources()
									.getDrawable(R.drawable.btn_pause_selector));
							getPosition = true;
						} else {
							Log.e("DBC", "缓冲中");
						}
					} else {
						mediaPlayer.pause();
						pauseButton.setImageDrawable(getResources()
								.getDrawable(R.drawable.btn_play_selector));
					}

					break;
				//回退按钮
				case R.id.img_back:
					finish();
					break;
				}
			} catch (Exception e) {
				Log.e(TAG, e.toString());
			}
		}

	}

	private final class SurfaceCallback implements Callback {

		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width,
				int height) {

		}

		@Override
		public void surfaceCreated(SurfaceHolder holder) {
			try {
				// Seeks to the point saved by surfaceDestroyed, which is 0 on the first creation,
				// then clears it.
				play(path);
				mediaPlayer.seekTo(position);
				position = 0;
			} catch (IOException e) {
				Log.e(TAG, e.toString());
			}

			// The duration in ms becomes the bar's maximum, so progress values are positions in ms
			// and feed straight into seekTo.
			seekBar.setMax(mediaPlayer.getDuration());
			seekBar.setProgress(0);
			total_text.setText(changeTimeValue(mediaPlayer.getDuration()));
		}

		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {

			if (mediaPlayer != null) {
				// The position is saved before stop() so the next surfaceCreated can seek back to
				// it.
				position = mediaPlayer.getCurrentPosition();
				mediaPlayer.stop();
			}

		}
	}

	/**
	 * 切换时间毫秒转化成分钟和秒的文字
	 * 
	 * @param time
	 * @return
	 */
	public String changeTimeValue(int time) {
		// The first value holds whole minutes and the second the remaining seconds; 125000 ms
		// gives 2 and 5, so "02:05". Minutes above 99 print in full (6000000 ms gives "100:00"),
		// and negative input gives "00:00".
		int nsecondValue = time / 1000 / 60;
		int msecondValue = time / 1000 % 60;
		String ntime = "00";
		String mtime = "00";
		if (nsecondValue <= 0) {
			ntime = "00";
		} else if (nsecondValue < 10) {
			ntime = "0" + String.valueOf(nsecondValue);
		} else {
			ntime = String.valueOf(nsecondValue);
		}
		if (msecondValue <= 0) {
			mtime = "00";
		} else if (msecondValue < 10) {
			mtime = "0" + String.valueOf(msecondValue);
		} else {
			mtime = String.valueOf(msecondValue);
		}
		return ntime + ":" + mtime;
	}
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mediaPlayer.release();
	}

}
