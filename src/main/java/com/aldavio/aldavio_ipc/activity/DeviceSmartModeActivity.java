/*
 * Lets the user send a Wi-Fi SSID, password and security mode to one device from
 * HomePageActivity.deviceBeans, picked by the "id" extra. On creation it turns Wi-Fi on if it is
 * off and fills the SSID field with the phone's current network, with any surrounding quotes
 * removed. SelectSecretTypeActivity returns the security mode, which is kept in mode; mode 0 hides
 * the password row. Commit shows the wait dialog and passes the fields and mode to
 * device.connectSmart, whose CONNECT_SMART_ACTION reply to handler closes the dialog and, after
 * success, the screen.
 */
package com.aldavio.aldavio_ipc.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiConfiguration.KeyMgmt;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.aldavio.aldavio_ipc.R;
import com.aldavio.aldavio_ipc.bean.DeviceInfoBean;
import com.aldavio.aldavio_ipc.view.WaitDialogBlack;

import java.util.List;

public class DeviceSmartModeActivity extends Activity{
	
	private TextView title_text;//标题
	private ImageView refresh;//刷新Wifi列表
	private RelativeLayout back_layout;//返回
	private ImageView commit;//提交
	
	private EditText ed_ssid;//输入SSID
	private EditText ed_pwd;//输入密码
	
	private RelativeLayout secrety_layout;//选择加密模式
	private TextView secrety_text;//加密模式文本
	private TextView mid_line;
	private ListView listView;
	private WifiManager mWifi;
	
	private Typeface fontFace;//字体
	private DeviceInfoBean device;//设备
	/**
	 * Index into HomePageActivity.deviceBeans, taken from the "id" extra and defaulting to 0.
	 */
	private int position;
	
	private DeviceWifiSettingActivity.MyListAdapter adapter;
	
	static final String SECURITY_NONE = "NONE";//加密模式
    static final String SECURITY_WEP = "WEP";
    static final String SECURITY_PSK = "WPA-PSK";
    static final String SECURITY_EAP = "WPA-EAP";
    
    /**
     * The msg.what value that handler matches for the reply to connectSmart.
     */
    public static final int CONNECT_SMART_ACTION=1;
    /**
     * SSID of the phone's current connection, without quotes, copied into ed_ssid by initView.
     */
    private String currentSSID;
    
    private String modeText;
    /**
     * Security mode code passed to connectSmart; it starts at 0x07 and is replaced by the "mode"
     * extra returned from SelectSecretTypeActivity.
     */
    private int mode=0x07;
    
    private WaitDialogBlack m_WaitDialog;
    
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		MainActivity.setTranslucentStatus(this);
		setContentView(R.layout.smart_setting_layout);
		this.fontFace=Typeface.createFromAsset(getAssets(), "fonts/aldavio_ch.ttf");
		m_WaitDialog=new WaitDialogBlack(DeviceSmartModeActivity.this,getResources().getString(R.string.prompt_wait));
		m_WaitDialog.setCanceledOnTouchOutside(false);
		// A position outside the list makes get throw IndexOutOfBoundsException before any view is
		// set up.
		position = getIntent().getIntExtra("id", 0);
		device=HomePageActivity.deviceBeans.get(position);
		// getWifiInfo must run before initView, because initView copies currentSSID into the SSID
		// field.
		getWifiInfo();
		initView();
	}
	private void initView() {
		this.title_text=(TextView)findViewById(R.id.title_text);
		//设置字体
		title_text.setTypeface(fontFace);
		title_text.getPaint().setFakeBoldText(true);
		
		secrety_text=(TextView)findViewById(R.id.secrety_text);
		mid_line=(TextView)findViewById(R.id.mid_line);
		ed_ssid=(EditText)findViewById(R.id.ed_ssid);
		ed_ssid.setText(currentSSID);
		ed_pwd=(EditText)findViewById(R.id.ed_pwd);
		
		secrety_text.setTypeface(fontFace);
		ed_ssid.setTypeface(fontFace);
		ed_pwd.setTypeface(fontFace);
		this.back_layout=(RelativeLayout)findViewById(R.id.back_layout);
		this.commit=(ImageView)findViewById(R.id.commit);
		
		this.secrety_layout=(RelativeLayout)findViewById(R.id.secrety_layout);
		this.back_layout.setOnClickListener(listener);
		this.commit.setOnClickListener(listener);
		this.secrety_layout.setOnClickListener(listener);
	}
	/**
	 * 响应点击事件
	 */
	private View.OnClickListener listener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v) {
			switch(v.getId())
			{
			case R.id.back_layout:
				finish();
				break;
				
			case R.id.commit:
				m_WaitDialog.show();
				// The wait dialog stays up until the handler closes it: 30 s later for arg1 == 0,
				// at once with a failure toast otherwise.
				device.connectSmart(handler,ed_ssid.getText().toString(),ed_pwd.getText().toString(),mode);
				break;
			case R.id.secrety_layout:
				// The result comes back in onActivityResult under
				// SelectSecretTypeActivity.requestCode.
				Intent intent=new Intent(DeviceSmartModeActivity.this,SelectSecretTypeActivity.class);
				startActivityForResult(intent, SelectSecretTypeActivity.requestCode);
				break;
			}
		}
	};
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
	        switch (requestCode)
	        {
	        case SelectSecretTypeActivity.requestCode:
	        	// Any other result keeps the previous mode and text.
	        	if(resultCode==SelectSecretTypeActivity.resultCode){
	        		// A missing "mode" extra falls back to 7, the same value mode starts with.
	        		mode=data.getIntExtra("mode", 7);
	        		modeText=data.getStringExtra("text");
	        		secrety_text.setText(modeText);
	        		// Mode 0 hides the password field and its divider, and any other mode shows
	        		// them. Text left in a hidden field is still read and sent on commit.
	        		if(mode==0){
	        			ed_pwd.setVisibility(View.GONE);
	        			mid_line.setVisibility(View.GONE);
	        		}else{
	        			ed_pwd.setVisibility(View.VISIBLE);
	        			mid_line.setVisibility(View.VISIBLE);
	        		}
	        	}
	        	break;
	        }
	 }
	public void getWifiInfo()// 获取当前连接的Wifi信息
	{
		
		mWifi = (WifiManager) getSystemService(WIFI_SERVICE);
		// 如果Wifi是关闭状态
		if (!mWifi.isWifiEnabled())
			mWifi.setWifiEnabled(true);
		// Enabled is checked again after the enable request. If Wi-Fi still reports off,
		// currentSSID stays null.
		if(mWifi.isWifiEnabled()){
			WifiInfo wifiInfo = mWifi.getConnectionInfo();
			currentSSID=wifiInfo.getSSID();
			List<WifiConfiguration> wifis=mWifi.getConfiguredNetworks();
			for(WifiConfiguration w:wifis){
				
			}
			// 去掉SSID两端的引号
			if(currentSSID.startsWith("\"") && currentSSID.endsWith("\""))
				currentSSID=currentSSID.substring(1, currentSSID.length()-1);
		}
	}
    /**
     * Maps a saved network to one of the four security strings, checked in order: WPA_PSK gives
     * WPA-PSK; then WPA_EAP or IEEE8021X gives WPA-EAP; then a non-null first WEP key gives WEP;
     * otherwise NONE.
     */
    static String getSecurity(WifiConfiguration config) {
        if (config.allowedKeyManagement.get(KeyMgmt.WPA_PSK)) {
            return SECURITY_PSK;
        }
        if (config.allowedKeyManagement.get(KeyMgmt.WPA_EAP) ||
            config.allowedKeyManagement.get(KeyMgmt.IEEE8021X)) {
            return SECURITY_EAP;
        }
        return (config.wepKeys[0] != null) ? SECURITY_WEP : SECURITY_NONE;
        }
    private  Handler handler = new Handler()
   	 {

   	  public void handleMessage(final Message msg)
   	  {

   	   switch(msg.what)
   	   {
   	   case CONNECT_SMART_ACTION:
   		   // arg1 0 means the request went through. The dialog and the screen close after a fixed
   		   // 30000 ms delay; any other result closes the dialog and shows the failure.
   		   if(msg.arg1==0){
   			   handler.postDelayed(new Runnable() {
   				
   				@Override
   				public void run() {
   					// The runnable is posted to this same handler, so the cancel and finish run on
   					// the thread that handles the reply.
   					m_WaitDialog.cancel();
   					finish();
   				}
   			}, 30000);
   		   }else{
   			   m_WaitDialog.cancel();
   			   Toast.makeText(getApplicationContext(), R.string.setting_faild, Toast.LENGTH_SHORT).show();
   		   }
		   break;
   	   }
   	
   	 }
   	};
}
