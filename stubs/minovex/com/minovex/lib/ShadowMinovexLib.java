/*
 * Stand-in for the camera SDK (the native libraries PPCS_API, NetPPSdk, IpcPPSdk and MediaSdk
 * behind com.minovex.lib.MinovexLib) and for the cameras on the other end, which can't be had
 * here. A Robolectric shadow: it skips loadLibrary and answers each native call the app makes,
 * with the byte layouts the app's beans read and write, through the real object's onNative*
 * callbacks. The cameras are listed in stubs/cameras.txt, or in the file the system property
 * minovex.cameras names; each keeps its settings in memory while the process runs.
 */
package com.minovex.lib;

import android.os.Handler;
import android.os.Looper;

import com.aldavio.aldavio_ipc.utils.MinovexIpcUtil;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

@Implements(MinovexLib.class)
public class ShadowMinovexLib {
	public static final String CAMERAS_PROPERTY = "minovex.cameras";
	private static final int FRAME_INTERVAL_MS = 40;
	private static final int STATE_DELAY_MS = 500;
	private static final int[][] STREAM_SIZES = { { 1280, 720 }, { 640, 360 }, { 320, 180 } };
	private static final long CARD_SIZE = 8L * 1024 * 1024 * 1024;

	static class Wifi {
		String ssid, security;
		int signal;
	}

	static class Record {
		int type;
		String name, path;
		int size;
	}

	static class Camera {
		String id, pwdMd5, name, version = "V1.0.0", ssid = "", wifiPwd = "", security = "";
		int type;
		boolean online, mirror, calibration, leftRight, upDown;
		byte[] alarm = new byte[88], motion = new byte[104];
		int zone, mute, move;
		boolean hasCard = true;
		List<Wifi> networks = new ArrayList<Wifi>();
		List<Record> records = new ArrayList<Record>();
		int updateChunk;
		byte[] updateHeader;
	}

	static class Session {
		int handle, state = -1;
		Camera camera;
		volatile ByteBuffer buffer;
		volatile Thread stream;
		volatile boolean talking;
		long talkBytes;
		FileOutputStream record;
		int frames;
	}

	private static Map<String, Camera> cameras;
	private static final Map<Integer, Session> sessions = new LinkedHashMap<Integer, Session>();
	private static int nextHandle = 1;
	private static boolean stateCallback, logCallback, counting, downloading;
	private static long traffic;
	private static volatile Thread search;

	@RealObject
	private MinovexLib real;

	/**
	 * Robolectric runs this empty body in place of MinovexLib's own static initializer, so nothing
	 * that initializer does happens under this shadow.
	 */
	@Implementation
	protected static void __staticInitializer__() {
	}

	/** A new process: no sessions, the cameras as their list gives them. */
	public static synchronized void reset() {
		for (Session s : sessions.values())
			stop(s);
		sessions.clear();
		cameras = null;
		nextHandle = 1;
		stateCallback = logCallback = counting = downloading = false;
		traffic = 0;
		search = null;
	}

	/** Reads the camera list: one camera a line, fields split by '|', lists by ',' and '/'. */
	private static void loadCameras() {
		cameras = new LinkedHashMap<String, Camera>();
		String path = System.getProperty(CAMERAS_PROPERTY, "stubs/cameras.txt");
		try {
			for (String line : Files.readAllLines(Paths.get(path), StandardCharsets.UTF_8)) {
				if (line.trim().isEmpty() || line.startsWith("#"))
					continue;
				String[] f = line.split("\\|", -1);
				Camera c = new Camera();
				c.id = f[0];
				c.pwdMd5 = MinovexIpcUtil.getMd5(f[1]);
				c.name = f[2];
				c.type = Integer.parseInt(f[3]);
				c.online = f[4].equals("online");
				c.version = f[5];
				for (String w : f[6].split(",")) {
					if (w.isEmpty())
						continue;
					String[] p = w.split("/", -1);
					Wifi wifi = new Wifi();
					wifi.ssid = p[0];
					wifi.signal = Integer.parseInt(p[1]);
					wifi.security = p[2];
					c.networks.add(wifi);
				}
				if (c.online && !c.networks.isEmpty()) {
					c.ssid = c.networks.get(0).ssid;
					c.security = c.networks.get(0).security;
				}
				for (int type = 0; type < 2; type++) {
					for (String r : f[7 + type].split(",")) {
						if (r.isEmpty())
							continue;
						String[] p = r.split("/");
						Record rec = new Record();
						rec.type = type;
						rec.name = p[0];
						rec.path = "/mnt/sd/" + (type == 0 ? "record/" : "alarm/") + p[0];
						rec.size = Integer.parseInt(p[1]);
						c.records.add(rec);
					}
				}
				cameras.put(c.id, c);
			}
		} catch (IOException e) {
			throw new RuntimeException("camera list " + path, e);
		}
	}

	private static synchronized Session session(int handle) {
		Session s = sessions.get(handle);
		return s != null && s.state == 0 ? s : null;
	}

	private static synchronized void log(String line) {
		if (!logCallback)
			return;
		try {
			FileWriter w = new FileWriter(MinovexIpcUtil.getLogPath() + "Log.log", true);
			w.write(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()) + " " + line + "\n");
			w.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private static void setValue(Object box, Object value) {
		try {
			Field f = box.getClass().getDeclaredField("value");
			f.setAccessible(true);
			f.set(box, value);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	private static void sleep(int ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	private void reportState(final Session s, final int state) {
		synchronized (ShadowMinovexLib.class) {
			s.state = state;
			if (!stateCallback || !sessions.containsKey(s.handle))
				return;
		}
		log("handle " + s.handle + " state " + state);
		real.onNativeDeviceState(s.handle, state);
	}

	@Implementation
	protected int MinoVexInitSdk(String key) {
		synchronized (ShadowMinovexLib.class) {
			if (cameras == null)
				loadCameras();
		}
		return 0;
	}

	@Implementation
	protected int MinoVexSetDeviceStateCallback() {
		synchronized (ShadowMinovexLib.class) {
			stateCallback = true;
		}
		return 0;
	}

	@Implementation
	protected int MinoVexSetLogCallback() {
		synchronized (ShadowMinovexLib.class) {
			logCallback = true;
		}
		return 0;
	}

	@Implementation
	protected int MinoVexConnect(final String did, String user, final String pwd, String uuid, int year,
			int month, int day, int hour, int minute, int second, int timezone, Integer handle) {
		final Session s = new Session();
		synchronized (ShadowMinovexLib.class) {
			if (cameras == null)
				loadCameras();
			s.handle = nextHandle++;
			s.camera = cameras.get(did);
			sessions.put(s.handle, s);
		}
		setValue(handle, s.handle);
		log("connect " + did + " handle " + s.handle);
		new Thread(new Runnable() {
			@Override
			public void run() {
				sleep(STATE_DELAY_MS);
				int state;
				if (s.camera == null)
					state = 5;
				else if (!s.camera.online)
					state = 3;
				else if (!s.camera.pwdMd5.equals(MinovexIpcUtil.getMd5(pwd == null ? "" : pwd)))
					state = 1;
				else
					state = 0;
				reportState(s, state);
			}
		}).start();
		return 0;
	}

	@Implementation
	protected int MinoVexDisconnect(int handle) {
		Session s;
		synchronized (ShadowMinovexLib.class) {
			s = sessions.remove(handle);
		}
		if (s == null)
			return -1;
		stop(s);
		log("disconnect handle " + handle);
		return 0;
	}

	private static void stop(Session s) {
		Thread t = s.stream;
		s.stream = null;
		if (t != null)
			t.interrupt();
		closeRecord(s);
	}

	private static synchronized int closeRecord(Session s) {
		if (s.record == null)
			return -1;
		try {
			s.record.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		s.record = null;
		return 0;
	}

	@Implementation
	protected int MinoVexGetParam(int handle, int type, byte[] data, int len) {
		Session s = session(handle);
		if (s == null || data == null || len > data.length)
			return -1;
		Camera c = s.camera;
		synchronized (c) {
			switch (type) {
			case 1:
				if (len != 136)
					return -1;
				putString(data, 0, c.ssid);
				putString(data, 64, c.security);
				return 0;
			case 2:
				if (len != 64)
					return -1;
				putString(data, 0, c.name);
				return 0;
			case 4:
				if (len != 24)
					return -1;
				long used = 0;
				for (Record r : c.records)
					used += r.size;
				data[0] = (byte) (c.hasCard ? 1 : 0);
				System.arraycopy(MinovexIpcUtil.intToBytes2(c.hasCard ? 2 : 0), 0, data, 4, 4);
				putLong(data, 8, c.hasCard ? CARD_SIZE : 0);
				putLong(data, 16, c.hasCard ? CARD_SIZE - used : 0);
				return 0;
			case 5:
				if (len != 32)
					return -1;
				putString(data, 0, c.version);
				return 0;
			case 9:
				if (len != 4)
					return -1;
				data[0] = data[1] = (byte) (c.mirror ? 1 : 0);
				return 0;
			case 16:
				if (len < 8 + c.networks.size() * 136)
					return -1;
				System.arraycopy(MinovexIpcUtil.intToBytes2(c.networks.size()), 0, data, 0, 4);
				for (int i = 0; i < c.networks.size(); i++) {
					Wifi w = c.networks.get(i);
					int off = 8 + i * 136;
					putString(data, off, w.ssid);
					putString(data, off + 64, w.security);
					System.arraycopy(MinovexIpcUtil.intToBytes2(w.signal), 0, data, off + 128, 4);
				}
				return 0;
			case 17:
				if (len != 104)
					return -1;
				System.arraycopy(c.motion, 0, data, 0, 104);
				return 0;
			case 18:
				if (len != 16)
					return -1;
				data[0] = (byte) (c.calibration ? 1 : 0);
				System.arraycopy(MinovexIpcUtil.intToBytes2(c.zone), 0, data, 12, 4);
				return 0;
			case 19:
				if (len != 88)
					return -1;
				System.arraycopy(c.alarm, 0, data, 0, 88);
				return 0;
			case 21:
				if (len != 4)
					return -1;
				data[0] = (byte) (c.leftRight ? 1 : 0);
				data[1] = (byte) (c.upDown ? 1 : 0);
				return 0;
			}
		}
		return -1;
	}

	@Implementation
	protected int MinoVexSetParam(int handle, int type, byte[] data, int len) {
		Session s = session(handle);
		if (s == null || data == null || len > data.length)
			return -1;
		Camera c = s.camera;
		log("set param " + type + " on " + c.id);
		synchronized (c) {
			switch (type) {
			case 1:
				if (len != 136)
					return -1;
				c.ssid = MinovexIpcUtil.getStringFromBytes(MinovexIpcUtil.subByte(data, 0, 32));
				c.wifiPwd = MinovexIpcUtil.getStringFromBytes(MinovexIpcUtil.subByte(data, 32, 32));
				c.security = MinovexIpcUtil.getStringFromBytes(MinovexIpcUtil.subByte(data, 64, 64));
				return 0;
			case 2:
				if (len != 64)
					return -1;
				c.name = MinovexIpcUtil.getStringFromBytes(data);
				return 0;
			case 8:
				if (len != 36)
					return -1;
				c.pwdMd5 = MinovexIpcUtil.getStringFromBytes(data);
				return 0;
			case 9:
				if (len != 4)
					return -1;
				c.mirror = data[0] != 0;
				return 0;
			case 17:
				if (len != 104)
					return -1;
				System.arraycopy(data, 0, c.motion, 0, 104);
				return 0;
			case 18:
				if (len != 16)
					return -1;
				c.calibration = data[0] != 0;
				c.zone = MinovexIpcUtil.bytesToInt(data, 12);
				return 0;
			case 19:
				if (len != 88)
					return -1;
				System.arraycopy(data, 0, c.alarm, 0, 88);
				return 0;
			case 256:
				if (len != 0)
					return -1;
				restart(s);
				return 0;
			}
		}
		return -1;
	}

	/** The camera goes offline for its sessions and comes back a little later. */
	private void restart(final Session s) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				stop(s);
				reportState(s, 3);
				sleep(STATE_DELAY_MS * 2);
				reportState(s, 0);
			}
		}).start();
	}

	private static void putString(byte[] data, int off, String s) {
		byte[] b = s.getBytes();
		System.arraycopy(b, 0, data, off, b.length);
	}

	private static void putLong(byte[] data, int off, long v) {
		for (int i = 0; i < 8; i++)
			data[off + i] = (byte) (v >> (8 * i));
	}

	@Implementation
	protected int MinoVexOpenChannel(int handle, int streamType) {
		final Session s = session(handle);
		if (s == null || streamType < 0 || streamType > 2)
			return -1;
		log("open channel " + streamType + " on " + s.camera.id);
		startStream(s, STREAM_SIZES[streamType][0], STREAM_SIZES[streamType][1]);
		return 0;
	}

	@Implementation
	protected int MinoVexRecordPlay(int handle, String path) {
		Session s = session(handle);
		if (s == null || findRecord(s.camera, path) == null)
			return -1;
		log("play record " + path);
		startStream(s, STREAM_SIZES[1][0], STREAM_SIZES[1][1]);
		return 0;
	}

	/** Frames at a steady rate from a thread of the session's own until it is stopped. */
	private void startStream(final Session s, final int width, final int height) {
		stop(s);
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				byte[] frame = new byte[16 + width * height / 64];
				frame[12] = (byte) width;
				frame[13] = (byte) (width >> 8);
				frame[14] = (byte) height;
				frame[15] = (byte) (height >> 8);
				while (s.stream == Thread.currentThread()) {
					ByteBuffer buffer = s.buffer;
					if (buffer != null) {
						synchronized (ShadowMinovexLib.class) {
							s.frames++;
							System.arraycopy(MinovexIpcUtil.intToBytes2(s.frames), 0, frame, 0, 4);
							if (counting)
								traffic += frame.length;
							if (s.record != null) {
								try {
									s.record.write(frame);
								} catch (IOException e) {
									e.printStackTrace();
								}
							}
						}
						ByteBuffer dup = buffer.duplicate();
						dup.position(0);
						dup.put(frame, 0, Math.min(frame.length, dup.capacity()));
						real.onNativeStreamData(s.camera.type, 0, s.frames, frame, frame.length);
					}
					sleep(FRAME_INTERVAL_MS);
				}
			}
		});
		s.stream = t;
		t.start();
	}

	@Implementation
	protected int MinoVexCloseChannel(int handle) {
		Session s = session(handle);
		if (s == null)
			return -1;
		stop(s);
		log("close channel on " + s.camera.id + " after " + s.frames + " frames");
		return 0;
	}

	@Implementation
	protected int MinoVexRecordStop(int handle) {
		return MinoVexCloseChannel(handle);
	}

	@Implementation
	protected int MinoVexSetStreamDataCallback(int handle, ByteBuffer buffer) {
		Session s = session(handle);
		if (s == null)
			return -1;
		s.buffer = buffer;
		return 0;
	}

	/** A picture of the session's stream: its colour follows the frame count. */
	private static byte[] picture(int seed) {
		BufferedImage img = new BufferedImage(160, 90, BufferedImage.TYPE_INT_RGB);
		int rgb = 0x204080 + (seed * 0x0f0f0f & 0x7f7f7f);
		for (int y = 0; y < 90; y++)
			for (int x = 0; x < 160; x++)
				img.setRGB(x, y, rgb);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			ImageIO.write(img, "jpg", out);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		return out.toByteArray();
	}

	@Implementation
	protected int MinoVexCaptureImage(int handle, String folder, String name) {
		Session s = session(handle);
		if (s == null)
			return -1;
		try {
			FileOutputStream out = new FileOutputStream(new File(folder, name));
			out.write(picture(s.frames));
			out.close();
		} catch (IOException e) {
			return -1;
		}
		return 0;
	}

	@Implementation
	protected int MinoVexStartRecord(int handle, String folder, String name) {
		Session s = session(handle);
		if (s == null || s.stream == null)
			return -1;
		synchronized (ShadowMinovexLib.class) {
			try {
				s.record = new FileOutputStream(new File(folder, name));
			} catch (IOException e) {
				return -1;
			}
		}
		return 0;
	}

	@Implementation
	protected int MinoVexStopRecord(int handle) {
		Session s = session(handle);
		return s == null ? -1 : closeRecord(s);
	}

	@Implementation
	protected int MinoVexPTZControl(int handle, int cmd, int p3, int p4) {
		Session s = session(handle);
		if (s == null)
			return -1;
		Camera c = s.camera;
		synchronized (c) {
			if (cmd >= 0 && cmd <= 4)
				c.move = cmd;
			else if (cmd == 16 || cmd == 17)
				c.leftRight = cmd == 16;
			else if (cmd == 18 || cmd == 19)
				c.upDown = cmd == 18;
			else
				return -1;
		}
		return 0;
	}

	@Implementation
	protected int MinoVexSetMute(int handle, int flags) {
		Session s = session(handle);
		if (s == null)
			return -1;
		s.camera.mute = flags;
		return 0;
	}

	@Implementation
	protected int MinoVexGetMute(int handle, Integer flags) {
		Session s = session(handle);
		if (s == null)
			return -1;
		setValue(flags, s.camera.mute);
		return 0;
	}

	@Implementation
	protected int MinoVexStartTalk(int handle) {
		Session s = session(handle);
		if (s == null)
			return -1;
		s.talking = true;
		return 0;
	}

	@Implementation
	protected int MinoVexPushTalkData(int handle, byte[] data, int len) {
		Session s = session(handle);
		if (s == null || !s.talking || len < 0 || len > data.length)
			return -1;
		s.talkBytes += len;
		return 0;
	}

	@Implementation
	protected int MinoVexStopTalk(int handle) {
		Session s = session(handle);
		if (s == null || !s.talking)
			return -1;
		s.talking = false;
		log("talk " + s.talkBytes + " bytes");
		return 0;
	}

	@Implementation
	protected int MinoVexSDFormat(int handle) {
		Session s = session(handle);
		if (s == null || !s.camera.hasCard)
			return -1;
		synchronized (s.camera) {
			s.camera.records.clear();
		}
		return 0;
	}

	private static Record findRecord(Camera c, String path) {
		synchronized (c) {
			for (Record r : c.records)
				if (r.path.equals(path))
					return r;
		}
		return null;
	}

	@Implementation
	protected int MinoVexGetMediasInfo(int handle, int type, int from, int count, Integer total, byte[] data) {
		Session s = session(handle);
		if (s == null || from < 0 || data.length < count * 164)
			return -1;
		int n = 0, index = 0;
		synchronized (s.camera) {
			for (Record r : s.camera.records) {
				if (r.type != type)
					continue;
				if (index++ < from)
					continue;
				if (n == count)
					break;
				int off = n * 164;
				java.util.Arrays.fill(data, off, off + 164, (byte) 0);
				System.arraycopy(MinovexIpcUtil.intToBytes2(r.size), 0, data, off, 4);
				putString(data, off + 4, r.name);
				putString(data, off + 36, r.path);
				n++;
			}
		}
		setValue(total, n);
		return 0;
	}

	@Implementation
	protected int MinoVexGetMediaImage(int handle, int type, String path, Integer size, byte[] data) {
		Session s = session(handle);
		Record r = s == null ? null : findRecord(s.camera, path);
		if (r == null)
			return -1;
		byte[] pic = picture(path.hashCode());
		if (pic.length > data.length)
			return -1;
		System.arraycopy(pic, 0, data, 0, pic.length);
		setValue(size, pic.length);
		return 0;
	}

	@Implementation
	protected int MinoVexRecordRemove(int handle, String path) {
		Session s = session(handle);
		Record r = s == null ? null : findRecord(s.camera, path);
		if (r == null)
			return -1;
		synchronized (s.camera) {
			s.camera.records.remove(r);
		}
		return 0;
	}

	/**
	 * Writes the record's file in steps; progress reaches onNativeDownload on the main thread,
	 * the last report with status 1.
	 */
	@Implementation
	protected int MinoVexStartDownloadRecord(final int handle, String path, final String folder, final String name) {
		Session s = session(handle);
		final Record r = s == null ? null : findRecord(s.camera, path);
		synchronized (ShadowMinovexLib.class) {
			if (r == null || downloading)
				return -1;
			downloading = true;
		}
		final Handler main = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				int status = 1, pos = 0;
				try {
					FileOutputStream out = new FileOutputStream(new File(folder, name));
					byte[] chunk = new byte[Math.max(1, r.size / 10)];
					while (pos < r.size) {
						int n = Math.min(chunk.length, r.size - pos);
						out.write(chunk, 0, n);
						pos += n;
						sleep(STATE_DELAY_MS / 5);
						if (pos < r.size)
							post(main, handle, 0, pos, r.size);
					}
					out.close();
				} catch (IOException e) {
					status = 2;
				}
				synchronized (ShadowMinovexLib.class) {
					downloading = false;
				}
				post(main, handle, status, pos, r.size);
			}
		}).start();
		return 0;
	}

	private void post(Handler main, final int handle, final int status, final int pos, final int total) {
		main.post(new Runnable() {
			@Override
			public void run() {
				real.onNativeDownload(handle, status, pos, total);
			}
		});
	}

	@Implementation
	protected int MinoVexStartSearch() {
		final List<Camera> found = new ArrayList<Camera>();
		synchronized (ShadowMinovexLib.class) {
			if (cameras == null)
				loadCameras();
			for (Camera c : cameras.values())
				if (c.online)
					found.add(c);
		}
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				for (Camera c : found) {
					sleep(FRAME_INTERVAL_MS * 3);
					if (search != Thread.currentThread())
						return;
					byte[] data = new byte[88];
					putString(data, 0, c.id);
					System.arraycopy(MinovexIpcUtil.intToBytes2(c.type), 0, data, 20, 4);
					putString(data, 24, c.name);
					real.onNativeSearchData(data);
				}
			}
		});
		search = t;
		t.start();
		return 0;
	}

	@Implementation
	protected int MinoVexStopSearch() {
		search = null;
		return 0;
	}

	/** Offline cameras take the network and come online; their sessions are told state 0. */
	@Implementation
	protected int MinoVexElianStart(String ssid, String pwd, int mode) {
		final List<Session> waiting = new ArrayList<Session>();
		synchronized (ShadowMinovexLib.class) {
			if (cameras == null)
				loadCameras();
			for (Camera c : cameras.values()) {
				if (!c.online) {
					c.online = true;
					c.ssid = ssid;
					c.wifiPwd = pwd;
				}
			}
			for (Session s : sessions.values())
				if (s.camera != null && s.state == 3)
					waiting.add(s);
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				sleep(STATE_DELAY_MS);
				for (Session s : waiting)
					reportState(s, 0);
			}
		}).start();
		return 0;
	}

	@Implementation
	protected int MinoVexStartCountTraffic() {
		synchronized (ShadowMinovexLib.class) {
			counting = true;
		}
		return 0;
	}

	@Implementation
	protected int MinoVexStopCountTraffic() {
		synchronized (ShadowMinovexLib.class) {
			counting = false;
		}
		return 0;
	}

	@Implementation
	protected int MinoVexGetTrafficCount(Long count) {
		synchronized (ShadowMinovexLib.class) {
			setValue(count, traffic);
		}
		return 0;
	}

	@Implementation
	protected int MinoVexClearTrafficCount() {
		synchronized (ShadowMinovexLib.class) {
			traffic = 0;
		}
		return 0;
	}

	/**
	 * Takes the update file's chunks in order; after the last one the camera runs the version in
	 * the file's header (the 32 bytes at offset 56).
	 */
	@Implementation
	protected int MinovexDeviceUpdate(int handle, int opt, int current, int total, byte[] data, int len) {
		Session s = session(handle);
		if (s == null || opt != 2 || len > data.length)
			return -1;
		Camera c = s.camera;
		synchronized (c) {
			if (current == 1) {
				if (len < 88)
					return -1;
				c.updateHeader = MinovexIpcUtil.subByte(data, 0, 88);
			} else if (current != c.updateChunk + 1) {
				return -1;
			}
			c.updateChunk = current;
			if (current == total) {
				c.version = MinovexIpcUtil.getStringFromBytes(MinovexIpcUtil.subByte(c.updateHeader, 56, 32));
				c.updateChunk = 0;
				log("updated " + c.id + " to " + c.version);
			}
		}
		return 0;
	}
}
