/*
 * Bmob record for a scheduled live video, plus static finders that read these records from the
 * server. Each finder builds a base query, optionally filtered on authorObjectId, and hands it to
 * addDateQuery. addDateQuery ANDs that query with a createdAt window covering the last ten
 * minutes, sets a page of 20 at the given skip and runs it asynchronously. Results or errors
 * arrive only through the FindListener, and nothing is sent when the application context is null.
 */
package com.renvemex.livevideo.bean.bmob;

import cn.bmob.v3.BmobObject;
import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.datatype.BmobDate;
import cn.bmob.v3.listener.FindListener;

import com.renvemex.component.preference.AppPref;
import com.renvemex.livevideo.app.HdTvApplication;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * 预约表
 *
 */
public class AppointedOnlineVideoObject extends BmobObject {

    private static final String TAG = "AppointedOnlineVideoObject";

    private String coverimageUrl; //封面图片
    private String title; //标题
    private float appointedDate; //预约时间
    private String types; //类别
    private String authorObjectId;

    public float getAppointedDate() {
        return appointedDate;
    }
    public void setAppointedDate(float appointedDate) {
        this.appointedDate = appointedDate;
    }
    public String getAuthorObjectId() {
        return authorObjectId;
    }
    public void setAuthorObjectId(String authorObjectId) {
        this.authorObjectId = authorObjectId;
    }

    public String getCoverimageUrl() {
        return coverimageUrl;
    }
    public void setCoverimageUrl(String coverimageUrl) {
        this.coverimageUrl = coverimageUrl;
    }
    public String getTitle() {
        return title;
    }
    public void setTitle(String title) {
        this.title = title;
    }
    public String getTypes() {
        return types;
    }
    public void setTypes(String types) {
        this.types = types;
    }

    /**
     * 查询所有的预约
     *
     * @param skip
     * @param listener
     */
    public static void findAllAppoint(int skip, FindListener<AppointedOnlineVideoObject> listener) {
        // No filter of its own, so the result is every reservation whose createdAt lies in the
        // ten-minute window.
        BmobQuery<AppointedOnlineVideoObject> query = new BmobQuery<AppointedOnlineVideoObject>();
        addDateQuery(listener, query, skip);
    }

    /**
     * 查询时间范围内的预约
     *
     * @param listener
     * @param query
     */
    private static void addDateQuery(FindListener<AppointedOnlineVideoObject> listener, BmobQuery<AppointedOnlineVideoObject> query, int skip) {
        BmobQuery<AppointedOnlineVideoObject> queryUpdatedDate = new BmobQuery<AppointedOnlineVideoObject>();
        //添加时间范围条件，过滤掉当前时间之后的预约数据
        Date endDate = new Date(System.currentTimeMillis());
        // Upper bound: createdAt must not be later than the moment this query is built.
        queryUpdatedDate.addWhereLessThanOrEqualTo("createdAt", new BmobDate(endDate));

        //添加时间范围条件，仅保留最近十分钟内创建的预约数据
        BmobQuery<AppointedOnlineVideoObject> queryCreatedDate = new BmobQuery<AppointedOnlineVideoObject>();
        // Lower bound: 10 * 60 * 1000 = 600,000 ms back, so a record created 9 minutes ago is
        // returned and one created 11 minutes ago is not.
        Date startDate = new Date(System.currentTimeMillis() - 10 * 60 * 1000);
        queryCreatedDate.addWhereGreaterThanOrEqualTo("createdAt", new BmobDate(startDate));

        // The caller's query and both bounds go into one AND, so a record must pass all three
        // conditions.
        List<BmobQuery<AppointedOnlineVideoObject>> andQuerys = new ArrayList<BmobQuery<AppointedOnlineVideoObject>>();
        andQuerys.add(query);
        andQuerys.add(queryUpdatedDate);
        andQuerys.add(queryCreatedDate);

        BmobQuery<AppointedOnlineVideoObject> queryMyAppoint = new BmobQuery<AppointedOnlineVideoObject>();
        queryMyAppoint.and(andQuerys);

        // Page size is 20 at the caller's skip, with no sort order set; for example, skip 40 asks
        // for the 41st to 60th matching record.
        queryMyAppoint.setLimit(20);
        queryMyAppoint.setSkip(skip);
        // Without an application context no request is made and the listener is never called.
        if (HdTvApplication.context() != null) {
            queryMyAppoint.findObjects(HdTvApplication.context(), listener);
        }
    }

    /**
     * 查询我的预约
     *
     * @param skip
     * @param listener
     */
    public static void findMyAppoint(int skip, FindListener<AppointedOnlineVideoObject> listener){
        BmobQuery<AppointedOnlineVideoObject> query = new BmobQuery<AppointedOnlineVideoObject>();
        // The current user's id comes from AppPref under "user_id", with an empty string when
        // nothing is stored.
        String objectId = AppPref.getInstance().getString("user_id", "");
        query.addWhereEqualTo("authorObjectId", objectId);
        //查询前20条数据，默认只查询10条
        query.setLimit(20);
        //忽略前skip条数据
        query.setSkip(skip);
        addDateQuery(listener, query, skip);
    }

    /**
     * 查询最新的预约（查询粉丝，关注的人的）
     *
     * @param listener
     */
    public static void findFriendAppoint(int skip, String[] friendsObjectIds, FindListener<AppointedOnlineVideoObject> listener) {
        BmobQuery<AppointedOnlineVideoObject> query = new BmobQuery<AppointedOnlineVideoObject>();
        // Matches reservations by any author in the array; a null array makes Arrays.asList throw
        // before any query is sent.
        query.addWhereContainedIn("authorObjectId",Arrays.asList(friendsObjectIds));
        //查询前20条数据，默认只查询10条
        query.setLimit(20);
        //忽略前skip条数据
        query.setSkip(skip);
        addDateQuery(listener, query, skip);
    }

}
