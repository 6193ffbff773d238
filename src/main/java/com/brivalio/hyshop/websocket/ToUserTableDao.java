package com.brivalio.hyshop.websocket;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.brivalio.hyshop.util.PharmacistBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 存放药师的信息;
 */
public class ToUserTableDao implements ToUserTable{
    private SQLiteDatabase db;

    public ToUserTableDao(Context context){
        db = CharDb.getInstance(context).getDb();
    }

    /**
     *  添加发送用户id到表中；
     *  @param userid 用户id
     *  @param usertype 用户类型
     */
    public long add(String userid,int usertype,String lastmessage,long date){
        // Only userid, usertype and lastmessage are written; every other column starts as NULL.
        ContentValues values = new ContentValues();
        values.put(USERID,userid);
        values.put(USERTYPE,usertype);
        values.put(LASTMESSAGE,lastmessage);
        // Returns the new row id, or -1 if the insert fails.
        return db.insert(TABLE_NAME, null, values);
    }

    /**
     *  更新发送和接受的信息数据
     *  @param isnoread 未读消息数量加1，否则清零
     */
    public boolean updata(boolean isnoread,String frendsid,String lastmessage,long date){
        // Precondition: a row for frendsid must already exist, because the current unread count is
        // read from it. The increment is a read followed by a write.
        PharmacistBean ph = query(frendsid);
        ContentValues values = new ContentValues();
        if(isnoread){
            values.put(NOREADCOUNT, ph.getNoReadCount()+1);
        }else{
            values.put(NOREADCOUNT, 0);
        }
        values.put(LASTMESSAGE, lastmessage);
        String whereClause = USERID + " = ? ";
        String[] whereArgs = new String[]{frendsid};
        // Updates every row whose userid matches, not just the first.
        db.update(TABLE_NAME, values, whereClause, whereArgs);
        return false;
    }

    /**
     *  修改监听为已读状态；
     *  @param frendsid 监听用户id
     */
    public boolean cleardata(String frendsid){
        // Writes only when a row for frendsid exists; otherwise nothing changes.
        PharmacistBean ph = query(frendsid);
        if (ph != null){
            ContentValues values = new ContentValues();
            values.put(NOREADCOUNT, 0);
            String whereClause = USERID + " = ? ";
            String[] whereArgs = new String[]{frendsid};
            db.update(TABLE_NAME, values, whereClause, whereArgs);
        }
        return false;
    }


    /**
     * Returns null when no row matches. If several rows share the userid, only the first is read,
     * and the bean carries just the user id and unread count.
     */
    public PharmacistBean query(String friendid){
        String selection = USERID + "=?";
        String[] selectionArgs = new String[]{String.valueOf(friendid)};
        Cursor c = db.query(ToUserTable.TABLE_NAME, null, selection, selectionArgs, null, null,null);
        PharmacistBean bean;
        if(c!= null && c.moveToFirst()){
            String ui = c.getString(INDEX_USERID);
            int count = c.getInt(INDEX_NOREADCOUNT);
            bean = new PharmacistBean();
            bean.setUserId(ui);
            bean.setNoReadCount(count);
        }else{
            bean = null;
        }
        c.close();
        return bean;
    }

    /**
     *  查询通信录所有的信息；
     *  @param usertype 用户类型
     */
    public List<PharmacistBean> queryAll(int usertype){
        String selection = USERTYPE + " = '" + usertype + "'";
        Cursor c = db.query(ToUserTable.TABLE_NAME, null, selection, null, null, null,null);
        List<PharmacistBean> list;
        // Returns null rather than an empty list when no row has this usertype.
        if(c!= null && c.moveToFirst()){
            list = new ArrayList<>();
            do {
                String ui = c.getString(INDEX_USERID);
                String laseMessage = c.getString(INDEX_LASTMESSAGE);
                int count = c.getInt(INDEX_NOREADCOUNT);
                PharmacistBean pb = new PharmacistBean();
                pb.setUserId(ui);
                pb.setLastMessage(laseMessage);
                pb.setNoReadCount(count);
                list.add(pb);
            }while (c.moveToNext());
        }else{
            list = null;
        }
        c.close();
        return list;
    }

    /**
     * Removes every row with this userid and returns how many were deleted.
     */
    public int delete(String frendsid) {
        return db.delete(TABLE_NAME, "userid=?", new String[] { frendsid });
    }
}
