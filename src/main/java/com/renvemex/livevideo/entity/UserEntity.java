/*
 * Holds a user's profile, session and third-party login data as plain fields with getters and
 * setters, and can be passed between Android components as a Parcelable. writeToParcel and
 * CREATOR.createFromParcel must handle the fields in the same order and with the same types,
 * because a Parcel is read back strictly in sequence. reset returns an instance to its default
 * state, and identity in equals and hashCode depends on userId alone.
 */
package com.renvemex.livevideo.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class UserEntity implements Parcelable {

    /**
     * Numeric user id; it alone decides equals and hashCode, so it should not change while the
     * object is a key in a hash-based collection.
     */
    private int userId;

    private String userHeadUrl;

    private String userName;

    private String sex;

    private int age;

    private String mobile;

    private String sessionId;

    private String sessionExpiresTime;

    private String create_at;

    private String modified_at;

    private String accessToken;//用户授权的AccessToken

    private String ip;//用户上一次登录的ip地址

    private String description;//用户描述

    private String thirdOpenId;//第三方标识

    private String thirdPartnerId;//第三方授权登录的平台名称


    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getUserHeadUrl() {
        return userHeadUrl;
    }

    public void setUserHeadUrl(String userHeadUrl) {
        this.userHeadUrl = userHeadUrl;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public String getMobile() {
        return mobile;
    }

    /**
     * Stores the argument in mobile; the parameter name differs but no other field is touched.
     */
    public void setMobile(String contact) {
        this.mobile = contact;
    }


    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getCreate_at() {
        return create_at;
    }

    public void setCreate_at(String create_at) {
        this.create_at = create_at;
    }

    public String getSessionExpiresTime() {
        return sessionExpiresTime;
    }

    public void setSessionExpiresTime(String sessionExpiresTime) {
        this.sessionExpiresTime = sessionExpiresTime;
    }

    public String getModified_at() {
        return modified_at;
    }

    public void setModified_at(String modified_at) {
        this.modified_at = modified_at;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String des) {
        this.description = des;
    }

    public String getThirdOpenId() {
        return thirdOpenId;
    }

    public void setThirdOpenId(String id) {
        this.thirdOpenId = id;
    }


    public String getThirdPartnerId() {
        return thirdPartnerId;
    }

    public void setThirdPartnerId(String id) {
        this.thirdPartnerId = id;
    }

    @Override
    public int describeContents() {

        // Returns 0 because no fields hold file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order: userId, userName, mobile, userHeadUrl, sex, age, then the remaining
        // strings. This differs from the order of the field declarations, so any new field must be
        // added at the same position here and in createFromParcel.
        dest.writeInt(userId);
        dest.writeString(userName);
        dest.writeString(mobile);
        dest.writeString(userHeadUrl);
        dest.writeString(sex);
        dest.writeInt(age);
        dest.writeString(sessionId);
        dest.writeString(create_at);
        dest.writeString(modified_at);
        dest.writeString(sessionExpiresTime);
        dest.writeString(accessToken);
        dest.writeString(ip);
        dest.writeString(description);
        dest.writeString(thirdOpenId);
        dest.writeString(thirdPartnerId);
    }

    /**
     * Parcelable requires this public static CREATOR field to rebuild instances from a Parcel.
     */
    public static final Parcelable.Creator<UserEntity>CREATOR = new Parcelable.Creator<UserEntity>() {

        @Override
        public UserEntity createFromParcel(Parcel source) {

            // Reads the fields in exactly the order writeToParcel wrote them; if one read is
            // shifted, every later field gets the wrong value, or an int is read from string data.
            UserEntity user = new UserEntity();
            user.userId = source.readInt();
            user.userName = source.readString();
            user.mobile = source.readString();
            user.userHeadUrl = source.readString();
            user.sex = source.readString();
            user.age = source.readInt();
            user.sessionId = source.readString();
            user.create_at = source.readString();
            user.modified_at = source.readString();
            user.sessionExpiresTime = source.readString();
            user.accessToken = source.readString();
            user.ip = source.readString();
            user.description = source.readString();
            user.thirdOpenId = source.readString();
            user.thirdPartnerId = source.readString();
            return user;
        }

        @Override
        public UserEntity[] newArray(int size) {
            return new UserEntity[size];
        }

    };

    /**
     * Returns each field to its Java default: 0 for the two ints and null for every string. After
     * reset, the instance equals any other reset or new UserEntity, because both have userId 0.
     */
    public void reset() {
        userId = 0;
        userName = null;
        mobile = null;
        userHeadUrl = null;
        sex = null;
        age = 0;
        sessionId = null;
        create_at = null;
        modified_at = null;
        sessionExpiresTime = null;
        accessToken = null;
        ip = null;
        description = null;
        thirdOpenId = null;
        thirdPartnerId = null;
    }

    @Override
    public String toString() {
        return "User: userid=" + userId + " userName=" + userName + " headUrl=" + userHeadUrl +
                " mobile=" + mobile + " sex=" + sex + " age=" + age + " sessionId=" + sessionId +
                " create_at=" + create_at + " modified_at=" + modified_at + "sessionExpiresTime=" + sessionExpiresTime
                + " accessToken=" + accessToken + " ip=" + ip +
                " description=" + description + " thirdIpenId=" + thirdOpenId +
                " thirdPartnerId=" + thirdPartnerId + " followingAnchorCount=";
    }

    @Override
    public boolean equals(Object o) {
        // Compares only userId; null or any other type is not equal.
        return o instanceof UserEntity && userId == ((UserEntity) o).getUserId();
    }

    @Override
    public int hashCode() {
        // Consistent with equals: two users with userId 7 and different names are equal and both
        // hash to 7.
        return userId;
    }
}
