/*
 * Shows the logged-in user's fans in a pull-to-refresh list, loading them page by page from the
 * Bmob backend. A pull-down resets the offset and the list, then loadData fetches fan records
 * starting at skip. Each record triggers a second lookup for that fan's user detail, and each
 * detail reply appends to userList, which the adapter displays. pullDownCount tags each load so
 * that replies from an earlier pull-down are ignored, and canLoadDate gates further pulls. Every
 * path through a load ends in onLoad, which closes the refresh indicator.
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

public class MyFansFragment extends BaseFragment{

	private static final String TAG = "MyFansFragment";
	private static MyFansFragment self = null;
	/**
	 * Passed to the adapter by setList; detail replies append here and then call
	 * notifyDataSetChanged.
	 */
	private List<UserDetailObject> userList = new ArrayList<UserDetailObject>();
	private PullToRefreshListView mPullListView;
	private UserAttentionAdapter adapter;
	/**
	 * Offset of the next fan page: zero after a pull-down, then advanced by each reply's record
	 * count.
	 */
	private int skip = 0;
	private TextView mEmptyImg;
	private ListView mListView;
	private boolean mIsStart = true;
	private boolean isRefresh = true;
	/**
	 * Records handled in the current reply's loop; reset to zero by each loadData call.
	 */
	private int count=0;
	/**
	 * Checked by both pull handlers; when false, a pull only closes the indicator.
	 */
	private boolean canLoadDate=true;
	// Counts pull-downs, so that replies to a load made before the latest one are dropped.
	private int pullDownCount=0;
	
	/**
	 * Creates the fragment lazily on the first call. Later calls return the same instance, along
	 * with its loaded list and paging state, until it is destroyed with its screen.
	 */
	public static MyFansFragment getInstance() {
		if(self == null) {
			self = new MyFansFragment();
		}
		return self;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The next screen gets a new fragment; this one keeps the views of the screen that is gone.
		if(self == this) {
			self = null;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// The view is inflated once and kept in mView, so a recreated view returns the same list
		// and does not reload it.
		if(mView == null) {
			mView = inflater.inflate(R.layout.fragment_my_fans, null);
			mPullListView = (PullToRefreshListView)findViewById(R.id.main_content_listview);
			mListView = mPullListView.getRefreshableView();
			mPullListView.setPullRefreshEnabled(true);
			mPullListView.setPullLoadEnabled(false);
			mPullListView.setScrollLoadEnabled(false);
			mEmptyImg = (TextView)findViewById(R.id.my_fans_empty_img);

			initData();
		}


		return mView;
	}

	/**
	 * Wires the adapter and refresh listener, then triggers the first load; it runs only from the
	 * first onCreateView.
	 */
	private void initData() {
		adapter = new UserAttentionAdapter(getActivity(), R.layout.item_user_attention);
		mListView.setAdapter(adapter);
		adapter.setList(userList);

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				UserDetailObject object = userList.get(position);
			}
		});
		mPullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
					// Scroll loading stays off until a reply with a full page turns it back on.
					mPullListView.setScrollLoadEnabled(false);
					if(canLoadDate){
						isRefresh = true;
						// Starts again from offset zero with an empty list; the incremented
						// pullDownCount makes replies to older loads stale.
						skip = 0;
						pullDownCount++;
						userList.clear();
						adapter.setList(userList);
						loadData();
					}
					else
					{
						onLoad();
					}
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				if(canLoadDate){
					// Keeps skip, so the next page begins after the records already received.
					isRefresh = false;
					loadData();
				}
				else
				{
					onLoad();
					showToast(R.string.no_more_data);
				}
			}

		});

		// Starts the first pull-down refresh, so the initial page loads through
		// onPullDownToRefresh like a user's pull.
		mPullListView.doPullRefreshing(true, 500);
	}

	private void loadData() {
		if	(!HdtvUtils.getIsLogin())
		{
			onLoad();
			  showToast(getString(R.string.please_login));
		}else
		{

		count=0;
		// Captured so the callbacks can tell whether a newer pull-down happened while this request
		// was in flight.
		final int pullDown=pullDownCount;
			ConcernObject.findFansListofUser(skip, pf.getString("user_id", ""),new FindListener<ConcernObject>(){

			@Override
			public void onSuccess(List<ConcernObject> list) {
				if (pullDown!=pullDownCount) {
					return;
				}
				final int listSize = list.size();
				// skip advances by the records received, whether or not each fan's detail loads.
				skip+=listSize;
				onLoad();
               //add to userlist

				for (int i = 0; i < listSize; i++) {
					
				// Each fan record carries only the host id; its detail arrives in a separate
				// reply, possibly out of order, and is appended only if it is non-null and still
				// current. A failed detail lookup leaves that fan out of the list.
				new UserDetailObject().objectWithRelatedObjectId(list.get(i).getHostObjectId(), new GetListener<UserDetailObject>(){

					@Override
					public void onFailure(int arg0, String arg1) {

					}

					@Override
					public void onSuccess(UserDetailObject object) {
						if (object != null && pullDown==pullDownCount) {
							LogUtil.Log(TAG, "objectWithRelatedObjectId name="+object.getNickName());
							
							
							userList.add(object);
							adapter.notifyDataSetChanged();
							}
					}});
					
					// The loop finishes before any detail reply arrives, so with count starting at
					// zero the flag is false for earlier records and true after the last one; an
					// empty page leaves it unchanged.
					count++;
					if (count ==listSize) {
						
						canLoadDate = true;
						
					}else{
						
						canLoadDate = false;
					}
				
				}
				
				LogUtil.Log(TAG, "findFansListofUser list="+list.size());
				
				if	(isRefresh){

					// userList is usually still empty here because details arrive later, so
					// listSize decides; for example, a reply of 0 records after a pull-down shows
					// the empty message.
					if(listSize==0&&userList.size()==0)
					{
						mEmptyImg.setVisibility(View.VISIBLE);
					}
					else
					{
						mEmptyImg.setVisibility(View.GONE);
					}
					// A reply of 20 or more records is treated as a full page that may have a
					// successor, so scroll loading is enabled; a reply of 12 records turns it off.
					if(listSize>=20) {
						mPullListView.setScrollLoadEnabled(true);
						mPullListView.setHasMoreData(true);
					}
					else
						mPullListView.setScrollLoadEnabled(false);

				}
				else
				{
					// A pull-up that returns no records marks the end of the list.
					if (listSize==0)
					{
						showToast(R.string.no_more_data);
						mPullListView.setHasMoreData(false);
					}
					mEmptyImg.setVisibility(View.GONE);
				}

			}

			@Override
			public void onError(int arg0, String arg1) {
				// skip is unchanged, so the next pull-up retries the same offset.
				onLoad();
			}});
		}
	}

	/**
	 * Closes both pull states, whichever one started the load, and stamps the label with the
	 * current time.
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
