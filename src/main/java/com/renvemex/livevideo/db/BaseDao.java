/*
 * Opens the app's local SQLite database through ORMLite, using the name and version from LConst.
 * The Comment table is created when the database is first made, and it is dropped and rebuilt on
 * an upgrade. SQL failures during create and upgrade are logged and swallowed, so the helper still
 * opens even if the table could not be made. CommentDao extends this helper to build its DAO.
 */
package com.renvemex.livevideo.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.renvemex.livevideo.bean.Comment;
import com.renvemex.livevideo.help.LConst;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

public class BaseDao extends OrmLiteSqliteOpenHelper{
    private static final String DATABASE_NAME = LConst.DATABASE_NAME;
    private static final int DATABASE_VERSION = LConst.DATABASE_VERSION;
    Context context;

    public BaseDao(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db, ConnectionSource connectionSource) {
        try {
            TableUtils.createTableIfNotExists(connectionSource, Comment.class);
            System.out.println("创建数据库成功");
        } catch (SQLException e) {
            Log.e(BaseDao.class.getName(), "创建数据库失败", e);
            e.printStackTrace();
        }

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource,
                          int oldVersion, int newVersion) {
        try {
            // Passing true makes ORMLite ignore drop errors, such as a missing table, so onCreate
            // still runs; every upgrade discards all stored comments.
            TableUtils.dropTable(connectionSource, Comment.class, true);
            onCreate(db, connectionSource);
            System.out.println("更新数据库成功");
        } catch (SQLException e) {
            System.out.println("更新数据库失败");
            Log.e(BaseDao.class.getName(), "更新数据库失败", e);
            e.printStackTrace();
        }
    }

    @Override
    public void close() {
        super.close();
    }
    //清除对应的表
    public void cleanTable(Class<?> clazz) throws SQLException {
        // Deletes every row of the given table but keeps the table itself; unlike onCreate,
        // SQLException reaches the caller here.
        TableUtils.clearTable(connectionSource, clazz);
    }
}
