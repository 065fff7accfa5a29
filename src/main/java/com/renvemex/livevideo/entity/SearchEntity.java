package com.renvemex.livevideo.entity;

/**
 * Plain holder for one user search result, with public fields and no accessors.
 */
public class SearchEntity {
    public int id;  //用户id
    public String nick; //昵称
    public String headImageurl; //头像
    public String account; //账号
    public String oauthname; //第三方昵称
}
