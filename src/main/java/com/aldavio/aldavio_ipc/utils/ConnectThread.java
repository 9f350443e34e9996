/*
 * Performs the device login on a background thread: it connects with the bean's device id, the
 * admin account, the bean's password, this app's UUID and the current time. It then hands hSock to
 * the bean and posts the connect result code and the bean to the handler, so the outcome reaches
 * whatever thread owns that handler.
 */
package com.aldavio.aldavio_ipc.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.minovex.lib.MinovexLib;
import com.aldavio.aldavio_ipc.bean.DeviceInfoBean;

public class ConnectThread extends Thread {
    private Handler handler;
    private DeviceInfoBean bean;
    private Context context;

    public ConnectThread(Context context, DeviceInfoBean bean, Handler handler) {
        super();
        this.context = context;
        this.bean = bean;
        this.handler = handler;
    }

    @Override
    public synchronized void start() {
        super.start();
    }

    @Override
    public void run() {
        super.run();
        Integer hSock = new Integer(-1);
        // The seven time fields go to MinoVexConnect in array order.
        int[] time = MinovexIpcUtil.getSysTime();
        int res = MinovexLib.GetInstance().MinoVexConnect(bean.getDevice_ID(), "admin", bean.pwd,
                MinovexIpcUtil.getMyUUID(context), time[0], time[1], time[2], time[3], time[4], time[5], time[6], hSock);

        Log.e("DBC", "句柄值" + hSock);
        bean.setDevice_hSock(hSock);
        Log.e("DBC", bean.getDevice_ID() + ":::connect:::" + res);
        Message msg = new Message();
        // Receivers tell this connect result apart by what 6418, then read the return code from
        // arg1 and the updated bean from obj.
        msg.what = 6418;
        msg.arg1 = res;
        msg.obj = bean;
        handler.sendMessage(msg);
    }

}
