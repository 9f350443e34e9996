/*
 * Shows a settings menu fragment whose rows open the password protection, function settings,
 * traffic statistics and about screens, or ask before exiting. onCreateView inflates the layout
 * once and keeps it in m_View, then loads the asset font, builds the wait dialog and, through
 * initView, wires every row to one shared click listener. Confirming exit walks the shared device
 * list in HomePageActivity, storing and disconnecting each device, then finishes the host activity
 * and ends the process. A static field holds the last instance for getInstance.
 */
package com.aldavio.aldavio_ipc.activity;

import android.app.Fragment;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.minovex.lib.MinovexLib;
import com.aldavio.aldavio_ipc.R;
import com.aldavio.aldavio_ipc.bean.DeviceInfoBean;
import com.aldavio.aldavio_ipc.utils.MinovexIpcUtil;
import com.aldavio.aldavio_ipc.view.AlertDialog;
import com.aldavio.aldavio_ipc.view.WaitDialogBlack;

public class MoreActivity extends Fragment {
	private Typeface fontFace; // 字体
	/**
	 * Set to this fragment on each onCreateView; getInstance creates a bare instance only while it
	 * is still null.
	 */
	private static MoreActivity moreActivity;// 活动对象
	private View m_View;
	private TextView pwd_protect_text, function_setting_text, traffic_text,
			about_text, exit_text;
	private LinearLayout pwd_protect_layout, function_set_layout,
			traffic_set_layout, about_layout, exit_layout;
	private WaitDialogBlack m_WaitDialog;// 等待对话框
	// 布局点击监听器
	private View.OnClickListener listener = new View.OnClickListener() {

		// Dispatches on the clicked view's id: each of the four navigation rows starts its screen
		// from the host activity, and the exit row only opens a confirmation dialog.
		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			switch (v.getId()) {
			case R.id.pwd_protect_layout:// 密码保护
				intent.setClass(getActivity(), PwdProtectActivity.class);
				startActivity(intent);
				break;

			case R.id.function_set_layout:// 功能设置
				intent.setClass(getActivity(), SettingsActivity.class);
                startActivity(intent);

				break;

			case R.id.traffic_set_layout:// 流量统计
				intent.setClass(getActivity(), TrafficStatisticsActivity.class);
				startActivity(intent);

				break;

			case R.id.about_layout:// 关于
				intent.setClass(getActivity(), AboutActivity.class);
				startActivity(intent);

				break;
			case R.id.exit_layout:// 退出
				ShowPromptDlg();
				break;
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Inflated only on the first call and reused afterwards, so later calls return the same
		// view tree and initView rebinds it.
		if (m_View == null) {
			m_View = inflater.inflate(R.layout.more_layout, null);

		}
		fontFace = Typeface.createFromAsset(getActivity().getAssets(),
				"fonts/aldavio_ch.ttf");// 设置字体
		m_WaitDialog = new WaitDialogBlack(getActivity(), getResources()
				.getString(R.string.prompt_wait));
		m_WaitDialog.setCanceledOnTouchOutside(false);// 使对话框在区域外不可取消
		initView();
		// Set after the view is ready, so getInstance returns this fragment from now on.
		moreActivity = this;
		return m_View;
	}

	/**
	 * @category 初始化布局
	 */
	private void initView() {
		// Needs m_View and fontFace to be set first, which is why onCreateView calls it last; each
		// label gets the asset font and each row gets the shared listener.
		pwd_protect_text = (TextView) m_View.findViewById(R.id.pwd_protect_text);
		function_setting_text = (TextView) m_View
				.findViewById(R.id.function_setting_text);
		traffic_text = (TextView) m_View.findViewById(R.id.traffic_text);
		about_text = (TextView) m_View.findViewById(R.id.about_text);
		exit_text = (TextView) m_View.findViewById(R.id.exit_text);

		pwd_protect_text.setTypeface(fontFace); // 设置字体
		function_setting_text.setTypeface(fontFace); // 设置字体
		traffic_text.setTypeface(fontFace); // 设置字体
		about_text.setTypeface(fontFace); // 设置字体
		exit_text.setTypeface(fontFace); // 设置字体

		pwd_protect_layout = (LinearLayout) m_View
				.findViewById(R.id.pwd_protect_layout);
		function_set_layout = (LinearLayout) m_View
				.findViewById(R.id.function_set_layout);
		traffic_set_layout = (LinearLayout) m_View
				.findViewById(R.id.traffic_set_layout);
		about_layout = (LinearLayout) m_View.findViewById(R.id.about_layout);
		exit_layout = (LinearLayout) m_View.findViewById(R.id.exit_layout);

		pwd_protect_layout.setOnClickListener(listener);
		function_set_layout.setOnClickListener(listener);
		traffic_set_layout.setOnClickListener(listener);
		about_layout.setOnClickListener(listener);
		exit_layout.setOnClickListener(listener);

	}

	/**
	 * 获取活动对象
	 */
	public static MoreActivity getInstance() {
		// Only reached before any fragment has shown its view; an instance made here has no
		// inflated view yet.
		if (moreActivity == null) {
			moreActivity = new MoreActivity();
		}
		return moreActivity;
	}

	/**
	 * @category 退出界面
	 */
	private void ShowPromptDlg() {
		// The positive button performs the exit; the negative button's listener is empty, so
		// cancelling only closes the dialog.
		AlertDialog dlg = new AlertDialog(getActivity()).builder();
		 dlg.setMsg(getResources().getString(R.string.sure_exit));
		dlg.setPositiveButton(getResources()
				.getString(R.string.ok), new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				m_WaitDialog.show();
				// For each device, the state is set to 6 before serializing, so the stored copy
				// carries that state, and then its socket handle is disconnected.
				for (DeviceInfoBean tempDevice : HomePageActivity.deviceBeans) {
					tempDevice.setDevice_state(6);
					// 退出之前，存储所有设备到本地
					MinovexIpcUtil.serializableBeans(tempDevice);
					// 断开设备连接
					MinovexLib.GetInstance().MinoVexDisconnect(
							tempDevice.getDevice_hSock());
				}

				// Shown and dismissed within the same click, with the loop running between them on
				// the UI thread.
				m_WaitDialog.dismiss();// 使等待对话框消失
				getActivity().finish();// 结束
				// The activity is finished first, then the VM is asked to exit, then this process
				// id is killed.
				System.exit(0);
				android.os.Process.killProcess(android.os.Process.myPid());// 杀死该进程
			}
		});
		
		dlg.setNegativeButton(getResources().getString(R.string.cancel),
				new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
					}
				});
		dlg.show();
	}
	
}
