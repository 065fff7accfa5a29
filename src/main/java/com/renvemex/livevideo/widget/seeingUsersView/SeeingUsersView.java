/*
 * Shows the audience of an OnlineVideoObject as a horizontal row of user avatars with a count
 * label. Either constructor inflates view_seeing_users and builds the RecyclerView and its adapter
 * over mDatas. Nothing loads until init supplies the video, which sets a searching label and
 * queries the audience. Each successful query replaces the contents of mDatas in place and updates
 * the count, while failures are only logged. Tapping an avatar opens a profile dialog unless it is
 * the signed-in user.
 */
package com.renvemex.livevideo.widget.seeingUsersView;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.bmob.v3.listener.FindListener;

import com.renvemex.component.activity.BaseFragmentActivity;
import com.renvemex.component.preference.AppPref;
import com.renvemex.livevideo.R;
import com.renvemex.livevideo.bean.bmob.OnlineVideoObject;
import com.renvemex.livevideo.bean.bmob.UserDetailObject;
import com.renvemex.livevideo.ui.login.UserManager;
import com.renvemex.livevideo.utils.LogUtil;
import com.renvemex.livevideo.utils.ProfileUtil;

import java.util.ArrayList;
import java.util.List;

public class SeeingUsersView extends RelativeLayout {

	Context context;
	AppPref pf;
	View view;
	private MyRecyclerView mRecyclerView;
	private SeeingUserAdapter mAdapter;
	OnlineVideoObject video;
	TextView tvSeeingCnt;
	/**
	 * Handed to the adapter; loadData refreshes it in place rather than reassigning it.
	 */
	private List<UserDetailObject> mDatas = new ArrayList<UserDetailObject>();
	/**
	 * Offset passed to findAudienceList; starts at zero.
	 */
	int skip;
	BaseFragmentActivity activity;

	protected static final String TAG = "SeeingUsersView";

	public SeeingUsersView(Context context, AttributeSet attrs) {
		super(context, attrs);

		this.context = context;
		initUI();
	}

	public void init(OnlineVideoObject video, BaseFragmentActivity activity) {
		this.video = video;
		this.activity = activity;
		initData();

	}

	public SeeingUsersView(Context context) {
		super(context);

		this.context = context;
		initUI();
	}

	private void initUI() {
		pf = AppPref.getInstance();

		view = LayoutInflater.from(context).inflate(R.layout.view_seeing_users, null);
		this.addView(view);

		tvSeeingCnt = (TextView) findViewById(R.id.tv_seeing_cnt);

		mRecyclerView = (MyRecyclerView) view.findViewById(R.id.rcv_head);

		LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
		linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
		mRecyclerView.setLayoutManager(linearLayoutManager);

		mAdapter = new SeeingUserAdapter(context, mDatas);
		mRecyclerView.setAdapter(mAdapter);

		mRecyclerView.setOnItemScrollChangeListener(new MyRecyclerView.OnItemScrollChangeListener() {

			@Override
			public void onChange(View view, int position) {
			}
		});

		mAdapter.setOnItemClickLitener(new SeeingUserAdapter.OnItemClickLitener() {

			@Override
			public void onItemClick(View view, int position) {
				// Clamps an out-of-range position to the last user: with five users, position 7
				// picks index 4.
				int index = position < mDatas.size() ? position : mDatas.size() - 1;
				UserDetailObject user = mDatas.get(index);

				// 点击自己时不弹出资料框
				if(!UserManager.getUserId().equals(user.getRelateUserId())){
					ProfileUtil.getInstance().showProfileDialog(context, user);
				}
				
			}
		});

	}

	/**
	 * Requires init to have set a video first, since loadData uses it directly.
	 */
	public void refreshData() {
		loadData();
	}

	public void initData() {
		if (video != null) {
			tvSeeingCnt.setText(R.string.searching_audience);
			loadData();
		}
	}

	private void loadData() {
		// Queries from offset skip; results arrive in one of the two callbacks below.
		video.findAudienceList(skip, new FindListener<UserDetailObject>() {

			public void onSuccess(List<UserDetailObject> datas) {
				Log("查询观众列表数量 size=" + datas.size());

				// Clear followed by addAll keeps the same list object the adapter was given.
				mDatas.clear();
				mDatas.addAll(datas);
				mAdapter.notifyDataSetChanged();

				// The label uses the adapter's item count after the refresh, formatted into
				// seeing_user.
				tvSeeingCnt.setText(String.format(getResources().getString(R.string.seeing_user), mAdapter.getItemCount()));
			}

			public void onError(int code, String msg) {
				Log("查询观众列表失败 msg=" + msg);
			}
		});

	}

	private void Log(String string) {
		LogUtil.Log(TAG, string);
	}

}
