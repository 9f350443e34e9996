/*
 * A LinearLayout filled from bottom_tab_item whose icon and text colour switch between normal and
 * checked. A tap asks MainActivity's pager to show page index. When the page changes, the pager
 * calls MainActivity.chageBottonTab, and that is how the checked state follows the pager. The
 * context must be a MainActivity.
 */
package com.aldavio.aldavio_ipc.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aldavio.aldavio_ipc.R;
import com.aldavio.aldavio_ipc.activity.MainActivity;

/**
 * One tab of the main screen's bottom bar: its icon and name, checked or not. A tap shows its page.
 */
public class BottomTabItem extends LinearLayout implements View.OnClickListener {
	private ImageView tab_icon;
	private TextView tab_text;
	private int normalDrawableId, checkedDrawableId, index;

	public BottomTabItem(Context context, int normalDrawableId, int checkedDrawableId,
			int nameId, int index) {
		super(context);
		this.normalDrawableId = normalDrawableId;
		this.checkedDrawableId = checkedDrawableId;
		this.index = index;
		LayoutInflater.from(context).inflate(R.layout.bottom_tab_item, this);
		tab_icon = (ImageView) findViewById(R.id.tab_icon);
		tab_text = (TextView) findViewById(R.id.tab_text);
		tab_text.setText(nameId);
		// Every tab starts unchecked; choosing the checked one is left to MainActivity.
		setItemChecked(false);
		setOnClickListener(this);
	}

	public void setItemChecked(boolean checked) {
		tab_icon.setImageResource(checked ? checkedDrawableId : normalDrawableId);
		tab_text.setTextColor(getResources().getColor(
				checked ? R.color.textColor_selected : R.color.textColor_unselected));
	}

	/**
	 * The context is cast unchecked, so a tab built in any other activity throws on its first tap.
	 */
	@Override
	public void onClick(View v) {
		((MainActivity) getContext()).viewGroup.showPage(index);
	}
}
