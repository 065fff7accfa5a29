/*
 * Bmob record for a report against a video, holding the reported video's object id and the report
 * category as plain strings; the class adds only accessors to what BmobObject provides.
 */
package com.renvemex.livevideo.bean.bmob;

import cn.bmob.v3.BmobObject;

/**
 * 违规举报表
 *
 */
public class IllegalReportObject extends BmobObject {

    private static final long serialVersionUID = 1L;

    /**
     * 举报视频ID
     */
    private String relatedVideoObjectId;

    public String getRelatedVideoObjectId() {
        return relatedVideoObjectId;
    }

    public void setRelatedVideoObjectId(String relatedVideoObjectId) {
        this.relatedVideoObjectId = relatedVideoObjectId;
    }

    /**
     * 举报类别
     */
    private String type;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

}
