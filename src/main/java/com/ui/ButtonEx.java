/*
 * A LinearLayout that inflates an image and a text view and swaps both between a normal and a
 * selected version read from XML attributes. setSelected does the swap; when a selected text or
 * image is not given, the normal one stays.
 */
package com.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravitec.gxmh.R;

/** 图片加文字的按钮；选中时换成 btSelText 和 src_select。 */
public class ButtonEx extends LinearLayout {

	ImageView mImage;
	TextView mText;
	CharSequence mStrText;
	CharSequence mStrSelText;
	Drawable mImageNormal;
	Drawable mImageSelect;

	public ButtonEx(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.bt, this);
		mImage = (ImageView) findViewById(R.id.btImage);
		mText = (TextView) findViewById(R.id.btText);
		setClickable(true);

		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MyAttr);
		mStrText = a.getText(R.styleable.MyAttr_btText);
		mStrSelText = a.getText(R.styleable.MyAttr_btSelText);
		mImageNormal = a.getDrawable(R.styleable.MyAttr_src_image);
		mImageSelect = a.getDrawable(R.styleable.MyAttr_src_select);
		// The TypedArray is recycled once all four attributes are read.
		a.recycle();
		setSelected(false);
	}

	@Override
	public void setSelected(boolean selected) {
		super.setSelected(selected);
		// setSelected may run before the views are assigned; the check skips the swap until then,
		// and the constructor's own call sets the first state.
		if (mText == null)
			return;
		mText.setText(selected && mStrSelText != null ? mStrSelText : mStrText);
		mImage.setImageDrawable(selected && mImageSelect != null ? mImageSelect : mImageNormal);
	}

	public void SetTextColor(int color) {
		mText.setTextColor(color);
	}
}
