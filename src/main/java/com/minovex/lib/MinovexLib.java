/*
 * Java side of a native camera SDK. It declares native methods for SDK setup, device login,
 * connection, parameters, video channels, recording, playback and talk, and loads the four native
 * libraries when the class is initialized. A single shared instance is got through GetInstance. It
 * holds one slot per listener type, and the onNative* methods forward data to whichever listener
 * is set, dropping it when none is. Video follows this path: onNativeStreamData reads width and
 * height from the frame header and calls onNativeStreamCallback. That method copies the whole
 * m_VideoBuffer into a reused array and hands it to the stream listener.
 */
package com.minovex.lib;

import com.aldavio.aldavio_ipc.utils.MinovexIpcUtil;

import java.nio.ByteBuffer;

public class MinovexLib{
	public  native int MinoVexInitSdk(String key);													             //初始化sdk
	public  native int MinoVexSetStreamDataCallback(int hHandle, ByteBuffer buffer);                               //设置远程回放回调	
	public  native int MinoVexQuitDevice();													                     //退出sdk
	private static MinovexLib m_Singleton = null;
	
	/**
	 * Creates the instance on the first call and returns the same one afterwards. Listeners and
	 * m_VideoBuffer set through it are therefore shared by every caller.
	 */
	public static MinovexLib GetInstance(){
			if (m_Singleton == null)
				m_Singleton = new MinovexLib();
			return m_Singleton;
		}

	/**
	 * Passes the static Initkey to the native init call and returns the native status code
	 * unchanged.
	 */
	public int InitMinovexSdk(){
		return MinoVexInitSdk(Initkey);
	}
    /**
     * Public and not final, so this value is read when InitMinovexSdk runs, and any assignment
     * made before that call changes what is passed.
     */
    public static String Initkey = "EFGHFDBJKIIMGPJEEBHLFGEKHINCHBNLGFFDBMCJAPJILBLNDBACCOPGGJLNINLOANMKKGDNOOMGBMCMJNNHJN";
    public static String DID1 = "ALDAVIO-000001-UWMNN";
	/********************************************************************************
	 * *****************************移动轮询端接口******************************
	 * *******************************************************************************/
	public  native int MinoVexLogonCameraById(String did);									                     //登陆中转,获取中转服务器信息(网络摄像机端)
	public  native int MinoVexLogonDeviceById(String did);									                     //登陆中转,获取中转服务器信息(移动端)
	public  native int MinoVexServerAddDeviceV2(int number,String ssid,String pwd);						         //向中转服务添加设备信息
	public  native int MinoVexNotifyDeviceRemove(int number,String pwd);										     //删除设备信息
	public  native int MinoVexSetCameraWifi(String ssid, String pwd);	                                             //记录摄像机WIFI信息,(网络摄像机端)
	public  native int MinoVexAddDevice(String did,String ssid, String pwd);	   //添加设备信息(移动端)
	public  native int MinoVexUpdateDevice(String did);									                         //手动更新设备状态(移动端)
	public  native int MinoVexDeleteDevice(String did);								                             //删除设备信息(移动端)
	public  native int MinoVexConnect(String did,String user, String pwd,String uuid,int year,int month,
				int day,int hour,int minute,int second,int timezone,Integer handle);									                     //链接设备(移动端)
	public  native int MinoVexDisconnect(int handle);								                                 //断开设备链接(移动端)
	public  native int MinoVexElianStart(String ssid, String pwd,int startotype);  								 
	public  native int MinoVexElianStop();														                 //停止Elian
	public  native int MinoVexGetParam(int hSession,int data_type,byte[] pData,int data_len);						 //获取摄像机参数                                                          
	public  native int MinoVexSetParam(int hSession,int data_type,byte[] pData,int data_len);						 //设置摄像机参数   	
	public  native int MinoVexSetParamDevName(String pwd);	                 //设置摄像机名称(移动端)
	public  native int MinoVexSetParamDevWifi(String ssid,String pwd);      //设置摄像机WIFI信息(移动端)	
	public  native int MinovexDeviceUpdate(int hSession,int opt,int xor_val,int p4,byte[] data,int lens);	         //远程升级
	/********************************************************************************
	 * *****************************移动轮询端接口******************************
	 * *******************************************************************************/
	public  native int MinoVexOpenChannel(int hSession, int channel);                                              //打开视频通道(移动端)
	public  native int MinoVexCloseChannel(int channel);	 
	public  native int MinoVexStartCountTraffic();						                                         //开始流量统计(移动端)
	public  native int MinoVexStopCountTraffic();						                                             //停止流量统计(移动端)
	public  native int MinoVexGetTrafficCount(Long trafficCount);							                         //获取流量统计(移动端)
	public  native int MinoVexClearTrafficCount();						                                         //清除流量统计(移动端)
	public  native void glesInitView(int width, int height);                                                     //初始化GLES(移动端)
	public  native void glesUpdateData(byte[] buffer, int width, int height, boolean enforceCrop);               //更新视频数据	
	
	/********************************************************************
	 * *****************************视频操作****************************
	 * ******************************************************************/
	public  native int MinoVexStartRecord(int hSession, String FilePath, String Filename);
	public  native int MinoVexStopRecord(int hSession);
	public  native int MinoVexCaptureImage(int hSession,String resolusinType, String filePath);      
	public  native int MinoVexStartDownloadRecord(int hSession, String strSourceFile, String strDstFile,String starttime);
	public  native int MinoVexStopDownloadRecord(int hSession);
	public  native int MinoVexGetAlertsInfo(int hSession, int channel, int p2, int p3,int cameraType, int start, Integer count, byte[] params2);
	public  native int MinoVexGetUnstartDownloadNum();
	public  native int MinoVexRecordPlay(int hSession,String id);
	public  native int MinoVexRecordStop(int hSession);
	public  native int MinoVexRecordRemove(int hSession,String id);
	public  native int MinoVexPTZControl(int hSession, int channel, int cmd, int flag);       //云台控制
	public  native int MinoVexStartTalk(int hSession);
	public  native int MinoVexStopTalk(int hSession);
	public  native int MinoVexSetMute(int hSession, int flags);
	public  native int MinoVexGetMute(int hSession, Integer pflags); 
	public  native int MinoVexPushTalkData(int hSession, byte[] pdata, int datalen); 
	public  native int MinoVexSDFormat(int hSession); 
	public  native int MinoVexGetMediasInfo(int hSession, int channel, int type,int cameratype,Integer pcount, byte[] params);
	public  native int MinoVexSearchRemoteRecordCount(int hSession,int channel, int type,int starttime,int endtime,Integer pcount);               //检索回放个数
	public  native int MinoVexSearchRemoteRecord(int hSession, int channel, int type,int starttime,int endtime,int camera_type,byte[] pParams);   //远程回放检索
	public  native int MinoVexGetMediaImage(int hSession, int channel, String id, Integer pcount, byte[] params);                                //获取媒体识别码
	public  native int MinoVexStartSearch();                                 //开始局域网搜索
	public  native int MinoVexStopSearch();                                  //停止局域网搜索
	public  native int MinoVexUninitSDK();                                   //反初始化sdk
	public	native int MinoVexSetLogCallback();
	public	native int MinoVexSetDeviceStateCallback();

	/********************************************************************
	 * *****************************视频回调****************************
	 * ******************************************************************/
	public interface OnDeviceListener
	{
		void onDevice();
	}
	public interface OnMessageListener
	{
		void onMessage();
	}
	public interface OnAlarmImageListener
	{
		void onAlarmImage(byte[] data);
	}
	public interface OnStreamListener
	{
		void OnStream(byte[] data, int w, int h, int len);
	}
	public interface OnLocalSearchListener
	{
		void onLocalSearch(byte[] data);
	}
	public interface OnSdcardRecordListener
	{
		void onSdcardRecord(byte[] data,int len);
	}
	public interface OnDownloadRemoteRecListener
	{
		void OnDownloadRemoteRec(int totalsize,int pos,int status);
	}
	public interface OnDevConfigListener
	{
		void OnDevConfig();
	}
	public interface OnPreviewDeviceStateListener
	{
		void OnDeviceState(int cameratype,int status);
	}
	public interface OnConfigDeviceStateListener
	{
		void OnDeviceState(int status);
	}
	/**
	 * Each listener slot starts as null, and every callback below checks for null first. Events
	 * that arrive before a setter runs are dropped, not queued.
	 */
	private OnDeviceListener m_deviceListener = null;
	private OnMessageListener m_messageListener = null;
	private OnAlarmImageListener m_alarmimageListener = null;
	private OnStreamListener m_streamListener = null;
	private OnLocalSearchListener m_localsearchListener = null;
	private OnSdcardRecordListener m_sdcardrecordListener = null;
	private OnDownloadRemoteRecListener m_downloadremoterecListener = null;
	private OnDevConfigListener m_devconfigListener = null;
	private OnPreviewDeviceStateListener m_dev_preview_stateListener = null;
	private OnConfigDeviceStateListener m_dev_config_stateListener = null;
	public int Es_hServer = -1;
	/**
	 * Runs once when the class is initialized, before any native method can be used. If a library
	 * cannot be found, System.loadLibrary throws UnsatisfiedLinkError and the class cannot be
	 * used.
	 */
	static
	{
		System.loadLibrary("PPCS_API");
        System.loadLibrary("NetPPSdk");
        System.loadLibrary("IpcPPSdk");
		System.loadLibrary("MediaSdk");
	}
	/**
	 * 512 * 1024 = 524288 bytes.
	 */
	public final static  int PREVIEW_BUFFER_SIZE  = 512 * 1024; //预览缓冲
    /**
     * Source of the pixel data for onNativeStreamCallback. While it is null, decoded frames are
     * silently dropped even if a stream listener is set.
     */
    public ByteBuffer m_VideoBuffer;
    /**
     * Each setter replaces the previous listener of its kind, and passing null turns that callback
     * off.
     */
    public void setDeviceListener(OnDeviceListener l)
	{
		m_deviceListener = l;
	}
	public void setMessageListener(OnMessageListener l)
	{
		m_messageListener = l;
	}
	public void setAlarmImageListener(OnAlarmImageListener l)
	{
		m_alarmimageListener = l;
	}
	public void setStreamListener(OnStreamListener l)
	{
		m_streamListener = l;
	}
	public void setLocalSearchListener(OnLocalSearchListener l)
	{
		m_localsearchListener = l;
	}
	public void setSdcardRecordListener(OnSdcardRecordListener l)
	{
		m_sdcardrecordListener = l;
	}
	public void setDownloadRemoteRecListener(OnDownloadRemoteRecListener l)
	{
		m_downloadremoterecListener = l;
	}
	public void setDevConfigListener(OnDevConfigListener l)
	{
		m_devconfigListener = l;
	}
	public void setPreviewDeviceStateListener(OnPreviewDeviceStateListener l)
	{
		m_dev_preview_stateListener = l;
	}
	public void setConfigDeviceStateListener(OnConfigDeviceStateListener l)
	{
		m_dev_config_stateListener = l;
	}
	/**
	  *  报警回调
	  */	
	public void onNativeAlarmImageCallback(byte[] data)
	{
		if(m_alarmimageListener !=null) {
			m_alarmimageListener.onAlarmImage(data);
		}
	}
	/**
	  *  本地回放回调
	  */	
	public void onNativeSdcardRecord(byte[] data,int len)
	{
		if(m_sdcardrecordListener !=null) {
			m_sdcardrecordListener.onSdcardRecord(data,len);
		}
	}
	/**
	  *  解码回调
	  */	
	 private int m_dec_len = 0;
	 private byte[] m_dec_bytes = null;
	/**
	 * Copies the full capacity of m_VideoBuffer, not just len bytes, and passes len separately so
	 * the listener knows how much is valid. For example, with a 524288-byte buffer and a 1000-byte
	 * frame, all 524288 bytes are copied and len is 1000.
	 */
	public void onNativeStreamCallback(int width, int height,int len)
	{
		if(m_streamListener!=null)
		{
            if(m_VideoBuffer!=null)
            {
                int cap_len = m_VideoBuffer.capacity();
                if(m_dec_len != cap_len){
                    m_dec_len = cap_len;
                    m_dec_bytes = new byte[m_dec_len];
                }
                // get of the full array length needs the position at 0 with capacity bytes
                // remaining. If the position were not reset, the next frame would throw
                // BufferUnderflowException.
                m_VideoBuffer.get(m_dec_bytes, 0, m_dec_bytes.length);
				// Rewinds the buffer so the next callback can read it from the start again.
				m_VideoBuffer.position(0);
                if(m_streamListener!= null){
                    m_streamListener.OnStream(m_dec_bytes,width,height, len);
                }
            }
		}
	}
	/**
	  *  下载回调
	  */
	public void onNativeDownload(int handle,int status, int pos, int total_size)
	{
		if(m_downloadremoterecListener !=null) {
			m_downloadremoterecListener.OnDownloadRemoteRec(total_size,pos,status);
		}
	}
	/**
	  *  预览监控
	  */
	public void onNativePreviewDeviceState(int camera_type,int status)
	{
		if(m_dev_preview_stateListener !=null) {
			m_dev_preview_stateListener.OnDeviceState(camera_type,status);
		}
	}
	/**
	  *  配置监控
	  */
	public void onNativeConfigDeviceState(int status)
	{
		if(m_dev_config_stateListener !=null) {
			m_dev_config_stateListener.OnDeviceState(status);
		}
	}
	/**
	  *  播放监视状态
	  */
	public void onNativeDeviceState(int handle,int status)
	{
		if(m_dev_preview_stateListener!=null){
			m_dev_preview_stateListener.OnDeviceState(handle,status);
		}
	}
	/**
	 * Only frame and length feed the callback here. The width and height come from the frame
	 * header, while the pixel bytes delivered to the listener come from m_VideoBuffer.
	 */
	void onNativeStreamData(int cameraType, int mediaType, int frameTag, byte[] frame, int length)
	{
		int w = getStreamW(frame);
		int h = getStreamH(frame);
        onNativeStreamCallback(w,h,length);
	}
	 /**
	  * Height field, read starting at byte 14 of the frame header.
	  */
	 public static int getStreamH(byte[] pFrame)
	    {
	        return bytetoInt(pFrame, 14, 3);
	    }

	    /**
	     * Width field, read starting at byte 12 of the frame header.
	     */
	    public static int getStreamW(byte[] pFrame)
	    {
	        return bytetoInt(pFrame, 12, 3);
	    }
	    
	/**
	 * The listener receives the result of MinovexIpcUtil.subByte(data, 0, 88) rather than the raw
	 * data array, and nothing is done when no listener is set.
	 */
	void onNativeSearchData(byte[] data)
	{
        byte[] subproduct = MinovexIpcUtil.subByte(data, 0, 88);
		if(m_localsearchListener!=null){
			m_localsearchListener.onLocalSearch(subproduct);
		}
	}
	/**
	 * Builds an int least significant byte first, starting at iOffset. For example, with iOffset
	 * 12 and iLen 3, the loop reads bytes 12 and 13. If they are 0x80 and 0x07, the result is 0x80
	 * + (0x07 << 8) = 128 + 1792 = 1920.
	 */
	public static int bytetoInt(byte[] bRefArr, int iOffset, int iLen)
    {
       int iOutcome = 0;
       byte bLoop;
       // The loop stops before iOffset + iLen - 1, so it reads iLen - 1 bytes. The array must hold
       // at least that many bytes from iOffset, or ArrayIndexOutOfBoundsException is thrown.
       for (int i = iOffset; i < iOffset + iLen - 1; i++)
       {
          bLoop = bRefArr[i];
          // Masking with 0xFF stops sign extension. Without it, the byte 0x80 would add -128
          // instead of 128.
          iOutcome += (bLoop & 0xFF) << (8 * (i - iOffset));
       }
       return iOutcome;
    }
}
