/*
 * Decodes one Wi-Fi network record from a fixed-layout reply buffer into name, signal and security
 * fields.
 */
package com.aldavio.aldavio_ipc.bean;

import com.aldavio.aldavio_ipc.utils.MinovexIpcUtil;

public class DeviceWifiBean {
    public String ssid;
    public int signal;
    public String security;

    public DeviceWifiBean(byte[] backValues) {
        byte[] temp = MinovexIpcUtil.subByte(backValues, 0, 32);
        ssid = MinovexIpcUtil.getStringFromBytes(temp);
        // Signal comes from the four bytes at offset 128, just past the 64-byte security field
        // that starts at offset 64.
        temp = MinovexIpcUtil.subByte(backValues, 128, 4);
        signal = MinovexIpcUtil.bytesToInt(temp, 0);
        temp = MinovexIpcUtil.subByte(backValues, 64, 64);
        security = MinovexIpcUtil.getStringFromBytes(temp);
    }
}
