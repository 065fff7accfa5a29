/*
 * Shows a pull-to-refresh list that merges two paged server queries: live videos and scheduled
 * appointments. Both results are kept in one shared list, ordered by sortType, with a header flag
 * on the first row of each group. A pull-down bumps pullDownCount, resets the offsets and loading
 * flags, and clears the rows before both queries are sent again. Each reply that is still current
 * appends its rows and re-sorts them. A tap is routed by the row's sortType to a viewer, a
 * not-started page, or a "start now" confirmation, while the start-live button fades out during
 * touch scrolls and back in when scrolling stops.
 */
package com.renvemex.livevideo.ui.main;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import cn.bmob.v3.listener.FindListener;

import com.renvemex.component.debug.HDLog;
import com.renvemex.component.dialog.ButtonDialog;
import com.renvemex.component.fragment.BaseFragment;
import com.renvemex.component.preference.AppPref;
import com.renvemex.component.views.pullToRefresh.PullToRefreshBase;
import com.renvemex.component.views.pullToRefresh.PullToRefreshListView;
import com.renvemex.livevideo.R;
import com.renvemex.livevideo.app.HdTvApplication;
import com.renvemex.livevideo.bean.bmob.AppointedOnlineVideoObject;
import com.renvemex.livevideo.bean.bmob.ConcernObject;
import com.renvemex.livevideo.bean.bmob.OnlineVideoObject;
import com.renvemex.livevideo.help.Define;
import com.renvemex.livevideo.help.listener.MyOnScrollListener;
import com.renvemex.livevideo.help.live.Config;
import com.renvemex.livevideo.net.http.framework.IDataListener;
import com.renvemex.livevideo.net.http.service.CameraService;
import com.renvemex.livevideo.ui.live.LiveCameraActivity;
import com.renvemex.livevideo.ui.live.PrepareLiveActivity;
import com.renvemex.livevideo.ui.login.LoginActivity;
import com.renvemex.livevideo.ui.login.UserManager;
import com.renvemex.livevideo.ui.room.LiveNotStartActivity;
import com.renvemex.livevideo.utils.HdtvUtils;
import com.renvemex.livevideo.utils.LogUtil;
import com.renvemex.livevideo.utils.Utils;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.ObjectAnimator;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.simple.eventbus.Subcriber;

/**
 * 主页面的直播列表
 */
public class OnlineVideoListFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Wrapper around mListView; its scroll-state callback drives the start-live button fade.
     */
    private PullToRefreshListView mPullListView;
    private ListView mListView;
    private OnlineVideoAdapter onlineVideoAdapter;
    /**
     * The one list behind the adapter: replies append to it, a pull-down clears it, sortList
     * reorders it in place and also stores this same list in HdTvApplication.onlineVideoList.
     */
    private List<OnlineVideoObject> onlineVideos = new ArrayList<OnlineVideoObject>();
    private static final String TAG = "OnlineVideoListFragment";
    /**
     * Cached instance handed out by getInstance, so every caller gets the same fragment.
     */
    private static OnlineVideoListFragment self;
    /**
     * True for a pull-down and false for a pull-up; refreshOnlineVideo appends the batch either
     * way.
     */
    private boolean mIsStart = true;
    /**
     * Offset passed to findObject; it grows by the raw reply size, including the user's own rows
     * that are filtered out. For example, a reply of 10 rows with 1 of the user's own gives
     * skipOnline 10 but only 9 shown rows.
     */
    int skipOnline = 0;
    /**
     * Offset passed to findAllAppoint; it grows by each current reply's size and goes back to 0 on
     * pull-down.
     */
    int skipAllAppoint = 0;
    // Counts pull-downs, so that a reply to a request made before the latest one is dropped.
    int pullDownCount = 0;
    /**
     * True while a fade runs; a fade requested meanwhile is deferred through handler message 1
     * instead of starting a second animator.
     */
    boolean isAnimStarting = false;

    /**
     * Creates the fragment on first call and returns the cached one afterwards.
     */
    public static OnlineVideoListFragment getInstance() {
        if (self == null) {
            self = new OnlineVideoListFragment();
        }
        return self;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view is inflated and wired only once per instance; later calls return the kept
        // mView, so listeners and initData are not set up twice.
        if (mView == null) {
            mView = inflater.inflate(R.layout.fragment_online_video_list, null);

            mPullListView = (PullToRefreshListView) findViewById(R.id.main_content_listview);
            mPullListView.setMyOnScrollListener(new MyOnScrollListener() {
                @Override
                public void onScrollStateChanged(View view, int scrollState) {
                    // Idle shows the button and a touch scroll hides it; a fling matches neither
                    // branch, so the button stays as it is. shouldButtonHide records the latest
                    // wish for the deferred handler check.
                    if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {//滑动停止
                        shouldButtonHide = false;
                        showCameraAnim();
                    } else if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {//开始滑动
                        shouldButtonHide = true;
                        hideCameraAnim();
                    }
                }
            });
            mListView = mPullListView.getRefreshableView();
            mListView.setDividerHeight(0);
            llStartLive = (LinearLayout) findViewById(R.id.ll_start_live);
            llStartLive.setOnClickListener(this);
            // Runs after the views are found because it configures mListView and mPullListView.
            initData();
        }
        return mView;
    }

    private void initData() {
        // The adapter is given onlineVideos itself, so later edits show after notifyDataSetChanged
        // or setList.
        onlineVideoAdapter = new OnlineVideoAdapter(getActivity(), mListView);
        mListView.setAdapter(onlineVideoAdapter);
        onlineVideoAdapter.setList(onlineVideos);
        mPullListView.setPullLoadEnabled(false);
        mPullListView.isNeedZoomItem = true;
        mPullListView.setScrollLoadEnabled(true);
        // A new fragment starts with no rows, so this asks for the first refresh.
        if (Utils.listIsNullOrEmpty(onlineVideos)) {
            mPullListView.doPullRefreshing(true, 500);
        }
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position is clamped to the last data index. For example, with 5 rows a tap
                // at position 5 opens row 4.
                int index = (position < onlineVideos.size() ? position : (onlineVideos.size() - 1));
                OnlineVideoObject item = onlineVideos.get(index);
                jumpToSeeLive(item);
            }

        });
        mPullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // A pull-down restarts paging from offset 0 and clears the rows before both
                // requests are made. Requests still running are replaced by the new ones.
                mIsStart = true;
                skipOnline = 0;
                skipAllAppoint = 0;
                // Callbacks captured the old count, so their replies now return early and cannot
                // add rows to the cleared list.
                pullDownCount++;
                // Clearing the flags lets the new requests go out while old ones are in flight;
                // stale replies return before touching these flags.
                isLoadingOnline = false;
                isLoadingAppoint = false;
                onlineVideos.clear();
                onlineVideoAdapter.notifyDataSetChanged();
                loadOnlineVideo();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Keeps the current offsets, so the same queries fetch the next page; the loading
                // flags skip a query whose previous request is still pending.
                mIsStart = false;
                loadMoreOnlineVideo();
            }
        });
    }

    /**
     * Fades alpha from 1 to 0 over 500 ms, then sets the button GONE and turns the title blur on.
     * If a fade is already running, the handler rechecks the wish after 500 ms.
     */
    private void hideCameraAnim() {
        if (isAnimStarting) {
            handler.sendEmptyMessageDelayed(1, 500);
        } else {
            isAnimStarting = true;
            ObjectAnimator anim = ObjectAnimator.ofFloat(llStartLive, "alpha", 1.0f, 0.0f).setDuration(500);
            anim.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(com.nineoldandroids.animation.Animator animation) {
                    super.onAnimationEnd(animation);
                    llStartLive.setVisibility(View.GONE);
                    isAnimStarting = false;
                    MainActivity.getInstance().showTitleBlur(true);
                }
            });
            anim.start();
        }
    }

    /**
     * Fades alpha from 0 to 1 over 500 ms. The button is made VISIBLE and the title blur turned
     * off at the start, so the fade-in can be seen.
     */
    private void showCameraAnim() {
        if (isAnimStarting) {
            handler.sendEmptyMessageDelayed(1, 500);
        } else {
            isAnimStarting = true;
            ObjectAnimator anim = ObjectAnimator.ofFloat(llStartLive, "alpha", 0.0f, 1.0f).setDuration(500);
            anim.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(com.nineoldandroids.animation.Animator animation) {
                    super.onAnimationEnd(animation);
                    llStartLive.setVisibility(View.VISIBLE);
                    isAnimStarting = false;
                }

                @Override
                public void onAnimationStart(com.nineoldandroids.animation.Animator animation) {
                    super.onAnimationStart(animation);
                    llStartLive.setVisibility(View.VISIBLE);
                    MainActivity.getInstance().showTitleBlur(false);
                }
            });
            anim.start();
        }
    }

    /**
     * Also reached through the jump_to_see_live event. Rows without an author id are ignored, and
     * a user who is not logged in is sent to LoginActivity.
     */
    @Subcriber(tag = "jump_to_see_live")
    public void jumpToSeeLive(OnlineVideoObject item) {
        LogUtil.Log(TAG, " jumpToSeeLive");
        if (!Utils.isEmpty(item.getAuthorObjectId())) {
            if (HdtvUtils.getIsLogin()) {
                LogUtil.Log(TAG, "item.sortType=" + item.sortType);
                //在线视频-预约做了“立即直播”确认功能
                if (item.sortType == OnlineVideoObject.SORTYPE_MY_APPOINTMENT) {
                    // For the user's own appointment, the dialog appears only if
                    // subscribe_has_create is set. Within 600000 ms (10 minutes) of
                    // subscribe_time_create it shows one message, after that another; for example,
                    // 420000 ms elapsed gives the first. With the flag unset, the tap does
                    // nothing.
                    long taskTime = pf.getLong("subscribe_time_create", 0);
                    long curTime = System.currentTimeMillis();//ms
                    if (pf.getBoolean("subscribe_has_create", false)) {
                        //10min
                        if ((curTime - taskTime) <= 600000) {
                            checkIsAppointing(getActivity().getString(R.string.is_start_live_now));
                        } else {
                            checkIsAppointing(getActivity().getString(R.string.is_start_live_now_tips));
                        }
                    }
                } else if (item.sortType == OnlineVideoObject.SORTYPE_FRIEND_APPOINTMENT || item.sortType == OnlineVideoObject.SORTYPE_ALL_APPOINTMENT) {
                    // For a followed or any other appointment, this fetches the author's videos.
                    // The first one with state 0 and a URL ending in flv opens in a viewer;
                    // otherwise LiveNotStartActivity gets the tapped appointment row. An error
                    // shows a network toast.
                    showLoadingDialog(0);
                    OnlineVideoObject.findObjectOfUser(0, item.getAuthorObjectId(), new FindListener<OnlineVideoObject>() {
                        @Override
                        public void onError(int i, String s) {
                            dismissLoadingDialog();
                            showToast(R.string.network_isnot_available);
                        }

                        @Override
                        public void onSuccess(List<OnlineVideoObject> lives) {
                            dismissLoadingDialog();
                            if (!Utils.listIsNullOrEmpty(lives)) {
                                boolean isLive = false;
                                for (OnlineVideoObject d : lives) {
                                    int liveStatus = d.state;
                                    if (liveStatus == 0 && !Utils.isEmpty(d.getUrl()) && d.getUrl().endsWith("flv")) {
                                        //直播已经开始
                                        LogUtil.Log(TAG, "已经开始直播=" + lives.get(0).getObjectId());
                                        Intent intent = new Intent(getActivity(), HdtvUtils.getSeeLiveActivity(d.getUrl()));
                                        intent.putExtra(Define.LIVE_BUNDLE, d);
                                        startActivity(intent);
                                        isLive = true;
                                        break;
                                    }
                                }
                                if (!isLive) {//直播还没有开始
                                    Intent intent = new Intent(getActivity(), LiveNotStartActivity.class);
                                    intent.putExtra(Define.LIVE_BUNDLE, item);
                                    startActivity(intent);
                                }
                            } else {//直播还没有开始
                                Intent intent = new Intent(getActivity(), LiveNotStartActivity.class);
                                intent.putExtra(Define.LIVE_BUNDLE, item);
                                startActivity(intent);
                            }
                        }
                    });
                } else {
                    // A live row opens the viewer class that HdtvUtils picks for its URL.
                    Intent intent = new Intent(getActivity(), HdtvUtils.getSeeLiveActivity(item.getUrl()));
                    intent.putExtra(Define.LIVE_BUNDLE, item);
                    startActivity(intent);
                }
            } else {
                startActivity(LoginActivity.class);
            }
        }
    }

    /**
     * On confirm, this rebuilds the broadcast from stored subscribe_* values and builds a JSON
     * config with URL-encoded fields. The config is sent through playStream. On success it opens
     * LiveCameraActivity, but only when both streamId and publishKey are non-empty.
     */
    private void checkIsAppointing(String info) {
        ButtonDialog buttonDialog = new ButtonDialog(getActivity());
        buttonDialog.setContent(info);
        buttonDialog.setPositiveButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //发订阅任务
                LogUtil.Log(TAG, "跳转直播");
                String title;
                String coverImgUrl;
                OnlineVideoObject video;
                try {
                    title = pf.getString("subscribe_title", "");
                    coverImgUrl = pf.getString("subscribe_cover_image_url", "");
                    String user_id = pf.getString("subscribe_user_id", "");
                    video = new OnlineVideoObject();
                    video.setAuthorObjectId(user_id);
                    video.setTitle(title);
                    video.setCoverImageUrl(coverImgUrl);
                    video.setTypes(pf.getString("user_location_address", ""));
                    JSONObject liveConfig = new JSONObject();
                    liveConfig.put("authorObjectId", URLEncoder.encode(user_id, "UTF-8"));
                    liveConfig.put("title", URLEncoder.encode(title, "UTF-8"));
                    liveConfig.put("coverImageUrl", URLEncoder.encode(coverImgUrl, "UTF-8"));
                    liveConfig.put("types", URLEncoder.encode(pf.getString("user_location_address", ""), "UTF-8"));
                    liveConfig.put("classify", Define.VIDEO_CLASSIFY);
                    String hashId = "";
                    if (Define.IS_PLDROID) {
                        // Only when Define.IS_PLDROID is set: the hash of the user id joined with
                        // the current millis. Otherwise hashId stays empty and is still sent as
                        // the hashId extra.
                        hashId = "" + (pf.getString("user_id", "") + System.currentTimeMillis()).hashCode();
                        liveConfig.put("hashed_id", hashId);
                    }
                    // Kept in the static Config.TASK_OPAQUE as well as passed to playStream.
                    Config.TASK_OPAQUE = liveConfig.toString();
                    showLoadingDialog(R.string.please_wait);
                    CameraService cameraService = new CameraService(getActivity());
                    // A final copy so the anonymous listener can capture it.
                    final String finalHashId = hashId;
                    cameraService.playStream(Config.TASK_OPAQUE, new IDataListener() {
                        @Override
                        public void onSuccess(Object data, int code, String msg) {
                            dismissLoadingDialog();
                            // Clearing the flag and removing the user's appointment row stop the
                            // row and the start button from offering "start now" again for this
                            // appointment.
                            AppPref.getInstance().putBoolean("subscribe_has_create", false);
                            cancelMyAppointment();
                            final JSONObject jsonObject = (JSONObject) data;
                            final String streamID = jsonObject.optString("streamId");
                            HDLog.d("hdtv-dev", "StreamId = " + streamID);
                            final String publishKey = jsonObject.optString("publishKey");
                            if (streamID != null && !Utils.isEmpty(streamID) && publishKey != null && !Utils.isEmpty(publishKey)) {

                                // Math.random() * 10000 cast to int gives a number from 0 to 9999,
                                // used as text.
                                String videoId = "" + (int) (Math.random() * 10000);
                                Intent intent = new Intent(getActivity(), LiveCameraActivity.class);
                                intent.putExtra("coverPath", "");
                                intent.putExtra("OnlineVideoObject", video);
                                // The publishUrl object is passed on as the "ip" extra in its JSON
                                // text form.
                                intent.putExtra("ip", jsonObject.optJSONObject("publishUrl").toString());
                                intent.putExtra("videoId", videoId);
                                intent.putExtra("hashId", finalHashId);
                                intent.putExtra("publishKey", publishKey);
                                intent.putExtra("uploadId", streamID);
                                startActivity(intent);
                            } else {
                                showToast(R.string.request_service_fail);
                            }
                        }

                        @Override
                        public void onFailure(int code, String msg) {
                            LogUtil.Log(TAG, "开始直播失败");
                            dismissLoadingDialog();
                            showToast(R.string.request_service_fail);
                        }

                    });

                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
        buttonDialog.show();
    }


    /**
     * 订阅立即直播取消预约
     */
    private void cancelMyAppointment() {
        OnlineVideoObject item;
        int size = onlineVideos.size();
        for (int i = 0; i < size; i++) {
            item = onlineVideos.get(i);
            if (item.sortType == OnlineVideoObject.SORTYPE_MY_APPOINTMENT) {
                AppointedOnlineVideoObject appoint = item.appoint;
                appoint.delete(getActivity());
                onlineVideos.remove(item);
                onlineVideoAdapter.notifyDataSetChanged();
                break;
            }
        }
    }

    /**
     * A page load is the same pair of queries; only the kept offsets make it fetch later rows.
     */
    private void loadMoreOnlineVideo() {
        loadOnlineVideo();
    }


    /**
     * The two queries run independently, and each reply appends and sorts on its own, in whichever
     * order they arrive.
     */
    private void loadOnlineVideo() {
        getOnlineVideo();
        getAppointVideo();
    }

    /**
     * Stops a second appointment query while one is pending; it is reset by the current reply or
     * by a pull-down.
     */
    boolean isLoadingAppoint = false;

    /**
     * 获取预约视频
     */
    private void getAppointVideo() {
        if (!isLoadingAppoint) {
            isLoadingAppoint = true;
            // The pull-down count when the request was sent, compared on reply to drop answers
            // from before a newer pull-down.
            final int pullDown = pullDownCount;
            LogUtil.Log(TAG, "skipAllAppoint=" + skipAllAppoint);
            AppointedOnlineVideoObject.findAllAppoint(skipAllAppoint, new FindListener<AppointedOnlineVideoObject>() {
                @Override
                public void onSuccess(List<AppointedOnlineVideoObject> list) {
                    // A stale reply returns without touching the flag, which the pull-down already
                    // reset for its own request.
                    if (pullDown != pullDownCount) {
                        return;
                    }
                    isLoadingAppoint = false;
                    skipAllAppoint += list.size();
                    LogUtil.Log(TAG, "预约直播=" + list.size() + "skipAllAppoint=" + skipAllAppoint);
                    if (!Utils.listIsNullOrEmpty(list)) {
                        List<OnlineVideoObject> appointedOnlines = AppointedToOnlineList(list);
                        onlineVideos.addAll(appointedOnlines);
                        // sortList also hands the list to the adapter, so no separate notify is
                        // needed here.
                        sortList();
                    }
                }

                @Override
                public void onError(int i, String s) {
                    if (pullDown != pullDownCount) {
                        return;
                    }
                    isLoadingAppoint = false;
                }
            });
        }

    }

    /**
     * Stops a second live-video query while one is pending; it is reset by the current reply or by
     * a pull-down.
     */
    boolean isLoadingOnline = false;

    /**
     * 获取直播视频
     */
    private void getOnlineVideo() {
        if (!isLoadingOnline) {
            isLoadingOnline = true;
            final int pullDown = pullDownCount;
            LogUtil.Log(TAG, "skipOnline=" + skipOnline);
            OnlineVideoObject.findObject(skipOnline, new FindListener<OnlineVideoObject>() {
                @Override
                public void onSuccess(List<OnlineVideoObject> datas) {
                    if (pullDown != pullDownCount) {
                        return;
                    }
                    isLoadingOnline = false;
                    skipOnline += datas.size();
                    LogUtil.Log(TAG, "直播列表 data =" + datas.size() + "skipOnline=" + skipOnline);
                    List<ConcernObject> atten = HdTvApplication.getInstance().attentionList;
                    List<OnlineVideoObject> list = new ArrayList<OnlineVideoObject>();
                    for (OnlineVideoObject d : datas) {
                        // The user's own videos are skipped. An author in attentionList is marked
                        // friend and put at the front of the batch; all others are marked hot and
                        // appended.
                        if (d.getAuthorObjectId().equals(pf.getString("user_id", ""))) {
                            LogUtil.Log(TAG, "过滤自己 title=" + d.getTitle());
                        } else {
                            boolean isAttention = false;
                            for (ConcernObject c : atten) {
                                if (c.getTargetObjectId().equals(d.getAuthorObjectId())) {
                                    d.sortType = OnlineVideoObject.SORTTYPE_FRIEND;
                                    list.add(0, d);
                                    isAttention = true;
                                }
                            }
                            if (!isAttention) {
                                d.sortType = OnlineVideoObject.SORTTYPE_HOT;
                                list.add(d);
                            }
                        }
                    }
                    // Also ends the refresh indicators through onLoad.
                    refreshOnlineVideo(list);
                }

                @Override
                public void onError(int i, String s) {
                    if (pullDown != pullDownCount) {
                        return;
                    }
                    isLoadingOnline = false;
                    // Unlike a failed appointment query, this error shows a toast and ends the
                    // refresh indicators.
                    showToast(R.string.network_isnot_available, true);
                    onLoad();
                }
            });
        }

    }

    /**
     * Sorts ascending by sortType. Collections.sort is stable, so rows of equal type keep their
     * arrival order. Then each row is flagged as a header when its type differs from the row
     * before; lastSortType starts at -10, so row 0 is a header unless its type is -10. Types [1,
     * 1, 3] give true, false, true.
     */
    private void sortList() {
        Collections.sort(onlineVideos, new Comparator<OnlineVideoObject>() {
            @Override
            public int compare(OnlineVideoObject o1, OnlineVideoObject o2) {
                return o1.sortType == o2.sortType ? 0 : o1.sortType > o2.sortType ? 1 : -1;
            }
        });
        int lastSortType = -10;
        OnlineVideoObject video;

        for (int i = 0; i < onlineVideos.size(); i++) {
            video = onlineVideos.get(i);
            if (lastSortType != video.sortType) {
                video.isShowSortType = true;
            } else {
                video.isShowSortType = false;
            }
            // Rows without an author id always show the header.
            if (Utils.isEmpty(video.getAuthorObjectId())) {
                video.isShowSortType = true;
            }
            lastSortType = video.sortType;
        }
        HdTvApplication.getInstance().onlineVideoList = onlineVideos;
        onlineVideoAdapter.setList(onlineVideos);
    }

    /**
     * Wraps each appointment as a list row. The user's own appointment gets the my-appointment
     * type, an author in attentionList gets the friend-appointment type, and any other gets the
     * all-appointment type. The row keeps the original in appoint for later deletion.
     */
    private List<OnlineVideoObject> AppointedToOnlineList(List<AppointedOnlineVideoObject> list) {
        List<OnlineVideoObject> appointedVideos = new ArrayList<OnlineVideoObject>();
        for (AppointedOnlineVideoObject a : list) {
            OnlineVideoObject video = new OnlineVideoObject();
            video.setObjectId(a.getObjectId());
            LogUtil.Log(TAG, "预约AppointedOnlineVideoObject  creatdate=" + a.getCreatedAt());
            int sortType = OnlineVideoObject.SORTYPE_ALL_APPOINTMENT;
            if (a.getAuthorObjectId().equals(pf.getString("user_id", ""))) {
                sortType = OnlineVideoObject.SORTYPE_MY_APPOINTMENT;
            } else {
                List<ConcernObject> atten = HdTvApplication.getInstance().attentionList;
                if (!Utils.listIsNullOrEmpty(atten)) {
                    for (ConcernObject c : atten) {
                        if (c.getTargetObjectId().equals(a.getAuthorObjectId())) {
                            sortType = OnlineVideoObject.SORTYPE_FRIEND_APPOINTMENT;
                        }
                    }
                }
            }

            video.sortType = sortType;
            video.setAuthorObjectId(a.getAuthorObjectId());
            video.setCoverImageUrl(a.getCoverimageUrl());
            video.appoint = a;
            video.setTitle(a.getTitle());
            appointedVideos.add(video);
        }
        return appointedVideos;
    }

    /**
     * An empty batch while rows already exist only shows a no-more toast, without sorting.
     * Otherwise the batch is appended (both branches do the same), the list is sorted, and more
     * data is reported each time.
     */
    private void refreshOnlineVideo(List<OnlineVideoObject> datas) {
        onLoad();
        if (Utils.listIsNullOrEmpty(datas) && !Utils.listIsNullOrEmpty(onlineVideos)) {
            showToast(R.string.no_more_live, true);
        } else {
            if (mIsStart) {
                onlineVideos.addAll(datas);
            } else {
                onlineVideos.addAll(datas);
            }
            sortList();
            mPullListView.setHasMoreData(true);
        }
    }

    /**
     * The last scroll wish, true after a touch scroll and false when idle; read by the handler's
     * deferred check.
     */
    boolean shouldButtonHide = false;

    /**
     * 没有好友推荐
     */
    private void addDefaultVideo() {
        int recommendCnt = 0;
        for (OnlineVideoObject ov : onlineVideos) {
            if (ov.sortType == OnlineVideoObject.SORTTYPE_FRIEND) {
                recommendCnt++;
            }
        }
        if (recommendCnt == 0) {
            OnlineVideoObject v = new OnlineVideoObject();
            v.isShowSortType = true;
            v.sortType = OnlineVideoObject.SORTTYPE_FRIEND;
            onlineVideos.add(v);
        }

    }

    /**
     * Ends both the pull-down and pull-up indicators, stamps the update time, and fades the button
     * back in.
     */
    private void onLoad() {
        mPullListView.onPullDownRefreshComplete();
        mPullListView.onPullUpRefreshComplete();
        setLastUpdateTime();
        showCameraAnim();
    }

    private void setLastUpdateTime() {
        String text = Utils.formatDateTime(System.currentTimeMillis());
        mPullListView.setLastUpdatedLabel(text);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // A logged-in user whose stored appointment is theirs, still flagged, and no more than
            // 10 minutes old gets the start-now dialog; otherwise PrepareLiveActivity opens. A
            // user who is not logged in is sent to login.
            case R.id.ll_start_live:
                if (UserManager.getIsLogin()){
                    String uid = pf.getString("subscribe_user_id", "");
                    long taskTime = pf.getLong("subscribe_time_create", 0);
                    long curTime = System.currentTimeMillis();//ms
                    if (UserManager.getUserId().equals(uid) && pf.getBoolean("subscribe_has_create", false) && curTime - taskTime <= 600000) {
                        checkIsAppointing(getActivity().getString(R.string.is_start_live_now));
                    } else {
                        Intent intent = new Intent(getActivity(), PrepareLiveActivity.class);
                        startActivity(intent);
                    }
                }else{
                    startActivity(LoginActivity.class);
                }
                break;

        }
    }

    /**
     * The start-live button faded by the scroll handling and opened by onClick.
     */
    LinearLayout llStartLive;

    @Subcriber(tag = "refresh_friend_appoint")
    private void refreshFriendAppoint(int flag) {
    }

    /**
     * Removes the first row whose objectId matches. The removal goes through the iterator, so it
     * can happen during the loop.
     */
    @Subcriber(tag = "my_live_finish")
    private void clearMyLive(String videoObjectId) {
        Iterator<OnlineVideoObject> iter = onlineVideos.iterator();
        while (iter.hasNext()) {
            OnlineVideoObject item = iter.next();
            if (item.getObjectId().equals(videoObjectId)) {
                iter.remove();
                LogUtil.Log(TAG, "clearMyLive videoObjectId=" + videoObjectId);
                onlineVideoAdapter.notifyDataSetChanged();
                break;
            }
        }
    }

    /**
     * Handles message 1, which a fade posts when another fade is running. After 500 ms it applies
     * the latest wish once: it hides only a visible button and shows only a hidden one, and only
     * while no fade runs. No message is re-sent.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    if (shouldButtonHide) {
                        if (llStartLive.getVisibility() == View.VISIBLE && !isAnimStarting) {
                            hideCameraAnim();
                        }
                    } else {
                        if (llStartLive.getVisibility() != View.VISIBLE && !isAnimStarting) {
                            showCameraAnim();
                        }
                    }
                    break;
            }
        }
    };
}
