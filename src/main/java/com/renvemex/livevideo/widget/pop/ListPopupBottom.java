/*
 * Shows a caller-supplied list of ActionItems as a screen-wide popup whose height grows with the
 * item count. The constructor sets the window flags, size and animation, inflates pop_list_bottom,
 * and then initUI wires the cancel row and the list to a ListPopupAdapter over the same list. show
 * records the anchor and places the popup at the anchor's bottom edge. A row tap dismisses the
 * popup and then reports the item, its position and that anchor to the registered
 * OnItemOnClickListener. The EventBus registration made in the constructor is undone in dismiss.
 */
package com.renvemex.livevideo.widget.pop;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.renvemex.livevideo.R;
import com.renvemex.livevideo.app.HdTvApplication;
import com.renvemex.livevideo.utils.LogUtil;
import com.renvemex.livevideo.utils.Utils;

import java.util.ArrayList;

import org.simple.eventbus.EventBus;

public class ListPopupBottom extends PopupWindow {

	private Context mContext;
	private int mScreenWidth;
	private int mScreenHeight;
	private Rect mRect = new Rect();
	private final int[] mLocation = new int[2];
	private static final String TAG = "ListPopupBottom";
	private int popupGravity = Gravity.NO_GRAVITY;
	/**
	 * Replaced by the constructor's list; the adapter shows that same list, so a clicked position
	 * indexes it directly.
	 */
	private ArrayList<ActionItem> mActionItems = new ArrayList<ActionItem>();

	private OnItemOnClickListener mItemOnClickListener;
	LinearLayout llCancel;
	ListView listView;

	ListPopupAdapter adapter;
	/**
	 * Anchor from the latest show call, handed back to the item listener.
	 */
	View rootView;

	private ListPopupBottom(Context mContext) {
		this(mContext, null);
	}

	/**
	 * @param data
	 *            列表条目，弹窗高度随条目数变化
	 */
	public ListPopupBottom(Context context, ArrayList<ActionItem> data) {
		// Paired with the unregister in dismiss.
		EventBus.getDefault().register(this);

		mActionItems = data;

		this.mContext = context;
		setFocusable(true);
		setTouchable(true);
		setOutsideTouchable(true);
		this.mScreenWidth = HdTvApplication.getInstance().screenWidth;
		this.mScreenHeight = HdTvApplication.getInstance().screenHeight;

		setWidth(mScreenWidth);

		// One 60dp row per item plus 150dp for the rest of the layout; three items give 3 ×
		// dip2px(60) + dip2px(150).
		int height= data.size() * Utils.dip2px(mContext, 60)+ Utils.dip2px(mContext, 150) ;
		Log("setHeight=" + height);
		setHeight(height);
		setAnimationStyle(R.style.PopupBottomAnimation);
		setBackgroundDrawable(new BitmapDrawable());
		
		View inflate = LayoutInflater.from(mContext).inflate(R.layout.pop_list_bottom, null);
		this.setContentView(inflate);
		initData();
		// initUI looks its views up through getContentView, so it must follow setContentView.
		initUI();
	}

	OnClickListener onclick = new OnClickListener() {

		@Override
		public void onClick(View v) {
			int id = v.getId();

		}
	};

	private void initData() {
	}

	private void initUI() {
		llCancel = (LinearLayout) getContentView().findViewById(R.id.ll_cancel);
		llCancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();

			}
		});

		listView = (ListView) getContentView().findViewById(R.id.list);
		adapter = new ListPopupAdapter(mContext);
		adapter.setList(mActionItems);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Dismissing first also unregisters from EventBus before the callback runs.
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
		// Fills mLocation with the anchor's top-left corner in screen coordinates, from which
		// mRect gets the anchor's full bounds.
		anchor.getLocationOnScreen(mLocation);
		mRect.set(mLocation[0], mLocation[1], mLocation[0] + anchor.getWidth(), mLocation[1] + anchor.getHeight());

		// The popup is centred across the screen: with its width equal to the screen width W, x is
		// (W - W) / 2 = 0. y is the anchor's bottom edge on screen.
		showAtLocation(anchor, popupGravity, (mScreenWidth - getWidth()) / 2, mRect.bottom);
		Log(" mRect.bottom=" + mRect.bottom);
	}

	public void setOnItemClickListener(OnItemOnClickListener onItemOnClickListener) {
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
