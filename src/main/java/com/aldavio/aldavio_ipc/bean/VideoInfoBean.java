/*
 * Describes one video recording, built either from a local path with byte-size and
 * millisecond-duration strings or from a device reply buffer holding a name and a path. The size
 * and duration strings are parsed only when display text such as "1.50MB" or "02:05" is asked for.
 * The class is Serializable, but the thumbnail bitmap is transient and is not kept when an
 * instance is serialized.
 */
package com.aldavio.aldavio_ipc.bean;

import android.graphics.Bitmap;
import android.util.Log;

import com.aldavio.aldavio_ipc.utils.MinovexIpcUtil;

import java.io.Serializable;
import java.text.DecimalFormat;

public class VideoInfoBean implements Serializable {
    private static final long serialVersionUID = 1L;
    public int id;

    public transient Bitmap thumb;
    public boolean isChecked = false;

    public String filePath = "";
    public String fileName = "";//文件名字
    public String size = "0";
    public String duration = "0";

    public VideoInfoBean(String filePath, String size, String duration) {
        super();
        this.filePath = filePath;
        this.size = size;
        this.duration = duration;
        // These log calls parse size and duration, so a non-numeric string makes this constructor
        // throw NumberFormatException.
        Log.e("DBC", "size = " + getSizeText());
        Log.e("DBC", "name = " + filePath);
        Log.e("DBC", "duration = " + getDurationText());
    }

    public VideoInfoBean(String filePath) {
        super();
        this.filePath = filePath;
    }

    public VideoInfoBean(byte[] backValues) {
        // Bytes 0 to 3 are skipped; the name is the 32 bytes at offset 4 and the path the 128
        // bytes at offset 36.
        byte[] temp = MinovexIpcUtil.subByte(backValues, 4, 32);
        fileName = MinovexIpcUtil.getStringFromBytes(temp);
        temp = MinovexIpcUtil.subByte(backValues, 36, 128);
        filePath = MinovexIpcUtil.getStringFromBytes(temp);
    }

    public String getSizeText() {
        return changeSizeValue(Double.parseDouble(size));
    }

    public String getDurationText() {
        long du = Long.parseLong(duration);
        return changeTimeValue((int) du);
    }

    /**
     * Returns the text after the last slash, or the whole path when there is no slash, because
     * lastIndexOf then gives -1 and the substring starts at 0.
     */
    public String getName() {
        return filePath.substring(filePath.lastIndexOf("/") + 1, filePath.length());
    }

    public String changeTimeValue(int time) {

        // Example: 125000 ms gives minute 2 and second 5, formatted as 02:05; minutes over 99
        // print all their digits.
        int minute = time / 1000 / 60;
        int second = time / 1000 % 60;
        String minuteStr = minute <= 0 ? "00" : minute < 10 ? "0"
                + String.valueOf(minute) : String.valueOf(minute);
        String secondStr = second <= 0 ? "00" : second < 10 ? "0"
                + String.valueOf(second) : String.valueOf(second);
        return minuteStr + ":" + secondStr;
    }

    public String changeSizeValue(double size) {
        String sizeStr;
        String sizeType;
        // Example: 1572864 bytes is 1536 KB, which is not below 1024, so the MB branch gives 1.5
        // and the text 1.50MB.
        double kb = size / 1024;
        double result;
        if (kb < 1024) {
            sizeType = "KB";
            result = kb;
        } else if (kb < 1024 * 1024) {
            sizeType = "MB";
            result = kb / 1024;
        } else {
            sizeType = "GB";
            result = kb / 1024 / 1024;
        }
        // The #.00 pattern drops the leading zero below one, so 512 bytes formats as .50KB.
        DecimalFormat df = new DecimalFormat("#.00");
        sizeStr = df.format(result);
        sizeStr += sizeType;
        return sizeStr;
    }
}
