/*
 * Models one like as a server record that links a liker id to a video id and carries copies of the
 * liker's name and avatar. Static helpers create, count, test and remove these records through the
 * Bmob SDK. Each helper builds an object or query, returns silently when the application context
 * is null, and otherwise reports to the caller's listener asynchronously. Lookups for one user and
 * video match on both likerId and videoId. Saving does not look for an existing pair, so several
 * records can share a pair, and removal deletes every match.
 */
package com.renvemex.livevideo.bean.bmob;

import android.text.TextUtils;

import cn.bmob.v3.BmobObject;
import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.listener.CountListener;
import cn.bmob.v3.listener.DeleteListener;
import cn.bmob.v3.listener.FindListener;
import cn.bmob.v3.listener.GetListener;
import cn.bmob.v3.listener.SaveListener;

import com.renvemex.livevideo.app.HdTvApplication;

import java.util.ArrayList;
import java.util.List;

public class LikeObject extends BmobObject {
    private static final long serialVersionUID = 1L;
    // 喜欢者
    private String likerId;
    private String likername;
    /**
     * addLikeVideoForUser does not set this, so records saved through it carry no value here.
     */
    private String videoAuthorId;
    private String likerAvatarUrl;

    public String getLikername() {
        return likername;
    }

    public void setLikername(String likername) {
        this.likername = likername;
    }

    public String getVideoAuthorId() {
        return videoAuthorId;
    }

    public void setVideoAuthorId(String videoAuthorId) {
        this.videoAuthorId = videoAuthorId;
    }

    public String getLikerAvatarUrl() {
        return likerAvatarUrl;
    }

    public void setLikerAvatarUrl(String likerAvatarUrl) {
        this.likerAvatarUrl = likerAvatarUrl;
    }

    public String getVideoId() {
        return videoId;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    //喜欢的视频ID
    private String videoId;

    public String getLikerId() {
        return likerId;
    }

    public void setLikerId(String likerId) {
        this.likerId = likerId;
    }

    public static void addLikeVideoForUser(String userId, String videoObjectId, String likername, String likerAvatarUrl, SaveListener saveListener) {
        // Missing ids end the call without notifying saveListener. The same happens when the
        // context is null.
        if (TextUtils.isEmpty(userId) || TextUtils.isEmpty(videoObjectId))
            return;
        LikeObject likeObject = new LikeObject();
        likeObject.setLikerId(userId);
        likeObject.setVideoId(videoObjectId);
        likeObject.setLikerAvatarUrl(likerAvatarUrl);
        likeObject.setLikername(likername);

        if (HdTvApplication.context() == null)
            return;

        likeObject.save(HdTvApplication.context(), saveListener);
    }

    /**
     * 统计某个视频的喜欢次数
     *
     * @param videoObjectId
     * @param countListener
     */
    public static void countWithVideoObjectId(String videoObjectId, CountListener countListener) {
        BmobQuery<LikeObject> bmobQuery = new BmobQuery<>();
        // Counts likes from every user for this video; videoObjectId goes into the query exactly
        // as given.
        bmobQuery.addWhereEqualTo("videoId", videoObjectId);

        if (HdTvApplication.context() == null)
            return;
        // 执行查询方法
        bmobQuery.count(HdTvApplication.context(), LikeObject.class, countListener);
    }

    /**
     * 判断某个用户是否喜欢某个视频
     *
     * @param userId
     * @param videoObjectId
     * @param getListener
     */
    public static void isUserLikeVideo(String userId, String videoObjectId, GetListener<Boolean> getListener) {
        if (TextUtils.isEmpty(userId) || TextUtils.isEmpty(videoObjectId))
            return;
        BmobQuery<LikeObject> bmobQuery = new BmobQuery<>();
        bmobQuery.addWhereEqualTo("likerId", userId);
        bmobQuery.addWhereEqualTo("videoId", videoObjectId);

        if (HdTvApplication.context() == null)
            return;
        // 执行查询方法
        bmobQuery.findObjects(HdTvApplication.context(), new FindListener<LikeObject>() {

            @Override
            public void onSuccess(List<LikeObject> likeObjects) {
                // Any match, even several records for the same pair, reports true. A null or empty
                // list reports false.
                if (likeObjects != null && likeObjects.size() > 0) {
                    getListener.onSuccess(true);
                } else
                    getListener.onSuccess(false);
            }

            @Override
            public void onError(int i, String s) {
                getListener.onFailure(i, s);
            }

        });

    }

    /**
     * Removes every like record for the user and video pair, so repeated likes saved for the same
     * pair all go at once.
     */
    public static void cancelLikeVideoForUser(String userId, String videoObjectId, final DeleteListener deleteListener) {
        if (TextUtils.isEmpty(userId) || TextUtils.isEmpty(videoObjectId))
            return;

        BmobQuery<LikeObject> bmobQuery = new BmobQuery<>();
        bmobQuery.addWhereEqualTo("likerId", userId);
        bmobQuery.addWhereEqualTo("videoId", videoObjectId);

        if (HdTvApplication.context() == null)
            return;
        bmobQuery.findObjects(HdTvApplication.context(), new FindListener<LikeObject>() {
            @Override
            public void onSuccess(List<LikeObject> likeObjects) {
                // Having nothing to delete still reports success, so cancelling a like that does
                // not exist behaves like a completed cancel.
                if (likeObjects == null || likeObjects.size() == 0) {
                    deleteListener.onSuccess();
                    return;
                }

                // The results are copied into a List<BmobObject> because deleteBatch takes that
                // type, and in Java generics a List<LikeObject> cannot be assigned to it.
                List<BmobObject> favorObjects = new ArrayList<BmobObject>();

                for (LikeObject favorObject : likeObjects) {
                    favorObjects.add(favorObject);
                }

                // A fresh BmobObject serves only as the receiver of the batch call; the records to
                // delete come from the list.
                new BmobObject().deleteBatch(HdTvApplication.context(), favorObjects, deleteListener);
            }

            @Override
            public void onError(int i, String s) {
                deleteListener.onFailure(i, s);
                return;
            }
        });
    }
}
