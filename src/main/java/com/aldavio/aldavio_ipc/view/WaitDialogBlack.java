/*
 * Shows a loading dialog with a single text label; the text can be given before or after the
 * dialog builds its content view.
 */
package com.aldavio.aldavio_ipc.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.aldavio.aldavio_ipc.R;

public class WaitDialogBlack extends Dialog {
    private String m_strContext;
    private TextView tv;

    public WaitDialogBlack(Context context, String strContext) {
        super(context, R.style.loadingDialogStyle);
        m_strContext = strContext;
    }

    /**
     * Private, so only this class can create a dialog with a custom theme and the default wait
     * prompt.
     */
    private WaitDialogBlack(Context context, int theme) {
        super(context, theme);
        m_strContext = context.getResources().getString(R.string.prompt_wait);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_waitting_black);

        tv = (TextView) this.findViewById(R.id.tv);
        tv.setText(m_strContext);

    }

    /**
     * Stores the text so onCreate applies it later, and updates the label right away only once
     * onCreate has looked it up.
     */
    public void SetTitle(String strTitle) {
        m_strContext = strTitle;
        if (tv != null) {
            tv.setText(m_strContext);
        }
    }
}
