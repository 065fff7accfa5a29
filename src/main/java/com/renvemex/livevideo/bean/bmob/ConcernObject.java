/*
 * Bmob follow table in which each row says the user in hostObjectId follows the user in
 * targetObjectId. Static helpers count and list rows on either side, newest first, either paged by
 * 20 or in one request. Another helper derives the relation between two users from the rows that
 * link them. addConcern and cancelConcern first look up the exact host-target row. addConcern then
 * saves a new row only when none exists, and cancelConcern batch-deletes every match. All work is
 * asynchronous through the listener, and calls without an application context send nothing.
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

import com.renvemex.livevideo.R;
import com.renvemex.livevideo.app.HdTvApplication;
import com.renvemex.livevideo.utils.LogUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 关注表
 *
 */
public class ConcernObject extends BmobObject{

    protected static final String TAG = "ConcernObject";
    private static final long serialVersionUID = 1L;
    //主人Id
    private String hostObjectId; //我关注的
    //目标Id
    private String targetObjectId; //关注我的

    public String getHostObjectId() {
        return hostObjectId;
    }
    public void setHostObjectId(String hostObjectId) {
        this.hostObjectId = hostObjectId;
    }

    public String getTargetObjectId() {
        return targetObjectId;
    }
    public void setTargetObjectId(String targetObjectId) {
        this.targetObjectId = targetObjectId;
    }

    /**
     * 他的关注数
     * @param targetObjectId
     * @param listener
     */
    public static void concernNumberofUser(String targetObjectId, CountListener listener) {
        BmobQuery<ConcernObject> query = new BmobQuery<ConcernObject>();
        // Although the parameter is called targetObjectId, it is matched against hostObjectId, so
        // the count is the number of users this person follows.
        query.addWhereEqualTo("hostObjectId", targetObjectId);
        if(HdTvApplication.context()!=null) {
            query.count(HdTvApplication.context(), ConcernObject.class, listener);
        }
    }

    /**
     * 他的粉丝数
     * @param targetObjectId
     * @param listener
     */
    public static void fansNumberofUser(String targetObjectId, CountListener listener) {
        BmobQuery<ConcernObject> query = new BmobQuery<ConcernObject>();
        // Matched against targetObjectId, so the count is the number of users who follow this
        // person.
        query.addWhereEqualTo("targetObjectId", targetObjectId);
        if(HdTvApplication.context()!=null) {
            query.count(HdTvApplication.context(), ConcernObject.class, listener);
        }
    }

    /**
     * 查询某个人的关注列表(分页)
     * @param skip
     * @param hostuserId
     * @param listener
     */
    public static void findConcernListofUser(int skip, final String hostuserId, final FindListener<ConcernObject> listener) {
        // Pages of 20, newest follow first; skip 20 returns the 21st to 40th users this person
        // follows.
        BmobQuery<ConcernObject> query = new BmobQuery<ConcernObject>();
        // 查询前20条数据，默认只查询10条
        query.setLimit(20);
        // 忽略前skip条数据
        query.setSkip(skip);
        // 按时间降序查询
        query.order("-createdAt");
        query.addWhereEqualTo("hostObjectId", hostuserId);
        LogUtil.Log(TAG, "查询用户关注列表 hostObjectId="+hostuserId );
        // A null listener also suppresses the request.
        if(HdTvApplication.context()!=null&&listener!=null) {
            if (HdTvApplication.context() != null) {
                query.findObjects(HdTvApplication.context(), listener);
            }
        }
    }

    /**
     * 查询某个人的粉丝列表(分页)
     * @param skip
     * @param targetuserId
     * @param listener
     */
    public static void findFansListofUser(int skip, final String targetuserId, final FindListener<ConcernObject> listener) {
        BmobQuery<ConcernObject> query = new BmobQuery<ConcernObject>();
        // 查询前20条数据，默认只查询10条
        query.setLimit(20);
        // 忽略前skip条数据
        query.setSkip(skip);
        // 按时间降序查询
        query.order("-createdAt");
        // Same paging as the follow list, but over the rows in which this user is the one being
        // followed.
        query.addWhereEqualTo("targetObjectId", targetuserId);
        if(HdTvApplication.context()!=null) {
            query.findObjects(HdTvApplication.context(), listener);
        }
    }

    /**
     * 查询某个人的所有粉丝列表（不分页）
     * @param targetuserId
     * @param listener
     */
    public static void findAllFansListofUser(String targetuserId, final FindListener<ConcernObject> listener) {
        // There is no setLimit call here, so how many rows come back is the query's default limit,
        // not a number chosen in this code.
        BmobQuery<ConcernObject> query = new BmobQuery<ConcernObject>();
        // 按时间降序查询
        query.order("-createdAt");
        query.addWhereEqualTo("targetObjectId", targetuserId);
        if(HdTvApplication.context()!=null) {
            query.findObjects(HdTvApplication.context(), listener);
        }
    }

    /**
     * 查询某个人的所有关注列表（不分页）
     * @param userId
     * @param listener
     */
    public static void findAllConcernListofUser(String userId, final FindListener<ConcernObject> listener) {
        BmobQuery<ConcernObject> query = new BmobQuery<ConcernObject>();
        // 按时间降序查询
        query.order("-createdAt");
        // The same unpaged form, for the rows in which this user is the follower.
        query.addWhereEqualTo("hostObjectId", userId);
        if(HdTvApplication.context()!=null&&listener!=null) {
            if (HdTvApplication.context() != null) {
                query.findObjects(HdTvApplication.context(), listener);
            }
        }
    }

    // 查询两人之间的关系
    public enum ConcernObjectType {
        /**
         * Results of relationBetweenUser seen from hostObjectId: Concerned means host follows
         * target, Fans means target follows host, EachOther means both, None means neither.
         */
        ConcernObjectTypeNone,
        ConcernObjectTypeConcerned,
        ConcernObjectTypeFans,
        ConcernObjectTypeEachOther,
    }
    public static void relationBetweenUser(final String hostObjectId, final String targetObjectId, final GetListener<ConcernObjectType> listener) {
        // Either id empty means no query and no callback at all.
        if(!TextUtils.isEmpty(hostObjectId) && !TextUtils.isEmpty(targetObjectId)) {
            BmobQuery<ConcernObject> query = new BmobQuery<ConcernObject>();

            // 查询条件之一：hostObjectId = hostObjectId 或 targetObjectId
            String []ids = {hostObjectId, targetObjectId};
            // Both fields must hold one of the two ids. That matches host-to-target and
            // target-to-host rows, and also rows where a user follows themselves, which the loop
            // below ignores.
            query.addWhereContainedIn("hostObjectId", Arrays.asList(ids));
            // 查询条件之二：targetObjectId = targetObjectId 或 hostObjectId
            query.addWhereContainedIn("targetObjectId", Arrays.asList(ids));
            if (HdTvApplication.context() != null) {
                query.findObjects(HdTvApplication.context(), new FindListener<ConcernObject>() {
                    @Override
                    public void onSuccess(List<ConcernObject> arg0) {
                        // No linking rows means no relation.
                        if(arg0 == null || arg0.size() == 0) {
                            listener.onSuccess(ConcernObjectType.ConcernObjectTypeNone);
                        }else {
                            boolean myConcern = false; //我关注别人
                            boolean fans = false; //别人关注我
                            // Each row sets at most one flag, chosen by its direction; a duplicate
                            // row just sets the same flag again.
                            for(ConcernObject concernObject : arg0){
                                if(concernObject.getHostObjectId().equals(hostObjectId)
                                        && concernObject.getTargetObjectId().equals(targetObjectId) ) {
                                    myConcern = true; //我自己关注了他，则hostObjectId = 自己id，targetObjectId = 主播id
                                }
                                else if(concernObject.getHostObjectId().equals(targetObjectId)
                                        && concernObject.getTargetObjectId().equals(hostObjectId) ) {
                                    fans = true; //他关注了我，则hostObjectId = 主播id，targetObjectId = 自己id
                                }
                            }
                            // For example, a host-to-target row plus a target-to-host row set both
                            // flags and yield EachOther; the first row alone gives Concerned, the
                            // second alone gives Fans.
                            if(myConcern && fans) {
                                listener.onSuccess(ConcernObjectType.ConcernObjectTypeEachOther);
                            }else if(myConcern && !fans) {
                                listener.onSuccess(ConcernObjectType.ConcernObjectTypeConcerned);
                            }else if(!myConcern && fans) {
                                listener.onSuccess(ConcernObjectType.ConcernObjectTypeFans);
                            }else if(!myConcern && !fans) {
                                listener.onSuccess(ConcernObjectType.ConcernObjectTypeNone);
                            }
                        }
                    }
                    @Override
                    public void onError(int arg0, String arg1) {
                        // Query errors are forwarded with their code and message.
                        listener.onFailure(arg0, arg1);
                    }
                });
            }
        }
    }

    /**
     * 增加关注
     * @param hostObjectId
     * @param targetObjectId
     * @param listener
     */
    public static void addConcern(final String hostObjectId, final String targetObjectId, final SaveListener listener) {
        // Empty ids send nothing and leave the listener uncalled.
        if(!TextUtils.isEmpty(hostObjectId) && !TextUtils.isEmpty(targetObjectId)) {
            BmobQuery<ConcernObject> bq1 = new BmobQuery<>();
            bq1.addWhereEqualTo("hostObjectId", hostObjectId);

            BmobQuery<ConcernObject> bq2 = new BmobQuery<>();
            bq2.addWhereEqualTo("targetObjectId", targetObjectId);

            List<BmobQuery<ConcernObject>> andQuerys = new ArrayList<BmobQuery<ConcernObject>>();
            andQuerys.add(bq1);
            andQuerys.add(bq2);

            // The AND of the two equalities finds only rows in which this host follows this
            // target.
            BmobQuery<ConcernObject> query = new BmobQuery<ConcernObject>();
            //查询同时完成多个条件的查询
            query.and(andQuerys);
            if(HdTvApplication.context()!=null) {
                query.findObjects(HdTvApplication.context(),new FindListener<ConcernObject>() {

                    @Override
                    public void onSuccess(List<ConcernObject> list) {
                        // An existing row is reported as success without saving, so a call made
                        // after the row exists does not add a second one.
                        if (list.size() > 0) {
                            LogUtil.Log(TAG, "已存在 list=" + list.size());
                            listener.onSuccess(); //已存在
                        } else {
                            LogUtil.Log(TAG, "新增关注  hostObjectId="+hostObjectId+" targetObjectId="+targetObjectId);
                            ConcernObject concernObject = new ConcernObject();
                            concernObject.setHostObjectId(hostObjectId);
                            concernObject.setTargetObjectId(targetObjectId);
                            // The save result, success or failure, goes straight to the caller's
                            // listener.
                            concernObject.save(HdTvApplication.context(), listener);
                        }
                    }

                    @Override
                    public void onError(int arg0, String arg1) {
                        // The query's own error code and message are replaced by code 0 and the
                        // localized network-unavailable string.
                        listener.onFailure(0, HdTvApplication.context().getResources().getString(R.string.network_isnot_available));
                    }
                });
            }
        }
    }

    /**
     * 取消关注
     * @param hostObjectId
     * @param targetObjectId
     * @param listener
     */
    public static void cancelConcern(final String hostObjectId, final String targetObjectId, final DeleteListener listener) {
        // Same empty-id guard as addConcern, again with no callback.
        if(!TextUtils.isEmpty(hostObjectId) && !TextUtils.isEmpty(targetObjectId)) {
            BmobQuery<ConcernObject> bq1 = new BmobQuery<>();
            bq1.addWhereEqualTo("hostObjectId", hostObjectId);

            BmobQuery<ConcernObject> bq2 = new BmobQuery<>();
            bq2.addWhereEqualTo("targetObjectId", targetObjectId);

            List<BmobQuery<ConcernObject>> andQuerys = new ArrayList<BmobQuery<ConcernObject>>();
            andQuerys.add(bq1);
            andQuerys.add(bq2);

            // Same exact host-target match as in addConcern.
            BmobQuery<ConcernObject> query = new BmobQuery<ConcernObject>();
            //查询同时完成多个条件的查询
            query.and(andQuerys);
            if(HdTvApplication.context()!=null) {
                query.findObjects(HdTvApplication.context(),new FindListener<ConcernObject>() {

                    @Override
                    public void onSuccess(List<ConcernObject> arg0) {
                        // Nothing to remove counts as success.
                        if(arg0 == null || arg0.size() == 0) {
                            listener.onSuccess();
                        }
                        else {
                            // Every matching row, duplicates included, is gathered and removed in
                            // one batch delete whose result goes to the listener.
                            List<BmobObject> concernObjects = new ArrayList<BmobObject>();
                            for(ConcernObject concernObject : arg0){
                                concernObjects.add(concernObject);
                                LogUtil.Log(TAG, "取消关注  hostObjectId="+concernObject.getHostObjectId()+" targetObjectId="+concernObject.getTargetObjectId());
                            }
                            new BmobObject().deleteBatch(HdTvApplication.context(), concernObjects,listener);
                        }
                    }

                    @Override
                    public void onError(int arg0, String arg1) {
                        // Query errors are forwarded unchanged.
                        listener.onFailure(arg0,arg1);
                    }
                });
            }
        }
    }
}
