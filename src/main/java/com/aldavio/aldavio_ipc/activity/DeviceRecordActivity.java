/*
 * Lists the recordings stored on a camera device and lets the user play, download or delete them.
 * onCreate reads a device index and media type from the intent and requests records starting at
 * offset zero. Replies reach the handler on the UI thread, which slices each reply into 164-byte
 * records, appends them to list, and starts a background task that fetches or reuses cached
 * thumbnails. Pull-to-refresh restarts the offset at zero, and load-more continues from the
 * running offset in from. Deleting takes two taps: the delete icon first shows checkboxes, then on
 * the second tap asks to confirm, and a worker thread removes the checked records on the device.
 */
package com.aldavio.aldavio_ipc.activity;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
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
import com.aldavio.aldavio_ipc.bean.VideoInfoBean;
import com.aldavio.aldavio_ipc.utils.MinovexIpcUtil;
import com.aldavio.aldavio_ipc.view.AlertDialog;
import com.aldavio.aldavio_ipc.view.PullToRefreshLayout;
import com.aldavio.aldavio_ipc.view.PullToRefreshLayout.OnRefreshListener;
import com.aldavio.aldavio_ipc.view.WaitDialogBlack;
import com.aldavio.aldavio_ipc_service.DownloadProService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class DeviceRecordActivity extends Activity {
    
    private TextView titleText;
    private LinearLayout nothing_layout;
    private ListView listView;
    private ImageView delete_image, select_all_img;
    private RelativeLayout backLayout;
    private RelativeLayout select_all_layout;
    
    private TextView select_all_text;
    
    /**
     * Index into HomePageActivity.deviceBeans, also passed on to the playback screen; -1 when the
     * intent carries no "id" extra.
     */
    private int id;
    /**
     * One bean per record, in the order replies arrived; the adapter reads it directly, and
     * entries are only added or removed on the UI thread.
     */
    private ArrayList<VideoInfoBean> list = new ArrayList<VideoInfoBean>();
    private ArrayList<String> imagePath = new ArrayList<String>();
    private ListViewAdapter adapter;
    
    public static final int GET_MEDIA_INFO_ACTION = 1;
    
    private static final int REFRESH = 2;
    private static final int LOAD_MORE = 3;
    private static final int REMOVE_RECORD_ACTION = 4;
    
    /**
     * 每次获取的媒体信息条数
     */
    public static final int MEDIAINFO_SIZE = 20;
    
    /**
     * Each successful reply adds its record count (arg2), so replies of 20 and then 7 records
     * leave from at 27, the offset of the next request.
     */
    private int from = 0; // 起始位置
    /**
     * 1 gives the alarm title, any other value the history title; it is also sent with every
     * record and thumbnail request.
     */
    private int mediaType; // 媒体信息类型
    private DeviceInfoBean device;
    
    private WaitDialogBlack m_WaitDialog;
    
    private Typeface fontFace;
    
    public static final int NOTIFICATION_ID = 18;
    private Notification notification = null;
    private NotificationManager manager = null;
    
    public static boolean isDownloading = false;
    
    /**
     * True while selection mode is on; it decides whether a row tap toggles a check or opens
     * playback, whether checkboxes show, and what back does.
     */
    private boolean isShowSelectlayout = false;
    
    /**
     * Tracks the select-all toggle; unchecking any single row clears it, so the next select-all
     * tap checks everything again.
     */
    private boolean isSelectAll = false;
    /**
     * Set by the refresh callbacks before they send a request, so the REFRESH and LOAD_MORE
     * replies can end the pull animation.
     */
    private PullToRefreshLayout pullToRefreshLayout;
    
    /**
     * 标记位，缩略图是否加载完毕
     */
    private boolean isImageComplete = false;
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.device_record_layout);
        MainActivity.setTranslucentStatus(this);
        fontFace = Typeface.createFromAsset(getAssets(), "fonts/aldavio_ch.ttf");
        // initData shows this dialog and needs device, so both are set up before initData runs.
        m_WaitDialog = new WaitDialogBlack(this, 
                getResources().getString(R.string.prompt_wait));
        m_WaitDialog.setCanceledOnTouchOutside(false);
        Intent intent = getIntent();
        // With -1 no lookup happens and device stays null.
        id = intent.getIntExtra("id", -1);
        mediaType = intent.getIntExtra("mediaType", 0);
        
        if (id != -1) {
            device = HomePageActivity.deviceBeans.get(id);
        }
        
        initData();
        initView();
        initClick();
    }
    
    /**
     * Row taps get their own listener; back, delete and select-all share one listener that
     * switches on the view id.
     */
    private void initClick() {
        backLayout.setOnClickListener(listener);
        
        listView.setOnItemClickListener(new OnItemClickListener() {
            
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                // In selection mode a tap flips the row's check; unchecking a row also resets the
                // select-all state, while checking the last unchecked row does not turn it on.
                if (isShowSelectlayout) {
                    list.get(position).isChecked = 
                            !list.get(position).isChecked;
                    if (!list.get(position).isChecked) {
                        select_all_img.setImageResource(R.drawable.select_none);
                        isSelectAll = false;
                        select_all_text.setText(R.string.select_all);
                    }
                    adapter.notifyDataSetChanged();
                } else {
                    // Outside selection mode the record's device path and the device index go to
                    // the player, so it can reach the same device.
                    Intent intent = new Intent(DeviceRecordActivity.this, PlayDeviceRecordActivity.class);
                    intent.putExtra("filePath", list.get(position).filePath);
                    intent.putExtra("id", DeviceRecordActivity.this.id);
                    startActivity(intent);
                }
            }
        });
        
        delete_image.setOnClickListener(listener);
        select_all_img.setOnClickListener(listener);
        
    }
    
    private void initView() {
        
        // Only the listener is attached here; the field gets this layout later, from the refresh
        // callbacks.
        PullToRefreshLayout pullToRefreshLayout = (PullToRefreshLayout) findViewById(R.id.refresh_view);
        pullToRefreshLayout.setOnRefreshListener(new RefreshListener());
        
        backLayout = (RelativeLayout) findViewById(R.id.back_layout);
        titleText = (TextView) findViewById(R.id.title_text);
        titleText.setTypeface(fontFace);
        titleText.getPaint().setFakeBoldText(true);
        nothing_layout = (LinearLayout) findViewById(R.id.nothing_layout);
        
        if (mediaType == 1) {
            titleText.setText(R.string.alarm_record);
        } else {
            titleText.setText(R.string.history_record);
        }
        
        select_all_text = (TextView) findViewById(R.id.select_all_text);
        select_all_text.setTypeface(fontFace);
        
        delete_image = (ImageView) findViewById(R.id.delete_image);
        select_all_img = (ImageView) findViewById(R.id.select_all_img);
        select_all_layout = (RelativeLayout) findViewById(R.id.select_all_layout);
        listView = (ListView) findViewById(R.id.listView);
        // The adapter reads list itself, so later changes only need notifyDataSetChanged.
        adapter = new ListViewAdapter(this);
        listView.setAdapter(adapter);
    }
    
    /**
     * Asks for records starting at from, which is 0 on the first call; the GET_MEDIA_INFO_ACTION
     * case dismisses the dialog whatever the result.
     */
    public void initData() {
        m_WaitDialog.show();
        device.getMediaInfo(handler, mediaType, from, GET_MEDIA_INFO_ACTION);
        
    }
    
    @Override
    protected void onResume() {
        super.onResume();
    }
    
    private OnClickListener listener = new OnClickListener() {
        
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            // Back while selecting leaves selection mode and clears every check instead of
            // closing, the same as the hardware back key in onKeyDown.
            case R.id.back_layout:
                if (isShowSelectlayout) {
                    select_all_layout.setVisibility(View.GONE);
                    isShowSelectlayout = false;
                    SelectAll(false);
                } else {
                    finish();
                }
                break;
            
            // The first tap shows the checkboxes; the second hides them and asks to confirm only
            // if at least one row is checked, otherwise it just closes the mode.
            case R.id.delete_image:
                isShowSelectlayout = !isShowSelectlayout;
                if (isShowSelectlayout) {
                    select_all_layout.setVisibility(View.VISIBLE);
                } else {
                    select_all_layout.setVisibility(View.GONE);
                    if (getCheckedCount() > 0) {
                        ShowPromptDlg();
                    }
                }
                break;
            
            case R.id.select_all_img:
                isSelectAll = !isSelectAll;
                SelectAll(isSelectAll);
                break;
            
            default:
                break;
            }
        }
    };
    
    /**
     * Sets every record's check to bool, then makes the icon and label show the action the next
     * tap will do: "select none" when everything is checked.
     */
    private void SelectAll(boolean bool) {
        for (VideoInfoBean info : list) {
            info.isChecked = bool;
        }
        
        if (bool) {
            select_all_img.setImageResource(R.drawable.select);
            select_all_text.setText(R.string.select_none);
        } else {
            select_all_img.setImageResource(R.drawable.select_none);
            select_all_text.setText(R.string.select_all);
        }
        adapter.notifyDataSetChanged();
    }
    
    /**
     * Created with the activity on the UI thread, so every case runs there. arg1 0 marks success,
     * arg2 is the record count and obj holds the raw bytes.
     */
    private Handler handler = new Handler() {
        
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
            case GET_MEDIA_INFO_ACTION: // 获取设备的媒体信息
                m_WaitDialog.dismiss();
                if (msg.arg1 == 0) {
                    Log.e("DBC", "录像信息获取成功");
                    from += msg.arg2;
                    byte[] result = (byte[]) msg.obj;
                    // Each record is copied out as its own 164-byte slice; with arg2 = 3 the
                    // offsets are 0, 164 and 328.
                    for (int i = 0; i < msg.arg2 * 164; i += 164) {
                        VideoInfoBean info = new VideoInfoBean(MinovexIpcUtil.subByte(result, i, 164));
                        list.add(info);
                    }
                    
                    // The list and the empty placeholder are never both visible.
                    if (list.size() == 0) {
                        listView.setVisibility(View.GONE);
                        nothing_layout.setVisibility(View.VISIBLE);
                    } else {
                        listView.setVisibility(View.VISIBLE);
                        nothing_layout.setVisibility(View.GONE);
                    }
                    adapter.notifyDataSetChanged();
                    
                    // A new task is started after every reply and walks the whole list; thumbnails
                    // already on disk are only read back.
                    new AsyncLoadedImage().execute();
                }
                break;
            
            case REFRESH:
                // A refresh replaces the list rather than appending, and from was reset to 0 in
                // onRefresh before the request. A failed refresh leaves the list empty.
                list.clear();
                if (msg.arg1 == 0) {
                    Log.e("DBC", "刷新成功");
                    from += msg.arg2;
                    byte[] result = (byte[]) msg.obj;
                    for (int i = 0; i < msg.arg2 * 164; i += 164) {
                        VideoInfoBean info = new VideoInfoBean(MinovexIpcUtil.subByte(result, i, 164));
                        list.add(info);
                    }
                    
                    if (list.size() == 0) {
                        listView.setVisibility(View.GONE);
                        nothing_layout.setVisibility(View.VISIBLE);
                    } else {
                        listView.setVisibility(View.VISIBLE);
                        nothing_layout.setVisibility(View.GONE);
                    }
                    adapter.notifyDataSetChanged();
                    // refreshFinish gets 0 in the success branch and 1 in the failure branch.
                    pullToRefreshLayout.refreshFinish(0);
                    new AsyncLoadedImage().execute();
                } else {
                    adapter.notifyDataSetChanged();
                    pullToRefreshLayout.refreshFinish(1);
                }
                break;
            
            // Load-more appends and keeps current checks; a successful reply with 0 records leaves
            // from unchanged and shows the no-more-data toast.
            case LOAD_MORE:
                if (msg.arg1 == 0) {
                    Log.e("DBC", "加载更多成功");
                    from += msg.arg2;
                    byte[] result = (byte[]) msg.obj;
                    for (int i = 0; i < msg.arg2 * 164; i += 164) {
                        VideoInfoBean info = new VideoInfoBean(MinovexIpcUtil.subByte(result, i, 164));
                        list.add(info);
                    }
                    adapter.notifyDataSetChanged();
                    pullToRefreshLayout.refreshFinish(0);
                    
                    new AsyncLoadedImage().execute();
                    
                    if (msg.arg2 == 0) {
                        Toast.makeText(getApplicationContext(), R.string.no_much_data, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    pullToRefreshLayout.refreshFinish(1);
                }
                break;
            
            // The checked records were already removed from list by the block queued before this
            // message, so this case only updates the views and clears the selection.
            case REMOVE_RECORD_ACTION:
                m_WaitDialog.dismiss();
                if (list.size() == 0) {
                    listView.setVisibility(View.GONE);
                    nothing_layout.setVisibility(View.VISIBLE);
                } else {
                    listView.setVisibility(View.VISIBLE);
                    nothing_layout.setVisibility(View.GONE);
                }
                adapter.notifyDataSetChanged();
                SelectAll(false);
                break;
            
            default:
                break;
            }
        }
        
    };
    
    /**
     * Holds a row's child views in its tag, so recycled rows skip findViewById.
     */
    class ViewHolder {
        public TextView record_name;
        public TextView record_size;
        public TextView record_time;
        public ImageView checked_icon;
        public ImageView download_icon;
        public ImageView record_res;
    }
    
    class ListViewAdapter extends BaseAdapter {
        
        private LayoutInflater inflater;
        
        public ListViewAdapter(Context context) {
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
            // The id is just the position, so it changes when earlier rows are removed.
            return position;
        }
        
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.device_record_item, null);
                holder = new ViewHolder();
                holder.record_name = (TextView) convertView.findViewById(R.id.record_name);
                holder.record_name.setTypeface(fontFace);
                holder.record_size = (TextView) convertView.findViewById(R.id.record_size);
                holder.record_size.setTypeface(fontFace);
                holder.record_time = (TextView) convertView.findViewById(R.id.record_time);
                holder.record_time.setTypeface(fontFace);
                holder.checked_icon = (ImageView) convertView.findViewById(R.id.checked_icon);
                holder.download_icon = (ImageView) convertView.findViewById(R.id.download_icon);
                holder.record_res = (ImageView) convertView.findViewById(R.id.record_res);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            
            // The checkbox shows only in selection mode, but its image always follows isChecked,
            // so it is right when the mode opens.
            if (isShowSelectlayout) {
                holder.checked_icon.setVisibility(View.VISIBLE);
            } else {
                holder.checked_icon.setVisibility(View.GONE);
            }
            if (list.get(position).isChecked) {
                holder.checked_icon.setImageResource(R.drawable.select);
            } else {
                holder.checked_icon.setImageResource(R.drawable.select_none);
            }
            
            holder.record_name.setText(list.get(position).getName());
            holder.record_size.setText(list.get(position).getSizeText());
            holder.record_time.setText(list.get(position).getDurationText());
            
            // The thumbnail is a third of the screen width at 4:3 in integer math; a
            // 1080-pixel-wide screen gives 360 by 270.
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) holder.record_res.getLayoutParams();
            lp.width = MainActivity.m_screen_Width / 3;
            lp.height = lp.width * 3 / 4;
            holder.record_res.setLayoutParams(lp);
            // thumb can still be unset until the thumbnail task reaches this record; its progress
            // update redraws the row then.
            holder.record_res.setImageBitmap(list.get(position).thumb);
            
            // The listener is rebuilt on every bind so it captures this row's position rather than
            // that of the row last shown in a recycled view.
            holder.download_icon.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The flag is static, so it covers every instance of this screen. It is set at
                    // the tap and cleared again when the device refuses the download.
                    if (isDownloading) {
                        Toast.makeText(getApplicationContext(), "当前有任务正在下载，请稍候", Toast.LENGTH_SHORT).show();
                    } else {
                        isDownloading = true;
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // The native call runs off the UI thread; the record is saved
                                // under the record folder with its own fileName.
                                int result = MinovexLib.GetInstance().MinoVexStartDownloadRecord(device.getDevice_hSock(),
                                    list.get(position).filePath, MinovexIpcUtil.getRecordPath(), list.get(position).fileName);
                                if (result != 0) {
                                    isDownloading = false;
                                } else {
                                    // On success the download service takes over with the file
                                    // name, and this code does not clear isDownloading.
                                    Intent intent = new Intent(MainActivity.instance, DownloadProService.class);
                                    intent.putExtra("fileName", list.get(position).fileName);
                                    startService(intent);
                                }
                            }
                        }).start();
                    }
                }
            });
            
            return convertView;
        }
        
    }
    
    /**
     * The record argument is not read: its thumb is already set on the bean that list shares with
     * the task's copy, so a full redraw is enough.
     */
    private void LoadImage(VideoInfoBean... value) {
        for (VideoInfoBean thumbInfo : value) {
            adapter.notifyDataSetChanged();
        }
    }
    
    /**
     * Copies the list on the UI thread, loads each thumbnail in the background, and hands each
     * loaded record back to the UI thread through publishProgress.
     */
    class AsyncLoadedImage extends AsyncTask<Object, VideoInfoBean, Object> {
        
        private ArrayList<VideoInfoBean> items;
        
        @Override
        protected void onPreExecute() {
            // The task walks a copy taken on the UI thread, so replies that change list meanwhile
            // don't disturb it.
            items = new ArrayList<VideoInfoBean>(list);
        }
        
        @Override
        protected Object doInBackground(Object... params) {
            // While false, a pull-to-refresh sends no request (see onRefresh).
            isImageComplete = false;
            // One 512 KiB buffer (524288 bytes) is allocated per task and reused for every
            // request.
            int bufsize = 512 * 1024;
            byte[] image_bytes = new byte[bufsize];
            
            for (VideoInfoBean videoInfo : items) {
                File file = new File(MinovexIpcUtil.getDeviceRecordthumbPath() + videoInfo.fileName);
                // A fileName that resolves outside the thumbnail folder, such as one holding
                // "../", is skipped and its record gets no thumbnail.
                if (!isInsideFolder(MinovexIpcUtil.getDeviceRecordthumbPath(), file)) {
                    continue;
                }
                // A thumbnail already on disk is reused, so the device is only asked for images
                // that are not cached yet. A failed fetch writes nothing.
                if (!file.exists() && MinovexLib.GetInstance().MinoVexGetMediaImage(device.getDevice_hSock(), mediaType,
                        videoInfo.filePath, bufsize, image_bytes) == 0) {
                    writeRecordImage(videoInfo.fileName, image_bytes);
                }
                // Reads the file back whether it was just written or already cached.
                videoInfo.thumb = MinovexIpcUtil.getImageThumbnail(file.getAbsolutePath());
                
                publishProgress(videoInfo); // 可以处理UI
            }
            return null;
        }
        
        @Override
        public void onProgressUpdate(VideoInfoBean... value) {
            LoadImage(value);
        }
        
        @Override
        protected void onPostExecute(Object result) {
            Log.e("DBC", "异步加载完成");
            // Hides the title-bar progress indicator and lets refresh run again.
            setProgressBarIndeterminateVisibility(false);
            isImageComplete = true;
        }
        
    }
    
    /**
     * Back is handled like back_layout: first leave selection mode, and only close the screen when
     * not selecting.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (isShowSelectlayout) {
                select_all_layout.setVisibility(View.GONE);
                isShowSelectlayout = false;
                SelectAll(false);
            } else {
                finish();
            }
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }
    
    /**
     * Writes argBuffer to the thumbnail folder under fileName and creates the folder and file if
     * needed. Names that resolve outside the folder are refused. Any error is logged and
     * swallowed, so the caller can't tell whether the write happened.
     */
    public void writeRecordImage(String fileName, byte[] argBuffer) {
        try {
            String path = MinovexIpcUtil.getDeviceRecordthumbPath();
            File destDir = new File(path);
            File file = new File(path + fileName);
            if (!isInsideFolder(path, file)) {
                Log.e("TestFile", "Invalid file name:" + fileName);
                return;
            }
            if (!destDir.exists()) {
                Log.d("TestFile", "Create the path:" + path);
                // mkdir creates only the last folder level, so the parent path must already exist.
                destDir.mkdir();
            }
            if (!file.exists()) {
                Log.d("TestFile", "Create the file:" + fileName);
                file.createNewFile();
            }
            // The stream is closed in finally even if the write throws.
            FileOutputStream fos = new FileOutputStream(file);
            try {
                fos.write(argBuffer);
            } finally {
                fos.close();
            }
        } catch (Exception e) {
            Log.e("TestFile", "Error on writeFilToSD.");
            e.printStackTrace();
        }
    }
    
    /**
     * Compares canonical paths, which resolve "." and "..". The trailing separator stops a base of
     * "/a/thumbs" from matching "/a/thumbs2/x". An IOException counts as outside.
     */
    private static boolean isInsideFolder(String base, File file) {
        try {
            String basePath = new File(base).getCanonicalPath();
            String filePath = file.getCanonicalPath();
            return filePath.startsWith(basePath.endsWith(File.separator) ? basePath : basePath + File.separator);
        } catch (IOException e) {
            return false;
        }
    }
    
    /**
     * A worker thread sends one remove request per checked record and ignores each result, then
     * has list trimmed on the UI thread and posts REMOVE_RECORD_ACTION.
     */
    private void deleteRecords() {
        m_WaitDialog.show();
        new Thread(new Runnable() {
            
            @Override
        public void run() {
            for (VideoInfoBean info : list) {
                if (info.isChecked) {
                    MinovexLib.GetInstance().MinoVexRecordRemove(device.getDevice_hSock(), info.filePath);
                }
            }
            
            // The list is changed on the UI thread, where the adapter reads it.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The loop runs backwards so a removal does not shift indexes still to visit;
                    // with rows 1 and 3 checked it removes 3 and then 1.
                    int size = list.size();
                    for (int i = size - 1; i >= 0; i--) {
                        if (list.get(i).isChecked) {
                            list.remove(i);
                        }
                    }
                }
            });
            
            // This message goes to the same main queue as the block above, after it, so the
            // removal runs before the handler redraws.
            Message msg = new Message();
            msg.what = REMOVE_RECORD_ACTION;
            handler.sendMessage(msg);
        }
        }).start();
    }
    
    /**
     * The delete icon asks for confirmation only when this count is above zero.
     */
    private int getCheckedCount() {
        int count = 0;
        for (VideoInfoBean info : list) {
            if (info.isChecked) {
                count++;
            }
        }
        return count;
    }
    
    class RefreshListener implements OnRefreshListener {
        
        @Override
        public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
            DeviceRecordActivity.this.pullToRefreshLayout = pullToRefreshLayout;
            // A refresh is sent only after the last thumbnail task has finished; otherwise the
            // pull just ends with no request.
            if (isImageComplete) {
                from = 0;
                device.getMediaInfo(handler, mediaType, from, REFRESH);
            } else {
                pullToRefreshLayout.refreshFinish(0);
            }
        }
        
        @Override
        public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
            DeviceRecordActivity.this.pullToRefreshLayout = pullToRefreshLayout;
            // Load-more asks from the current offset and does not wait for thumbnails.
            device.getMediaInfo(handler, mediaType, from, LOAD_MORE);
        }
        
    }
    
    /**
     * OK starts deleteRecords; cancel only closes the dialog, and the checks stay set even though
     * selection mode is already hidden.
     */
    private void ShowPromptDlg() {
        AlertDialog dlg = new AlertDialog(this).builder();
        dlg.setMsg(getResources().getString(R.string.sure_delete_choose_content));
        dlg.setPositiveButton(getResources().getString(R.string.ok), new OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteRecords();
            }
        });
        dlg.setNegativeButton(getResources().getString(R.string.cancel), new OnClickListener() {
            
            @Override
            public void onClick(View v) {
            }
        });
        dlg.show();
    }
    
}
