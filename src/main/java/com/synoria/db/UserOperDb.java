/*
 * Keeps the local records of app users, and of a default user, in the database returned by
 * DbUtilDao.getDb(), using xUtils selectors and where-clauses mostly keyed on the userId column.
 * One shared instance is created lazily. Each operation fetches the database handle afresh,
 * catches DbException, prints its stack trace and carries on. Writes therefore fail without
 * telling the caller, and reads return null when the query fails or matches no row. Reads of the
 * signed-in user combine this class with SettingUtil, which supplies the current user id.
 */
package com.synoria.db;

import com.synoria.taxi.bean.DefaultUser;
import com.synoria.taxi.bean.UserInfoBean;
import com.synoria.utils.Debuglog;
import com.synoria.utils.SettingUtil;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.db.table.DbModel;
import com.lidroid.xutils.exception.DbException;

public class UserOperDb {

    private static UserOperDb instance;

    private UserOperDb() {
    }

    /**
     * The unsynchronized null check skips the lock once the instance exists; only callers that
     * arrive before creation enter syncInit.
     */
    public static UserOperDb getInstance() {
        if (instance == null) {
            syncInit();
        }
        return instance;
    }
    /**
     * Re-checks under the class lock so two threads that both saw null still build just one
     * instance.
     */
    private static synchronized void syncInit() {
        if (instance == null) {
            instance = new UserOperDb();
        }
    }

    public void saveUser(UserInfoBean bean){
        try {
            DbUtilDao.getDb().save(bean);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * 根据userId修改此user
     */
    public void updateUser(UserInfoBean bean,long userId){
        try {
            // Without a column list this update is not limited to one field, unlike
            // updateUserNativeImg and updateUserMiles, which each name a single column.
            DbUtilDao.getDb().update(bean, WhereBuilder.b("userId", "=", userId));
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * 删除所有的user信息
     */
    public void deleteAll(){
        try {
            DbUtilDao.getDb().deleteAll(UserInfoBean.class);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * 修改数据库中头像的地址为本地地址
     */
    public void updateUserNativeImg(UserInfoBean bean,long userId){
        try {
            // The trailing column name limits the write to nativeImageUrl, so the other stored
            // fields of that user are not touched.
            DbUtilDao.getDb().update(bean, WhereBuilder.b("userId", "=", userId), "nativeImageUrl");
        } catch (DbException e) {
            e.printStackTrace();
        }
    }
    /**
     * 获取用户信息 只有一个的时候，获取第一个
     */
    public UserInfoBean getUserInfo(){
        UserInfoBean bean = null;
        try {
            // With no where-clause this returns whichever row the query yields first, so it only
            // picks out a definite user when the table holds a single one.
            bean = DbUtilDao.getDb().findFirst(Selector.from(UserInfoBean.class));
        } catch (DbException e) {
            e.printStackTrace();
        }
        return bean;
    }

    /**
     * 取出userId 对应的 user
     */
    public UserInfoBean getUserInfo(long userId){
        UserInfoBean bean = null;

        try {
            bean = DbUtilDao.getDb().findFirst(Selector.from(UserInfoBean.class).where("userId", "=", userId));
        } catch (DbException e) {
            e.printStackTrace();
        }
        return bean;
    }

    /**
     * 根据userId删除对应的user
     */
    public void delUser(long userId){
        try {
            Debuglog.d("!@", "delete user -->"+userId);
            DbUtilDao.getDb().delete(UserInfoBean.class,WhereBuilder.b("userId", "=", userId));
        } catch (DbException e) {
            e.printStackTrace();
        }
    }


    /******************defaultUser***********************/
    /**
     * clear default user info
     */
    public void clearDefaultUser(){
        try {
            DbUtilDao.getDb().deleteAll(DefaultUser.class);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * save user as default
     */
    public void saveDefaultUser(DefaultUser defaultUser){
        try {
            DbUtilDao.getDb().save(defaultUser);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * get the saved default user, or null if there is none
     */
    public DefaultUser getDefaultUser(){
        DefaultUser user = null;
        try {
            // Like getUserInfo(), this reads only the first row, so it reliably returns a
            // just-saved default only when clearDefaultUser emptied the table before
            // saveDefaultUser.
            user = DbUtilDao.getDb().findFirst(Selector.from(DefaultUser.class));
        } catch (DbException e) {
            e.printStackTrace();
        }
        return user;
    }

    public UserInfoBean getUserInfo(String mobile, String password){
        UserInfoBean bean = null;
        try {
            // Matches on both the mobile and password columns as stored; null comes back when
            // either one differs.
            bean = DbUtilDao.getDb().findFirst(Selector.from(UserInfoBean.class).where("mobile", "=", mobile).and("password", "=", password));
        } catch (DbException e) {
            e.printStackTrace();
        }
        return bean;
    }



    public String getUsrAvatarUrl(long userId)
    {
        try {
            // Selecting just the image column returns a DbModel instead of a full bean; a missing
            // row gives null and falls through to the final return.
            DbModel dbmodel =  DbUtilDao.getDb().findDbModelFirst(Selector.from(UserInfoBean.class).select("image").where("userId","=",userId));
            if(dbmodel != null)
                return dbmodel.getString("image");
        } catch (DbException e) {
            e.printStackTrace();
        }
        return null;
    }

    public String getNativeUsrAvatarUrl(long userId)
    {
        try {
            DbModel dbmodel =  DbUtilDao.getDb().findDbModelFirst(Selector.from(UserInfoBean.class).select("nativeImageUrl").where("userId","=",userId));
            if(dbmodel != null)
                return dbmodel.getString("nativeImageUrl");
        } catch (DbException e) {
            e.printStackTrace();
        }
        return null;
    }

    public void updateUserMiles(UserInfoBean bean,long userId){
        try {
            // As in updateUserNativeImg, only the miles column is written for the matching userId.
            DbUtilDao.getDb().update(bean, WhereBuilder.b("userId", "=", userId), "miles");
        } catch (DbException e) {
            e.printStackTrace();
        }
    }
    
    public  String  getNickName(){
        // Resolves the signed-in user through SettingUtil's user id and returns an empty string
        // rather than null when no matching row exists.
        UserInfoBean userInfoBean = UserOperDb.getInstance().getUserInfo(SettingUtil.getInstance().getUserId());
        return userInfoBean!=null?userInfoBean.getNickName():"";
    }
}
