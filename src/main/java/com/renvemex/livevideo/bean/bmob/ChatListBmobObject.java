/*
 * Bmob record holding one streamer's chat messages as a BmobRelation named AllChats of
 * ChatBmobObject rows. Two readers query that relation for messages created after the viewer
 * entered the room. One returns the newest messages first, up to a limit the caller sets; the
 * other pages oldest first in steps of 50. addChatfromUser runs three chained asynchronous steps:
 * it looks up the streamer, saves the new chat, then adds the chat to AllChats through update. Any
 * failure goes to the same listener.
 */
package com.renvemex.livevideo.bean.bmob;

import cn.bmob.v3.BmobObject;
import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.datatype.BmobDate;
import cn.bmob.v3.datatype.BmobPointer;
import cn.bmob.v3.datatype.BmobRelation;
import cn.bmob.v3.listener.FindListener;
import cn.bmob.v3.listener.GetListener;
import cn.bmob.v3.listener.SaveListener;
import cn.bmob.v3.listener.UpdateListener;

import com.renvemex.livevideo.app.HdTvApplication;
import com.renvemex.livevideo.utils.LogUtil;
import com.renvemex.livevideo.utils.Utils;

import java.util.Date;

/**
 * 聊天（含评论）列表
 * 某个主播的聊天关联chatBmobObject
 *
 */
public class ChatListBmobObject extends BmobObject {

    private static final long serialVersionUID = 1L;

    private static final String TAG = "ChatListBmobObject";

    // 主播Id
    private String authorObjectId;

    /**
     * 所有的聊天记录
     */
    private BmobRelation AllChats;

    public BmobRelation getAllChats() {
        return AllChats;
    }
    public void setAllChats(BmobRelation allChats) {
        AllChats = allChats;
    }

    public String getAuthorObjectId() {
        return authorObjectId;
    }
    public void setAuthorObjectId(String authorObjectId) {
        this.authorObjectId = authorObjectId;
    }

    /**
     * 查询某期视频直播中的聊天记录
     *
     * @param limit
     * @param comeinDate 进房间的时间
     * @param findListener
     */
    public void findChatList(int limit, Date comeinDate, FindListener<ChatBmobObject> findListener) {
        LogUtil.Log(TAG, "findChatList comeinDate="+ Utils.LONG_DATE_FORMATER.format(comeinDate));
        BmobQuery<ChatBmobObject> query = new BmobQuery<>();
        // 查询掉该记录关联的Comment表allchats
        query.addWhereRelatedTo("AllChats", new BmobPointer(this));
        // With the descending order below, limit is how many of the most recent messages come
        // back; limit 20 returns the 20 newest messages created after comeinDate.
        query.setLimit(limit);
        // 按时间降序查询
        query.order("-createdAt");
        //仅查询进房间之后时间的数据
        query.addWhereGreaterThan("createdAt", new BmobDate(comeinDate));
        if(HdTvApplication.context()!=null) {
            query.findObjects(HdTvApplication.getContext(), findListener);
        }
    }

    /**
     *仅查询进房间之后时间的数据
     *
     * @param skip
     * @param comeinDate
     * @param findListener
     */
    public void findChatListAfterTime(final int skip, Date comeinDate, FindListener<ChatBmobObject> findListener) {
        // Ascending order with pages of 50 suits reading forward from entry: skip 0 gives the
        // first 50 messages after comeinDate, and skip 50 gives the next 50.
        BmobQuery<ChatBmobObject> query = new BmobQuery<>();
        // 查询掉该期视频直播中的关联的Comment表的所有聊天数据
        query.addWhereRelatedTo("AllChats", new BmobPointer(this));
        //仅查询进房间之后产生的数据
        query.addWhereGreaterThan("createdAt", new BmobDate(comeinDate));
        // 查询所有聊天数据的前50条数据
        query.setLimit(50);
        // 忽略前skip条数据
        query.setSkip(skip);
        // 正序查询
        query.order("createdAt");
        query.findObjects(HdTvApplication.getContext(), findListener);
    }


    /**
     * 保存一条某观众对主播聊天记录
     * @param user
     * @param msg
     * @param type
     * @param filePath
     * @param fileName
     * @param listener
     */
    public void addChatfromUser(final UserDetailObject user, final String msg,String authorObjectId, final int type,
                                final String filePath,final String fileName,final UpdateListener listener) {
        // A null user sends no request and never calls the listener.
        if(user != null) {
            // 获取主播信息
            UserDetailObject userDetailObject = new UserDetailObject();
            if(HdTvApplication.context()!=null) {
                // The streamer is looked up from the authorObjectId argument, not from this
                // record's own field.
                userDetailObject.objectWithRelatedObjectId(authorObjectId, new GetListener<UserDetailObject>() {
                    @Override
                    public void onSuccess(final UserDetailObject targetUser) {
                        // A null streamer ends the chain without calling the listener.
                        if(targetUser != null) {
                            final ChatBmobObject chatBmobObject = new ChatBmobObject();
                            chatBmobObject.setMessage(msg);
                            chatBmobObject.setType(type);
                            chatBmobObject.setFilePath(filePath);
                            chatBmobObject.setFileName(fileName);
                            // 发送人信息
                            chatBmobObject.setSenderObjectId(user.getObjectId());
                            chatBmobObject.setSenderNickname(user.getNickName());
                            chatBmobObject.setSenderAvatarUrl(user.getAvatarImageUrl());
                            // 接收人信息
                            chatBmobObject.setReceiverNickname("主播");
                            chatBmobObject.setReceiverObjectId(targetUser.getObjectId());

                            // The chat is saved first so it exists on the server before the
                            // relation below points to it.
                            chatBmobObject.save(HdTvApplication.getContext(), new SaveListener() {
                                @Override
                                public void onSuccess() {
                                    // A relation holding only this chat means update adds one
                                    // entry to AllChats; the listener receives the result of that
                                    // update.
                                    BmobRelation allChats = new BmobRelation();
                                    //将当前的chatBmobObject添加到多对多关联中
                                    allChats.add(chatBmobObject);
                                    //设置allChats表的多对多关联
                                    ChatListBmobObject.this.setAllChats(allChats);
                                    ChatListBmobObject.this.update(HdTvApplication.getContext(), listener);
                                }

                                @Override
                                public void onFailure(int code, String arg0) {
                                    // Save errors go to the listener with the code and message
                                    // unchanged.
                                    if(listener != null) {
                                        listener.onFailure(code,arg0);
                                    }
                                }
                            });
                        }
                    }

                    @Override
                    public void onFailure(int errorCode, String arg0) {
                        // Lookup errors are forwarded the same way.
                        if(listener != null) {
                            listener.onFailure(errorCode,arg0);
                        }
                    }
                });
            }
        }
    }
}
