/*
 * Shows the SD-card state and capacity of one device, picked by the "id" extra, and lets the user
 * format the card. Each onResume calls getStorageInfo, which shows the wait dialog and asks
 * device.getDeviceStorage to reply to handler. The handler decodes the byte reply into a state
 * text and three sizes, then closes the dialog. Formatting goes through a confirm dialog to
 * device.sdcardFormat. A successful FORMAT_SDCARD_ACTION reply requests the storage info again, so
 * the sizes refresh after a format.
 */
package com.aldavio.aldavio_ipc.activity;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.aldavio.aldavio_ipc.R;
import com.aldavio.aldavio_ipc.bean.DeviceInfoBean;
import com.aldavio.aldavio_ipc.utils.MinovexIpcUtil;
import com.aldavio.aldavio_ipc.view.AlertDialog;
import com.aldavio.aldavio_ipc.view.WaitDialogBlack;

public class DeviceStorageActivity extends Activity{
	/**
	 * The msg.what codes that handler switches on for the two device requests.
	 */
	public final static int FORMAT_SDCARD_ACTION=1;//SD卡格式化回调
	public final static int GET_STORAGE_INFO_ACTION=2;//获取存储信息
	
	private TextView title_text;
	
	private TextView sdcard_state;//SD卡状态
	private TextView sdcard_state_value;//SD卡状态值
	private TextView total_size;//总容量
	private TextView total_size_value;//总容量值
	private TextView use_size;//已用容量
	private TextView use_size_value;//已用容量值
	private TextView free_size;//剩余容量
	private TextView free_size_value;//剩余容量
	private TextView sdcard_format;///格式化SD卡
	
	private RelativeLayout back_layout;
	
	private Typeface fontFace;//字体
	
	private int position;
	
	private DeviceInfoBean device;
	
	private WaitDialogBlack m_WaitDialog;
	/**
	 * Capacity block, hidden when a storage reply has arg2 equal to 0.
	 */
	private LinearLayout storage_layout;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		MainActivity.setTranslucentStatus(this);
		setContentView(R.layout.device_storage_layout);
		m_WaitDialog=new WaitDialogBlack(DeviceStorageActivity.this,getResources().getString(R.string.prompt_wait));
		m_WaitDialog.setCanceledOnTouchOutside(false);
		fontFace=Typeface.createFromAsset(getAssets(), "fonts/aldavio_ch.ttf");
		position = getIntent().getIntExtra("id", 0);
		device=HomePageActivity.deviceBeans.get(position);
		initView();
	}
	private void initView()
	{
		this.back_layout=(RelativeLayout)findViewById(R.id.back_layout);
		this.title_text=(TextView)findViewById(R.id.title_text);
		//设置字体
		title_text.setTypeface(fontFace);
		title_text.getPaint().setFakeBoldText(true);
		
		
		sdcard_state=(TextView)findViewById(R.id.sdcard_state);
		sdcard_state_value=(TextView)findViewById(R.id.sdcard_state_value);
		total_size=(TextView)findViewById(R.id.total_size);
		total_size_value=(TextView)findViewById(R.id.total_size_value);
		use_size=(TextView)findViewById(R.id.use_size);
		use_size_value=(TextView)findViewById(R.id.use_size_value);
		free_size=(TextView)findViewById(R.id.free_size);
		free_size_value=(TextView)findViewById(R.id.free_size_value);
		sdcard_format=(TextView)findViewById(R.id.sdcard_format);
	
		//设置字体
		sdcard_state.setTypeface(fontFace);
		sdcard_state_value.setTypeface(fontFace);
		total_size.setTypeface(fontFace);
		total_size_value.setTypeface(fontFace);
		use_size.setTypeface(fontFace);
		use_size_value.setTypeface(fontFace);
		free_size.setTypeface(fontFace);
		free_size_value.setTypeface(fontFace);
		sdcard_format.setTypeface(fontFace);
		storage_layout=(LinearLayout)findViewById(R.id.storage_layout);
		//设置点击事件监听
		this.back_layout.setOnClickListener(listener);
		sdcard_format.setOnClickListener(listener);
	}
	/**
	 * 界面恢复时获取存储信息
	 */
	@Override
	protected void onResume()
	{
		// Runs on every return to the foreground, including the first show after onCreate, so the
		// figures are fetched fresh each time.
		this.getStorageInfo();
		
		super.onResume();
	}
	private View.OnClickListener listener = new View.OnClickListener() 
	{
		
		@Override
		public void onClick(View v)
		{
			switch(v.getId()){
			case R.id.back_layout:
				finish();
				break;
			case R.id.sdcard_format:
				ShowPromptDlg();
				break;
			}
		}
	};
	private Handler handler=new Handler() 
	   {
	  public void handleMessage(Message msg)
	  {
	   switch(msg.what)
	   {
	   case FORMAT_SDCARD_ACTION://SD卡格式化
		  // The dialog closes before the toast. On success it is shown again while the follow-up
		  // storage request runs, and that reply closes it.
		  m_WaitDialog.cancel();
		  if(msg.arg1==0){
			   Toast.makeText(DeviceStorageActivity.this.getApplicationContext(),R.string.setting_success,Toast.LENGTH_SHORT).show();
			   //相当于再请求一次存储信息
			   m_WaitDialog.show();
			   getStorageInfo();
		   }else{
			   Toast.makeText(DeviceStorageActivity.this.getApplicationContext(),R.string.setting_faild,Toast.LENGTH_SHORT).show();
		   }
		    break;
	   case GET_STORAGE_INFO_ACTION://获取存储信息
		   if(msg.arg1==0){
			   
			//当前的SD卡的状态。
			//0，没有SD卡；
			//1，正在录像；
			// 2，空闲
		byte[] data=(byte[]) msg.obj;
		byte[] totalsize=MinovexIpcUtil.subByte(data, 4, 4);
		// totalSize holds the card state code that the switch below reads, not a size.
		int totalSize=MinovexIpcUtil.bytesToInt(totalsize,0);
		totalsize=MinovexIpcUtil.subByte(data, 8, 8);
		long totalSize2=MinovexIpcUtil.toLong(totalsize);
		long freespace=MinovexIpcUtil.toLong(MinovexIpcUtil.subByte(data, 8+8, 8));
		long usedSpace=totalSize2-freespace;
		
		total_size_value.setText(getTrafficText(totalSize2));
		use_size_value.setText(getTrafficText(usedSpace));
		free_size_value.setText(getTrafficText(freespace));
		 // States other than 0, 1 and 2 leave the previous state text in place.
		 switch(totalSize){
		   case 0:
			   sdcard_state_value.setText(getResources().getString(R.string.sdcard_state_no_card));
			   break;
		   case 1:
			   sdcard_state_value.setText(getResources().getString(R.string.sdcard_state_recording));
			   break;
		   case 2:
			   sdcard_state_value.setText(getResources().getString(R.string.sdcard_state_free));
			   break;
		  }
		  Log.e("DBC", "有无SD卡"+msg.arg2);
		  // The reply's arg2 decides whether the capacity block is shown: 0 hides it, and any
		  // other value shows it.
		  if(msg.arg2==0){
			  storage_layout.setVisibility(View.GONE);
		  }else{
			  storage_layout.setVisibility(View.VISIBLE);
		  }
			   }
			  
			   // The dialog closes even when arg1 is non-zero; the shown values are then left
			   // unchanged.
			   m_WaitDialog.cancel();
		   break;
	   }
	  }
	};
	public void getStorageInfo(){
		m_WaitDialog.show();
		device.getDeviceStorage(handler);
	}
	
	/**
	 * Formats a byte count by dividing by 1024 and labelling the result KB, MB or GB. For example,
	 * 5368709120 gives 5242880, which is above 1048576, so it is divided by 1048576 and shown as
	 * 5.00GB. 3000000 gives 2929, which is above 1024, so it is shown as 2.86MB.
	 */
	private String getTrafficText(long u) {
	    int unitSize = 1024;
        String strUnit = "KB";
        // This is long division, so the remainder below 1024 is dropped before the value becomes a
        // double.
        double dResult = u/unitSize;
        if (dResult > 1024 * unitSize) {
            dResult /= (1024 * unitSize);
            strUnit = "GB";
        } else if (dResult > unitSize) {
            dResult /= unitSize;
            strUnit = "MB";
        }
        // String.format uses the default locale, so the decimal separator can be a comma.
        return String.format("%.02f%s", dResult, strUnit);
	}
	private void ShowPromptDlg()
	{
		AlertDialog alertdlg=new AlertDialog(DeviceStorageActivity.this).builder();
		alertdlg.setMsg(getResources().getString(R.string.sure_to_format_sdcard));
		alertdlg.setPositiveButton(getResources().getString(R.string.ok), new View.OnClickListener() 
		{
			//确定格式化
			@Override
			public void onClick(View arg0) 
			{
				// The FORMAT_SDCARD_ACTION reply reaches handler, which shows a toast and, on
				// success, fetches the storage info again.
				device.sdcardFormat(handler);		
			}
		});
		
		alertdlg.setNegativeButton(getResources().getString(R.string.cancel), new View.OnClickListener() 
		{
			//取消
			@Override
			public void onClick(View arg0) 
			{
			}
		});
		alertdlg.show();
	}
}
