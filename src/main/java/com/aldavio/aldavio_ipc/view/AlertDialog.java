/*
 * builder must be called before anything else: it inflates the layout and creates the Dialog that
 * setMsg, the button setters and show all use. Both buttons start hidden, and each setter reveals
 * only its own button. Every setter returns this, so a call chain reads
 * builder().setMsg(...).setPositiveButton(...).show().
 */
package com.aldavio.aldavio_ipc.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import com.aldavio.aldavio_ipc.R;

/**
 * The app's confirm dialog: a message with an OK and a cancel button. Each button runs its
 * listener and closes the dialog.
 */
public class AlertDialog {
	private Context context;
	private Dialog dialog;
	private TextView txt_msg;
	private Button btn_neg;
	private Button btn_pos;

	public AlertDialog(Context context) {
		this.context = context;
	}

	public AlertDialog builder() {
		// Inflated without a parent, because the Dialog becomes its container through
		// setContentView.
		View view = LayoutInflater.from(context).inflate(R.layout.view_alertdialog, null);
		txt_msg = (TextView) view.findViewById(R.id.txt_msg);
		btn_neg = (Button) view.findViewById(R.id.btn_neg);
		btn_pos = (Button) view.findViewById(R.id.btn_pos);
		btn_neg.setVisibility(View.GONE);
		btn_pos.setVisibility(View.GONE);
		dialog = new Dialog(context, R.style.AlertDialogStyle);
		dialog.setContentView(view);
		return this;
	}

	public AlertDialog setMsg(String msg) {
		txt_msg.setText(msg);
		return this;
	}

	public AlertDialog setPositiveButton(String text, final OnClickListener listener) {
		return setButton(btn_pos, text, listener);
	}

	public AlertDialog setNegativeButton(String text, final OnClickListener listener) {
		return setButton(btn_neg, text, listener);
	}

	/**
	 * The listener is called unchecked, so it must not be null. It runs before dismiss, so it sees
	 * the dialog still showing.
	 */
	private AlertDialog setButton(Button button, String text, final OnClickListener listener) {
		button.setVisibility(View.VISIBLE);
		button.setText(text);
		button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onClick(v);
				dialog.dismiss();
			}
		});
		return this;
	}

	public void show() {
		dialog.show();
	}
}
