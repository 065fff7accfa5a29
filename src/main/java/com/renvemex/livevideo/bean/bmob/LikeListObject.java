/*
 * Keeps a Bmob relation named allLikes from this record to like records, and reads or extends it
 * through the Bmob SDK. findLikeList pages through the related likes newest first, keeping only
 * those created after a given time. addLikeVideoForUser saves a new like first and writes the
 * relation update on this object only after that save succeeds. Both calls return without
 * notifying their listener when the application context is null.
 */
package com.renvemex.livevideo.bean.bmob;

import android.text.TextUtils;

import cn.bmob.v3.BmobObject;
import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.datatype.BmobDate;
import cn.bmob.v3.datatype.BmobPointer;
import cn.bmob.v3.datatype.BmobRelation;
import cn.bmob.v3.listener.FindListener;
import cn.bmob.v3.listener.SaveListener;
import cn.bmob.v3.listener.UpdateListener;

import com.renvemex.livevideo.app.HdTvApplication;
import com.renvemex.livevideo.utils.LogUtil;
import com.renvemex.livevideo.utils.Utils;

import java.util.Date;

public class LikeListObject extends BmobObject {
    private static final long serialVersionUID = 1L;
    private final static String TAG = "LikeListObject";
    private String authorObjectId;

    public String getAuthorObjectId() {
        return authorObjectId;
    }

    public void setAuthorObjectId(String authorObjectId) {
        this.authorObjectId = authorObjectId;
    }

    public BmobRelation getAllLikes() {
        return allLikes;
    }

    public void setAllLikes(BmobRelation allLikes) {
        this.allLikes = allLikes;
    }

    /**
     * Queries name this relation by the string "allLikes", so renaming the field also means
     * changing the query in findLikeList.
     */
    private BmobRelation allLikes;
    /**
     * 喜欢列表
     *
     * @param max
     * @param comeinDate
     * @param findListener
     */
    public void findLikeList(int max, Date comeinDate, FindListener<LikeObject> findListener) {
        LogUtil.Log(TAG, "findLikeList comeinDate=" + Utils.LONG_DATE_FORMATER.format(comeinDate));
        BmobQuery<LikeObject> query = new BmobQuery<>();
        // 查询本对象allLikes关系中的LikeObject
        query.addWhereRelatedTo("allLikes", new BmobPointer(this));
        // 每页个数
        query.setLimit(max);
        // 按创建时间倒序
        query.order("-createdAt");
        // Strictly later than comeinDate, so a like created at exactly that instant is left out.
        // Combined with the descending order and the limit, the result is the newest max likes
        // after that time.
        query.addWhereGreaterThan("createdAt", new BmobDate(comeinDate));
        if (HdTvApplication.context() == null)
            return;
        // 执行查询方法
        query.findObjects(HdTvApplication.getContext(), findListener);
    }

    public void addLikeVideoForUser(String userId, String videoObjectId, String likername,String likerAvatarUrl, UpdateListener updateListener) {
        // Empty ids end the call silently, and updateListener is never called.
        if (TextUtils.isEmpty(userId) || TextUtils.isEmpty(videoObjectId))
            return;
        final LikeObject likeObject = new LikeObject();
        likeObject.setLikerId(userId);
        likeObject.setVideoId(videoObjectId);
        likeObject.setLikerAvatarUrl(likerAvatarUrl);
        likeObject.setLikername(likername);

        if (HdTvApplication.context() == null)
            return;

        likeObject.save(HdTvApplication.context(), new SaveListener() {
            @Override
            public void onSuccess() {
                // Runs only after the like has been stored on the server, so the relation can
                // point at it. The relation sent in the update holds just this new like.
                BmobRelation allLikes = new BmobRelation();
                allLikes.add(likeObject);
                setAllLikes(allLikes);
                update(HdTvApplication.getContext(), updateListener);
            }

            @Override
            public void onFailure(int i, String s) {
                // A failed save skips the update and passes the error code and message on. If the
                // listener is null, the failure is dropped.
                if(updateListener != null)
                    updateListener.onFailure(i,s);
            }
        });
    }
}
