/*
 * Lists locally saved recordings or pictures in a grid, chosen by the "MediaType" extra. A tap
 * opens the file, or, in selection mode, checks it for deletion. AsyncLoadedImage lists the folder
 * on a worker thread. Each entry goes through handler, which appends it to list on the UI thread
 * and attaches the adapter, and a publishProgress after each thumbnail refreshes the grid.
 * isShowSelect, isSelectAll and each bean's isChecked make up the selection state that the click
 * listener, the back key and deleteContent keep in step. Confirmed deletions remove the files and
 * their list entries and tell the media scanner.
 */
package com.aldavio.aldavio_ipc.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.aldavio.aldavio_ipc.R;
import com.aldavio.aldavio_ipc.bean.VideoInfoBean;
import com.aldavio.aldavio_ipc.utils.MinovexIpcUtil;
import com.aldavio.aldavio_ipc.view.AlertDialog;

import java.io.File;
import java.util.ArrayList;

public class LocalmediaActivity extends Activity {

	/**
	 * These codes are compared against the "MediaType" extra to pick the title, the folder to load
	 * and the screen a tap opens.
	 */
	public static final int LOCAL_MEDIA_TYPE_RECORD = 1;// 录像
	public static final int LOCAL_MEDIA_TYPE_IMAGE = 2;// 照片
	
	/**
	 * Both folder paths are resolved when the field is initialised, before onCreate runs.
	 */
	public String recordPath = MinovexIpcUtil.getRecordPath();
	public String imagePath = MinovexIpcUtil.getImagePath();
	private GridView gridView;
	private MyGridViewAdapter adapter;
	private RelativeLayout back_layout;
	private Typeface fontFace;
	private TextView title_text;
	private RelativeLayout delete_layout;
	private int localMediaType;
	private LinearLayout nothing_layout;
	/**
	 * The handler fills this on the UI thread, in the folder-listing order AsyncLoadedImage hands
	 * the entries over, and grid positions index straight into it.
	 */
	public ArrayList<VideoInfoBean> list = new ArrayList<VideoInfoBean>();

	private ImageView select_all_img;
	private TextView select_all_text;
	private RelativeLayout select_all_layout;

	private boolean isShowSelect = false;
	private boolean isSelectAll = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.local_media_layout);
		// Runs before the media type is read, so it always scans the record folder.
		scanFile(new File(recordPath));
		MainActivity.setTranslucentStatus(this);
		fontFace = Typeface.createFromAsset(getAssets(), "fonts/aldavio_ch.ttf");
		// Read before initView, which picks the title from it.
		localMediaType = this.getIntent().getIntExtra("MediaType", 0);
		initView();
		initClick();
		// Started last because handler and the progress updates use the gridView and adapter that
		// initView creates.
		new AsyncLoadedImage().execute();
	}

	private void initClick() {
		back_layout.setOnClickListener(listener);
		delete_layout.setOnClickListener(listener);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Unchecking an item clears the select-all state. Checking every item by hand does
				// not set it.
				if (isShowSelect) {
					list.get(position).isChecked = !list.get(position).isChecked;
					if (!list.get(position).isChecked) {
						select_all_img.setImageResource(R.drawable.select_none);
						isSelectAll = false;
						select_all_text.setText(R.string.select_all);
					}
					adapter.notifyDataSetChanged();
				} else {
					if (localMediaType == LOCAL_MEDIA_TYPE_RECORD) {// 录像
						Intent intent = new Intent(LocalmediaActivity.this, PlayLocalRecord.class);
						intent.putExtra("fileName", list.get(position).getName());
						intent.putExtra("path", list.get(position).filePath);
						startActivity(intent);
					} else {// 照片
						Intent intent = new Intent(LocalmediaActivity.this, ImageCheckActivity.class);
						intent.putExtra("path", list.get(position).filePath);
						startActivity(intent);
					}
				}
			}
		});
	}

	private void initView() {
		back_layout = (RelativeLayout) findViewById(R.id.back_layout);
		title_text = (TextView) findViewById(R.id.title_text);
		title_text.setTypeface(fontFace);
		title_text.getPaint().setFakeBoldText(true);
		select_all_text = (TextView) findViewById(R.id.select_all_text);
		select_all_text.setTypeface(fontFace);
		if (localMediaType == LOCAL_MEDIA_TYPE_RECORD) {
			title_text.setText(R.string.local_record);
		} else {
			title_text.setText(R.string.local_pic);
		}
		nothing_layout = (LinearLayout) findViewById(R.id.nothing_layout);
		gridView = (GridView) findViewById(R.id.gridView);
		delete_layout = (RelativeLayout) findViewById(R.id.delete_layout);
		select_all_layout = (RelativeLayout) findViewById(R.id.select_all_layout);
		select_all_img = (ImageView) findViewById(R.id.select_all_img);
		select_all_img.setOnClickListener(listener);
		// Created here but only attached to the grid when handler gets its first entry, so an
		// empty folder leaves the grid without an adapter.
		adapter = new MyGridViewAdapter(this);
	}

	/**
	 * 删除选中内容
	 */
	private void deleteContent() {
		int size = list.size();
		// Walks backwards so that list.remove(i) only shifts entries already visited. With items 1
		// and 2 checked in a list of three, it removes 2 and then 1. Going forwards, removing 1
		// would move item 2 down to index 1, and it would be skipped.
		for (int i = size - 1; i >= 0; i--) {
			if (list.get(i).isChecked) {
				boolean result = MinovexIpcUtil.deleteFile(new File(list.get(i).filePath));
				Log.e("DBC", "删除结果" + result);
				// Scanning the deleted path lets the media store drop its record of the file.
				scanFile(new File(list.get(i).filePath));
				list.remove(i);
			}
		}
		// Only reached from the confirm dialog, which is shown in selection mode, so this toggle
		// always leaves selection mode.
		isShowSelect = !isShowSelect;
		select_all_layout.setVisibility(View.GONE);
		if (list.size() == 0) {
			nothing_layout.setVisibility(View.VISIBLE);
			gridView.setVisibility(View.GONE);
		} else {
			nothing_layout.setVisibility(View.GONE);
			gridView.setVisibility(View.VISIBLE);
		}
		// Clears any checks still set and resets the select-all icon, label and flag.
		selectAll(false);
		adapter.notifyDataSetChanged();
	}

	/**
	 * 全选 / 全不选
	 * 
	 * @param isChecked
	 */
	private void selectAll(boolean isChecked) {
		for (VideoInfoBean b : list) {
			b.isChecked = isChecked;
		}
		if (isChecked) {
			select_all_img.setImageResource(R.drawable.select);
			select_all_text.setText(R.string.select_none);
			isSelectAll = true;
		} else {
			select_all_img.setImageResource(R.drawable.select_none);
			select_all_text.setText(R.string.select_all);
			isSelectAll = false;
		}
		adapter.notifyDataSetChanged();
	}

	/**
	 * Shared by the back, delete and select-all views and switched on the view id.
	 */
	private View.OnClickListener listener = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			// In selection mode, back leaves the mode and clears all checks instead of closing the
			// screen.
			case R.id.back_layout:
				if (isShowSelect) {
					// This branch only runs when isShowSelect is true, so the expression always
					// yields false.
					isShowSelect = isShowSelect ? false : true;
					select_all_layout.setVisibility(View.GONE);
					selectAll(false);
				} else {
					LocalmediaActivity.this.finish();
				}
				break;
			case R.id.delete_layout:
				// The first press enters selection mode. Later presses open the confirm dialog
				// only if at least one item is checked, and do nothing otherwise.
				if (isShowSelect) {
					if (getCheckedCount() > 0) {
						ShowPromptDlg();
					}
				} else {
					isShowSelect = isShowSelect ? false : true;
					select_all_layout.setVisibility(View.VISIBLE);
				}
				break;
			case R.id.select_all_img:
				if (isSelectAll) {
					selectAll(false);
				} else {
					selectAll(true);
				}
				break;
			}
		}
	};

	/**
	 * 异步任务加载图片（运行在线程中）
	 * 
	 */
	class AsyncLoadedImage extends AsyncTask<Object, VideoInfoBean, Object> {

		@Override
		protected Object doInBackground(Object... params) {
			if (localMediaType == LOCAL_MEDIA_TYPE_IMAGE) {
				File file = new File(imagePath);
				if (!file.exists()) {
					file.mkdirs();
				}
				File[] fileList = file.listFiles();
				if (fileList == null) {
					return null;
				}
				for (File f : fileList) {
					VideoInfoBean bean = new VideoInfoBean(f.getAbsolutePath());
					// Each message hands the entry to the UI thread, which adds it to list,
					// attaches the adapter and shows it by name before its thumbnail exists.
					// publishProgress refreshes the grid again once the thumbnail is set.
					handler.sendMessage(handler.obtainMessage(0, bean));
					bean.thumb = MinovexIpcUtil.getImageThumbnail(bean.filePath);
					publishProgress(bean);
				}
			} else {
				File file = new File(recordPath);
				if (!file.exists()) {
					file.mkdirs();
				}
				File[] fileList = file.listFiles();
				if (fileList == null) {
					return null;
				}
				for (File f : fileList) {
					VideoInfoBean bean = new VideoInfoBean(f.getAbsolutePath());
					handler.sendMessage(handler.obtainMessage(0, bean));
					bean.thumb = MinovexIpcUtil.getVideoThumbnail(bean.filePath, 1);
					publishProgress(bean);
				}
			}
			return null;
		}

		/**
		 * 加载进度更新后的操作（运行在ui线程中）
		 */
		@Override
		public void onProgressUpdate(VideoInfoBean... value) {
			addImage(value);
		}

		/**
		 * 成功结束后，ui界面的变更
		 */
		@Override
		protected void onPostExecute(Object result) {
			Log.e("DBC", "异步加载完成");
			// handler's messages were queued on the main thread before this call, so list already
			// holds every entry here.
			if (list.size() == 0) {
				nothing_layout.setVisibility(View.VISIBLE);
				gridView.setVisibility(View.GONE);
			} else {
				nothing_layout.setVisibility(View.GONE);
				gridView.setVisibility(View.VISIBLE);
			}
			setProgressBarIndeterminateVisibility(false);
		}
	}

	/**
	 * 添加对应文件
	 * 
	 * @param value
	 */
	private void addImage(VideoInfoBean... value) {
		for (VideoInfoBean image : value) {
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Built on the UI thread when the activity is constructed, so handleMessage runs there and can
	 * touch list and the grid.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// This runs once per listed file, adds it to list and re-attaches the same adapter
			// each time.
			list.add((VideoInfoBean) msg.obj);
			gridView.setAdapter(adapter);
			adapter.notifyDataSetChanged();
		}
	};

	/*
	 * 网格图片适配器
	 */
	class MyGridViewAdapter extends BaseAdapter {

		private LayoutInflater inflater;

		public MyGridViewAdapter(Context context) {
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
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// Inflates each cell once and keeps its views in a ViewHolder stored in the tag.
			// Recycled cells reuse that holder.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = inflater.inflate(R.layout.image_source_layout, null);

				viewHolder.name_res = (TextView) convertView.findViewById(R.id.file_name);
				viewHolder.name_res.setTypeface(fontFace);
				viewHolder.file_time = (TextView) convertView.findViewById(R.id.file_time);
				viewHolder.file_time.setTypeface(fontFace);
				viewHolder.img_res = (ImageView) convertView.findViewById(R.id.img_res);
				viewHolder.download_status = (ImageView) convertView.findViewById(R.id.download_status);
				viewHolder.select_icon = (ImageView) convertView.findViewById(R.id.select_icon);
				// The tag is the path of the position being drawn, so the comparison further down
				// matches and that bean's thumb is set. The thumb is null until its thumbnail is
				// loaded, which clears an image left in a recycled cell.
				viewHolder.img_res.setTag(list.get(position).filePath);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
				viewHolder.img_res.setTag(list.get(position).filePath);
			}
			// The status icon is only ever hidden, never shown again, by this adapter.
			if (localMediaType == LOCAL_MEDIA_TYPE_IMAGE) {// 照片模式下隐藏下载状态
				viewHolder.download_status.setVisibility(View.GONE);
			}
			viewHolder.file_time.setVisibility(View.GONE);
			ViewGroup.LayoutParams img_params = viewHolder.img_res.getLayoutParams();
			// The cell is the thumbnail width minus 10 dp, with a 4:3 height. For example, a width
			// of 300 gives a height of 225 with integer division. select_icon gets the same params
			// object, so the overlay has the same size.
			img_params.width = MainActivity.getThumbnailWidth() - MinovexIpcUtil.Dp2Px(LocalmediaActivity.this.getApplicationContext(), 10);
			img_params.height = img_params.width * 3 / 4;
			viewHolder.img_res.setLayoutParams(img_params);
			viewHolder.select_icon.setLayoutParams(img_params);
			viewHolder.name_res.setText(list.get(position).getName());// 设置文件名

			if (list.get(position).isChecked)// 显示选择图标,默认隐藏
				viewHolder.select_icon.setVisibility(View.VISIBLE);
			else
				viewHolder.select_icon.setVisibility(View.GONE);

			if (viewHolder.img_res.getTag().equals(list.get(position).filePath)) {
				viewHolder.img_res.setImageBitmap(list.get(position).thumb);// 显示缩略图
			}
			return convertView;
		}
	}

	class ViewHolder {
		public ImageView img_res, select_icon, download_status;
		public TextView name_res, file_time;
	}

	private void scanFile(File file) {
		Intent intent;
		if (Build.VERSION.SDK_INT >= 19) {
			// 发送广播，通知相册更新
			intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
			String uriStr = "file://" + file.getAbsolutePath();
			Uri uri = Uri.parse(uriStr);
			intent.setData(uri);
			this.sendBroadcast(intent);
		} else {
			this.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + file.getAbsolutePath())));
		}
	}

	/**
	 * 显示提示对话框
	 */
	private void ShowPromptDlg() {
		// Confirming deletes the checked items. The cancel listener does nothing.
		AlertDialog dlg = new AlertDialog(this).builder();
		dlg.setMsg(getResources().getString(R.string.sure_delete_choose_content));
		dlg.setPositiveButton(getResources().getString(R.string.ok), new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				deleteContent();
			}
		});
		dlg.setNegativeButton(getResources().getString(R.string.cancel), new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});
		dlg.show();
	}

	/**
	 * 处理返回键
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		// Back is handled here without calling super, the same way as back_layout. Other keys go
		// to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (isShowSelect) {
				isShowSelect = !isShowSelect;
				select_all_layout.setVisibility(View.GONE);
				selectAll(false);
			} else {
				LocalmediaActivity.this.finish();
			}
		} else {
			result = super.onKeyDown(keyCode, event);
		}

		return result;
	}

	/**
	 * 获取选中数量
	 * 
	 * @return
	 */
	private int getCheckedCount() {
		// Counts the checked beans in list. Delete uses it to decide whether to show the dialog.
		int conut = 0;
		for (VideoInfoBean b : list) {
			if (b.isChecked) {
				conut++;
			}
		}
		return conut;
	}

}
