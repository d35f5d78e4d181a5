/*
 * A popup window that shows a given view at its content size and keeps that view in m_popuView.
 */
package com.ui;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/** 播放界面的弹出菜单。 */
public class playMenuWindow extends PopupWindow {

	public View m_popuView;

	public playMenuWindow(Activity ctx, View content) {
		super(content, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		m_popuView = content;
	}
}
