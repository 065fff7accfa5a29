/*
 * Shows a fixed set of share targets as a screen-wide, 130dp-high popup grid. The constructor sets
 * the window flags, size and animation and inflates pop_share_bottom. initData then fills
 * mActionItems with two entries, and initUI binds that list to a ShareItemAdapter on a MyGridView
 * and wires the close icon. show records the anchor and places the popup at its bottom edge. A
 * cell tap dismisses the popup and then reports the item, position and anchor to the listener set
 * through setItemOnClickListener. The EventBus registration from the constructor is undone in
 * dismiss.
 */
package com.renvemex.livevideo.widget.pop;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.renvemex.component.views.MyGridView;
import com.renvemex.livevideo.R;
import com.renvemex.livevideo.app.HdTvApplication;
import com.renvemex.livevideo.utils.LogUtil;
import com.renvemex.livevideo.utils.Utils;

import java.util.ArrayList;

import org.simple.eventbus.EventBus;

public class SharePopupBottom extends PopupWindow {

	private Context mContext;
	private int mScreenWidth;
	private int mScreenHeight;
	private Rect mRect = new Rect();
	private final int[] mLocation = new int[2];
	private static final String TAG = "SharePopupBottom";
	private int popupGravity = Gravity.NO_GRAVITY;
	/**
	 * Filled only by initData; grid positions index this list directly.
	 */
	private ArrayList<ActionItem> mActionItems = new ArrayList<ActionItem>();

	private OnItemOnClickListener mItemOnClickListener;
	ImageView ivClose;
	MyGridView gv;

	ShareItemAdapter adapter;
	/**
	 * Anchor of the latest show call, passed back to the item listener; null before show.
	 */
	View rootView;

	public SharePopupBottom(Context mContext) {
		// Passes match-parent width and wrap-content height to the full constructor.
		this(mContext, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	@SuppressLint("InflateParams")
	public SharePopupBottom(Context context, int width, int height) {
		// Undone by the unregister in dismiss.
		EventBus.getDefault().register(this);
		this.mContext = context;
		setFocusable(true);
		setTouchable(true);
		setOutsideTouchable(true);
		this.mScreenWidth = HdTvApplication.getInstance().screenWidth;
		this.mScreenHeight = HdTvApplication.getInstance().screenHeight;

		setWidth(mScreenWidth);
			setHeight(Utils.dip2px(mContext, 130));
			setAnimationStyle(R.style.PopupBottomAnimation);
		setBackgroundDrawable(new BitmapDrawable());
		
		View inflate = LayoutInflater.from(mContext).inflate(R.layout.pop_share_bottom, null);
		this.setContentView(inflate);
		// initData runs first so the list already holds both entries when initUI hands it to the
		// adapter. initUI's view lookups need the content view set just above.
		initData();
		initUI();
	}

	OnClickListener onclick = new OnClickListener() {

		@Override
		public void onClick(View v) {
			int id = v.getId();

		}
	};

	private void initData() {
		mActionItems.add(new ActionItem(mContext, "微信好友", R.drawable.wechat_icon));
		mActionItems.add(new ActionItem(mContext, "朋友圈", R.drawable.wechat_moments_icon));
	}

	private void initUI() {
		ivClose = (ImageView) getContentView().findViewById(R.id.iv_close);
		ivClose.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();

			}
		});

		gv = (MyGridView) getContentView().findViewById(R.id.gv);
		adapter = new ShareItemAdapter(mContext);
		adapter.setList(mActionItems);
		gv.setAdapter(adapter);
		gv.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Dismiss comes before the callback, so EventBus is already unregistered when the
				// listener runs.
				dismiss();
				// 回调点击的条目
				if (mItemOnClickListener != null) {
					mItemOnClickListener.onItemClick(mActionItems.get(position), position, rootView);
				}
			}
		});

	}

	public void show(View anchor) {
		rootView = anchor;
		anchor.getLocationOnScreen(mLocation);
		// mRect becomes the anchor's on-screen bounds; only its bottom edge is used for placement.
		mRect.set(mLocation[0], mLocation[1], mLocation[0] + anchor.getWidth(), mLocation[1] + anchor.getHeight());

		// The popup is centred across the screen: with its width equal to the screen width W, x is
		// (W - W) / 2 = 0. y is the anchor's bottom edge on screen.
		showAtLocation(anchor, popupGravity, (mScreenWidth - getWidth()) / 2, mRect.bottom);
		Log(" mRect.bottom=" + mRect.bottom);
	}

	public void setItemOnClickListener(OnItemOnClickListener onItemOnClickListener) {
		this.mItemOnClickListener = onItemOnClickListener;
	}

	@Override
	public void dismiss() {
		super.dismiss();
		EventBus.getDefault().unregister(this);
	}

	private void Log(String s) {

		LogUtil.Log(TAG, s);
	}

}
