/*
 * Screen for renaming a device: it reads the current name and a list index from the launching
 * intent, looks up the matching bean in HomePageActivity.deviceBeans and pre-fills the edit field.
 * Tapping commit shows a wait dialog and hands the typed text, together with this activity's
 * handler, to the bean's setDevice_name. The handler's SET_DEVICE_NAME_ACTION case closes the
 * dialog and either finishes on success or stays open so the user can retry. Enter is intercepted
 * to hide the soft keyboard.
 */
package com.aldavio.aldavio_ipc.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.aldavio.aldavio_ipc.R;
import com.aldavio.aldavio_ipc.bean.DeviceInfoBean;
import com.aldavio.aldavio_ipc.view.WaitDialogBlack;

/**
 * 设备修改名称界面
 */

public class DeviceRenameActivity extends Activity {
    private RelativeLayout back_layout;
    private ImageView commit;
    private EditText edit_name;
    private TextView title_text, tip;
    private Typeface fontFace;
    /**
     * Bean looked up by index in onCreate; later commits go to this same instance.
     */
    private DeviceInfoBean device;
    private String name;
    private int position;
    private WaitDialogBlack m_WaitDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        MainActivity.setTranslucentStatus(this);
        setContentView(R.layout.device_rename_layout);
        fontFace = Typeface.createFromAsset(getAssets(), "fonts/aldavio_ch.ttf");
        m_WaitDialog = new WaitDialogBlack(this, getResources().getString(R.string.prompt_wait));
        // Keeps the dialog up until the handler's reply dismisses it, so the user cannot start a
        // second rename meanwhile.
        m_WaitDialog.setCanceledOnTouchOutside(false);
        Intent intent = getIntent();
        name = intent.getStringExtra("deviceName");
        // A missing "id" extra defaults to 0, so the first device in the list is renamed.
        position = intent.getIntExtra("id", 0);
        // The index must be within deviceBeans or get throws before the view is built.
        device = HomePageActivity.deviceBeans.get(position);
        initView();
    }

    /**
     * 初始化控件
     */
    private void initView() {
        title_text = (TextView) findViewById(R.id.title_text);
        tip = (TextView) findViewById(R.id.tip);
        edit_name = (EditText) findViewById(R.id.edit_name);
        commit = (ImageView) findViewById(R.id.commit);
        back_layout = (RelativeLayout) findViewById(R.id.back_layout);
        // Pre-fills from the intent's "deviceName", not from the bean, so the two can differ if
        // the caller passed a stale name.
        edit_name.setText(name);
        title_text.setTypeface(fontFace);
        title_text.getPaint().setFakeBoldText(true);
        tip.setTypeface(fontFace);
        edit_name.setTypeface(fontFace);
        commit.setOnClickListener(listener);
        back_layout.setOnClickListener(listener);
    }

    /**
     * 控件监听
     */
    private OnClickListener listener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.back_layout:
                    finish();
                    break;
                case R.id.commit:
                    m_WaitDialog.show();
                    // Sends the raw field text, including an empty string, and passes handler so
                    // the outcome is posted back here.
                    device.setDevice_name(handler, edit_name.getText().toString());
                    break;
            }
        }
    };

    /**
     * 处理改名结果：arg1 为 0 表示成功
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case HomePageActivity.SET_DEVICE_NAME_ACTION:
                    m_WaitDialog.dismiss();
                    // arg1 of 0 means success, e.g. arg1 = 0 shows the success toast and closes;
                    // any other value keeps the screen open with the edited text.
                    if (msg.arg1 == 0) {
                        Toast.makeText(getApplicationContext(), R.string.setting_success, Toast.LENGTH_SHORT).show();
                        finish();
                    } else Toast.makeText(getApplicationContext(), R.string.setting_faild, Toast.LENGTH_SHORT).show();
                    break;
            }

        }
    };

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean ret = false;
        // Both the down and up Enter events are consumed here, so Enter never reaches the EditText
        // and cannot insert a newline.
        if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
            InputMethodManager imm = (InputMethodManager) getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            if (imm.isActive()) {
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
            }
            ret = true;
        }
        else
            ret = super.dispatchKeyEvent(event);
        return ret;
    }
}
