/*
 * Static helpers with no shared state, of three kinds. Byte packing writes ints low byte first and
 * strings zero-padded into fixed-size fields. Folder getters return paths under aldavio_ipc on
 * external storage and create each folder on first request. Device persistence stores each
 * DeviceInfoBean by Java serialization in the devices folder, in a file named by its device ID.
 * serializableBeans and unSerializableBeans are the writer and reader of that folder; because the
 * ID is the file name, saving a bean with an existing ID replaces that device's file.
 */
package com.aldavio.aldavio_ipc.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.os.Environment;
import android.util.Log;

import com.aldavio.aldavio_ipc.bean.DeviceInfoBean;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;
import java.util.UUID;

/**
 * Byte helpers (little-endian, as MinovexLib.bytetoInt reads), the app's folders on external
 * storage, the saved device beans and thumbnails.
 */
public class MinovexIpcUtil {

	/**
	 * Throws if off + length runs past the end of b; a length of 0 gives an empty array.
	 */
	public static byte[] subByte(byte[] b, int off, int length) {
		byte[] b1 = new byte[length];
		System.arraycopy(b, off, b1, 0, length);
		return b1;
	}

	/**
	 * The text up to the first 0 byte.
	 */
	public static String getStringFromBytes(byte[] data) {
		int len = 0;
		while (len < data.length && data[len] != 0)
			len++;
		// With no 0 byte the whole array is used; the bytes are decoded with the platform's
		// default charset.
		return new String(data, 0, len);
	}

	/**
	 * Reads four bytes from offset, least significant first: bytes 01 02 00 00 give 0x0201 = 513.
	 * offset + 3 must lie inside src.
	 */
	public static int bytesToInt(byte[] src, int offset) {
		return (src[offset] & 0xFF) | ((src[offset + 1] & 0xFF) << 8)
				| ((src[offset + 2] & 0xFF) << 16) | ((src[offset + 3] & 0xFF) << 24);
	}

	public static byte[] intToBytes2(int value) {
		return toByteArray(value, 4);
	}

	/**
	 * Writes the low bytes of value, low byte first, and leaves any byte past the fourth at 0:
	 * toByteArray(513, 6) gives 01 02 00 00 00 00, and len 2 drops the upper half.
	 */
	public static byte[] toByteArray(int value, int len) {
		byte[] b = new byte[len];
		for (int i = 0; i < len && i < 4; i++) {
			b[i] = (byte) (value >> (8 * i));
		}
		return b;
	}

	/**
	 * Reads up to eight bytes as an unsigned little-endian number: the loop starts at the highest
	 * index and shifts each lower byte in, so {0x01, 0x02} gives 0x0201 = 513.
	 */
	public static long toLong(byte[] b) {
		long l = 0;
		for (int i = Math.min(8, b.length) - 1; i >= 0; i--) {
			l = (l << 8) | (b[i] & 0xFF);
		}
		return l;
	}

	public static byte[] arraycat(byte[] buf1, byte[] buf2) {
		byte[] b = new byte[buf1.length + buf2.length];
		System.arraycopy(buf1, 0, b, 0, buf1.length);
		System.arraycopy(buf2, 0, b, buf1.length, buf2.length);
		return b;
	}

	/**
	 * The string's bytes in a zero-padded array of len bytes, cut at len.
	 */
	public static byte[] stringTobytes(int len, String s) {
		byte[] b = new byte[len];
		byte[] src = s.getBytes();
		// Bytes past len are dropped, and a string of len bytes or more leaves no 0 at the end of
		// the field.
		System.arraycopy(src, 0, b, 0, Math.min(len, src.length));
		return b;
	}

	public static String getMd5(String s) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest)
				sb.append(String.format("%02x", b & 0xFF));
			return sb.toString();
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * Year since 2000, month, day, hour, minute, second and the phone's zone offset in seconds.
	 */
	public static int[] getSysTime() {
		Calendar c = Calendar.getInstance();
		// Taken at the current instant, so daylight saving is included; a zone at UTC+2 gives
		// 7200.
		int offset = TimeZone.getDefault().getOffset(c.getTimeInMillis()) / 1000;
		// Calendar.MONTH counts from 0, hence the + 1.
		return new int[] { c.get(Calendar.YEAR) - 2000, c.get(Calendar.MONTH) + 1,
				c.get(Calendar.DAY_OF_MONTH), c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE),
				c.get(Calendar.SECOND), offset };
	}

	/**
	 * One id made on first use and kept for this install.
	 */
	public static String getMyUUID(Context context) {
		SharedPreferences sh = context.getSharedPreferences("UUID", 0);
		String uuid = sh.getString("uuid", null);
		if (uuid == null) {
			uuid = UUID.randomUUID().toString();
			// commit writes before returning, so every later call reads this same id rather than
			// making a new one.
			sh.edit().putString("uuid", uuid).commit();
		}
		return uuid;
	}

	private static String getPath(String name) {
		// Every path getter goes through here, so asking for a path also creates its folder; the
		// trailing "/" lets callers append a file name directly.
		File dir = new File(Environment.getExternalStorageDirectory(), "aldavio_ipc/" + name);
		if (!dir.exists())
			dir.mkdirs();
		return dir.getAbsolutePath() + "/";
	}

	public static String getRecordPath() {
		return getPath("record");
	}

	public static String getImagePath() {
		return getPath("image");
	}

	public static String getDeviceThumbPath() {
		return getPath("thumb");
	}

	public static String getDeviceRecordthumbPath() {
		return getPath("recordthumb");
	}

	public static String getDeviceBeansPath() {
		return getPath("devices");
	}

	public static String getLogPath() {
		return getPath("log");
	}

	/**
	 * One file a device, named by its ID.
	 */
	public static void serializableBeans(DeviceInfoBean bean) {
		try {
			ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(
					getDeviceBeansPath() + bean.getDevice_ID()));
			out.writeObject(bean);
			out.close();
		} catch (Exception e) {
			Log.e("DBC", "serializableBeans", e);
		}
	}

	public static ArrayList<DeviceInfoBean> unSerializableBeans() {
		ArrayList<DeviceInfoBean> list = new ArrayList<DeviceInfoBean>();
		// listFiles gives null when the folder cannot be listed; the caller then gets an empty
		// list.
		File[] files = new File(getDeviceBeansPath()).listFiles();
		if (files == null)
			return list;
		// Files are sorted by name, which is the device ID, so the list order follows the IDs and
		// not the order of saving.
		java.util.Arrays.sort(files);
		for (File file : files) {
			try {
				ObjectInputStream in = new ObjectInputStream(new FileInputStream(file));
				list.add((DeviceInfoBean) in.readObject());
				in.close();
			} catch (Exception e) {
				Log.e("DBC", "unSerializableBeans", e);
			}
		}
		return list;
	}

	public static Bitmap getImageThumbnail(String imagePath) {
		return BitmapFactory.decodeFile(imagePath);
	}

	public static Bitmap getVideoThumbnail(String videoPath, int kind) {
		return ThumbnailUtils.createVideoThumbnail(videoPath, kind);
	}

	public static boolean deleteFile(File file) {
		return file.delete();
	}

	public static int Dp2Px(Context context, float dp) {
		// Adding 0.5 before truncating rounds to the nearest pixel: 3 dp at density 1.5 gives 4.5
		// + 0.5, which is 5 px.
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}
}
