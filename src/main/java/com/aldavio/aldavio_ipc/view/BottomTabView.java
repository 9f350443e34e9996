/*
 * A LinearLayout subclass with only the code-only constructor, so it cannot be inflated from an
 * XML layout.
 */
package com.aldavio.aldavio_ipc.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

public class BottomTabView extends LinearLayout {

    private LayoutInflater inflater;

    public BottomTabView(Context context) {
        super(context);
    }
}
