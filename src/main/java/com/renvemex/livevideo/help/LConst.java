/*
 * Holds a default user id and the database name and version that BaseDao reads.
 */
package com.renvemex.livevideo.help;

public class LConst {

    public final static String DEFAULT_USER_ID = "5f0dd8a064";

    // 本地数据库名字
    public static final String DATABASE_NAME = "hdtv_db";
    // 本地数据库版本
    public static final int DATABASE_VERSION = 1;
}
