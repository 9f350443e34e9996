/*
 * Plays a recorded file from a remote device through the native library onto a SurfaceView,
 * decoding H.264 with MediaCodec. onCreate takes the device from HomePageActivity's shared list by
 * the intent's "id" index and keeps the "filePath" extra. While no picture has arrived, onResume
 * sets a device-state listener, binds the surface callback and starts playback on a worker thread.
 * Once the surface exists the stream listener is installed; the first packet builds the decoder,
 * and every packet is queued for decoding and rendering. A main-thread Handler hides the progress
 * layout and reports offline states, while back and the screen icon toggle portrait and fullscreen
 * landscape or stop playback.
 */
package com.aldavio.aldavio_ipc.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.minovex.lib.MinovexLib;
import com.aldavio.aldavio_ipc.R;
import com.aldavio.aldavio_ipc.bean.DeviceInfoBean;

import java.io.IOException;
import java.nio.ByteBuffer;

@SuppressLint("NewApi")
public class PlayDeviceRecordActivity extends Activity implements
		SurfaceHolder.Callback, View.OnClickListener {

	private SurfaceView surfaceView; // 显示视频
	private SurfaceHolder surfaceHolder;
	private ImageView screen_change_icon;// 屏幕切换图片
	private RelativeLayout progress_layout, title_layout, back_layout;// 进度条布局,标题布局,返回键布局
	private TextView title_text; // 实况视频播放标题
	private Typeface fontFace; // 字体
	/**
	 * Index into HomePageActivity.deviceBeans read from the "id" extra, with 0 as default.
	 */
	private int position;// 位置

	private String filePath; // 文件名路径
	private DeviceInfoBean device;// 监控设备
	private MediaCodec mMediaDecoder;
	private Surface mSurface;
	private int mSurfaceWidth;
	private int mSurfaceHeight;
	/**
	 * Used only to configure the decoder format; the width and height passed to OnStream are not
	 * used.
	 */
	private int FRAME_WIDTH = 1280;
	private int FRAME_HEIGHT = 720;
	/**
	 * Counts queued input packets to derive presentation timestamps in offerDecoder.
	 */
	private int mFrameIndex = 0;
	private static final int FRAME_RATE = 10;
	private static final int KEY_BIT_RATE = 1024 * 1024 * 4;
	/**
	 * Packets counted since the last HIDE_PROGRESS_ACTION was handled; incremented in the stream
	 * callback and reset in the handler.
	 */
	int streamCount = 0;
	/**
	 * Becomes true on the first packet and is never cleared here, so onResume starts playback only
	 * while no picture has arrived yet.
	 */
	private boolean isShowStream = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 去标题
		// 去状态栏
		MainActivity.setTranslucentStatus(this);
		setContentView(R.layout.play_device_record_layout);
		fontFace = Typeface.createFromAsset(getAssets(), "fonts/aldavio_ch.ttf");// 设置字体

		Intent intent = getIntent();
		position = intent.getIntExtra("id", 0);
		filePath = intent.getStringExtra("filePath");
		
		// Throws if the index lies outside the shared list.
		device = HomePageActivity.deviceBeans.get(position);
        
		initView();
		mMediaDecoder = null;
		mSurface = null;
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		progress_layout = (RelativeLayout) findViewById(R.id.progress_layout);
		screen_change_icon = (ImageView) findViewById(R.id.screen_change_icon);
		back_layout = (RelativeLayout) findViewById(R.id.back_layout);
		title_text = (TextView) findViewById(R.id.title_text);
		title_text.setTypeface(fontFace);
		title_layout = (RelativeLayout) findViewById(R.id.title_layout);
		
		title_text.getPaint().setFakeBoldText(true);
		screen_change_icon.setOnClickListener(this);
		back_layout.setOnClickListener(this);
	}

	/**
	 * 取消全屏，使播放界面竖屏显示
	 */
	public void setOrientationPoitrait() {
		getWindow().clearFlags(android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN);// 取消全屏模式

		RelativeLayout.LayoutParams relativeParams = (RelativeLayout.LayoutParams) surfaceView
				.getLayoutParams();

		// Keeps a 16:9 picture; e.g. a width of 1080 gives 1080*9/16 = 607 with integer division.
		relativeParams.height = MainActivity.m_screen_Width * 9 / 16;
		surfaceView.setLayoutParams(relativeParams);
		title_layout.setVisibility(View.VISIBLE);

		// 设置为竖屏
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_layout:
			// In landscape, back only returns to portrait; in portrait it stops the record on a
			// worker thread and closes the screen.
			if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			setOrientationPoitrait();
		} else {
			new Thread(new Runnable() {

				@Override
				public void run() {
					// 停止播放录像文件
					MinovexLib.GetInstance()
							.MinoVexRecordStop(device.getDevice_hSock());
				}
			}).start();
			finish();
		}
			break;
		case R.id.screen_change_icon:
			if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			setOrientationPoitrait();
		} else {
			setOrientationLandscape();
		}
			break;
		}
		
	}

	/**
	 * 使播放界面横屏显示
	 */
	public void setOrientationLandscape() {
		getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN);// 设置全屏模式
		RelativeLayout.LayoutParams relativeParams = (RelativeLayout.LayoutParams) surfaceView
				.getLayoutParams();
		// The surface takes the full screen height, and the title bar is hidden so the video fills
		// the display.
		relativeParams.height = MainActivity.m_screen_height;
		surfaceView.setLayoutParams(relativeParams);
		title_layout.setVisibility(View.GONE);

		// 设置为横屏
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/*
	 * @category 设置视频显示
	 */
	private boolean setupView() {
		Log.d("DBC", "fall in setupView");
		// 设置视频显示
		if (surfaceHolder != null) {
			surfaceHolder.removeCallback(this);
			surfaceView = null;
		}
		if (surfaceView != null) {
			surfaceView = null;
		}
		surfaceView = (SurfaceView) findViewById(R.id.surfaceView);
		surfaceHolder = surfaceView.getHolder();
		surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);// 设置类型
		RelativeLayout.LayoutParams relativeParams = (RelativeLayout.LayoutParams) surfaceView
				.getLayoutParams();
		relativeParams.height = MainActivity.m_screen_Width * 9 / 16;
		surfaceView.setLayoutParams(relativeParams);
		surfaceView.setOnClickListener(this);// 设置监听器

		// 添加回调
		surfaceHolder.addCallback(this);
		return true;
	}

	@Override	
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		Log.e("DBC", "surfaceChanged w:" + width + " h:" + height);
		// Reads the surface from the stored holder rather than from the argument; the decoder is
		// configured with this surface when the first packet arrives.
		mSurface = surfaceHolder.getSurface();
		Log.e("DBC", "create----" + mSurface.isValid());
		mSurfaceWidth = width;
		mSurfaceHeight = height;
	}

	@Override
	public void surfaceCreated(SurfaceHolder arg0) {
		Log.e("DBC", "surfaceCreated.");
		// The stream listener is installed only once the surface exists; onStop removes it again.
		InitNativeCallback();
	}

	/**
	 * 初始化回调函数
	 */
	private void InitNativeCallback() {
		// 设置 视频流回调
		MinovexLib.GetInstance().setStreamListener(new MinovexLib.OnStreamListener() {

			@Override
			public void OnStream(byte[] pDecData, int width, int height, int size) {
			    // UI changes are posted through handler rather than made here.
			    isShowStream = true;
				streamCount++;
				
					isShowStream = true;
					// Only the first packet posts HIDE_PROGRESS_ACTION to hide the progress layout.
					// The handler then resets streamCount to 0, so counting starts over.
					if (streamCount == 1) {
						Message msg = new Message();
						msg.what = DeviceShowActivity.HIDE_PROGRESS_ACTION;
						handler.sendMessage(msg);

					}

					startPlayH264File(pDecData, size);

				
			}
		});
	}
	
	

	private void startPlayH264File(byte[] stream, int size) {
		assert (mSurface != null);
		// The decoder is built on the first packet; if creation fails, the packet is dropped with
		// a log and the next packet tries again, because mMediaDecoder stays null.
		if (mMediaDecoder == null
				&& !setupDecoder(mSurface, MediaFormat.MIMETYPE_VIDEO_AVC,
						FRAME_WIDTH, FRAME_HEIGHT)) {
			Log.e("DBC", "failed to setupDecoder");
		} else {
			readH264FromFile(stream, size);
		}

	}

	@Override
	public void surfaceDestroyed(SurfaceHolder arg0) {
		Log.e("DBC", "surfaceDestroyed");
		if (mSurface != null)
			mSurface.release();
		mSurface = null;
	}

	/**
	 * Returns true only after configure and start; an IOException from createDecoderByType is
	 * printed and leaves mMediaDecoder null, so false is returned.
	 */
	private boolean setupDecoder(Surface surface, String mime, int width,
			int height) {
		boolean isOk = false;
		MediaFormat mediaFormat = MediaFormat.createVideoFormat(mime, width,
				height);

		try {
			mMediaDecoder = MediaCodec.createDecoderByType(mime);
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (mMediaDecoder == null) {
			Log.e("DecodeActivity", "createDecoderByType fail!");
		} else {
			mMediaDecoder.configure(mediaFormat, surface, null, 0);
			mMediaDecoder.start();
			isOk = true;
		}
		return isOk;
	}

	private void readH264FromFile(byte[] stream, int size) {
		byte[] buf = stream;
		offerDecoder(buf, size);
	}

	/**
	 * Waits without a timeout (-1) for a free input buffer and copies one packet into it. It then
	 * drains every output buffer that is ready at once and renders it; any error is printed and
	 * that packet is lost.
	 */
	private void offerDecoder(byte[] input, int length) {
		try{
			ByteBuffer[] inputBuffers = mMediaDecoder .getInputBuffers();
			int inputBufferIndex = mMediaDecoder.dequeueInputBuffer(-1);
			if (inputBufferIndex >= 0) {
					ByteBuffer inputBuffer = inputBuffers[inputBufferIndex];
					// Timestamp in microseconds at FRAME_RATE 10: frame 0 is 0, frame 1 is 100000
					// and frame 25 is 2500000.
					long timestamp = mFrameIndex++ * 1000000L / FRAME_RATE;
					inputBuffer.clear();
					// The packet must fit in the input buffer; otherwise put throws and the catch
					// below swallows it.
					inputBuffer.put(input, 0, length);
					mMediaDecoder.queueInputBuffer(inputBufferIndex, 0, length,
							timestamp, 0);
			}
			/* render decoded frames and release the output buffers */
			MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
			int outputBufferIndex = mMediaDecoder.dequeueOutputBuffer(
					bufferInfo, 0);
			while (outputBufferIndex >= 0) {
					// true renders the frame to the configured surface before the buffer is
					// returned.
					mMediaDecoder.releaseOutputBuffer(outputBufferIndex, true);
					outputBufferIndex = mMediaDecoder.dequeueOutputBuffer(
							bufferInfo, 0);
			}
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// 设置设备状态监听
		MinovexLib.GetInstance().setPreviewDeviceStateListener(new MinovexLib.OnPreviewDeviceStateListener() {

			@Override
			public void OnDeviceState(int hDevice, final int status) {
				// Acts only on this device's handle and ignores repeats of its current state, so
				// one change posts one message.
				if (hDevice == device.getDevice_hSock()
						&& device.getDevice_state() != status) {
					Log.e("DBC", "收到回调===" + hDevice + ":" + status);
					device.setDevice_state(status);
					Message msg = new Message();
					msg.what = DeviceShowActivity.DEVICE_STATE_CHANGE_ACTION;
					msg.arg1 = status;
					handler.sendMessage(msg);

				}
			}
		});
	
		// After onStop releases the decoder, the first packet after surfaceCreated recreates it on
		// the current surface.
		if (!isShowStream) { // 没有画面
			if (!setupView()) {
				Log.e("DBC", "failed to setupView");
			} else {
				// Cleared so the next packet after surfaceCreated builds a fresh decoder on the
				// current surface.
				mMediaDecoder = null;
				mSurface = null;

				// 启动录像文件播放
				new Thread(new Runnable() {

					@Override
					public void run() {
						// Runs off the main thread so the native playback calls do not block the
						// UI.
						MinovexLib.GetInstance().MinoVexRecordPlay(
								device.getDevice_hSock(), filePath);
						// The direct buffer that the library fills with stream data. It is allocated
						// after MinoVexRecordPlay.
						MinovexLib.GetInstance().m_VideoBuffer = ByteBuffer
								.allocateDirect(MinovexLib.PREVIEW_BUFFER_SIZE);
						// 设置 bufferCB
						MinovexLib.GetInstance().MinoVexSetStreamDataCallback(
								device.getDevice_hSock(),
								MinovexLib.GetInstance().m_VideoBuffer);
					}
				}).start();

			}
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// No packet makes a decoder while the surface is gone; surfaceCreated sets the listener
		// again when the screen returns.
		MinovexLib.GetInstance().setStreamListener(null);
		// A later packet rebuilds the decoder through startPlayH264File, because mMediaDecoder is
		// null again.
		if (mMediaDecoder != null) {
			mMediaDecoder.release();
			mMediaDecoder = null;
		}
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		// Back in landscape returns to portrait; in portrait it stops the record on a worker
		// thread and finishes. The method returns false in every case.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				setOrientationPoitrait();
			} else {
				new Thread(new Runnable() {

					@Override
					public void run() {
						// 停止播放录像文件
						MinovexLib.GetInstance().MinoVexRecordStop(device.getDevice_hSock());
					}
				}).start();
				finish();
			}
		}
		
		return false;
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DeviceShowActivity.DEVICE_STATE_CHANGE_ACTION:
				// Any status other than 0 is treated as offline: a toast is shown and the progress
				// layout is hidden.
				if (msg.arg1 != 0) {
					Toast.makeText(getApplicationContext(),
							R.string.device_is_offLine, Toast.LENGTH_SHORT)
							.show();
					progress_layout.setVisibility(View.GONE);

				}
				break;

			case DeviceShowActivity.HIDE_PROGRESS_ACTION:
				progress_layout.setVisibility(View.GONE);
				streamCount = 0;

				break;
			}
			
		};
	};

}
