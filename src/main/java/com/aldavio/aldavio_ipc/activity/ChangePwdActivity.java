/*
 * Lets the user set a new password for one device from the shared HomePageActivity.deviceBeans
 * list, picked by the "id" intent extra. On commit the text is checked against a pattern: 1 to 16
 * letters, digits or underscores. If it passes, it is written into the shared device bean and a
 * ConnectThread is started with that bean. The screen closes at once, without waiting for the
 * thread. The Enter key and touches outside a handled view both hide the soft keyboard.
 */
package com.aldavio.aldavio_ipc.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.aldavio.aldavio_ipc.R;
import com.aldavio.aldavio_ipc.bean.DeviceInfoBean;
import com.aldavio.aldavio_ipc.utils.ConnectThread;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/*
* 修改密码界面
* */
public class ChangePwdActivity extends Activity {
    private TextView title_text;
    private Typeface fontFace;
    private EditText ed_pwd;
    private RelativeLayout back_layout;
    private ImageView commit;
    /**
     * Index into HomePageActivity.deviceBeans taken from the "id" extra. It defaults to 0 when the
     * extra is missing, so the list must hold at least one entry.
     */
    private int position;
    private InputMethodManager inputMethodManager;
    private DeviceInfoBean device;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.change_pwd_layout);

        MainActivity.setTranslucentStatus(ChangePwdActivity.this);

        fontFace = Typeface.createFromAsset(getAssets(), "fonts/aldavio_ch.ttf");
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        position = getIntent().getIntExtra("id", 0);
        // The bean is the same object held in the shared list, not a copy, so setting device.pwd
        // below also changes what every other holder of that list sees.
        device = HomePageActivity.deviceBeans.get(position);
        initView();
    }

    private void initView() {
        back_layout = (RelativeLayout) findViewById(R.id.back_layout);

        title_text = (TextView) findViewById(R.id.title_text);
        ed_pwd = (EditText) findViewById(R.id.edit_pwd);
        title_text.setTypeface(fontFace);

        ed_pwd.setTypeface(fontFace);
        commit = (ImageView) findViewById(R.id.commit);

        back_layout.setOnClickListener(listener);
        commit.setOnClickListener(listener);
    }

    /**
     * One listener serves both clickable views and branches on the view id. A new clickable view
     * needs its own case, or it falls into default and does nothing.
     */
    private View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.back_layout:
                    finish();
                    break;
                case R.id.commit:
                    // An invalid password leaves the bean unchanged and keeps the screen open with
                    // a toast. A valid one is stored before the thread starts, so the thread sees
                    // the new value.
                    if (checkPWD(ed_pwd.getText().toString())) {
                        device.pwd = ed_pwd.getText().toString();
                        // The Handler is created on the UI thread, so it is bound to the main
                        // looper. The activity finishes right after this line, and nothing here
                        // waits for the thread's result.
                        new ConnectThread(getApplicationContext(), device, new Handler()).start();

                        finish();
                    } else {
                        Toast.makeText(getApplicationContext(), R.string.pwd_invalid, Toast.LENGTH_SHORT)
                                .show();
                    }
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Returns true only for 1 to 16 characters from [a-zA-Z0-9_]. For example, "cam_01" passes,
     * while "" (too short), "ab-c" (has a hyphen) and a 17-character string all fail. The pattern
     * is compiled again on each call.
     */
    private boolean checkPWD(String pwd) {

        Pattern p = Pattern.compile("^[a-zA-Z0-9_]{1,16}$");
        // 创建 Matcher 对象
        Matcher m = p.matcher(pwd);
        return m.matches();
    }
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Enter is consumed on both key down and key up and never reaches the focused view. It
        // only hides the keyboard, so it does not trigger commit.
        if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm.isActive()) {
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                        0);
            }
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // onTouchEvent runs only for touches that no child view consumed, so tapping empty space
        // hides the keyboard while tapping the EditText does not.
        if(inputMethodManager.isActive()){
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),0);
        }

        return super.onTouchEvent(event);
    }

}
