/*
 * Lets the user point the selected camera at a Wi-Fi network: it shows the network list the device
 * reports, prefills the SSID field and sends SSID, password and security type to the device.
 * onCreate reads the phone's own connected SSID as a first guess. onResume shows the wait dialog
 * and asks the device for both its current Wi-Fi settings and its scan list. Every device reply
 * comes back as a message to handler, which updates the field or the list and then cancels the
 * dialog. The security value sent on commit comes from the last tapped list row, or is "WPA2" if
 * no row was tapped.
 */
package com.aldavio.aldavio_ipc.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.aldavio.aldavio_ipc.R;
import com.aldavio.aldavio_ipc.bean.DeviceInfoBean;
import com.aldavio.aldavio_ipc.bean.DeviceWifiBean;
import com.aldavio.aldavio_ipc.view.WaitDialogBlack;

import java.util.ArrayList;
import java.util.List;

/** 
 * @ClassName:     DeviceWifiSettingActivity 
 * @Description:   设备WiFi设置
 */
public class DeviceWifiSettingActivity extends Activity {

	private TextView title_text;
	private RelativeLayout back_layout;
	private TextView list_title_text;
	private ImageView refresh;
	private ImageView commit;
	private EditText ed_ssid,ed_pwd;
	/**
	 * Index into HomePageActivity.deviceBeans taken from the "id" extra; it defaults to 0.
	 */
	private int position;
	private DeviceInfoBean device;
	private MyListAdapter adapter;
	private ListView listView;
	private WifiManager mWifi;
	private Typeface fontFace;
	/**
	 * Sent with every commit and replaced only by tapping a list row.
	 */
	private String security="WPA2";
	/**
	 * Message codes in msg.what that handler tells apart. Each device request in this class is
	 * passed handler so it can post its result.
	 */
	public static final int SET_DEVICE_WIFI_ACTION = 1;
	public static final int GET_DEVICE_WIFI_ACTION = 2;
	public static final int GET_WIFI_PARAMS_ACTION = 3;
	private ArrayList<DeviceWifiBean> list = new ArrayList<DeviceWifiBean>();
	/**
	 * Starts as the phone's connected SSID and is replaced by the device's own SSID when the
	 * device reports a non-empty one.
	 */
	private String currentSSID;

	/**
	 * Labels that getSecurity returns.
	 */
	static final String SECURITY_NONE = "NONE";
	static final String SECURITY_WEP = "WEP";
	static final String SECURITY_PSK = "WPA-PSK";
	static final String SECURITY_EAP = "WPA-EAP";
	
	private WaitDialogBlack m_WaitDialog;
	
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		MainActivity.setTranslucentStatus(this);
		setContentView(R.layout.wifi_setting_layout);
		fontFace = Typeface.createFromAsset(getAssets(), "fonts/aldavio_ch.ttf");
		m_WaitDialog = new WaitDialogBlack(DeviceWifiSettingActivity.this, getResources().getString(R.string.prompt_wait));
		m_WaitDialog.setCanceledOnTouchOutside(false);
		position = getIntent().getIntExtra("id", 0);
		device=HomePageActivity.deviceBeans.get(position);
		// Runs before initView so that ed_ssid can be prefilled with the phone's current SSID.
		getWifiInfo();
		initView();
	}
	@Override
	protected void onResume() {
		
		super.onResume();
		// Both requests share one dialog, so whichever reply reaches handler first cancels it.
		m_WaitDialog.show();
		
		// Called on every resume, not only after creation, so coming back to the screen asks the
		// device again.
		device.GetDeviceWifi(handler);
		device.getDeviceWifiList(handler);
	}

	private void initView(){
		title_text=(TextView) findViewById(R.id.title_text);
		back_layout=(RelativeLayout) findViewById(R.id.back_layout);
		list_title_text=(TextView) findViewById(R.id.list_title_text);
		commit=(ImageView) findViewById(R.id.commit);
		ed_ssid=(EditText) findViewById(R.id.ed_ssid);
		ed_ssid.setText(currentSSID);
		ed_pwd=(EditText) findViewById(R.id.ed_pwd);
		listView=(ListView) findViewById(R.id.listView);
		list_title_text.setTypeface(fontFace);
		list_title_text.getPaint().setFakeBoldText(true);
		title_text.setTypeface(fontFace);
		title_text.getPaint().setFakeBoldText(true);
		ed_ssid.setTypeface(fontFace);
		ed_pwd.setTypeface(fontFace);
		refresh=(ImageView) findViewById(R.id.refresh);
		back_layout.setOnClickListener(listener);
		commit.setOnClickListener(listener);
		refresh.setOnClickListener(listener);
		adapter = new MyListAdapter(DeviceWifiSettingActivity.this);
		listView.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				// Tapping a row copies its SSID into the field and keeps its security type for the
				// next commit. The password field is left as typed.
				ed_ssid.setText(list.get(position).ssid);
				security=list.get(position).security;
			}
		});
		
	}
	
	
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		
		public void handleMessage(android.os.Message msg) {
			switch(msg.what){
			// An arg1 of 0 means success and closes the screen. On failure the screen stays open
			// so the input can be corrected.
			case SET_DEVICE_WIFI_ACTION://设置wifi
				if(msg.arg1==0){
					Toast.makeText(getApplicationContext(), R.string.setting_success, Toast.LENGTH_SHORT).show();
					finish();
				}else Toast.makeText(getApplicationContext(), R.string.setting_faild, Toast.LENGTH_SHORT).show();
				break;
			case GET_DEVICE_WIFI_ACTION://wifi列表数据
				// Replaces the list reference rather than its contents. The adapter reads the
				// field on each call, so notifyDataSetChanged shows the new rows.
				list=(ArrayList<DeviceWifiBean>) msg.obj;
				adapter.notifyDataSetChanged();
				break;
			case GET_WIFI_PARAMS_ACTION:
				
				// Overrides the phone's SSID guess only when the device reports a non-empty SSID.
				if(device.SSID!=null&&device.SSID.length()!=0){
					Log.e("DBC", "设备wifi SSID=="+device.SSID.length());
					currentSSID=device.SSID;
					ed_ssid.setText(currentSSID);
				}
				break;

			default:
				break;
			}
			// Reached for every message code, including unknown ones, so any reply hides the wait
			// dialog.
			m_WaitDialog.cancel();
		};
	};
	/**
	 * 事件监听
	 */
	private OnClickListener listener=new OnClickListener() {
		
		@Override
		public void onClick(View arg0) {
			switch (arg0.getId()) {
			case R.id.back_layout:
				finish();
				break;
			case R.id.commit:
				m_WaitDialog.show();
				// The password is sent as typed. The security type is the field value at the
				// moment of the click.
				device.setDeviceWifi(handler,ed_ssid.getText().toString(),ed_pwd.getText().toString(),security);
				break;
			case R.id.refresh:
				m_WaitDialog.show();
				device.getDeviceWifiList(handler);
				break;

			default:
				break;
			}
		}
	};
	public void getWifiInfo() {
		mWifi = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		// Turns the radio on if it is off. The check that follows reads connection info only if
		// the manager already reports Wi-Fi as enabled.
		if (!mWifi.isWifiEnabled()) {
			mWifi.setWifiEnabled(true);
		}
		if (mWifi.isWifiEnabled()) {
			/**
			 * 返回当前已连接wifi的信息
			 */
			WifiInfo wifiInfo = mWifi.getConnectionInfo();
			currentSSID=wifiInfo.getSSID();
			/**
			 * 返回所有已配置wifi的信息
			 */
			List<WifiConfiguration> wifis = mWifi.getConfiguredNetworks();
			for (WifiConfiguration wifi : wifis) {
			}
			// Android returns a UTF-8 SSID wrapped in double quotes. Stripping them turns
			// "\"Home\"" into "Home" before it is shown in the field.
			if (currentSSID.startsWith("\"") && currentSSID.endsWith("\"")) {
				/**
				 * 去除SSID两边的双引号
				 */         
				currentSSID = currentSSID.substring(1, currentSSID.length() - 1);
			}
		}
	}
	/**
	 * 获取wifi加密方式
	 */
	static String getSecurity(WifiConfiguration config) {
		// The checks run in order: WPA-PSK wins over EAP. A network with neither kind of key
		// management counts as WEP when its first WEP key is set, and as open otherwise.
		if (config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_PSK))
			return SECURITY_PSK;
		if (config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_EAP)
				|| config.allowedKeyManagement
						.get(WifiConfiguration.KeyMgmt.IEEE8021X)) {
			return SECURITY_EAP;
		}
		return (config.wepKeys[0] != null) ? SECURITY_WEP : SECURITY_NONE;
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean consumed=false;
		// Enter is swallowed on both press and release, and it hides the soft keyboard instead of
		// reaching the focused view. All other keys go through normal dispatch.
		if(event.getKeyCode()==KeyEvent.KEYCODE_ENTER){
			InputMethodManager inputMethodManager =(InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			if(inputMethodManager.isActive()){  
			    inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);  
			}
		   consumed =true;
		}else consumed= super.dispatchKeyEvent(event);
		return consumed;
	};
	

	class ViewHolder {       
		public TextView ssid;
		 public ImageView signal;
	}

	 class MyListAdapter extends BaseAdapter {
	        private LayoutInflater inflater;

	        public MyListAdapter(Context context) {
	            inflater = LayoutInflater.from(context);
	        }

	        @Override
	        public int getCount() {
	            return list.size();
	        }

	        @Override
	        public Object getItem(int position) {
	            return list.get(position);
	        }

	        @Override
	        public long getItemId(int position) {
	            return position;
	        }

	        @Override
	        public View getView(int position, View convertView, ViewGroup parent) {
	        	ViewHolder holder;
                // Row views are recycled. A new row is inflated, and its two views cached in a
                // ViewHolder tag, only when no old view is passed in.
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.wifi_list_item, null);
                    holder=new ViewHolder();
                    holder.ssid=(TextView) convertView.findViewById(R.id.ssid);
                    holder.ssid.setTypeface(fontFace);
                    holder.signal=(ImageView) convertView.findViewById(R.id.signal);
                    convertView.setTag(holder);
                } else {
                    holder=(ViewHolder)convertView.getTag();
                }
                holder.ssid.setText(list.get(position).ssid);
                // An empty security string selects the plain icon set; any other value selects the
                // wifi_p set.
                if(list.get(position).security.equals("")){
                	// Signal strength is compared by absolute value in four bands: below 60, below
                	// 70, below 80, and everything else. For example, a signal of -65 gives 65 and
                	// picks the third icon of the set.
                	if(Math.abs(list.get(position).signal)<60){
                		holder.signal.setImageResource(R.drawable.wifi4);
                	}else if(Math.abs(list.get(position).signal)<70){
                    	holder.signal.setImageResource(R.drawable.wifi3);
                    }else if(Math.abs(list.get(position).signal)<80){
                    	holder.signal.setImageResource(R.drawable.wifi2);
                    }else holder.signal.setImageResource(R.drawable.wifi1);
                }else{
                	if(Math.abs(list.get(position).signal)<60){
                		holder.signal.setImageResource(R.drawable.wifi_p4);
                	}else if(Math.abs(list.get(position).signal)<70){
                    	holder.signal.setImageResource(R.drawable.wifi_p3);
                    }else if(Math.abs(list.get(position).signal)<80){
                    	holder.signal.setImageResource(R.drawable.wifi_p2);
                    }else holder.signal.setImageResource(R.drawable.wifi_p1);
                }
                    
	            return convertView;
	        }
	    }
	 
}
