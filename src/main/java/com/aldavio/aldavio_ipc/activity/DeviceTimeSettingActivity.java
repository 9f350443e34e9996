/*
 * Shows and changes the time-calibration setting of one device, picked by the "id" extra. onResume
 * shows the wait dialog and calls device.getTimeParams. The handler then reads
 * device.isCalibration and device.timeZone to set the check image and show either the time-zone
 * row or the sync row. A tap on the check image or the sync row packs the phone's current time
 * with changeTimedata and sends it through device.setTimeParams. The SET_CALIBRATION_ACTION reply
 * shows a toast and redraws from device.isCalibration.
 */
package com.aldavio.aldavio_ipc.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.aldavio.aldavio_ipc.R;
import com.aldavio.aldavio_ipc.bean.DeviceInfoBean;
import com.aldavio.aldavio_ipc.utils.MinovexIpcUtil;
import com.aldavio.aldavio_ipc.view.WaitDialogBlack;

public class DeviceTimeSettingActivity extends Activity {
	
	/**
	 * The msg.what codes for the device's replies to setTimeParams and getTimeParams.
	 */
	public static final int SET_CALIBRATION_ACTION=2;//设置校时回调
	public static final int GET_CALIBRATION_ACTION=3;//获取校时回调
	private TextView title_text;//标题
	
	private ImageView calibration_check;//校时复选框
	private RelativeLayout sync_layout;//同步校时
	private RelativeLayout select_timezone_layout;//选择时区
	private RelativeLayout back_layout;
	
	private Typeface fontFace;//字体
	
	private TextView calibration_text;
	private TextView Sync_text;
	private TextView timeZone_select_text;
	private TextView timeZone_value;
	
	private int position;
	
	private DeviceInfoBean device;
	private WaitDialogBlack m_WaitDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		MainActivity.setTranslucentStatus(this);
		setContentView(R.layout.timesetting_layout);
		fontFace=Typeface.createFromAsset(getAssets(), "fonts/aldavio_ch.ttf");
		this.m_WaitDialog=new WaitDialogBlack(DeviceTimeSettingActivity.this,getResources().getString(R.string.prompt_wait));
		m_WaitDialog.setCanceledOnTouchOutside(false);
		position = getIntent().getIntExtra("id", 0);
		device=HomePageActivity.deviceBeans.get(position);
		
		initView();
	}
	private void initView()
	{
		this.title_text=(TextView)findViewById(R.id.title_text);
		this.calibration_text=(TextView)findViewById(R.id.calibration_text);
		this.Sync_text=(TextView)findViewById(R.id.Sync_text);
		this.timeZone_select_text=(TextView)findViewById(R.id.timeZone_select_text);
		this.timeZone_value=(TextView)findViewById(R.id.timeZone_value);
		title_text.setTypeface(fontFace);
		title_text.getPaint().setFakeBoldText(true);
		calibration_text.setTypeface(fontFace);
		Sync_text.setTypeface(fontFace);
		timeZone_select_text.setTypeface(fontFace);
		timeZone_value.setTypeface(fontFace);
		this.calibration_check=(ImageView)findViewById(R.id.calibration_check);
		this.back_layout=(RelativeLayout)findViewById(R.id.back_layout);
		this.sync_layout=(RelativeLayout)findViewById(R.id.sync_layout);
		this.select_timezone_layout=(RelativeLayout)findViewById(R.id.select_timezone_layout);
		
		this.calibration_check.setOnClickListener(listener);
		
		this.back_layout.setOnClickListener(listener);
		
		this.sync_layout.setOnClickListener(listener);

		this.select_timezone_layout.setOnClickListener(listener);

		
	}
	private Handler handler=new Handler()
	{
	 public void handleMessage(Message msg)
	 {
		 switch(msg.what)
		 {
		 case GET_CALIBRATION_ACTION://获取校时状态回调
			 // The result is read from the device object's fields, not from msg. Calibration on
			 // shows the time-zone row, and off shows the sync row instead.
			 if(device.isCalibration){
				 
				 calibration_check.setImageResource(R.drawable.checked);//校时
				 select_timezone_layout.setVisibility(View.VISIBLE);//选时区
				 sync_layout.setVisibility(View.GONE);//同步校时
			   }else{
				
				   calibration_check.setImageResource(R.drawable.unchecked);//不校时
				   select_timezone_layout.setVisibility(View.GONE);//选时区
				   sync_layout.setVisibility(View.VISIBLE);//同步校时
			   }
			 	// Shows device.timeZone as it is, wrapped as "(UTC …)".
			 	timeZone_value.setText("(UTC "+device.timeZone+")");
			 	m_WaitDialog.cancel();
			   break;
		   case SET_CALIBRATION_ACTION://设置校时状态回调
			   if(msg.arg1==0){
				   Toast.makeText(DeviceTimeSettingActivity.this.getApplicationContext(),R.string.setting_success,Toast.LENGTH_SHORT).show();
			   }else{
				   Toast.makeText(DeviceTimeSettingActivity.this.getApplicationContext(),R.string.setting_faild,Toast.LENGTH_SHORT).show();
			   }
			   // The view is redrawn from device.isCalibration after both success and failure, so
			   // it shows whatever flag the device object holds after the call.
			   if(device.isCalibration){
					   calibration_check.setImageResource(R.drawable.checked);
					   select_timezone_layout.setVisibility(View.VISIBLE);
					   sync_layout.setVisibility(View.GONE);
				   }else{
					   calibration_check.setImageResource(R.drawable.unchecked);
					   select_timezone_layout.setVisibility(View.GONE);
					   sync_layout.setVisibility(View.VISIBLE);
				   }
			   m_WaitDialog.cancel();
			   
			   break;
		  }
	   }
	};
	
	
	/**
	 * 界面恢复时获取校时参数
	 */
	@Override
	protected void onResume()
	{
		super.onResume();
		// Fetches on every resume, so coming back from DeviceTimeZoneSelectActivity reloads the
		// flag and zone.
		m_WaitDialog.show();
		device.getTimeParams(handler);
	}
	private View.OnClickListener listener = new View.OnClickListener() 
	{
		public void onClick(View v)
		{
			// The current time is read and packed on every click, including back and time-zone
			// taps that do not use it.
			int[] time = MinovexIpcUtil.getSysTime();
			byte[] data = changeTimedata(time);
			switch(v.getId())
			{
			case R.id.back_layout://返回
				finish();
				break;
			case R.id.calibration_check://校时
				// The check image sends the opposite of the current flag, together with the
				// current time.
				if(device.isCalibration){
					m_WaitDialog.show();
					device.setTimeParams(handler, false, data);
				}else{
					m_WaitDialog.show();
					device.setTimeParams(handler, true, data);
				}
				break;
			case R.id.sync_layout://同步时间
				m_WaitDialog.show();
				// Sends calibration off with the current time. This row is visible only while
				// calibration is off.
				device.setTimeParams(handler, false, data);
				break;
			case R.id.select_timezone_layout://选择时区
				Intent intent=new Intent(DeviceTimeSettingActivity.this,DeviceTimeZoneSelectActivity.class);
				intent.putExtra("id",position);
				startActivity(intent);
				break;
			}
		}
	};
	/**
	 * Packs the values into 12 bytes. Bytes 0 to 5 are data[0] to data[5], each cast to byte so
	 * only the low 8 bits stay (300 becomes 44). Bytes 6 and 7 stay 0, and bytes 8 to 11 are the
	 * four bytes MinovexIpcUtil.toByteArray gives for data[6]. An array shorter than 7 throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public byte[] changeTimedata(int[] data){
		byte[] time=new byte[12];
		time[0]=(byte)data[0];
		time[1]=(byte)data[1];
		time[2]=(byte)data[2];
		time[3]=(byte)data[3];
		time[4]=(byte)data[4];
		time[5]=(byte)data[5];
		byte[] b=MinovexIpcUtil.toByteArray(data[6], 4);
		time[8]=b[0];
		time[9]=b[1];
		time[10]=b[2];
		time[11]=b[3];
		return time;
	}
}
