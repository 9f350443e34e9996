/*
 * Shows the saved log file as plain text in a full-screen page that keeps the screen on. onCreate
 * reads the file into logs through initData, then initView binds the views and the back button.
 * onResume copies the text into log_text only when something was read, so a failed or empty read
 * leaves the layout's own text.
 */
package com.aldavio.aldavio_ipc.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.aldavio.aldavio_ipc.R;
import com.aldavio.aldavio_ipc.utils.MinovexIpcUtil;

import java.io.File;
import java.io.FileInputStream;

public class ExceptionLogsActivity extends Activity 
{
	private RelativeLayout back_layout;
	private TextView log_text;
	/**
	 * Starts as an empty string, so the equals check in onResume needs no null test even if the
	 * read fails.
	 */
	private String logs = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, 
			WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.exception_layout);
    	MainActivity.setTranslucentStatus(this);
        // initData only touches the file, so it may run before initView; log_text is bound before
        // onResume uses it.
        initData();
        initView();
	}
	
	private void initView()
	{
		back_layout = (RelativeLayout)findViewById(R.id.back_layout);
		log_text = (TextView)findViewById(R.id.log_text);
		
		//返回按钮的监听事件
		back_layout.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				ExceptionLogsActivity.this.finish();
			}
		});
	}
	
	private void initData()
	{
		logs = getTimezoneText();
	}

	@Override
	protected void onResume() 
	{
		super.onResume();
		if(!logs.equals(""))
		{
			log_text.setText(logs);
		}
	}

	
	/**
	 * 读取日志文件内容（GB2312编码）
	 * 
	 * @return 日志文本，读取失败时为空字符串
	 */
	public String getTimezoneText() 
	{
		String fileName = "Log.log"; 
		StringBuffer text = new StringBuffer();
		try 
		{
			File dir = new File(MinovexIpcUtil.getLogPath());
			File file = new File(dir + "/" + fileName);
				FileInputStream fis = new FileInputStream(file);
				// The buffer is sized from available() and filled by one read call, so the whole
				// file is taken as one block.
				int size = fis.available();
				byte[] buffer=new byte[size];
				fis.read(buffer);  
				fis.close();  
				// The bytes are decoded as GB2312, so a log written in another charset will show
				// wrong characters.
				String log = new String(buffer,"GB2312");
				text.append(log);
		}
		catch (Exception e)
		{
			// Any failure, such as a missing directory or file, is only printed, and the method
			// returns the empty buffer.
			e.printStackTrace();
		}
		return text.toString();
	}
}
