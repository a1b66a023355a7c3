package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * Small stand-in for the SlidingMenu library (no registry here serves it), with only what the app
 * calls. The menu ("behind" view) lies under the content ("above" view). A swipe to the right slides
 * the content aside until only the behind offset of it is left on screen; a tap on that uncovered
 * content, a swipe back to the left or showContent() closes the menu again. Only the LEFT mode and
 * full screen touch mode are implemented.
 */
public class SlidingMenu extends FrameLayout {
	public static final int LEFT = 0;
	public static final int TOUCHMODE_FULLSCREEN = 1;

	public interface OnClosedListener {
		void onClosed();
	}

	private final FrameLayout mBehind, mAbove;
	private final int mTouchSlop;
	private final Paint mFadePaint = new Paint();
	private Drawable mShadow;
	private int mShadowWidth, mBehindOffset, mTouchMode;
	private float mFadeDegree, mDownX, mDownY;
	private boolean mOpen, mDragging;

	public SlidingMenu(Context context) {
		super(context);
		mBehind = new FrameLayout(context);
		mBehind.setVisibility(INVISIBLE);
		mAbove = new FrameLayout(context);
		// An above view without a background would show the menu through it while it slides
		TypedArray a = context.obtainStyledAttributes(new int[] { android.R.attr.windowBackground });
		mAbove.setBackgroundDrawable(a.getDrawable(0));
		a.recycle();
		addView(mBehind);
		addView(mAbove);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setContent(int res) {
		LayoutInflater.from(getContext()).inflate(res, mAbove, true);
	}

	public void setMenu(int res) {
		LayoutInflater.from(getContext()).inflate(res, mBehind, true);
	}

	public void setShadowWidthRes(int resId) {
		mShadowWidth = getResources().getDimensionPixelSize(resId);
	}

	public void setShadowDrawable(int resId) {
		mShadow = getResources().getDrawable(resId);
	}

	/** The part of the content that stays on screen while the menu is open. */
	public void setBehindOffsetRes(int resId) {
		mBehindOffset = getResources().getDimensionPixelSize(resId);
		mBehind.setPadding(0, 0, mBehindOffset, 0);
	}

	/** How dark the menu is while the content still covers it (0 to 1). */
	public void setFadeDegree(float degree) {
		mFadeDegree = degree;
	}

	/** Only LEFT exists here. */
	public void setMode(int mode) {
	}

	/** Until TOUCHMODE_FULLSCREEN is set, a swipe does not open the menu. */
	public void setTouchModeAbove(int mode) {
		mTouchMode = mode;
	}

	// The secondary (right) menu shows only in the library's LEFT_RIGHT mode, which is left out here.
	public void setSecondaryMenu(int res) {
	}

	public void setSecondaryShadowDrawable(int resId) {
	}

	/** Closes the menu at once (there is no animation here). */
	public void showContent(boolean animate) {
		mOpen = false;
		slideTo(0);
	}

	private void showMenu() {
		mOpen = true;
		slideTo(maxOffset());
	}

	private int maxOffset() {
		return getWidth() - mBehindOffset;
	}

	private void slideTo(float x) {
		x = Math.max(0, Math.min(x, maxOffset()));
		mAbove.setTranslationX(x);
		mBehind.setVisibility(x > 0 ? VISIBLE : INVISIBLE);
		invalidate();
	}

	// A horizontal move past the touch slop: to the right when closed, either way when open
	private boolean startsDrag(MotionEvent ev) {
		float dx = ev.getX() - mDownX;
		return (mOpen || mTouchMode == TOUCHMODE_FULLSCREEN && dx > 0)
				&& Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(ev.getY() - mDownY);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			mDownX = ev.getX();
			mDownY = ev.getY();
			mDragging = false;
			// While open, the uncovered content takes no touches of its own
			return mOpen && mDownX >= mAbove.getTranslationX();
		}
		return mDragging = ev.getActionMasked() == MotionEvent.ACTION_MOVE && startsDrag(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_MOVE:
			if (!mDragging)
				mDragging = startsDrag(ev);
			if (mDragging)
				slideTo((mOpen ? maxOffset() : 0) + ev.getX() - mDownX);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// A drag settles on the nearer side; a tap closes the menu unless it was on the menu
			float left = mAbove.getTranslationX();
			if (mDragging ? left > maxOffset() / 2 : mOpen && mDownX < left)
				showMenu();
			else
				showContent(false);
			mDragging = false;
			break;
		}
		return true;
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		int left = (int) mAbove.getTranslationX();
		if (left <= 0)
			return;
		mFadePaint.setColor(Color.argb((int) (255 * mFadeDegree * (1 - left / (float) maxOffset())), 0, 0, 0));
		canvas.drawRect(0, 0, left, getHeight(), mFadePaint);
		if (mShadow != null) {
			mShadow.setBounds(left - mShadowWidth, 0, left, getHeight());
			mShadow.draw(canvas);
		}
	}
}
