/*
 * Shows the saved devices in a list, starts reconnecting them, and sends each row tap to a
 * preview, password, settings, record or delete flow. Beans are read from storage into the static
 * deviceBeans list. The adapter, the click listeners, the library's state callback and the
 * background parameter task all read that list and change it by index. State changes come through
 * the callback registered in onResume, which updates the bean and posts REFRESH_ACTION to handler
 * so the list redraws. Deleting goes from a row menu through a confirmation dialog to a
 * DELETE_DEVICE message, which animates the row out, deletes its file, disconnects the device and
 * removes the bean.
 */
package com.aldavio.aldavio_ipc.activity;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.minovex.lib.MinovexLib;
import com.aldavio.aldavio_ipc.R;
import com.aldavio.aldavio_ipc.bean.DeviceInfoBean;
import com.aldavio.aldavio_ipc.utils.ConnectThread;
import com.aldavio.aldavio_ipc.utils.MinovexIpcUtil;
import com.aldavio.aldavio_ipc.view.AlertDialog;

import java.io.File;
import java.util.ArrayList;

public class HomePageActivity extends Fragment {
	// 用于存放设备参数的 集合
	public static ArrayList<DeviceInfoBean> deviceBeans = new ArrayList<DeviceInfoBean>();
	/**
	 * Duration in milliseconds of the per-row menu slide in and out.
	 */
	private static final int MENU_TRANC_ANIM_TIME = 200;
	/**
	 * Duration in milliseconds of the slide used when a deleted row leaves the list.
	 */
	private static final int DELETE_TRANC_ANIM_TIME = 500;
	private TranslateAnimation mShowAction;
	private TranslateAnimation mHiddenAction;
	private View m_View = null;
	private Context context;
	
	private Typeface fontFace;
	private ListView device_list_layout;
	private RelativeLayout nothing_layout;
	private ImageView add_btn;
	/**
	 * What values shared by handler: REFRESH_ACTION and GET_DEVICE_NAME_ACTION both just redraw
	 * the list, and DELETE_DEVICE carries a list index in arg1 and a ViewHolder in obj.
	 */
	private static final int REFRESH_ACTION = 0x3333;
	public static final int GET_DEVICE_NAME_ACTION = 0x4444;
	public static final int SET_DEVICE_NAME_ACTION = 0x6666;
	private TranslateAnimation up_animation;
	private static final int DELETE_DEVICE = 0x1111;
	private DeviceListAdapter adapter;
	private LayoutInflater inflater;
	private int imageWidth;
	private int imageHeight;
	private TextView nothing_text;
	private TranslateAnimation delete_Animation;
	/**
	 * Set to the live fragment in onCreateView so getInstance can return it.
	 */
	private static HomePageActivity homePageActivity;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		this.inflater = inflater;
		context = inflater.getContext();
		// The font is loaded before initView and getView run, because both apply it to their text
		// views.
		fontFace = Typeface.createFromAsset(getActivity().getAssets(),
				"fonts/aldavio_ch.ttf");
		// 获取屏幕的宽度
		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Taken from the current display's metrics, in pixels.
		imageWidth = dm.widthPixels;
		// The root view is inflated only once and kept across view recreation, while the init
		// steps below run again on every call.
		if (m_View == null)
			m_View = inflater.inflate(R.layout.homepage_layout, null);
		// The order matters: initData and initClick use the views that initView looks up.
		initView();
		initData();
		initClick();
		initAnimation();
		homePageActivity = this;
		return m_View;
	}

	private void initAnimation() {
		// Starts one full width to the right of its final place (relative x 1) and slides to 0, so
		// the menu enters from the right in 200 ms; mHiddenAction is the reverse.
		mShowAction = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF,
				1, TranslateAnimation.RELATIVE_TO_SELF, 0,
				TranslateAnimation.RELATIVE_TO_SELF, 0,
				TranslateAnimation.RELATIVE_TO_SELF, 0);
		mShowAction.setDuration(MENU_TRANC_ANIM_TIME);
		mHiddenAction = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF,
				0, TranslateAnimation.RELATIVE_TO_SELF, 1,
				TranslateAnimation.RELATIVE_TO_SELF, 0,
				TranslateAnimation.RELATIVE_TO_SELF, 0);
		mHiddenAction.setDuration(MENU_TRANC_ANIM_TIME);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		IntentFilter filter = new IntentFilter();
		filter.addAction("device_connected");
		filter.addAction("ACTION_DISCONNECTED");
	}

	/**
	 * Returns the fragment stored by onCreateView; a new one is made only if none has been created
	 * yet.
	 */
	public static HomePageActivity getInstance() {
		if (homePageActivity == null)
			homePageActivity = new HomePageActivity();
		return homePageActivity;
	}

	private void initView() {
		add_btn = (ImageView) m_View.findViewById(R.id.add_btn);
		device_list_layout = (ListView) m_View
				.findViewById(R.id.device_list_layout);
		nothing_layout = (RelativeLayout) m_View
				.findViewById(R.id.nothing_layout);
		nothing_text = (TextView) m_View.findViewById(R.id.nothing_text);
		nothing_text.setTypeface(fontFace);
	}

	private void initData() {
		// Replaces the whole static list with the stored beans, so any earlier contents are
		// dropped.
		deviceBeans = MinovexIpcUtil.unSerializableBeans();
		for (DeviceInfoBean deviceInfoBean : deviceBeans) {
			// Each bean whose stored state is not 0 gets its own ConnectThread, which is handed
			// handler so it can post back to this fragment.
			if(deviceInfoBean.getDevice_state() !=0){
				ConnectThread connectThread = new ConnectThread(getActivity().getApplicationContext(), deviceInfoBean, handler);
				connectThread.start();
			}
		}
		adapter = new DeviceListAdapter(getActivity());
		device_list_layout.setAdapter(adapter);
		// The adapter reads deviceBeans directly, so it needs no copy of the list.
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onResume() {
		// With an empty list the placeholder layout is shown in place of the list.
		if (deviceBeans.size() == 0) {
			nothing_layout.setVisibility(View.VISIBLE);
			device_list_layout.setVisibility(View.GONE);
		} else {
			nothing_layout.setVisibility(View.GONE);
			device_list_layout.setVisibility(View.VISIBLE);
			adapter.notifyDataSetChanged();
		}
		// Registered on each resume, so the latest registration holds this fragment's callback.
		MinovexLib.GetInstance().setPreviewDeviceStateListener(new MinovexLib.OnPreviewDeviceStateListener(){
			@Override
			public void OnDeviceState(int hDevice, int state) {
				// The callback locks the list so that the delete path and AsyncLoadedImage cannot
				// change or walk it at the same time.
				synchronized (deviceBeans) {
					for (DeviceInfoBean deviceInfoBean : deviceBeans) {
						// Rows are matched by socket handle, and work is done only when the state
						// really changes, so repeated reports of the same state cause no redraw.
						if(deviceInfoBean.getDevice_hSock() == hDevice && deviceInfoBean.getDevice_state() !=state){
							Log.e("DBC", "收到回调，状态发生变化==="+hDevice+":"+state);
							deviceInfoBean.setDevice_state(state);
							Message msg = new Message();
							msg.what = REFRESH_ACTION;
							// The redraw is posted to handler, not made here, so the adapter is
							// touched on the handler's thread and not on the callback's.
							handler.sendMessage(msg);
							// Once a device reaches state 0, which the click code treats as
							// online, parameters are fetched again for every online device.
							if(state == 0){
								new AsyncLoadedImage().execute();
							}
						}
					}
				}
			}
		});
		super.onResume();
	}

	private void initClick() {
		add_btn.setOnClickListener(clickListener);
		device_list_layout.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,final int position, long id) {
				LinearLayout device_layout = (LinearLayout) device_list_layout
						.findViewWithTag(deviceBeans.get(position).getDevice_ID());
				Intent intent = new Intent(getActivity(),DeviceShowActivity.class);
				// 如果菜单为显示状态，则执行菜单消失动画
				if (deviceBeans.get(position).isShowMenu() && device_layout != null&& device_layout.getVisibility() == View.VISIBLE) {
					device_layout.startAnimation(mHiddenAction);
					device_layout.setVisibility(View.GONE);
					deviceBeans.get(position).setShowMenu(false);
				} else if (deviceBeans.get(position).getDevice_state() == 0) {// 设备在线
					// setClass replaces the target given in the constructor, so each branch picks
					// its own screen.
					intent.setClass(getActivity(), DeviceShowActivity.class);
					intent.putExtra("title", deviceBeans.get(position).device_name);
					intent.putExtra("hSock", deviceBeans.get(position).getDevice_hSock());
					// Passes the list index, so the opened screen reads the same bean from
					// deviceBeans.
					intent.putExtra("id", position);
					startActivity(intent);
				} else if(deviceBeans.get(position).getDevice_state() == 1){// 密码错误，重新输入密码
					intent.setClass(getActivity(), ChangePwdActivity.class);
					intent.putExtra("id", position);
					startActivity(intent);
				}else if(deviceBeans.get(position).getDevice_state() == 3){// 离线模式
					// A device in state 3 offers a dialog that leads to SelectDeviceTypeAcvtivity.
					showSmartModeDialog();
				}else{//其他状态
					Toast.makeText(getActivity().getApplicationContext(), R.string.connect_device_faild, Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * The position and holder are fixed when the dialog opens. On OK they are posted as one
	 * DELETE_DEVICE message, so the delete runs in handler rather than in the dialog callback.
	 */
	private void ShowPromptDlg(final int position, final ViewHolder holder) {
		AlertDialog dlg = new AlertDialog(getActivity()).builder();
		dlg.setMsg(getResources().getString(R.string.sure_delete_device));
		dlg.setPositiveButton(getResources().getString(R.string.ok),
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Message msg = new Message();
						msg.what = DELETE_DEVICE;
						msg.arg1 = position;
						msg.obj = holder;
						handler.sendMessage(msg);
					}
				});
		dlg.setNegativeButton(getResources().getString(R.string.cancel),
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
					}
				});
		dlg.show();
	}
	private void showSmartModeDialog() {
		AlertDialog dlg = new AlertDialog(getActivity()).builder();
		dlg.setMsg(getResources().getString(R.string.smart_mode_tip));
		dlg.setPositiveButton(getResources().getString(R.string.ok),
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(getActivity(), SelectDeviceTypeAcvtivity.class);
						startActivity(intent);
					}
				});
		dlg.setNegativeButton(getResources().getString(R.string.cancel),
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
					}
				});
		dlg.show();
	}

	/**
	 * Created when the fragment is constructed, so it is bound to that thread's looper;
	 * ConnectThread, the state callback and the dialogs all post here.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case REFRESH_ACTION:
			case GET_DEVICE_NAME_ACTION:
				adapter.notifyDataSetChanged();
				break;
			case DELETE_DEVICE:
				final ViewHolder holder =  (ViewHolder) msg.obj;
				// The row is found by its holder, since getView tags each row view with its
				// ViewHolder.
				View v = device_list_layout.findViewWithTag(holder);
				// The next sibling row, if any, slides up by its own height while the deleted row
				// slides out to the right by its own width.
				final View vv = device_list_layout.getChildAt(device_list_layout.indexOfChild(v) + 1);
				View newExchange= v;  
				
				newExchange.startAnimation(new MyAnimation(0, 1, 0, 0,
						newExchange));  
				if(vv!=null){
					vv.startAnimation(new MyAnimation(0, 0, 0, -1,
						vv));  
				}
				// The file path and socket handle are read before the bean is removed at the next
				// step, because removing first would shift arg1 onto a different device.
				deleteBeanFile(MinovexIpcUtil.getDeviceBeansPath() + deviceBeans.get(msg.arg1).getDevice_ID());
				MinovexLib.GetInstance().MinoVexDisconnect(deviceBeans.get(msg.arg1).getDevice_hSock());
				synchronized (deviceBeans) {
					// The bean leaves the list now, but the adapter is told only when MyAnimation
					// ends, so the rows keep their places during the 500 ms slide.
					deviceBeans.remove(msg.arg1);
				}
				if (deviceBeans.size() == 0) {
					device_list_layout.setVisibility(View.GONE);
					nothing_layout.setVisibility(View.VISIBLE);
				} else {
					device_list_layout.setVisibility(View.VISIBLE);
					nothing_layout.setVisibility(View.GONE);
				}
				break;
			default:
				break;
			}
		}
	};
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			Intent intent = new Intent();
			switch (view.getId()) {
			case R.id.add_btn:
				// The button does nothing once more than ten devices are listed; with exactly ten
				// it still opens the add screen.
				if (deviceBeans.size() > 10)
					return;
				intent.setClass(getActivity(), DeviceAddActivity.class);
				startActivity(intent);
				break;
			default:
				break;
			}
		}
	};
	/**
	 * A slide measured in multiples of the view's own size that lasts DELETE_TRANC_ANIM_TIME. At
	 * the end it clears the animation from its view and redraws the list, so rows shown after a
	 * delete match deviceBeans.
	 */
	private class MyAnimation extends TranslateAnimation {  

        public MyAnimation(float fromXDelta, float toXDelta, float fromYDelta,  
                float toYDelta, final View view) {  
            super(Animation.RELATIVE_TO_SELF, fromXDelta,  
                    Animation.RELATIVE_TO_SELF, toXDelta,  
                    Animation.RELATIVE_TO_SELF, fromYDelta,  
                    Animation.RELATIVE_TO_SELF, toYDelta);  

            this.setDuration(DELETE_TRANC_ANIM_TIME);  
            this.setAnimationListener(new Animation.AnimationListener() {  

                @Override  
                public void onAnimationStart(Animation animation) {  
                }  

                @Override  
                public void onAnimationRepeat(Animation animation) {  

                }  

                @Override  
                public void onAnimationEnd(Animation animation) {  
                	view.clearAnimation();
                	adapter.notifyDataSetChanged();
                }  
            });  
        }
    }

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	/**
	 * Caches one row's child views, so a recycled row skips the findViewById lookups.
	 */
	private class ViewHolder {
		private RelativeLayout device_menu, setting_layout,
				history_record_layout, alarm_record_layout,device_state_layout, delete_layout;
		private ImageView device_img;
		private TextView settings_text, history_text, alarm_text, delete_text,device_state_text;
		private TextView device_ID, device_name;
		private LinearLayout device_menu_layout;
	}

	class DeviceListAdapter extends BaseAdapter {
		private LayoutInflater m_inflater;

		public DeviceListAdapter(Context context) {
			this.m_inflater = LayoutInflater.from(context);
		}
		@Override  
		public int getCount() {
			// The count comes from the static list, so after any change to deviceBeans
			// notifyDataSetChanged must be called for the list to update.
			return deviceBeans.size();
		}

		@Override
		public Object getItem(int position) {
			return deviceBeans.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The id is simply the position, so it changes when earlier rows are deleted.
			return position;
		}

		@Override
		public View getView(final int position, View convertView,ViewGroup parent) {
			final ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = m_inflater.inflate(R.layout.device_info_item,null);
				holder.device_ID = (TextView) convertView
						.findViewById(R.id.device_ID);
				holder.device_name = (TextView) convertView
						.findViewById(R.id.device_name);
				holder.device_menu = (RelativeLayout) convertView
						.findViewById(R.id.device_menu);
				holder.device_img = (ImageView) convertView
						.findViewById(R.id.device_pic);
				holder.device_menu_layout = (LinearLayout) convertView
						.findViewById(R.id.device_menu_layout);
				holder.setting_layout = (RelativeLayout) convertView
						.findViewById(R.id.setting_layout);
				holder.history_record_layout = (RelativeLayout) convertView
						.findViewById(R.id.history_record_layout);
				holder.alarm_record_layout = (RelativeLayout) convertView
						.findViewById(R.id.alarm_record_layout);
				holder.delete_layout = (RelativeLayout) convertView
						.findViewById(R.id.delete_record_layout);
				holder.settings_text = (TextView) convertView
						.findViewById(R.id.setting_text);
				holder.history_text = (TextView) convertView
						.findViewById(R.id.history_text);
				holder.alarm_text = (TextView) convertView
						.findViewById(R.id.alarm_text);
				holder.delete_text = (TextView) convertView
						.findViewById(R.id.delete_text);
				holder.device_ID.setTypeface(fontFace);
				holder.device_ID.getPaint().setFakeBoldText(true);
				holder.device_name.setTypeface(fontFace);
				holder.device_name.getPaint().setFakeBoldText(true);
				holder.settings_text.setTypeface(fontFace);
				holder.history_text.setTypeface(fontFace);
				holder.alarm_text.setTypeface(fontFace);
				holder.delete_text.setTypeface(fontFace);
				// This device-ID tag is how onItemClick finds a row's menu layout.
				holder.device_menu_layout.setTag(deviceBeans.get(position).getDevice_ID());
				// The string joins the device ID and the socket handle, for example ID "A1" with
				// handle 5 gives "A15"; the thumbnail is shown only while this tag matches.
				holder.device_img.setTag(deviceBeans.get(position).getDevice_ID()+deviceBeans.get(position).getDevice_hSock());
				holder.device_state_layout = (RelativeLayout) convertView.findViewById(R.id.device_state_layout);
				holder.device_state_text = (TextView) convertView.findViewById(R.id.device_state_text);
				convertView.setTag(holder);
			} else {
				// A recycled row keeps its holder, but its tags are reset to the device now shown
				// at this position.
				holder = (ViewHolder) convertView.getTag();
				holder.device_menu_layout.setTag(deviceBeans.get(position).getDevice_ID());
				holder.device_img.setTag(deviceBeans.get(position).getDevice_ID()+deviceBeans.get(position).getDevice_hSock());
			}
			
			// Only state 0 hides the status bar; 1, 2 and 3 show the pwd_error, connect_max and
			// off_line strings, and 6 and every other value show connecting.
			switch (deviceBeans.get(position).getDevice_state()) {
			case 0:
				holder.device_state_layout.setVisibility(View.GONE);
				break;
			case 1:
				holder.device_state_layout.setVisibility(View.VISIBLE);
				holder.device_state_text.setText(R.string.pwd_error);
				break;
			case 2:
				holder.device_state_layout.setVisibility(View.VISIBLE);
				holder.device_state_text.setText(R.string.connect_max);
				break;
			case 3:
				holder.device_state_layout.setVisibility(View.VISIBLE);
				holder.device_state_text.setText(R.string.off_line);
				break;
			case 6:
				holder.device_state_layout.setVisibility(View.VISIBLE);
				holder.device_state_text.setText(R.string.connecting);
				break;
			default:
				holder.device_state_layout.setVisibility(View.VISIBLE);
				holder.device_state_text.setText(R.string.connecting);
				break;
			}
			holder.device_ID.setText(deviceBeans.get(position).getDevice_ID());
			holder.device_name.setText(deviceBeans.get(position).device_name);
			// A fresh listener is set on each call so that a recycled row acts on its current
			// position and holder, not those of its earlier use.
			holder.device_menu.setOnClickListener(new ItemclickListener(
					deviceBeans.get(position).getDevice_hSock(), holder,
					position));
			holder.setting_layout.setOnClickListener(new ItemclickListener(
					deviceBeans.get(position).getDevice_hSock(), holder,
					position));
			holder.history_record_layout
					.setOnClickListener(new ItemclickListener(deviceBeans
							.get(position).getDevice_hSock(), holder, position));
			holder.alarm_record_layout
					.setOnClickListener(new ItemclickListener(deviceBeans
							.get(position).getDevice_hSock(), holder, position));
			holder.delete_layout.setOnClickListener(new ItemclickListener(
					deviceBeans.get(position).getDevice_hSock(), holder,
					position));
			// The thumbnail file is named by device ID inside the thumbnail folder; when it is
			// missing the bitmap is cleared so a recycled row shows no image from another device.
			File file = new File(MinovexIpcUtil.getDeviceThumbPath()+deviceBeans.get(position).getDevice_ID());
			if (file.exists() && holder.device_img.getTag().equals(deviceBeans.get(position).getDevice_ID()+deviceBeans.get(position).getDevice_hSock())) {
				holder.device_img
				.setImageBitmap((MinovexIpcUtil.getImageThumbnail(
						file.getAbsolutePath())));
			}else{
				holder.device_img.setImageBitmap(null);
			}
			// Menu visibility is restored from the bean because row views are reused and keep no
			// state of their own.
			if (deviceBeans.get(position).isShowMenu()) {
				holder.device_menu_layout.setVisibility(View.VISIBLE);
			} else {
				holder.device_menu_layout.setVisibility(View.GONE);
			}
			return convertView;
		}
	}

	/**
	 * One listener type serves every button in a row and tells them apart by view ID; position is
	 * used as an index into deviceBeans when the click happens.
	 */
	class ItemclickListener implements View.OnClickListener {
		private int hSock, position;
		private ViewHolder holder;

		public ItemclickListener(int hSock, ViewHolder holder, int position) {
			this.hSock = hSock;
			this.position = position;
			this.holder = holder;
		}

		@Override
		public void onClick(View view) {
			Intent intent = new Intent();
			switch (view.getId()) {
			case R.id.device_menu:
				// Flips the bean's flag first, then animates to match, so the state getView
				// restores stays in step with the screen.
				boolean showMenu = deviceBeans.get(position).isShowMenu();
				deviceBeans.get(position).setShowMenu(!showMenu);
				if (deviceBeans.get(position).isShowMenu()) {
					holder.device_menu_layout.startAnimation(mShowAction);
					holder.device_menu_layout.setVisibility(View.VISIBLE);
				} else {
					holder.device_menu_layout.startAnimation(mHiddenAction);
					holder.device_menu_layout.setVisibility(View.GONE);
				}
				break;
			case R.id.setting_layout:
				// Each menu action closes the menu before it acts, whether or not the device is
				// online.
				deviceBeans.get(position).setShowMenu(false);
				holder.device_menu_layout.startAnimation(mHiddenAction);
				holder.device_menu_layout.setVisibility(View.GONE);
				// The settings screen opens only for state 0; any other state shows the
				// connect-failed toast.
				if (deviceBeans.get(position).getDevice_state() == 0) {
					intent.setClass(getActivity(), DeviceSettingActivity.class);
					intent.putExtra("id", position);
					startActivity(intent);
				} else {
					Toast.makeText(getActivity().getApplicationContext(),	R.string.connect_device_faild, Toast.LENGTH_SHORT)
							.show();
				}
				break;
			case R.id.history_record_layout:
				deviceBeans.get(position).setShowMenu(false);
				holder.device_menu_layout.startAnimation(mHiddenAction);
				holder.device_menu_layout.setVisibility(View.GONE);
				if (deviceBeans.get(position).getDevice_state() == 0) {
					intent.setClass(getActivity(), DeviceRecordActivity.class);
					intent.putExtra("id", position);
					// The record screen is opened with mediaType 0 for history and 1 for alarm
					// records; both need the device in state 0.
					intent.putExtra("mediaType", 0);
					startActivity(intent);
				} else {
					Toast.makeText(getActivity().getApplicationContext(),	R.string.connect_device_faild, Toast.LENGTH_SHORT).show();
				}
				break;
			case R.id.alarm_record_layout:
				deviceBeans.get(position).setShowMenu(false);
				holder.device_menu_layout.startAnimation(mHiddenAction);
				holder.device_menu_layout.setVisibility(View.GONE);
				if (deviceBeans.get(position).getDevice_state() == 0) {
					intent.setClass(getActivity(), DeviceRecordActivity.class);
					intent.putExtra("id", position);
					intent.putExtra("mediaType", 1);
					startActivity(intent);
				} else {
					Toast.makeText(getActivity().getApplicationContext(),	R.string.connect_device_faild, Toast.LENGTH_SHORT).show();
				}
				break;
			case R.id.delete_record_layout:
				deviceBeans.get(position).setShowMenu(false);
				holder.device_menu_layout.startAnimation(mHiddenAction);
				holder.device_menu_layout.setVisibility(View.GONE);
				// Deletion is not done here; it waits for OK in the dialog.
				ShowPromptDlg(position, holder);
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * Compares by device ID only, so a bean with other fields changed still counts as present;
	 * every stored bean must have a non-null ID.
	 */
	public static boolean isDeviceExist(DeviceInfoBean bean){
		boolean isExist = false;
		for (DeviceInfoBean bean2 : deviceBeans) {
			if(bean2.getDevice_ID().equals(bean.getDevice_ID())){
				isExist = true;
				break;
			}
		}
		return isExist;
	}
	/**
	 * Returns the first bean whose ID matches, or null when none does.
	 */
	public DeviceInfoBean getBeansFromList(String deviceId) {
		for (DeviceInfoBean deviceInfoBean : deviceBeans) {
			if(deviceInfoBean.getDevice_ID().equals(deviceId)){
				return deviceInfoBean;
			}
		}
		return null;
	}

	/**
	 * A missing file is skipped, and the result of delete is not checked.
	 */
	public void deleteBeanFile(String filePath) {
		File file = new File(filePath);
		if (file.exists()) {
			file.delete();
		}
	}
	private void updateDeviceName(DeviceInfoBean...deviceInfoBeans){
		for (DeviceInfoBean deviceInfoBean : deviceInfoBeans) {
			adapter.notifyDataSetChanged();
		}
	}
	
	class AsyncLoadedImage extends AsyncTask<Object, DeviceInfoBean, Object> {
		@Override
		protected Object doInBackground(Object... params) {
			// Holds the list lock for the whole pass, so the state callback and the delete path
			// wait until every online device has been asked for its parameters.
			synchronized (deviceBeans) {
				for (DeviceInfoBean deviceBean : deviceBeans) {
					if(deviceBean.getDevice_state() == 0){//在线的情况下再请求设备属性
						// Handler is passed so replies can come back as handler messages.
						deviceBean.getDeviceParams(handler);
					}
				}
			}
			return null;
		}

		@Override
		public void onProgressUpdate(DeviceInfoBean... value) {
			 updateDeviceName(value);
		}

		@Override
		protected void onPostExecute(Object result) {
			Log.e("DBC", "异步加载完成");
			// getActivity is null once the fragment is detached, which can happen before the task
			// ends.
			if (getActivity() != null) {
				getActivity().setProgressBarIndeterminateVisibility(false);
			}
		}
	}
}
