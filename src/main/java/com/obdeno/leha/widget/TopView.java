/*
 * A reusable title bar that inflates the top_view layout into itself in either constructor, then
 * caches its child views so the setters can change the title text, the right image, and whether
 * the right area shows. Taps on the left or right container go through onClick to one optional
 * listener, which is told which container was tapped.
 */
package com.obdeno.leha.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obdeno.leha.R;

public class TopView extends LinearLayout implements View.OnClickListener {

	private LinearLayout top_viewLeftLv;
	private LinearLayout top_viewRightLv;
	private ImageView top_viewBackImg;
	private TextView top_viewTitle;
	private ImageView top_viewRightImg;

	private OnBtnClickListener onBtnClickListener;

	public TopView(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.top_view, this);
		initView();
	}

	public TopView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.top_view, this);
		initView();
	}

	/**
	 * Must run after inflate, because it looks up child ids inside the inflated layout.
	 */
	protected void initView() {
		top_viewLeftLv = (LinearLayout) findViewById(R.id.top_viewLeftLv);
		top_viewBackImg = (ImageView) findViewById(R.id.top_viewBackImg);
		top_viewTitle = (TextView) findViewById(R.id.top_viewTitle);
		top_viewRightLv = (LinearLayout) findViewById(R.id.top_viewRightLv);
		top_viewRightImg = (ImageView) findViewById(R.id.top_viewRightImg);

		top_viewLeftLv.setOnClickListener(this);
		top_viewRightLv.setOnClickListener(this);

	}

	public void setTitle(String str) {
		top_viewTitle.setText(str);
	}

	public void setRightImg(int id) {
		// This sets the background rather than the image source, so the id is drawn behind any
		// source image.
		top_viewRightImg.setBackgroundResource(id);
	}

	public void setRightLv(boolean isShow) {
		if (isShow) {
			top_viewRightLv.setVisibility(View.VISIBLE);
		} else {
			// GONE also frees the container's layout space, unlike INVISIBLE.
			top_viewRightLv.setVisibility(View.GONE);
		}
	}

	public void setOnBtnClickListener(OnBtnClickListener onBtnClickListener) {
		this.onBtnClickListener = onBtnClickListener;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_viewLeftLv:
			// When no listener is set, the tap is simply dropped.
			if (onBtnClickListener != null) {
				onBtnClickListener.OnClick(top_viewLeftLv);
			}
			break;
		case R.id.top_viewRightLv:
			if (onBtnClickListener != null) {
				onBtnClickListener.OnClick(top_viewRightLv);
			}
			break;
		}
	}

	/**
	 * The callback gets the container view itself, so a caller can tell left from right by its id.
	 */
	public interface OnBtnClickListener {
		void OnClick(LinearLayout ll);
	}

}
