/*
 * Lets a user who forgot the password pass with the stored security answer, or else wipe all saved
 * settings. onCreate loads the question and answer from the "SETTINGS" preferences and the font
 * before initView, which shows both. One click listener routes each tap by view id. A correct
 * answer sends FORGET_PWD_ACTION_RESULT back to the calling page and closes this one. The "forget
 * answer" link asks for confirmation, then clears every setting and opens WelcomActivity. Tapping
 * the screen or pressing Enter hides the soft keyboard.
 */
package com.aldavio.aldavio_ipc.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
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
import com.aldavio.aldavio_ipc.view.AlertDialog;

/**
 * 忘记密码页面
 */

public class ForgetPwdActivity extends Activity{

	private RelativeLayout back_layout;
	private ImageView clear_content;
	private EditText ed_answer;
	private TextView title_text;
	private TextView tip;
	private TextView commit_btn;
	private TextView forget_answer;
	private TextView pwd_question;
	private InputMethodManager inputMethodManager ;
	private Typeface fontFace;
	private SharedPreferences sh;
	/**
	 * Editor taken from sh in onCreate; it is used only by the confirm dialog to clear all
	 * settings.
	 */
	private SharedPreferences.Editor ed;
	private String qustion;
	private String answer;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.forget_pwd_layout);
		MainActivity.setTranslucentStatus(this);
		// Loaded before initView, because initView applies this typeface to every text view.
		fontFace = Typeface.createFromAsset(getAssets(), "fonts/aldavio_ch.ttf");
		inputMethodManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		sh = getApplicationContext().getSharedPreferences("SETTINGS", Context.MODE_PRIVATE);
		ed = sh.edit();
		// A missing key gives an empty string, so the question line is blank and only an empty
		// input equals the answer.
		qustion = sh.getString("pwd_ques", "");
		answer = sh.getString("pwd_answer", "");
		initView();
	}
	
	//初始化View
	private void initView()
	{
		back_layout = (RelativeLayout)findViewById(R.id.back_layout);
		title_text = (TextView)findViewById(R.id.title_text);
		tip = (TextView)findViewById(R.id.tip);
		commit_btn = (TextView)findViewById(R.id.commit_btn);
		forget_answer = (TextView)findViewById(R.id.forget_answer);
		pwd_question = (TextView)findViewById(R.id.pwd_question);
		ed_answer = (EditText)findViewById(R.id.ed_answer);
		title_text.setTypeface(fontFace);
		title_text.getPaint().setFakeBoldText(true);
		tip.setTypeface(fontFace);
		commit_btn.setTypeface(fontFace);
		forget_answer.setTypeface(fontFace);
		pwd_question.setTypeface(fontFace);
		pwd_question.setText(qustion);
		ed_answer.setTypeface(fontFace);
		clear_content = (ImageView)findViewById(R.id.clear_content);
		
		back_layout.setOnClickListener(listener);
		clear_content.setOnClickListener(listener);
		forget_answer.setOnClickListener(listener);
		commit_btn.setOnClickListener(listener);
	}
	
	//View的监听事件
	private View.OnClickListener listener = new View.OnClickListener() 
	{
		@Override
		public void onClick(View view)
		{
			switch(view.getId())
			{
			case R.id.back_layout:
				//返回到上一页
				ForgetPwdActivity.this.finish();
				break;
				
			case R.id.clear_content:
				ed_answer.setText("");
				break;
				
			case R.id.commit_btn:
				// Exact, case-sensitive match with no trimming; for example "Cat " does not equal
				// the stored "Cat", so the error toast shows.
				if(ed_answer.getText().toString().equals(answer))
				{
					// Sends the intent that started this page back as the result data, with the
					// code LogonActivity expects.
					Intent intent1 = getIntent();
					setResult(LogonActivity.FORGET_PWD_ACTION_RESULT, intent1);
					ForgetPwdActivity.this.finish();
				}
				else
				{
					Toast.makeText(getApplicationContext(),R.string.answer_error, Toast.LENGTH_SHORT).show();
				}
				break;
				
			case R.id.forget_answer:
				ShowPromptDlg();
				break;
			}
		}
	};
	
	private void ShowPromptDlg()
	{
		AlertDialog dlg = new AlertDialog(ForgetPwdActivity.this).builder();
		dlg.setMsg(getResources().getString(R.string.sure_clear_data));
		dlg.setPositiveButton(getResources().getString(R.string.ok), new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				// clear() removes every key in SETTINGS, including the question and answer, and
				// commit() writes at once. This page is not finished, so it stays on the back
				// stack under WelcomActivity.
				ed.clear().commit();
				Intent intent = new Intent(ForgetPwdActivity.this, WelcomActivity.class);
				startActivity(intent);
			}
		});
		dlg.setNegativeButton(getResources().getString(R.string.cancel), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		dlg.show();
	}

    //触摸屏幕隐藏软键盘
	@Override
	public boolean onTouchEvent(MotionEvent event) 
	{  
        if(inputMethodManager.isActive())
        {  
        	inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);  
        }  
        return super.onTouchEvent(event);   
    }
	
	@Override  
    public boolean dispatchKeyEvent(KeyEvent event) 
	{
         // Returns true for both the down and the up Enter event, so Enter never reaches the
         // EditText and no new line is typed.
         if(event.getKeyCode()==KeyEvent.KEYCODE_ENTER)
         {
        	 if(inputMethodManager.isActive())
        	 {  
        		 inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);  
        	 }  
        	return true ;
         }
         // Every other key goes through normal dispatch.
         return super.dispatchKeyEvent(event);   
    }   
}
