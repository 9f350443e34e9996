/*
 * Decodes one device-search reply record laid out back to back as a 20-byte id, a 4-byte type
 * integer and a 64-byte name, so each field's offset is the sum of the lengths before it.
 */
package com.aldavio.aldavio_ipc.bean;

import com.aldavio.aldavio_ipc.utils.MinovexIpcUtil;

public class SearchDeviceBean {
    public String deviceId;
    public int deviceType;

    public String deviceName;

    public SearchDeviceBean(byte[] backValues) {
        byte[] temp = MinovexIpcUtil.subByte(backValues, 0, 20);
        this.deviceId = MinovexIpcUtil.getStringFromBytes(temp);
        temp = MinovexIpcUtil.subByte(backValues, 20, 4);
        this.deviceType = MinovexIpcUtil.bytesToInt(temp, 0);
        temp = MinovexIpcUtil.subByte(backValues, 24, 64);
        this.deviceName = MinovexIpcUtil.getStringFromBytes(temp);
    }
}
