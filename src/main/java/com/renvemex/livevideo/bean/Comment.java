/*
 * Maps one comment on a video to a local table through ORMLite annotations: the string id is the
 * primary key, and callers read and write the other public fields directly.
 */
package com.renvemex.livevideo.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 评论
 *
 */
@DatabaseTable
public class Comment {

    @DatabaseField(id = true)
    public String id;

    //视频id
    @DatabaseField
    public String videoId;

    //评论用户id
    @DatabaseField
    public String userId;

    //评论用户名
    @DatabaseField
    public String username;

    //用户头像
    @DatabaseField
    public String avatar;

    //评论内容
    @DatabaseField
    public String content;

    //评论时间
    @DatabaseField
    public long creatTime;
}
