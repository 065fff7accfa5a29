/*
 * Lists the users that the signed-in user follows, with pull-down refresh and paged loading.
 * getInstance hands out one shared fragment until it is destroyed, and its view is inflated once
 * and reused. loadData reads a page of concern records starting at skip, then fetches each target
 * user's details separately and appends each one as it arrives. pullDownCount acts as a generation
 * number: both the page reply and each detail reply are dropped if a newer pull-down has happened
 * since the load began. isRefresh tells the reply handler whether it is serving a pull-down or a
 * pull-up.
 */
package com.renvemex.livevideo.ui.my;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.bmob.v3.listener.FindListener;
import cn.bmob.v3.listener.GetListener;

import com.renvemex.component.fragment.BaseFragment;
import com.renvemex.component.views.pullToRefresh.PullToRefreshBase;
import com.renvemex.component.views.pullToRefresh.PullToRefreshListView;
import com.renvemex.livevideo.R;
import com.renvemex.livevideo.bean.bmob.ConcernObject;
import com.renvemex.livevideo.bean.bmob.UserDetailObject;
import com.renvemex.livevideo.utils.HdtvUtils;
import com.renvemex.livevideo.utils.LogUtil;
import com.renvemex.livevideo.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class MyAttentionFragment extends BaseFragment {
	private final static String TAG = "MyAttentionFragment";
	private static MyAttentionFragment self;
	private TextView mEmptyImg;
	private ListView mListView;
	private UserAttentionAdapter adapter;
	private List<UserDetailObject> userList = new ArrayList<UserDetailObject>();
	private PullToRefreshListView mPullListView;
	/**
	 * Number of concern records already read. A pull-down resets it to 0 and each page reply adds
	 * its size.
	 */
	private int skip = 0;
	private boolean mIsStart = true;
	private boolean isRefresh = true;
	/**
	 * count is reset at the start of each load and raised once per record. After a non-empty page
	 * it therefore reaches the page size, which leaves canLoadDate true.
	 */
	private int count = 0;
	private boolean canLoadDate = true;
	// Counts pull-downs, so that replies to a load made before the latest one are dropped.
	private int pullDownCount = 0;
	/**
	 * Returns the same instance on every call until it is destroyed with its screen, and creates
	 * it on first use.
	 */
	public static MyAttentionFragment getInstance(){
		if(self == null)
			self = new MyAttentionFragment();
		return self;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The next screen gets a new fragment; this one keeps the views of the screen that is gone.
		if(self == this)
			self = null;
	}
	public MyAttentionFragment() {

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		LogUtil.Log(TAG, "onCreateView");
		// The view and list are built only on the first call, so later calls return the same view
		// with its loaded data intact.
		if (mView == null) {
			mView = inflater.inflate(R.layout.fragment_my_attention, null);
			mPullListView = (PullToRefreshListView) findViewById(R.id.main_content_listview);
			mPullListView.setPullRefreshEnabled(true);
			// Only pull-down is enabled at first. Scroll loading is switched on later, once a
			// refresh returns a full page.
			mPullListView.setPullLoadEnabled(false);
			mPullListView.setScrollLoadEnabled(false);
			mListView = mPullListView.getRefreshableView();
			mEmptyImg = (TextView) findViewById(R.id.my_attention_empty_img);
			initData();
		}
		return mView;
	}

	private void initData() {
		adapter = new UserAttentionAdapter(getActivity(),R.layout.item_user_attention);
		mListView.setAdapter(adapter);
		adapter.setList(userList);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long l) {
				UserDetailObject object = userList.get(position);
			}
		});
		mPullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				mPullListView.setScrollLoadEnabled(false);

				// A pull-down starts over: it resets the offset, moves to a new generation, and
				// empties the list before loading.
				if (canLoadDate) {
					isRefresh = true;
					skip = 0;
					pullDownCount++;
					userList.clear();
					adapter.setList(userList);
					loadData();
				} else {
					onLoad();
				}

			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				if (canLoadDate) {
					isRefresh = false;
					loadData();
				} else {
					onLoad();
					showToast(R.string.no_more_data);
				}
			}

		});
		mPullListView.doPullRefreshing(true, 500);
	}

	private void loadData() {
		// With no login, the refresh indicators are stopped and a toast is shown instead of a
		// query.
		if (!HdtvUtils.getIsLogin()) {
			onLoad();
			showToast(getString(R.string.please_login));
		} else {
			
			count = 0;
			// Captures the generation of this load so the callbacks can tell whether it has been
			// superseded.
			final int pullDown = pullDownCount;
			
			ConcernObject.findConcernListofUser(skip,pf.getString("user_id", ""), new FindListener<ConcernObject>() {//查询关注的用户
				@Override
				public void onSuccess(List<ConcernObject> list) {
					if (pullDown != pullDownCount) {
						return;
					}
					final int listSize = list.size();
					// skip counts the concern records read, so the next page starts after them
					// whether or not each user's details come back.
					skip += listSize;
					// The indicators stop as soon as the records arrive, while user details are
					// still loading.
					onLoad();
					for (int i = 0; i < listSize; i++) {
						final String targetId = list.get(i).getTargetObjectId();
						UserDetailObject user = new UserDetailObject();
						// Each detail lookup is independent, so users appear in the order their
						// replies arrive. A failed lookup leaves that user out without notice.
						user.objectWithRelatedObjectId(targetId,new GetListener<UserDetailObject>(){

							@Override
							public void onSuccess(
									UserDetailObject userDetailObject) {
		
								// The generation is checked again because a pull-down may happen
								// while detail lookups are still in flight.
								if(userDetailObject != null && pullDown == pullDownCount){
									LogUtil.Log(TAG, "objectWithRelatedObjectId name="+userDetailObject.getNickName()+" userId="+userDetailObject.getRelateUserId()+" targetUserId="+targetId);
									userList.add(userDetailObject);
									adapter.notifyDataSetChanged();
								}
								}
							@Override
							public void onFailure(int errorcode, String arg1) {
								
							}
							
						});

						count++;
						if (count == listSize) {
							canLoadDate = true;

						} else {
							canLoadDate = false;
						}
					}
					LogUtil.Log(TAG, "findConcernListofUser list="+listSize);
					if(isRefresh){

						// userList may not yet hold details that are still in flight, so the empty
						// notice depends mainly on the page itself being empty.
						if(listSize == 0 && userList.size() == 0){
							mEmptyImg.setVisibility(View.VISIBLE);
						}else{
							mEmptyImg.setVisibility(View.GONE);
						}

						// A page of 20 or more records turns on scroll loading. For example, 20
						// records enable it, while 7 records turn it off.
						if(listSize>=20){
							mPullListView.setScrollLoadEnabled(true);
							mPullListView.setHasMoreData(true);
						}else{
							mPullListView.setScrollLoadEnabled(false);
						}
					}else{
						// A pull-up that returns no records tells the list there is no more data.
						if(listSize == 0){
							showToast(R.string.no_more_data);
							mPullListView.setHasMoreData(false);
						}
						mEmptyImg.setVisibility(View.GONE);
					}
				}

				@Override
				public void onError(int arg0, String arg1) {
					onLoad();
				}
			});
		}

	}

	/**
	 * Ends both the pull-down and pull-up indicators and stamps the current time as the last
	 * update.
	 */
	private void onLoad() {
		mPullListView.onPullDownRefreshComplete();
		mPullListView.onPullUpRefreshComplete();
		setLastUpdateTime();
	}

	private void setLastUpdateTime() {
		String text = Utils.formatDateTime(System.currentTimeMillis());
		mPullListView.setLastUpdatedLabel(text);
	}
}
