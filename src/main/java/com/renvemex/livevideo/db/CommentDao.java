/*
 * Saves and reads Comment rows through an ORMLite DAO that getCommentDao creates on first use and
 * keeps in the dao field. Every other method reaches the DAO through that getter. Writes use
 * createOrUpdate, so saving a comment whose id is already stored replaces that row. Each method
 * catches its own failures: writes log the stack trace and return, reads return null, and deletion
 * returns 0, so callers must check results instead of catching exceptions.
 */
package com.renvemex.livevideo.db;

import android.content.Context;

import com.renvemex.livevideo.bean.Comment;
import com.renvemex.livevideo.utils.LogUtil;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.Where;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.sql.SQLException;
import java.util.List;

public class CommentDao extends BaseDao {
    private Dao<Comment, Long> dao;
    private static final String TAG = "CommentDao";
    public CommentDao(Context context) {
        super(context);
    }
    public Dao<Comment, Long> getCommentDao() throws SQLException {
        // The DAO is built once and reused on later calls; when getDao throws, the field stays
        // null and the next call tries again.
        if (dao == null) {
            dao = getDao(Comment.class);
        }
        return dao;
    }
    public void add(Comment data) {
        try {
            getCommentDao().createOrUpdate(data);
        }catch (SQLException e){
            StringWriter sw = new StringWriter();

            e.printStackTrace(new PrintWriter(sw, true));
            LogUtil.Log(TAG,"add Comment报错:" + sw.toString());
        }
    }

    public void addList(List<Comment> datas) {
        try {
            // Each comment is saved separately, with no transaction: a failure skips the rest of
            // the list, but comments already saved stay saved; a null list throws, since only
            // SQLException is caught.
            for (Comment comment : datas) {
                getCommentDao().createOrUpdate(comment);
            }
        }catch (SQLException e){
            StringWriter sw = new StringWriter();
            e.printStackTrace(new PrintWriter(sw, true));
            LogUtil.Log(TAG,"add Comment报错:" + sw.toString());
        }
    }

    public List<Comment> getAll(){
        try {
            return getCommentDao().queryForAll();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    public List<Comment> getByVideoId(String videoId){
        List<Comment> cwList = null;
        try {
            // Passing false sorts descending, and the where clause keeps only rows whose videoId
            // equals the argument, so every returned row has the same videoId; null is returned
            // when the query fails.
            cwList = getCommentDao().queryBuilder().orderBy("videoId", false).where().eq("videoId", videoId).query();
        }catch (Exception e){
            e.printStackTrace();
        }
        return cwList;
    }

    public int dellByBean(Comment cw){
        int raw = 0;
        try {
            DeleteBuilder<Comment, Long> builder = getCommentDao().deleteBuilder();
            Where<Comment, Long> where = builder.where();
            where.eq("id", cw.id);
             // Holds the number of rows removed, for example 1 when one stored row has cw.id and 0
             // when none does; a null cw throws outside the catch.
             raw = builder.delete();
            System.out.println("删除记录 ----> raw = " + raw);

        } catch (SQLException e) {
            e.printStackTrace();
        }
        return raw;
    }
}
