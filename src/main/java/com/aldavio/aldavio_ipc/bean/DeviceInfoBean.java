/*
 * Holds one camera's connection handle, identity, password and cached settings, and wraps the
 * MinovexLib native calls made for that device. Nearly every operation starts a new thread, calls
 * a MinovexLib get, set or control function with the stored handle, updates the cached fields only
 * when the call returns 0, then posts a Message to the caller's Handler. The Message's what names
 * the action, and arg1 usually carries the raw result. The alarm and timing recording setters
 * rebuild the whole 88-byte recording block from the cached isAlarm, isTimingRecording and period
 * values, so those values, normally filled by getDeviceParams, are sent back as they stand.
 */
package com.aldavio.aldavio_ipc.bean;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.minovex.lib.MinovexLib;
import com.aldavio.aldavio_ipc.activity.DeviceRecordActivity;
import com.aldavio.aldavio_ipc.activity.DeviceSettingActivity;
import com.aldavio.aldavio_ipc.activity.DeviceShowActivity;
import com.aldavio.aldavio_ipc.activity.DeviceSmartModeActivity;
import com.aldavio.aldavio_ipc.activity.DeviceStorageActivity;
import com.aldavio.aldavio_ipc.activity.DeviceTimeSettingActivity;
import com.aldavio.aldavio_ipc.activity.DeviceWifiSettingActivity;
import com.aldavio.aldavio_ipc.activity.DevicemodifyPwdActivity;
import com.aldavio.aldavio_ipc.activity.HomePageActivity;
import com.aldavio.aldavio_ipc.utils.MinovexIpcUtil;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class DeviceInfoBean implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * HD, SD and SM are the stream type values that setStreamType passes to MinoVexOpenChannel;
	 * each one maps to its own DeviceShowActivity action code.
	 */
	public static final transient int HD = 0;
	public static final transient int SD = 1;
	public static final transient int SM = 2;
	/**
	 * Native handle for the connected device, passed as the first argument of every device call
	 * here; it stays -1 until a constructor or setDevice_hSock sets it.
	 */
	private Integer device_hSock = -1;// 设备句柄
	private String device_ID;
	public String device_name = "";
	public String device_version = "";
	public String pwd;
	public boolean hasNewVersion = false;
	public boolean isCalibration = false;
	public String timeZone = "";
	private int device_state = 6;
	public String ImageName = "";
	public String recordName = "";
	public String ImagePath = "";
	public String recordPath = "";
	public boolean isTimingRecording = false;
	public boolean isAlarm = false;
	public boolean isMirror = false;
	/**
	 * Recording schedule block: bytes 4 to 87 of parameter 19. Both recording setters send it back
	 * behind a 4-byte header, giving 4 + 84 = 88 bytes.
	 */
	public byte[] period = new byte[84];
	/**
	 * Bytes 4 to 103 of parameter 17. setAlarmRecording sends it back behind a 4-byte switch
	 * header, giving 4 + 100 = 104 bytes.
	 */
	public byte[] huodongjiance = new byte[100];
	/**
	 * Transient, so it is not serialized and reads back as false after deserialization.
	 */
	private transient boolean showMenu = false;
	public int streamType = 0;
	public boolean soundOff = false;
	public boolean up_down = false;
	public boolean left_right = false;
	public String SSID = "";

	public boolean isShowMenu() {
		return showMenu;
	}

	public void setShowMenu(boolean showMenu) {
		this.showMenu = showMenu;
	}

	public DeviceInfoBean() {
	}

	public DeviceInfoBean(int device_hSock, String device_ID, String device_name, int device_state) {
		this.device_hSock = device_hSock;
		this.device_ID = device_ID;
		this.device_name = device_name;
		this.device_state = device_state;
	}

	/**
	 * The display name starts out equal to the device ID until getDeviceParams or setDevice_name
	 * replaces it.
	 */
	public DeviceInfoBean(String device_ID, int device_hSock, int device_state, String pwd) {
		this.device_ID = device_ID;
		this.device_name = device_ID;
		this.device_hSock = device_hSock;
		this.device_state = device_state;
		this.pwd = pwd;
	}

	public int getDevice_hSock() {
		return device_hSock;
	}

	public void setDevice_hSock(int device_hSock) {
		this.device_hSock = device_hSock;
	}

	public String getDevice_ID() {
		return device_ID;
	}

	public void setDevice_ID(String device_ID) {
		this.device_ID = device_ID;
	}

	public int getDevice_state() {
		return device_state;
	}

	public void setDevice_state(int device_state) {
		this.device_state = device_state;
	}

	public static long getSerialversionuid() {
		return serialVersionUID;
	}

	/**
	 * 设备修改密码
	 * 
	 * @param handler
	 * @param password
	 *            *MD5加密后的密码
	 */
	public void setDevicePwd(final Handler handler, final String password) {
		// Encodes the password into a 36-byte buffer and writes it as parameter 8. The message is
		// posted before pwd is updated, and msg.obj carries the bytes that were sent.
		new Thread(new Runnable() {

			@Override
			public void run() {
				Log.e("DBC", "set device pwd");
				byte[] data = MinovexIpcUtil.stringTobytes(36, password);
				int result = MinovexLib.GetInstance().MinoVexSetParam(getDevice_hSock(),
						8, data, 36);
				Message msg = new Message();
				msg.what = DevicemodifyPwdActivity.SET_DEVICE_PWD_ACTION;
				msg.arg1 = result;
				msg.obj = data;
				handler.sendMessage(msg);
				if (result == 0) {
					// pwd is stored as decoded back from the sent buffer, not taken from the raw
					// argument.
					DeviceInfoBean.this.pwd = MinovexIpcUtil.getStringFromBytes(data);
				}
			}
		}).start();
	}

	/**
	 * 获取设备的名称 版本 录像 镜像和活动检测设置
	 */
	public void getDeviceParams(final Handler handler) {
		// Runs five independent reads. A failed read leaves its cached field unchanged and does
		// not stop the others. The final message carries no result code, so the handler cannot
		// tell which reads succeeded.
		new Thread(new Runnable() {

			@Override
			public void run() {
				// 获取设备名称
				byte[] name = new byte[64];
				// Parameter 2 is the 64-byte name field; setDevice_name writes the same id and
				// size.
				int result = MinovexLib.GetInstance().MinoVexGetParam(getDevice_hSock(),
						2, name, 64);
				if (result == 0) {
					DeviceInfoBean.this.device_name = MinovexIpcUtil.getStringFromBytes(name);
				}

				// 获取设备版本
				byte[] version = new byte[32];
				int result1 = MinovexLib.GetInstance().MinoVexGetParam(getDevice_hSock(),
						5, version, 32);
				if (result1 == 0) {
					DeviceInfoBean.this.device_version = MinovexIpcUtil.getStringFromBytes(version);
				}

				// 获取报警录像和定时录像
				byte[] alarm = new byte[88];
				// Parameter 19 layout as used here: byte 0 is the alarm switch, byte 1 is the
				// timing recording switch, and bytes 4 to 87 are the schedule. Bytes 2 and 3 are
				// not read.
				int result3 = MinovexLib.GetInstance().MinoVexGetParam(getDevice_hSock(),
						19, alarm, 88);
				if (result3 == 0) {
					// 开始检测返回0 1
					if (alarm[0] == 0) {
						DeviceInfoBean.this.isAlarm = false;
					} else {
						DeviceInfoBean.this.isAlarm = true;
					}
					// 开始录制返回值0 1
					if (alarm[1] == 0) {
						DeviceInfoBean.this.isTimingRecording = false;
					} else {
						DeviceInfoBean.this.isTimingRecording = true;
					}
					// 运动检测 抽取84个字节为时间段
					DeviceInfoBean.this.period = MinovexIpcUtil.subByte(alarm, 4, 84);
				}
				// 获取画面镜像
				byte[] m = new byte[4];
				// Only byte 0 of parameter 9 is read. setMirror writes bytes 0 and 1 together.
				int result4 = MinovexLib.GetInstance().MinoVexGetParam(getDevice_hSock(),
						9, m, 4);
				if (result4 == 0) {
					if (m[0] == 0) {
						DeviceInfoBean.this.isMirror = false;
					} else {
						DeviceInfoBean.this.isMirror = true;
					}
				}
				// 获取活动检测
				byte[] huodongjiance = new byte[104];
				// The first 4 bytes of parameter 17 are the switch header that setAlarmRecording
				// writes. Only the 100 bytes after the header are cached.
				int result5 = MinovexLib.GetInstance().MinoVexGetParam(getDevice_hSock(),
						17, huodongjiance, 104);
				if (result5 == 0) {
					DeviceInfoBean.this.huodongjiance = MinovexIpcUtil.subByte(huodongjiance, 4, 100);
				}
				Message msg = new Message();
				msg.what = HomePageActivity.GET_DEVICE_NAME_ACTION;
				handler.sendMessage(msg);
			}
		}).start();
	}

	/**
	 * 设备修改名称
	 * 
	 * @param handler
	 * @param name
	 */
	public void setDevice_name(final Handler handler, final String name) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				// The name is encoded into a fixed 64-byte buffer, the size parameter 2 expects.
				byte[] data = MinovexIpcUtil.stringTobytes(64, name);
				Log.e("DBC", "修改名称==" + data.length);
				int result = MinovexLib.GetInstance().MinoVexSetParam(getDevice_hSock(),
						2, data, 64);

				Message msg = new Message();
				msg.what = HomePageActivity.SET_DEVICE_NAME_ACTION;
				msg.arg1 = result;
				handler.sendMessage(msg);
				if (result == 0) {
					// On success the field takes the argument as given, after the message has
					// already been posted.
					DeviceInfoBean.this.device_name = name;
				}
			}
		}).start();
	}

	/**
	 * 播放和切换设备码流
	 * 
	 * @param handler
	 * @param StreamType
	 *            码流类型
	 */
	public void setStreamType(final Handler handler, final int StreamType) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				Message msg = new Message();
				// The streamType field is not changed here. Only the channel is opened, and the
				// result is reported.
				int result = MinovexLib.GetInstance().MinoVexOpenChannel(getDevice_hSock(),
						StreamType);
				switch (StreamType) {
				case HD:
					msg.what = DeviceShowActivity.HD_ACTION;
					break;
				case SD:
					msg.what = DeviceShowActivity.SD_ACTION;
					break;
				case SM:
					msg.what = DeviceShowActivity.SM_ACTION;
					break;
				// An unknown stream type leaves what at 0, but the open call has already run and
				// its result is still sent.
				default:
					break;
				}
				msg.arg1 = result;
				handler.sendMessage(msg);
			}
		}).start();
	}

	/**
	 * 查询设备声音状态
	 */
	public void getSoundState() {

	}

	/**
	 * 
	 * @param handler
	 * @param m_switch
	 *            0 打开声音 1 关闭声音
	 */
	public void SoundOff(final Handler handler, final int m_switch) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				Message msg = new Message();
				// m_switch 0 turns sound on; any other value is recorded as soundOff = true once
				// the call succeeds.
				int result = MinovexLib.GetInstance().MinoVexSetMute(getDevice_hSock(), m_switch);
				msg.what = DeviceShowActivity.SOUND_OFF_ACTION;
				msg.arg1 = result;
				if (result == 0) {
					if (m_switch == 0) {// 打开声音
						soundOff = false;
					} else {// 关闭声音
						soundOff = true;
					}
				}
				handler.sendMessage(msg);
			}
		}).start();
	}

	/**
	 * 手动开启/ 关闭录像
	 * 
	 * @param handler
	 */
	public void recordStart(final Handler handler, final boolean m_switch) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				int result;
				Message msg = new Message();
				if (m_switch) {
					// recordName and recordPath are set before the start call, so they keep the
					// new name even if starting fails.
					recordName = getRecordName();
					recordPath = MinovexIpcUtil.getRecordPath() + recordName;
					// The directory and the file name are passed separately. recordPath is just
					// their concatenation, kept for later use.
					result = MinovexLib.GetInstance().MinoVexStartRecord(getDevice_hSock(),
							MinovexIpcUtil.getRecordPath(), recordName);
					Log.e("DBC", "result = " + result);
					msg.what = DeviceShowActivity.START_RECORD_ACTION;
				} else {
					// Stopping does not clear recordName or recordPath, so they still name the
					// last recording.
					result = MinovexLib.GetInstance().MinoVexStopRecord(getDevice_hSock());
					Log.e("DBC", "result = " + result);
					msg.what = DeviceShowActivity.STOP_RECORD_ACTION;
				}

				msg.arg1 = result;
				handler.sendMessage(msg);
			}
		}).start();
	}

	/**
	 * 执行本地视频抓图
	 */
	public void captrue(final Handler handler) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				// ImageName and ImagePath are updated before the capture runs, whatever its
				// result.
				ImageName = getImageName();
				ImagePath = MinovexIpcUtil.getImagePath() + ImageName;
				int result = MinovexLib.GetInstance().MinoVexCaptureImage(getDevice_hSock(),
						MinovexIpcUtil.getImagePath(), ImageName);
				Log.e("DBC", "result = " + result);
				Message msg = new Message();
				msg.what = DeviceShowActivity.CAPTRUE_ACTION;
				msg.arg1 = result;
				handler.sendMessage(msg);
			}
		}).start();
	}

	/**
	 * 以当前时间生成录像文件名称
	 * 
	 * @return
	 */
	private String getRecordName() {
		// Names have one-second resolution and use the default time zone, so two recordings
		// started in the same second get the same name.
		Date now = new Date();
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
		String curTiem = dateFormat.format(now);
		return curTiem + ".mp4";
	}

	/**
	 * 以当前时间生成图片名称
	 * 
	 * @return
	 */
	private String getImageName() {
		// Uses the same one-second pattern as getRecordName, with a .jpg suffix.
		Date now = new Date();
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
		String curTiem = dateFormat.format(now);
		return curTiem + ".jpg";
	}

	// 查询设备上下转动状态
	public void getUP_DOWN() {

	}

	// 查询设备左右转动状态
	public void getLEFT_RIGHT() {

	}

	/**
	 * 开启  关闭声音通话
	 * 
	 * @param handler
	 * @param m_switch
	 */
	public void talk(final Handler handler, final boolean m_switch) {
		// Both branches post the result under their own action code, so the handler can tell a
		// start reply from a stop reply.
		new Thread(new Runnable() {

			@Override
			public void run() {
				Message msg = new Message();				
				int result;
				if(m_switch){
					result = MinovexLib.GetInstance().MinoVexStartTalk(getDevice_hSock());
					msg.what = DeviceShowActivity.START_TAKL_ACTION;
					msg.arg1 = result;
					handler.sendMessage(msg);
				}else{
					result = MinovexLib.GetInstance().MinoVexStopTalk(getDevice_hSock());
					msg.what = DeviceShowActivity.STOP_TAKL_ACTION;
					msg.arg1 = result;
					handler.sendMessage(msg);
				}

			}
		}).start();
	}

	public void control(final Handler handler, final int flags) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				// flags is passed straight through as the PTZ command, with both extra arguments
				// fixed at 0.
				int result = MinovexLib.GetInstance().MinoVexPTZControl(getDevice_hSock(), flags, 0,
						0);

				Message msg = new Message();

				// Other flags are still sent to the device but leave what at 0.
				switch (flags) {
				case DeviceShowActivity.PTZ_LEFT_RIGHT_START:
					msg.what = DeviceShowActivity.PTZ_LEFT_RIGHT_ON_ACTION;
					break;
				case DeviceShowActivity.PTZ_LEFT_RIGHT_STOP:
					msg.what = DeviceShowActivity.PTZ_LEFT_RIGHT_OFF_ACTION;
					break;
				case DeviceShowActivity.PTZ_UP_DOWN_START:
					msg.what = DeviceShowActivity.PTZ_UP_DOWN_ON_ACTION;
					break;
				case DeviceShowActivity.PTZ_UP_DOWN_STOP:
					msg.what = DeviceShowActivity.PTZ_UP_DOWN_OFF_ACTION;
					break;
				default:
					break;
				}

				msg.arg1 = result;
				handler.sendMessage(msg);
			}
		}).start();

	}

	public void captrueDevice() {
		// Saves a frame into the thumbnail directory, named after the device ID. No handler is
		// notified, and the result is only logged.
		new Thread(new Runnable() {

			@Override
			public void run() {
				String name = getDevice_ID();
				int result = MinovexLib.GetInstance().MinoVexCaptureImage(getDevice_hSock(),
						MinovexIpcUtil.getDeviceThumbPath(), name);
				Log.e("DBC", "设备列表截图result = " + result);
			}
		}).start();
	}

	/**
	 * 获取设备录像列表或者图片列表
	 * 
	 * @param handler
	 * @param mediaType
	 *            要获取的是视频还是图片
	 * @param from
	 *            从第几条数据开始
	 * @param action
	 *            标记
	 */
	public void getMediaInfo(final Handler handler, final int mediaType, final int from,
			final int action) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				Integer total = new Integer(0);
				// The buffer holds exactly count records of 164 bytes. what is the caller's action,
				// so replies can be matched to requests.
				byte[] data = new byte[164 * DeviceRecordActivity.MEDIAINFO_SIZE];
				int count = DeviceRecordActivity.MEDIAINFO_SIZE;
				// total is passed as an output holder alongside data. The count and the buffer
				// size both come from MEDIAINFO_SIZE, so they always agree.
				int result = MinovexLib.GetInstance().MinoVexGetMediasInfo(getDevice_hSock(),
						mediaType, from, count, total, data);

				Message msg = new Message();
				msg.what = action;
				msg.arg1 = result;
				// total is unboxed here. arg2 therefore holds whatever value the Integer carries
				// after the native call.
				msg.arg2 = total;
				msg.obj = data;
				handler.sendMessage(msg);
			}
		}).start();
	}

	public void sdcardFormat(final Handler handler) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				int result = MinovexLib.GetInstance().MinoVexSDFormat(getDevice_hSock());
				Message msg = new Message();
				msg.what = DeviceStorageActivity.FORMAT_SDCARD_ACTION;
				msg.arg1 = result;
				handler.sendMessage(msg);
			}
		}).start();
	}

	public void getDeviceStorage(final Handler handler) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				byte[] data = new byte[24];
				// Reads the 24-byte parameter 4. arg2 takes its first byte, sign-extended, and is
				// read even when the call failed, in which case it is whatever the buffer holds.
				int result = MinovexLib.GetInstance().MinoVexGetParam(getDevice_hSock(),
						4, data, 24);
				Message msg = new Message();
				msg.what = DeviceStorageActivity.GET_STORAGE_INFO_ACTION;
				msg.arg1 = result;
				msg.arg2 = data[0];
				msg.obj = data;
				handler.sendMessage(msg);
			}
		}).start();
	}

	/**
	 * 设置报警录像
	 * 
	 * @param handler
	 * @param m_switch
	 *            开始或停止
	 */
	public void setAlarmRecording(final Handler handler, final boolean m_switch) {
		// Unlike the other setters, this method runs on the caller's thread and makes two blocking
		// native calls. Byte 0 of the header is the new alarm switch, and byte 1 repeats the
		// cached isTimingRecording so the timing setting is kept. For example, m_switch true with
		// timing off gives the header {1, 0, 0, 0}.
		byte[] data1 = new byte[4];
		if (m_switch) {
			data1[0] = 1;
			if (isTimingRecording) {
				data1[1] = 1;
			} else {
				data1[1] = 0;
			}
		} else {
			data1[0] = 0;
			if (isTimingRecording) {
				data1[1] = 1;
			} else {
				data1[1] = 0;
			}
		}
		// 4 header bytes plus the 84 cached schedule bytes give the 88 bytes declared in the set
		// call.
		byte[] data = MinovexIpcUtil.arraycat(data1, period);
		int result = MinovexLib.GetInstance().MinoVexSetParam(getDevice_hSock(),
				19, data, 88);
		if (result == 0) {
			// 设置报警录像成功
			if (m_switch) {
				isAlarm = true;
			} else {
				isAlarm = false;
			}
		}

		// 设置活动监测开关
		byte[] b = new byte[4];
		// All four header bytes of the motion detection block follow the switch, either 1, 1, 1, 1
		// or 0, 0, 0, 0.
		if (m_switch) {
			b[0] = 1;
			b[1] = 1;
			b[2] = 1;
			b[3] = 1;
		} else {
			b[0] = 0;
			b[1] = 0;
			b[2] = 0;
			b[3] = 0;
		}
		byte[] dat = MinovexIpcUtil.arraycat(b, huodongjiance);

		// The result of this second write updates no cached field; it is only reported.
		int result1 = MinovexLib.GetInstance().MinoVexSetParam(getDevice_hSock(),
				17, dat, 104);
		// 恢复ui
		Message msg = new Message();
		msg.what = DeviceSettingActivity.SET_ALARM_SETTING_ACTION;
		// arg1 reports the recording write and arg2 the motion detection write, so the handler can
		// see each outcome separately.
		msg.arg1 = result;
		msg.arg2 = result1;
		handler.sendMessage(msg);
	}

	/**
	 * 设置定时录像
	 * 
	 * @param handler
	 * @param m_switch
	 *            开始或结束
	 */
	public void setTimingRecord(final Handler handler, final boolean m_switch) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				// The mirror of setAlarmRecording: byte 0 keeps the cached isAlarm, and byte 1
				// carries the new timing switch. For example, alarm on with m_switch false sends
				// the header {1, 0, 0, 0}.
				byte[] data1 = new byte[4];
				if (m_switch) {
					if (isAlarm) {
						data1[0] = 1;
					} else {
						data1[0] = 0;
					}
					data1[1] = 1;
				} else {
					if (isAlarm) {
						data1[0] = 1;
					} else {
						data1[0] = 0;
					}
					data1[1] = 0;
				}
				byte[] data = MinovexIpcUtil.arraycat(data1, period);
				int result = MinovexLib.GetInstance().MinoVexSetParam(getDevice_hSock(),
						19, data, 88);
				if (result == 0) {
					// 设置定时录像成功
					if (m_switch) {
						isTimingRecording = true;
					} else {
						isTimingRecording = false;
					}
				}
				Message msg = new Message();
				msg.what = DeviceSettingActivity.SET_TIMERECORDING_SETTING_ACTION;
				msg.arg1 = result;
				handler.sendMessage(msg);
			}
		}).start();
	}

	public void setMirror(final Handler handler, final boolean m_switch) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				byte[] m = new byte[4];
				// Bytes 0 and 1 are set together. getDeviceParams reads only byte 0 back into
				// isMirror.
				if (m_switch) {
					m[0] = 1;
					m[1] = 1;
				} else {
					m[0] = 0;
					m[1] = 0;
				}
				int result = MinovexLib.GetInstance().MinoVexSetParam(getDevice_hSock(),
						9, m, 4);
				if (result == 0) {
					// 设置镜像成功
					if (m_switch) {
						isMirror = true;
					} else {
						isMirror = false;
					}
				}
				Message msg = new Message();
				msg.what = DeviceSettingActivity.SET_MIRROR_ACTION;
				msg.arg1 = result;
				handler.sendMessage(msg);
			}
		}).start();
	}

	public void restart() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				byte[] params = new byte[0];
				// Sends parameter 256 with an empty payload. The result is ignored and no message
				// is posted.
				MinovexLib.GetInstance().MinoVexSetParam(getDevice_hSock(),
						256, params, 0);
			}
		}).start();
	}

	public void getTimeParams(final Handler handler) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				String hour;
				String minute;
				byte[] data = new byte[16];
				// Parameter 18 as used here: byte 0 is the auto-calibration flag, and bytes 12 to
				// 15 hold an int that is treated as a signed second count and shown as a zone
				// offset.
				int result = MinovexLib.GetInstance().MinoVexGetParam(getDevice_hSock(),
						18, data, 16);

				if (result == 0) {
					// 判断是手动还是自动
					if (data[0] == 0) {
						DeviceInfoBean.this.isCalibration = false;
					} else {
						DeviceInfoBean.this.isCalibration = true;
					}
					
					// Integer division truncates toward zero. For 19800, h = 5 and m = 330 % 60 =
					// 30, giving "05:30". For -12600, h = -3 and m = |-210 % 60| = 30, giving
					// "-03:30".
					int h = MinovexIpcUtil.bytesToInt(
							MinovexIpcUtil.subByte(data, 12, 4), 0) / 60 / 60;
					int m = Math.abs(MinovexIpcUtil.bytesToInt(
							MinovexIpcUtil.subByte(data, 12, 4), 0) / 60 % 60);
					if (Math.abs(h) < 10) {
						if (h < 0) {
							hour = "-0"
									+ Math.abs(h);
						} else {
							hour = "0" + Math.abs(h);
						}
	
					} else {
						hour = h + "";
					}
					if (Math.abs(m) < 10) {
						minute = "0"
								+ Math.abs(m);
					} else {
						minute = Math.abs(m) + "";
					}
					
					DeviceInfoBean.this.timeZone = hour + ":" + minute;
				}
				Message msg = new Message();
				msg.what = DeviceTimeSettingActivity.GET_CALIBRATION_ACTION;
				handler.sendMessage(msg);
			}
		}).start();
	}

	public void setTimeParams(final Handler handler, final boolean m_switch, final byte[] time) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				String hour;
				String minute;
				byte[] data = new byte[4];
				if (m_switch) {
					data[0] = 1;
				} else {
					data[0] = 0;
				}
				// A 4-byte flag header plus time makes the 16 bytes sent, so time must supply 12
				// bytes. Its bytes 8 to 11 land at block bytes 12 to 15, where getTimeParams reads
				// the offset.
				byte[] params = MinovexIpcUtil.arraycat(data, time);
				int result = MinovexLib.GetInstance().MinoVexSetParam(getDevice_hSock(),
						18, params, 16);
				if (result == 0) {
					// 设置时间成功
					if (m_switch) {
						DeviceInfoBean.this.isCalibration = true;
					} else {
						DeviceInfoBean.this.isCalibration = false;
					}
					// Formats the same offset in the same way as getTimeParams, so timeZone
					// matches what a later read would produce.
					int h = MinovexIpcUtil.bytesToInt(
							MinovexIpcUtil.subByte(time, 8, 4), 0) / 60 / 60;
					int m = Math.abs(MinovexIpcUtil.bytesToInt(
							MinovexIpcUtil.subByte(time, 8, 4), 0) / 60 % 60);
					if (Math.abs(h) < 10) {
						if (h < 0) {
							hour = "-0"
									+ Math.abs(h);
						} else {
							hour = "0" + Math.abs(h);
						}
	
					} else {
						hour = h + "";
					}
					if (Math.abs(m) < 10) {
						minute = "0"
								+ Math.abs(m);
					} else {
						minute = Math.abs(m) + "";
					}
					
					DeviceInfoBean.this.timeZone = hour + ":" + minute;
				}
				Message msg = new Message();
				msg.what = DeviceTimeSettingActivity.SET_CALIBRATION_ACTION;
				msg.arg1 = result;
				handler.sendMessage(msg);
			}
		}).start();
	}

	public void getDeviceWifiList(final Handler handler) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				ArrayList<DeviceWifiBean> list = new ArrayList<DeviceWifiBean>();
				// The buffer has room for 1000 entries of 136 bytes. As parsed below, the first 4
				// bytes hold the entry count and the entries start after an 8-byte header.
				int MAX_WIFI = 1000;
				byte[] data = new byte[MAX_WIFI * 136];
				int result = MinovexLib.GetInstance().MinoVexGetParam(getDevice_hSock(),
						16, data, data.length);
				if (result == 0) {
					try {
						int count = MinovexIpcUtil.bytesToInt(
								MinovexIpcUtil.subByte(data, 0, 4), 0);
						// Drops the header, then takes count consecutive 136-byte slices. Any
						// exception during parsing is caught and logged, and the list that is sent
						// holds the entries parsed before it.
						data = MinovexIpcUtil.subByte(data, 8, data.length - 8);
						for (int i = 0; i < count * 136; i += 136) {
							byte[] b = MinovexIpcUtil.subByte(data, i, 136);
							DeviceWifiBean bean = new DeviceWifiBean(b);
							list.add(bean);
						}
					} catch (Exception e) {
						Log.e("DBC", "wifi列表获取解析异常");
					}
				}
				Message msg = new Message();
				msg.what = DeviceWifiSettingActivity.GET_DEVICE_WIFI_ACTION;
				msg.arg1 = result;
				msg.obj = list;
				handler.sendMessage(msg);
			}
		}).start();
	}

	public void GetDeviceWifi(final Handler handler) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				// 连接wifi ssid
				byte[] data = new byte[136];
				// Parameter 1 is a single 136-byte entry, in the same layout that setDeviceWifi
				// writes. Only the SSID is cached, and the message carries no result code.
				int result = MinovexLib.GetInstance().MinoVexGetParam(getDevice_hSock(),
						1, data, 136);
				if (result == 0) {
					DeviceWifiBean bean = new DeviceWifiBean(data);
					SSID = bean.ssid;
				}
				Message msg = new Message();
				msg.what = DeviceWifiSettingActivity.GET_WIFI_PARAMS_ACTION;
				handler.sendMessage(msg);
			}
		}).start();
	}

	public void setDeviceWifi(final Handler handler, final String ssid, final String pwd,
			final String security) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				// The fixed 136-byte layout is ssid at 0, pwd at 32, security at 64, the level int
				// at 128 to 131, and byte 132 set to zero. Each string's bytes, in the platform
				// default charset, must fit its field: a longer ssid or pwd fails the set here
				// rather than run into the next field.
				if (ssid.getBytes().length > 32 || pwd.getBytes().length > 32) {
					Message msg = new Message();
					msg.what = DeviceWifiSettingActivity.SET_DEVICE_WIFI_ACTION;
					msg.arg1 = -1;
					handler.sendMessage(msg);
					return;
				}
				byte[] data = new byte[136];
				{
					byte[] ssid_ = ssid.getBytes();
					for (int i = 0; i < ssid_.length; i++) {
						data[i] = ssid_[i];
					}
				}

				{
					byte[] pwd_ = pwd.getBytes();
					for (int i = 0; i < pwd_.length; i++) {
						data[i + 32] = pwd_[i];
					}
				}

				{ // 加密位
					byte[] security_ = security.getBytes();
					for (int i = 0; i < security_.length; i++) {
						data[i + 64] = security_[i];
					}
				}

				{ // wifiLevel
					// The level field is always written as 0.
					byte[] wifiLevel_ = MinovexIpcUtil.intToBytes2(0);
					data[128] = wifiLevel_[0];
					data[129] = wifiLevel_[1];
					data[130] = wifiLevel_[2];
					data[131] = wifiLevel_[3];

					data[132] = 0;
				}
				int result = MinovexLib.GetInstance().MinoVexSetParam(getDevice_hSock(),
						1, data, 136);

				Message msg = new Message();
				msg.what = DeviceWifiSettingActivity.SET_DEVICE_WIFI_ACTION;
				msg.arg1 = result;
				handler.sendMessage(msg);
			}
		}).start();
	}

	public void connectSmart(final Handler handler, final String ssid, final String pwd,
			final int mode) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				// This call uses no device handle. It takes only the SSID, password and mode
				// passed in.
				int result = MinovexLib.GetInstance().MinoVexElianStart(ssid, pwd, mode);
				Message msg = new Message();
				msg.what = DeviceSmartModeActivity.CONNECT_SMART_ACTION;
				msg.arg1 = result;
				handler.sendMessage(msg);
			}
		}).start();
	}

	public void getMuteState(final Handler handler) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				// mute is an output holder that starts at -1. It is unboxed in the comparison
				// below, so 0 means sound on and any other value means sound off.
				Integer mute = new Integer(-1);
				int result = MinovexLib.GetInstance().MinoVexGetMute(getDevice_hSock(), mute);
				Log.e("DBC", "静音状态===" + mute);
				if (result == 0) {
					if (mute == 0) {// 打开声音
						soundOff = false;
					} else {// 关闭声音
						soundOff = true;
					}
				}
				Message msg = new Message();
				msg.what = DeviceShowActivity.GET_MUTE_STATE_ACTION;
				handler.sendMessage(msg);
			}
		}).start();
	}

	public void getPtzState(final Handler handler) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				byte[] data = new byte[4];
				// Parameter 21 as used here: byte 0 sets left_right and byte 1 sets up_down. Any
				// nonzero byte counts as true.
				int result = MinovexLib.GetInstance().MinoVexGetParam(getDevice_hSock(),
						21, data, 4);
				if (result == 0) {
					if (data[0] == 0) {
						left_right = false;
					} else {
						left_right = true;
					}
					if (data[1] == 0) {
						up_down = false;
					} else {
						up_down = true;
					}
				}
				Message msg = new Message();
				msg.what = DeviceShowActivity.GET_PTZ_STATE_ACTION;
				msg.arg1 = result;
				handler.sendMessage(msg);
			}

		}).start();

	}

}
