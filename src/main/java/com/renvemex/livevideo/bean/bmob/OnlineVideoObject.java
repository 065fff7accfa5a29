/*
 * Maps a video row of the Bmob backend table to a Java object and wraps the queries made against
 * it. The paged finders build BmobQuery conditions on state, classify, author or isExpired, fetch
 * 20 rows at a time from a skip offset with the newest createdAt first, and hand the rows to the
 * caller's listener; none of them sends a query when HdTvApplication.context() is null. A static
 * map from object id to fetched row is shared by both single-row lookups. The counter methods
 * re-fetch the row past the query cache and then send an increment. Chat, like and audience lists
 * are separate rows referenced by id, loaded once per instance into a field, and the find and add
 * methods delegate to those objects.
 */
package com.renvemex.livevideo.bean.bmob;

import android.text.TextUtils;

import cn.bmob.v3.BmobObject;
import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.listener.FindListener;
import cn.bmob.v3.listener.GetListener;
import cn.bmob.v3.listener.UpdateListener;

import com.renvemex.livevideo.app.HdTvApplication;
import com.renvemex.livevideo.help.Define;
import com.renvemex.livevideo.utils.LogUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class OnlineVideoObject extends BmobObject {

	/**
	 * Values for sortType: the hot and all-appointment kinds are zero or above, while the friend
	 * and personal kinds are negative.
	 */
	public static final int SORTTYPE_HOT = 0;
	public static final int SORTYPE_ALL_APPOINTMENT = 1;
	public static final int SORTYPE_FRIEND_APPOINTMENT = -1;
	public static final int SORTTYPE_FRIEND = -2;
	public static final int SORTYPE_MY_APPOINTMENT = -3;

	/**
	 * Values for classify. findObject filters on Define.VIDEO_CLASSIFY, and treats 0 specially so
	 * that rows without a classify column count as class 0.
	 */
	public static final int CLASSIFY_HDTV = 0;
	public static final int CLASSIFY_YOUJIAO = 1;
	public static final int CLASSIFY_CAR = 2;
	public static final int CLASSIFY_MM = 3;

	private static final long serialVersionUID = 1L;
	public int sortType;
	public boolean isShowSortType;
	public boolean isTimeCountStart;

	protected static final String TAG = null;

	public int classify;
    public int labelType;

	private String types;
	private String author;
	private String authorLocation;
	private String authorObjectId;
	private String audienceListObjectId;
	private String chatListObjectId;
	/**
	 * Memoized by getChatListObject. Null means the list has not been loaded yet. Once set, it
	 * stays set for the life of this instance, and later calls are answered from it without a
	 * query.
	 */
	private ChatListBmobObject chatListBmobObject;
    private AudienceListBmobObject audienceListBmobObject;
	public AppointedOnlineVideoObject appoint;
	private LikeListObject likeListObject;
	private String likeListObjectId;
	private String url;
	private long playCount;
	private long chatCount;
	private long likeCount;
	private long audienceCount;
	private long liveAudienceCount;
	private String title;
	private String coverImageUrl;
	private String format;
	private String path;
	private String vs_id;

	public boolean isRepeat = false;

	public boolean isRepeat() {
		return isRepeat;
	}

	public void setRepeat(boolean isRepeat) {
		this.isRepeat = isRepeat;
	}

	/**
	 * Held as a string, not a boolean. findPromoteObject matches it against the literal "NO".
	 */
	private String isExpired;
	private String hashed_id;
	/**
	 * findObject and findObjectOfUser keep only rows whose state is 0.
	 */
	public int state;
	private String storedUrl;
	private String svod_url;
	private int stateNumber;

	public int getClassify() {
		return classify;
	}

	public void setClassify(int classify) {
		this.classify = classify;
	}
	
	
	public long getLiveAudienceCount() {
		return liveAudienceCount;
	}

	public void setLiveAudienceCount(long liveAudienceCount) {
		this.liveAudienceCount = liveAudienceCount;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public String getCoverImageUrl() {
		return coverImageUrl;
	}

	public void setCoverImageUrl(String coverImageUrl) {
		this.coverImageUrl = coverImageUrl;
	}

	public String getChatListObjectId() {
		return chatListObjectId;
	}

	public void setChatListObjectId(String chatListObjectId) {
		this.chatListObjectId = chatListObjectId;
	}

	@Override
	public String toString() {
		return "VideoObject[id=" + getObjectId() + "; title=" + getTitle()
				+ "; url=" + getUrl() + "; authorObjectID" + getAuthorObjectId()
				+ "; isExpired=" + getIsExpired() + "; type=" + getTypes()
				+ "; playCount=" + getPlayCount() + "]";
	}

	public String getAuthorObjectId() {
		return authorObjectId;
	}

	public void setAuthorObjectId(String authorObjectId) {
		this.authorObjectId = authorObjectId;
	}

	public String getHashed_id() {
		return hashed_id;
	}

	public void setHashed_id(String hashed_id) {
		this.hashed_id = hashed_id;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public int getStateNumber() {
		return stateNumber;
	}

	public void setStateNumber(int stateNumber) {
		this.stateNumber = stateNumber;
	}

	public String getStoredUrl() {
		return storedUrl;
	}

	public void setStoredUrl(String storedUrl) {
		this.storedUrl = storedUrl;
	}

	public String getAuthorLocation() {
		return authorLocation;
	}

	public void setAuthorLocation(String authorLocation) {
		this.authorLocation = authorLocation;
	}

	public String getAudienceListObjectId() {
		return audienceListObjectId;
	}

	public void setAudienceListObjectId(String audienceListObjectId) {
		this.audienceListObjectId = audienceListObjectId;
	}

	public String getLikeListObjectId() {
		return likeListObjectId;
	}

	public void setLikeListObjectId(String likeListObjectId) {
		this.likeListObjectId = likeListObjectId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSvod_url() {
		return svod_url;
	}

	public void setSvod_url(String svod_url) {
		this.svod_url = svod_url;
	}

	public OnlineVideoObject() {
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getFormat() {
		return format;
	}

	public void setFormat(String format) {
		this.format = format;
	}

	public String getVs_id() {
		return vs_id;
	}

	public void setVs_id(String vs_id) {
		this.vs_id = vs_id;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getIsExpired() {
		return isExpired;
	}

	public void setIsExpired(String isExpired) {
		this.isExpired = isExpired;
	}

	public String getTypes() {
		return types;
	}

	public void setTypes(String types) {
		this.types = types;
	}

	public long getPlayCount() {
		return playCount;
	}

	public void setPlayCount(long playCount) {
		this.playCount = playCount;
	}

	/**
	 * 获取直播房间数据
	 * 
	 * @param skip
	 * @param findListener
	 */
	public static void findObject(int skip, FindListener<OnlineVideoObject> findListener) {
		// Without an application context no query is sent and findListener is never called, so a
		// caller waiting on it gets no callback at all.
		if (HdTvApplication.context()==null){
			return;
		}
		BmobQuery<OnlineVideoObject> bmobQuery = new BmobQuery<OnlineVideoObject>();
		// The state filter is added before the branch, so it holds for the classify-equal half of
		// the query in both branches.
		bmobQuery.addWhereEqualTo("state", 0);
		// Only a positive class gets the single equality query. Zero or any negative value takes
		// the else branch, which filters on class 0 rather than on that value.
		if (Define.VIDEO_CLASSIFY > 0) {
			bmobQuery.addWhereEqualTo("classify", Define.VIDEO_CLASSIFY);
			bmobQuery.setLimit(20);
			bmobQuery.setSkip(skip);
			bmobQuery.order("-createdAt");
			bmobQuery.findObjects(HdTvApplication.context(), findListener);
		} else {
			// 如果等于0，则需要判断是否存在classify这个属性
			bmobQuery.addWhereEqualTo("classify", 0);

			// The second condition repeats state 0, because each half of the or must carry every
			// filter itself. With class 0 the result is (state=0 and classify=0) or (state=0 and
			// classify missing).
			BmobQuery<OnlineVideoObject> bmobQuery2 = new BmobQuery<OnlineVideoObject>();
			bmobQuery2.addWhereDoesNotExists("classify");
			bmobQuery2.addWhereEqualTo("state", 0);
			bmobQuery2.setLimit(20);
			bmobQuery2.setSkip(skip);
			
			List<BmobQuery<OnlineVideoObject>> queries = new ArrayList<BmobQuery<OnlineVideoObject>>();
			queries.add(bmobQuery);
			queries.add(bmobQuery2);
			// The combined query carries its own limit, skip and descending createdAt order. For
			// example, skip 40 asks for the rows ranked 41 to 60 among the matches of either half.
			BmobQuery<OnlineVideoObject> mainQuery = new BmobQuery<OnlineVideoObject>();
			mainQuery.or(queries);
			mainQuery.setLimit(20);
			mainQuery.setSkip(skip);
			mainQuery.order("-createdAt");
			mainQuery.findObjects(HdTvApplication.context(), findListener);
		}

	}

	/**
	 * Uses BmobQuery's default cache policy and neither reads nor fills the static id map. If the
	 * context is null, the listener is never called.
	 */
	public static void findObjectById(String objectId,
			GetListener<OnlineVideoObject> findListener) {
		BmobQuery<OnlineVideoObject> bmobQuery = new BmobQuery<OnlineVideoObject>();
		
		if (HdTvApplication.context()!=null){
			bmobQuery.getObject(HdTvApplication.context(), objectId, findListener);
		}
	}
	
	/**
	 * Applies no state or classify filter, only isExpired equal to "NO". The query is built before
	 * the context check, but it is sent only when a context exists.
	 */
	public static void findPromoteObject(int skip, FindListener<OnlineVideoObject> findListener) {
		BmobQuery<OnlineVideoObject> bmobQuery = new BmobQuery<OnlineVideoObject>();
		bmobQuery.addWhereEqualTo("isExpired", "NO");
		bmobQuery.setLimit(20);
		bmobQuery.setSkip(skip);
		bmobQuery.order("-createdAt");
		if (HdTvApplication.context()!=null){
			bmobQuery.findObjects(HdTvApplication.context(), findListener);
		}
	}

	/** 这个方法用本地缓存的方式获取视频。 要求服务器上的视频数据必须一旦上传，记录里的任何内容都不能变化。 */
	static HashMap<String, OnlineVideoObject> s_dicObjectId2VideoObject = new HashMap<String, OnlineVideoObject>();

	/**
	 * A cache hit calls onSuccess synchronously, before this method returns. A miss calls back
	 * later from the Bmob request. A null id, or a miss with no context, produces no callback.
	 */
	public static void objectWithObjectId(final String videoObjectId,
			final GetListener<OnlineVideoObject> getListener) {
		if (videoObjectId != null) {
			// The map is a non-final package-level static, so it is rebuilt here, with initial
			// capacity 10, if it was set to null.
			if (s_dicObjectId2VideoObject == null) {
				s_dicObjectId2VideoObject = new HashMap<String, OnlineVideoObject>(
						10);
			}
			OnlineVideoObject tryGetVideo = s_dicObjectId2VideoObject
					.get(videoObjectId);
			if (tryGetVideo != null) {
				if (getListener != null) {
					getListener.onSuccess(tryGetVideo);
				}
			} else {
				
				BmobQuery<OnlineVideoObject> bmobQuery = new BmobQuery<OnlineVideoObject>();
				if (HdTvApplication.context()!=null){
					bmobQuery.getObject(HdTvApplication.context(), videoObjectId,
							new GetListener<OnlineVideoObject>() {
								@Override
								public void onSuccess(OnlineVideoObject result) {
									// The row is stored before the listener runs, so a listener
									// that asks for the same id again gets the cache hit. Failures
									// are not stored, so the next call for that id queries again.
									s_dicObjectId2VideoObject.put(
											videoObjectId,
											result);
									if (getListener != null) {
										getListener.onSuccess(result);
									}
								}

								@Override
								public void onFailure(int code, final String msg) {
									if (getListener != null) {
										getListener.onFailure(code, msg);
									}
								}
							});
				}
			}
		}
	}

	/**
	 * Goes to the network with IGNORE_CACHE, but still writes the fresh row into the static map.
	 * Any older entry is replaced, so later objectWithObjectId calls for this id return the newer
	 * copy.
	 */
	public static void objectWithObjectIdWithoutCache(final String videoObjectId,
			final GetListener<OnlineVideoObject> getListener) {
		if (videoObjectId != null && HdTvApplication.context()!=null) {
			BmobQuery<OnlineVideoObject> bmobQuery = new BmobQuery<OnlineVideoObject>();
			bmobQuery.setCachePolicy(BmobQuery.CachePolicy.IGNORE_CACHE);
			bmobQuery.getObject(HdTvApplication.context(), videoObjectId,
					new GetListener<OnlineVideoObject>() {
						@Override
						public void onSuccess(
								OnlineVideoObject result) {
							s_dicObjectId2VideoObject.put(videoObjectId,
									result);
							if (getListener != null) {
								getListener.onSuccess(result);
							}
						}

						@Override
						public void onFailure(int code, final String msg) {
							if (getListener != null) {
								getListener.onFailure(code, msg);
							}
						}
					});
		}
	}
	
	/**
	 * Joins author, state 0 and classify equal to Define.VIDEO_CLASSIFY with and. Unlike
	 * findObject, class 0 here matches only rows that have classify set to 0, not rows lacking the
	 * column.
	 */
	public static void findObjectOfUser(int skip,String authorObjectId, FindListener<OnlineVideoObject> findListener) {
		if (HdTvApplication.context()==null){
			return;
		}
		
		List<BmobQuery<OnlineVideoObject>> queries = new ArrayList<BmobQuery<OnlineVideoObject>>();
		BmobQuery<OnlineVideoObject> bmobQuery = new BmobQuery<OnlineVideoObject>();
		bmobQuery.addWhereEqualTo("authorObjectId", authorObjectId);
		BmobQuery<OnlineVideoObject> bmobQuery2 = new BmobQuery<OnlineVideoObject>();
		bmobQuery2.addWhereEqualTo("state", 0);
		bmobQuery2.addWhereEqualTo("classify", Define.VIDEO_CLASSIFY);
		queries.add(bmobQuery);
		queries.add(bmobQuery2);
		BmobQuery<OnlineVideoObject> mainQuery = new BmobQuery<OnlineVideoObject>();
		mainQuery.and(queries);
		mainQuery.setLimit(20);
		mainQuery.setSkip(skip);
		mainQuery.order("-createdAt");
		mainQuery.findObjects(HdTvApplication.context(), findListener);
	}

	/**
	 * Works on a freshly fetched copy, not on this instance, so this object's playCount field
	 * keeps its old value. If getObjectId() is null or the fetch fails, nothing is sent and
	 * updateListener is never called.
	 */
	public void incrementPlayCount(UpdateListener updateListener) {
		if (HdTvApplication.context()!=null){
			objectWithObjectIdWithoutCache(getObjectId(),
					new GetListener<OnlineVideoObject>() {

						@Override
						public void onSuccess(OnlineVideoObject result) {
							// increment on the fetched copy marks the counter to be changed, and
							// update then writes that row back through updateListener.
							result.increment("playCount");
							result.update(HdTvApplication.context(),updateListener);
						}

						@Override
						public void onFailure(int arg0, String arg1) {
	
						}
					});
		}
		
	}

	/**
	 * Same fetch-then-increment path as incrementPlayCount, on likeCount. A failed fetch is
	 * dropped without calling updateListener.
	 */
	public void incrementLikeCount(UpdateListener updateListener) {
		if (HdTvApplication.context()!=null){
			objectWithObjectIdWithoutCache(getObjectId(),
					new GetListener<OnlineVideoObject>() {

						@Override
						public void onSuccess(OnlineVideoObject result) {
							result.increment("likeCount");
							result.update(HdTvApplication.context(),updateListener);
						}

						@Override
						public void onFailure(int arg0, String arg1) {
						}
					});
		}
	}

	/**
	 * Same fetch-then-increment path as incrementPlayCount, on chatCount. A failed fetch is
	 * dropped without calling updateListener.
	 */
	public void incrementChatCount(UpdateListener updateListener) {
		if (HdTvApplication.context()!=null){
			objectWithObjectIdWithoutCache(getObjectId(),
					new GetListener<OnlineVideoObject>() {

						@Override
						public void onSuccess(OnlineVideoObject result) {
							result.increment("chatCount");
							result.update(HdTvApplication.context(),updateListener);
						}

						@Override
						public void onFailure(int arg0, String arg1) {
						}
					});
		}
	}

	/**
	 * Both counters go up together, while reduceAudienceCount lowers only the live one. For
	 * example, 3 joins and 2 leaves give audienceCount 3 and liveAudienceCount 1.
	 */
	public void incrementAudienceCount(UpdateListener updateListener) {
		if (HdTvApplication.context()!=null){
			objectWithObjectIdWithoutCache(getObjectId(),
					new GetListener<OnlineVideoObject>() {

						@Override
						public void onSuccess(OnlineVideoObject result) {
							result.increment("audienceCount");
							result.increment("liveAudienceCount");
							result.update(HdTvApplication.context(),updateListener);
						}

						@Override
						public void onFailure(int arg0, String arg1) {

						}
					});
		}
	}
	/**
	 * Uses increment with -1 as the decrement, on a freshly fetched copy. A failed fetch is
	 * dropped without calling updateListener.
	 */
	public void reduceAudienceCount(UpdateListener updateListener){
		if (HdTvApplication.context()!=null){
			objectWithObjectIdWithoutCache(getObjectId(),
					new GetListener<OnlineVideoObject>() {

						@Override
						public void onSuccess(OnlineVideoObject result) {
							result.increment("liveAudienceCount", -1);
							result.update(HdTvApplication.context(),updateListener);
						}

						@Override
						public void onFailure(int arg0, String arg1) {

						}
					});
		}
	}

	/**
	 * Has three outcomes. An empty id gives onSuccess(null) right away plus a log line. A memoized
	 * object is returned at once. Otherwise the row is fetched and memoized on success. With no
	 * context and nothing memoized, no callback is made.
	 */
	public void getAudienceListObject(
			final GetListener<AudienceListBmobObject> getListener) {
		if (TextUtils.isEmpty(audienceListObjectId)) {
			if (getListener != null) {
				getListener.onSuccess(null);
			}
			LogUtil.Log(TAG, "audienceListObjectId为空");
			return;
		}
		// The memoized object is reused even if audienceListObjectId has changed since it was
		// loaded.
		if (audienceListBmobObject == null) {
			if (HdTvApplication.context()!=null){
				BmobQuery<AudienceListBmobObject> bmobQuery = new BmobQuery<AudienceListBmobObject>();
				bmobQuery.getObject(HdTvApplication.context(), audienceListObjectId,
						new GetListener<AudienceListBmobObject>() {

							@Override
							public void onFailure(int code, String arg1) {
								if (getListener != null) {
									getListener.onFailure(code, arg1);
								}
							}

							@Override
							public void onSuccess(AudienceListBmobObject result) {
								// Storing the result before notifying means that nested calls made
								// from the listener take the memoized branch.
								audienceListBmobObject = result;
								if (getListener != null) {
									getListener.onSuccess(result);
								}
							}
						});
			}
		} else {
			if (getListener != null) {
				getListener.onSuccess(audienceListBmobObject);
			}
		}

	}
	

	/**
	 * Follows the same empty, memoized and fetch steps as getAudienceListObject, for the chat list
	 * row.
	 */
	public void getChatListObject(
			final GetListener<ChatListBmobObject> getListener) {
		if (TextUtils.isEmpty(chatListObjectId)) {
			LogUtil.Log(TAG, "chatListObjectId=" + null);
			if (getListener != null) {
				getListener.onSuccess(null);
			}
			return;
		}
		if (chatListBmobObject == null) {
			if (HdTvApplication.context()!=null){
				BmobQuery<ChatListBmobObject> bmobQuery = new BmobQuery<ChatListBmobObject>();
				bmobQuery.getObject(HdTvApplication.context(), chatListObjectId,
						new GetListener<ChatListBmobObject>() {

							@Override
							public void onFailure(int code, String arg1) {
								if (getListener != null) {
									getListener.onFailure(code, arg1);
								}
							}

							@Override
							public void onSuccess(ChatListBmobObject result) {
								chatListBmobObject = result;
								if (getListener != null) {
									getListener.onSuccess(result);
								}
							}
						});
			}
		} else {
			if (getListener != null) {
				getListener.onSuccess(chatListBmobObject);
			}
		}

	}

	/**
	 * Follows the same empty, memoized and fetch steps as getAudienceListObject, for the like list
	 * row.
	 */
	public void getLikeListObject(final GetListener<LikeListObject> getListener) {
		if (TextUtils.isEmpty(likeListObjectId)) {
			LogUtil.Log(TAG, "likeListObjectId=" + null);
			if (getListener != null) {
				getListener.onSuccess(null);
			}
			return;
		}
		if (likeListObject == null) {
			if (HdTvApplication.context()!=null){
				BmobQuery<LikeListObject> bmobQuery = new BmobQuery<LikeListObject>();
				bmobQuery.getObject(HdTvApplication.context(), likeListObjectId,
						new GetListener<LikeListObject>() {

							@Override
							public void onFailure(int code, String arg1) {
								if (getListener != null) {
									getListener.onFailure(code, arg1);
								}
							}

							@Override
							public void onSuccess(LikeListObject result) {
								likeListObject = result;
								if (getListener != null) {
									getListener.onSuccess(result);
								}
							}
						});
			}
		} else {
			if (getListener != null) {
				getListener.onSuccess(likeListObject);
			}
		}
	}

	/**
	 * Only load failures reach findListener.onError. When the row has no chat list, onSuccess gets
	 * null and findListener is never called.
	 */
	public void findChatList(final int max, final Date comeinDate,
			final FindListener<ChatBmobObject> findListener) {
		getChatListObject(new GetListener<ChatListBmobObject>() {
			@Override
			public void onFailure(int arg0, String arg1) {
				if (findListener != null) {
					findListener.onError(arg0, arg1);
				}
			}

			@Override
			public void onSuccess(ChatListBmobObject arg0) {
				// Null here means chatListObjectId was empty. Paging by max and comeinDate is left
				// entirely to ChatListBmobObject.findChatList.
				if (arg0 != null) {
					arg0.findChatList(max, comeinDate, findListener);
				}
			}
		});
	}

	/**
	 * Same delegation as findChatList. When there is no like list, findListener gets no callback.
	 */
	public void findLikeList(final int max, final Date comeinDate,
			final FindListener<LikeObject> findListener) {
		getLikeListObject(new GetListener<LikeListObject>() {
			@Override
			public void onFailure(int arg0, String arg1) {
				if (findListener != null) {
					findListener.onError(arg0, arg1);
				}

			}

			@Override
			public void onSuccess(LikeListObject arg0) {
				if (arg0 != null) {
					arg0.findLikeList(max, comeinDate, findListener);
				}
			}
		});
	}

	/**
	 * Delegates to AudienceListBmobObject.findAudienceList with skip as the paging offset. An
	 * empty audience list id leaves findListener without a callback.
	 */
	public void findAudienceList(final int skip,
			final FindListener<UserDetailObject> findListener) {
		getAudienceListObject(new GetListener<AudienceListBmobObject>() {
			@Override
			public void onFailure(int arg0, String arg1) {
				if (findListener != null) {
					findListener.onError(arg0, arg1);
				}
			}

			@Override
			public void onSuccess(AudienceListBmobObject arg0) {
				if (arg0 != null) {
					arg0.findAudienceList(skip, findListener);
				}
			}
		});
	}

	/**
	 * Same loading path as findChatList, but the paging is delegated to findChatListAfterTime.
	 */
	public void findChatListAfterTime(final int max, final Date comeinDate,
			final FindListener<ChatBmobObject> findListener) {
		getChatListObject(new GetListener<ChatListBmobObject>() {
			@Override
			public void onFailure(int arg0, String arg1) {
				if (findListener != null) {
					findListener.onError(arg0, arg1);
				}
			}

			@Override
			public void onSuccess(ChatListBmobObject arg0) {
				if (arg0 != null) {
					arg0.findChatListAfterTime(max, comeinDate, findListener);
				}
			}
		});

	}

	/**
	 * Only the loading of the chat list is handled here. Its failures, and a row without one, go
	 * to updateListener, and the chat itself is written by ChatListBmobObject.addChatfromUser.
	 */
	public void addChatfromUser(final UserDetailObject user,
			final String content, final String videoObjectId,
			final int operation, final String filePath, final String fileName,
			final UpdateListener updateListener) {
		getChatListObject(new GetListener<ChatListBmobObject>() {
			@Override
			public void onFailure(int arg0, String arg1) {
				if (updateListener != null) {
					updateListener.onFailure(arg0, arg1);
				}
			}

			@Override
			public void onSuccess(ChatListBmobObject arg0) {
				if (arg0 != null) {
					arg0.addChatfromUser(user, content, videoObjectId,
							operation, filePath, fileName, updateListener);
				} else if (updateListener != null) {
					// Code 0 marks the missing list, as distinct from the error codes the Bmob
					// fetch passes to onFailure.
					updateListener.onFailure(0, "chatListObjectId为空");
				}
			}
		});

	}

	// 将当前视频加入用户的喜欢列表
	public void addLike(final String userId, final String videoObjectId,
			final String likername, final String likerAvatarUrl,
			final UpdateListener updateListener) {
		// Failures loading the like list, and a row without one, go to updateListener. The like is
		// recorded by LikeListObject.addLikeVideoForUser.
		getLikeListObject(new GetListener<LikeListObject>() {
			@Override
			public void onFailure(int arg0, String arg1) {
				if (updateListener != null) {
					updateListener.onFailure(arg0, arg1);
				}
			}

			@Override
			public void onSuccess(LikeListObject arg0) {
				if (arg0 != null) {
					arg0.addLikeVideoForUser(userId, videoObjectId, likername, likerAvatarUrl,
							updateListener);
				} else if (updateListener != null) {
					// Code 0 marks the missing like list, the same way addChatfromUser reports a
					// missing chat list.
					updateListener.onFailure(0, "likeListObjectId为空");
				}
			}
		});
	}

	public long getLikeCount() {
		return likeCount;
	}

	public void setLikeCount(long likeCount) {
		this.likeCount = likeCount;
	}

	public long getAudienceCount() {
		return audienceCount;
	}

	public void setAudienceCount(long audienceCount) {
		this.audienceCount = audienceCount;
	}

	public long getChatCount() {
		return chatCount;
	}

	public void setChatCount(long chatCount) {
		this.chatCount = chatCount;
	}

	public int getLabelType() {
		return labelType;
	}

	public void setLabelType(int type) {
		this.labelType = type;
	}

}
