/*
 * Bmob record linking a streamer, by authorObjectId, to the users watching, held as a many-to-many
 * BmobRelation named audience. findAudienceList pages through the related UserDetailObject rows.
 * addAudience and delAudience each push a one-entry relation change with update. All three report
 * asynchronously to their listener.
 */
package com.renvemex.livevideo.bean.bmob;

import cn.bmob.v3.BmobObject;
import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.datatype.BmobPointer;
import cn.bmob.v3.datatype.BmobRelation;
import cn.bmob.v3.listener.FindListener;
import cn.bmob.v3.listener.UpdateListener;

import com.renvemex.livevideo.app.HdTvApplication;
import com.renvemex.livevideo.utils.LogUtil;

/**
 * 观众列表
 *
 */
public class AudienceListBmobObject extends BmobObject {

    private static final String TAG = "AudienceListBmobObject";

    // 主播Id
    private String authorObjectId;
    public String getAuthorObjectId() {
        return authorObjectId;
    }
    public void setAuthorObjectId(String authorObjectId) {
        this.authorObjectId = authorObjectId;
    }

    // 观众列表
    private BmobRelation audience;

    public BmobRelation getAudience() {
        return audience;
    }
    public void setAudience(BmobRelation audience) {
        this.audience = audience;
    }

    /**
     * 查询观众列表
     *
     * @param skip
     * @param findListener
     */
    public void findAudienceList(int skip, FindListener<UserDetailObject> findListener) {
        // The page size is fixed at 50, oldest first, so skip 50 returns the 51st to 100th
        // audience member.
        BmobQuery<UserDetailObject> query = new BmobQuery<>();
        // 查询掉该记录关联的audience表
        query.addWhereRelatedTo("audience", new BmobPointer(this));
        // 查询观众数据的前50条数据
        query.setLimit(50);
        // 忽略前skip条数据
        query.setSkip(skip);
        // 按时间升序查询
        query.order("createdAt");
        // With no application context the query is skipped and the listener is never called.
        if(HdTvApplication.context()!=null) {
            query.findObjects(HdTvApplication.getContext(), findListener);
        }
    }

    /**
     * 添加一个观众到观众列表
     * @param user
     * @param listener
     */
    public void addAudience(final UserDetailObject user, UpdateListener listener) {
        // A null user is a guest: it is only logged, nothing is sent and the listener is never
        // called.
        if(user == null) {
            LogUtil.Log(TAG,"游客进房间");
        }else {
            LogUtil.Log(TAG,"进房间user="+user.getNickName()+" id="+user.getObjectId());
            // The new relation holds just this one addition, so update adds the user to the stored
            // audience instead of replacing the whole list.
            BmobRelation audience = new BmobRelation();
            audience.add(user);
            this.setAudience(audience);
            if(HdTvApplication.context()!=null) {
                this.update(HdTvApplication.getContext(), listener);
            }
        }
    }

    /**
     * 从观众列表删除一个观众
     * @param user
     * @param listener
     */
    public void delAudience(final UserDetailObject user,UpdateListener listener) {
        // Same pattern as addAudience but with a removal entry, so update takes only this user off
        // the stored audience.
        BmobRelation audience = new BmobRelation();
        audience.remove(user);
        this.setAudience(audience);
        if(HdTvApplication.context()!=null) {
            this.update(HdTvApplication.getContext(), listener);
        }
    }
}
