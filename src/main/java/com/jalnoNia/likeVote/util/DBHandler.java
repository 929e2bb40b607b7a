/*
 * Keeps the app's votes, their options, tallies and participants in a local SQLite database,
 * behind one shared helper object and one shared database handle. The first getInstance call
 * builds the helper and opens the database for writing; that opening runs onCreate or onUpgrade,
 * which point the static db field at the live database and build the four tables. After that,
 * every read and write method first checks its arguments and that the database is still open, then
 * either reads cursors into beans or changes rows inside a transaction. Write methods are
 * synchronized on the instance and report success as a Boolean; read methods return null, or -1 in
 * canVote, on bad input or failure.
 */
package com.jalnoNia.likeVote.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.jalnoNia.likeVote.bean.ItemInfoBean;
import com.jalnoNia.likeVote.bean.MemberInfoBean;
import com.jalnoNia.likeVote.bean.VoteInfoBean;
import com.jalnoNia.likeVote.bean.VoteInfoListBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Works as a process-wide singleton: the constructor is private, and both the helper and the
 * database handle are static fields shared by every caller.
 */
public class DBHandler extends SQLiteOpenHelper {
	
	// LOGCAT TAG
	private static final String TAG = "LikeVote.DBHandler";
	// SQLite
	private static final int DATABASE_VERSION = 2;
    /**
     * Raising DATABASE_VERSION above the version stored on a device makes the next open call
     * onUpgrade, which drops and rebuilds every table and so discards all stored votes.
     */
    private static final String DATABASE_NAME = "LikeVoteDB";
    // 数据库创建SQL们
	private static final String SQL_CREATE_VOTE_INFO = "CREATE TABLE IF NOT EXISTS VOTE_INFO (" + 
	                                                   "VOTE_ID INTEGER, " + 
	                                                   "SERVER_TYPE TEXT, " + 
	                                                   "VOTE_NAME TEXT, " + 
	                                                   "VOTE_TYPE TEXT, " + 
	                                                   "VOTE_NUM INTEGER, " + 
	                                                   "STOP_TYPE TEXT," + 
	                                                   "CONSTRAINT PK_VOTE_INFO PRIMARY KEY(VOTE_ID, SERVER_TYPE));";
	/**
	 * An option row is keyed by option, server type and vote together, so the same ITEM_ID can
	 * repeat across votes and server types, but not twice in one vote.
	 */
	private static final String SQL_CREATE_VOTE_ITEM_INFO = "CREATE TABLE IF NOT EXISTS VOTE_ITEM_INFO (" + 
	                                                        "ITEM_ID INTEGER, " + 
					   								        "SERVER_TYPE TEXT, " + 
					   								        "VOTE_ID INTEGER, " + 
	                                                        "ITEM_NAME TEXT, " + 
	                                                        "ITEM_RES INTEGER," + 
	                                                        "CONSTRAINT PK_VOTE_ITEM_INFO PRIMARY KEY(ITEM_ID, SERVER_TYPE, VOTE_ID));";
	/**
	 * The key on member and vote lets one member hold at most one participation row per vote; a
	 * second insert for the same pair fails, and addMemberInfo relies on that failure.
	 */
	private static final String SQL_CREATE_VOTE_MEMBER_INFO = "CREATE TABLE IF NOT EXISTS VOTE_MEMBER_INFO (" + 
                                                              "MEMBER_ID TEXT, " + 
					   								          "VOTE_ID INTEGER, " + 
					   								          "MEMBER_TYPE TEXT," + 
                                                              "CONSTRAINT PK_VOTE_MEMBER_INFO PRIMARY KEY(MEMBER_ID, VOTE_ID));";
	/**
	 * One row per option a member chose in a vote; the three-part key blocks recording the same
	 * choice twice.
	 */
	private static final String SQL_CREATE_VOTE_MEMBER_ITEM_INFO = "CREATE TABLE IF NOT EXISTS VOTE_MEMBER_ITEM_INFO (" + 
												                   "MEMBER_ID TEXT, " + 
										                           "VOTE_ID INTEGER, " + 
										                           "ITEM_ID INTEGER," + 
												                   "CONSTRAINT PK_VOTE_MEMBER_ITEM_INFO PRIMARY KEY(MEMBER_ID, VOTE_ID, ITEM_ID));";
	// 数据库删除SQL们
	private static final String SQL_DROP_VOTE_INFO = "DROP TABLE VOTE_INFO;";
	/**
	 * These drops have no IF EXISTS guard, so each one throws if its table is absent.
	 */
	private static final String SQL_DROP_VOTE_ITEM_INFO = "DROP TABLE VOTE_ITEM_INFO;";
	private static final String SQL_DROP_VOTE_MEMBER_INFO = "DROP TABLE VOTE_MEMBER_INFO;";
	private static final String SQL_DROP_VOTE_MEMBER_ITEM_INFO = "DROP TABLE VOTE_MEMBER_ITEM_INFO;";
	// 数据库查询SQL们
	private static final String SQL_SELECT_VOTE_INFO = "SELECT A.VOTE_ID, " + 
	                                                          "A.VOTE_NAME, " + 
					                                          "A.SERVER_TYPE, " + 
	                                                          "A.VOTE_TYPE, " + 
	                                                          "A.VOTE_NUM, " + 
	                                                          "A.STOP_TYPE, " + 
					 				                          "B.ITEM_ID, " + 
	                                                          "B.ITEM_NAME, " + 
					 				                          "B.ITEM_RES " + 
	                                                   "FROM VOTE_INFO A, " + 
	                                                        "VOTE_ITEM_INFO B " + 
	                                                   "WHERE A.VOTE_ID = B.VOTE_ID " + 
	                                                   "AND A.SERVER_TYPE = B.SERVER_TYPE " + 
	                                                   "AND A.SERVER_TYPE = ? " + 
	                                                    "ORDER BY A.VOTE_ID, B.ITEM_ID";
	/**
	 * Options of one vote in ITEM_ID order, with the current tally in ITEM_RES.
	 */
	private static final String SQL_SELECT_ITEM_INFO = "SELECT A.ITEM_ID, " + 
	                                                          "A.ITEM_NAME, " + 
					                                          "A.ITEM_RES " + 
	                                                   "FROM VOTE_ITEM_INFO A " + 
	                                                   "WHERE A.VOTE_ID = ? " + 
	                                                   "AND A.SERVER_TYPE = ? " + 
	                                                    "ORDER BY A.ITEM_ID";
	/**
	 * Because of the member-and-vote primary key, this count can only be 0 or 1.
	 */
	private static final String SQL_SELECT_MEMBER_COUNT = "SELECT COUNT(*) AS MEMCNT " + 
														  "FROM VOTE_MEMBER_INFO " + 
	       												  "WHERE MEMBER_ID = ? " + 
														  "AND VOTE_ID = ?";
	/**
	 * The join to VOTE_INFO makes a row come back only when the owning vote's STOP_TYPE equals the
	 * bound value; changeItemRes binds "01", so other votes yield no row and are not counted.
	 */
	private static final String SQL_SELECT_ITEM_RES = "SELECT A.ITEM_RES " + 
													  "FROM VOTE_ITEM_INFO A, VOTE_INFO B " + 
													  "WHERE A.VOTE_ID = ? " +
													  "AND A.ITEM_ID = ? " +
													  "AND A.SERVER_TYPE = ? " +
                                                      "AND B.STOP_TYPE = ? " +
													  "AND A.VOTE_ID = B.VOTE_ID " + 
													  "AND A.SERVER_TYPE = B.SERVER_TYPE ";
	/**
	 * Sorted descending so the first row holds the largest vote id for the server type;
	 * addVoteInfo reads only that row.
	 */
	private static final String SQL_SELECT_VOTE_MAX_ID =  "SELECT A.VOTE_ID " + 
														  "FROM VOTE_INFO A " + 
	                                                      "WHERE A.SERVER_TYPE = ? " + 
														  "ORDER BY A.VOTE_ID DESC";
	// DBHandler单例对象
	private static DBHandler me = null;
	// 数据库对象
	private static SQLiteDatabase db = null;
	
	/**
     * 
     * <功能概述> 构造函数。
     * 
     * @param context      上下文
     */
	private DBHandler(Context context) {
		// The null argument selects SQLite's default cursor factory; opening is deferred until
		// getWritableDatabase is called.
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}
	
	/**
     * 
     * <功能概述> 取得DBHandler对象。
     * 
     * @param context      上下文
     */
    public static DBHandler getInstance(Context context) {
    	// Double-checked locking: the outer test skips the lock once the instance exists, and the
    	// inner test stops two threads that both passed the outer test from building two helpers.
    	if (me == null) {
            synchronized (DBHandler.class) {
                if (me == null) {
                	// The context passed on the first call is the one the helper keeps; contexts
                	// passed later are ignored.
                	me = new DBHandler(context);
                	// Opening here runs onCreate or onUpgrade when needed, before this line
                	// returns; those callbacks set db themselves, because this assignment has not
                	// happened yet while they run.
                	db = me.getWritableDatabase();
                }
            }
        }
         
        return me;
    }
    
    /**
     * 
     * <功能概述>
     * 创建数据库表结构函数.
     */
	private void initDB() {
		// CREATE TABLE IF NOT EXISTS makes this repeatable, so onUpgrade can run it after dropping
		// tables and tables that survived are left alone.
		try {
			db.execSQL(SQL_CREATE_VOTE_INFO);
			db.execSQL(SQL_CREATE_VOTE_ITEM_INFO);
			db.execSQL(SQL_CREATE_VOTE_MEMBER_INFO);
			db.execSQL(SQL_CREATE_VOTE_MEMBER_ITEM_INFO);
		} catch (Exception ex) {
			// Errors are only logged and not rethrown, so onCreate and onUpgrade finish normally
			// even if a table was not created.
			Log.e(TAG, "CREATE TABLE ERROR!!!", ex);
			return;
		}
	}
	
	/**
     * 
     * <功能概述>
     * 删除数据库表结构.
     */
	private void dropDB() {
		// Runs in table order; if one drop throws, the drops after it are skipped and only a log
		// entry records it.
		try {
			db.execSQL(SQL_DROP_VOTE_INFO);
			db.execSQL(SQL_DROP_VOTE_ITEM_INFO);
			db.execSQL(SQL_DROP_VOTE_MEMBER_INFO);
			db.execSQL(SQL_DROP_VOTE_MEMBER_ITEM_INFO);
		} catch (Exception ex) {
			Log.e(TAG, "DROP TABLE ERROR!!!", ex);
			return;
		}
	}
	
	/**
     * 
     * <功能概述>
     * 取得投票对象列表函数.
     * 
     * @param serverType                  服务器类型
     * @return VoteInfoListBean           投票信息列表对象
     */
	public VoteInfoListBean getVoteListBean(String serverType) {
		// 检核
		if (serverType == null || "".equals(serverType)) {
			// The tag is the class tag with the method name appended directly, with no separator.
			Log.w(TAG + "getVoteListBean", "Param is error.");
			return null;
		}
		
		// DB关闭时不进行操作
    	if (!isDBEnable()) {
    		return null;
    	}
    	Cursor voteCursor = null;
    	try {
        	// 取得投票信息及其选项记录
            voteCursor = db.rawQuery(SQL_SELECT_VOTE_INFO, new String[]{serverType});
            // 查询结果空判定
            if (voteCursor == null || !voteCursor.moveToFirst()) {
            	Log.d(TAG + "getVoteListBean", "voteInfo is empty.");
            	return null;
            }
            VoteInfoListBean voteInfoListBean = new VoteInfoListBean();
            List<VoteInfoBean> voteInfoBeanList = new ArrayList<VoteInfoBean>();
            
            // The item lists belong to the vote being built; they are handed to its bean only when
            // the vote id changes or the rows run out.
            VoteInfoBean voteInfoBean = null;
            List<Integer> itemIdList = null;
            List<String> itemNameList = null;
            List<Integer> itemResList = null;
            int voteId = 0;
            // voteIdBak holds the previous row's vote id; 0 marks the first row, which works
            // because addVoteInfo starts numbering at 1.
            int voteIdBak = 0;
            
            // The query returns one row per option, sorted by vote and then option, so equal vote
            // ids come in a run. Rows (1,a), (1,b), (2,c) give a bean for vote 1 with options [a,
            // b] and a bean for vote 2 with [c].
            while (!voteCursor.isAfterLast()) {
            	voteId = voteCursor.getInt(voteCursor.getColumnIndex("VOTE_ID"));
            	// First row: start the first bean from this row's vote columns and its first
            	// option.
            	if (voteIdBak == 0) {
	            	voteInfoBean = new VoteInfoBean();
	                voteInfoBean.setVoteId(voteId);
	                voteInfoBean.setVoteName(voteCursor.getString(voteCursor.getColumnIndex("VOTE_NAME")));
	                voteInfoBean.setServerType(voteCursor.getString(voteCursor.getColumnIndex("SERVER_TYPE")));
	                voteInfoBean.setVoteType(voteCursor.getString(voteCursor.getColumnIndex("VOTE_TYPE")));
	                voteInfoBean.setVoteNum(voteCursor.getInt(voteCursor.getColumnIndex("VOTE_NUM")));
	                voteInfoBean.setStopType(voteCursor.getString(voteCursor.getColumnIndex("STOP_TYPE")));
	                itemIdList = new ArrayList<Integer>();
                    itemNameList = new ArrayList<String>();
                    itemResList = new ArrayList<Integer>();
	                itemIdList.add(voteCursor.getInt(voteCursor.getColumnIndex("ITEM_ID")));
	                itemNameList.add(voteCursor.getString(voteCursor.getColumnIndex("ITEM_NAME")));
	                itemResList.add(voteCursor.getInt(voteCursor.getColumnIndex("ITEM_RES")));
            	} else if (voteIdBak != 0 && voteId == voteIdBak){
            		itemIdList.add(voteCursor.getInt(voteCursor.getColumnIndex("ITEM_ID")));
	                itemNameList.add(voteCursor.getString(voteCursor.getColumnIndex("ITEM_NAME")));
	                itemResList.add(voteCursor.getInt(voteCursor.getColumnIndex("ITEM_RES")));
            	} else if (voteIdBak != 0 && voteId != voteIdBak){
            		voteInfoBean.setItemIdList(itemIdList);
            		voteInfoBean.setItemNameList(itemNameList);
            		voteInfoBean.setItemResList(itemResList);
	                voteInfoBeanList.add(voteInfoBean);
	                
	                voteInfoBean = new VoteInfoBean();
	                voteInfoBean.setVoteId(voteId);
	                voteInfoBean.setVoteName(voteCursor.getString(voteCursor.getColumnIndex("VOTE_NAME")));
	                voteInfoBean.setServerType(voteCursor.getString(voteCursor.getColumnIndex("SERVER_TYPE")));
	                voteInfoBean.setVoteType(voteCursor.getString(voteCursor.getColumnIndex("VOTE_TYPE")));
	                voteInfoBean.setVoteNum(voteCursor.getInt(voteCursor.getColumnIndex("VOTE_NUM")));
	                voteInfoBean.setStopType(voteCursor.getString(voteCursor.getColumnIndex("STOP_TYPE")));
	                itemIdList = new ArrayList<Integer>();
                    itemNameList = new ArrayList<String>();
                    itemResList = new ArrayList<Integer>();
	                itemIdList.add(voteCursor.getInt(voteCursor.getColumnIndex("ITEM_ID")));
	                itemNameList.add(voteCursor.getString(voteCursor.getColumnIndex("ITEM_NAME")));
	                itemResList.add(voteCursor.getInt(voteCursor.getColumnIndex("ITEM_RES")));
            	}
            	// Remember this row's vote id so the next row can tell whether it continues the
            	// same vote.
            	voteIdBak = voteId;
            	voteCursor.moveToNext();
            }
            // The loop only closes a bean when the next vote starts, so the last vote is finished
            // here; moveToFirst succeeded, so voteInfoBean is set.
            voteInfoBean.setItemIdList(itemIdList);
    		voteInfoBean.setItemNameList(itemNameList);
    		voteInfoBean.setItemResList(itemResList);
    		voteInfoBeanList.add(voteInfoBean);
    		voteInfoListBean.setVoteInfoBeanList(voteInfoBeanList);
            return voteInfoListBean;
        } catch (Exception e) {
            // The exception is logged without its stack trace, and the method falls through to
            // return null.
            Log.e(TAG + "getVoteListBean", "Get vote Info from db exception.");
        }  finally {
        	if (voteCursor != null) {
        		// Closed on every path, including the early returns and the exception path, since
        		// finally runs after each.
        		voteCursor.close();
        	}
        }
    	return null;
	}

	/**
     * 
     * <功能概述>
     * 取得选项信息列表函数.
     * 
     * @param voteId               投票ID
     * @param serverType           服务器类型
     * @return List<ItemInfoBean>  选项信息List
     */
	public List<ItemInfoBean> getItemInfoList(int voteId, String serverType) {
		// 检核
		if (voteId == 0) {
			Log.w(TAG + "getItemInfoList", "Param is error.");
			return null;
		}
		if (serverType == null || "".equals(serverType)) {
			Log.w(TAG + "getItemInfoList", "Param is error.");
			return null;
		}
		
		// DB关闭时不进行操作
    	if (!isDBEnable()) {
    		return null;
    	}
    	Cursor itemCursor = null;
    	try {
        	// 取得选项表记录
            itemCursor = db.rawQuery(SQL_SELECT_ITEM_INFO, new String[]{String.valueOf(voteId), serverType});
            // 查询结果空判定
            if (itemCursor == null || !itemCursor.moveToFirst()) {
            	Log.d(TAG + "getItemInfoList", "itemInfo is empty.");
            	return null;
            }
            
            List<ItemInfoBean> itemInfoBeanList = new  ArrayList<ItemInfoBean>();
            ItemInfoBean itemInfoBean = null;
            while (!itemCursor.isAfterLast()) {
            	itemInfoBean = new ItemInfoBean();
            	itemInfoBean.setItemId(itemCursor.getInt(itemCursor.getColumnIndex("ITEM_ID")));
            	itemInfoBean.setItemName(itemCursor.getString(itemCursor.getColumnIndex("ITEM_NAME")));
            	itemInfoBean.setItemRes(itemCursor.getInt(itemCursor.getColumnIndex("ITEM_RES")));
            	// The cursor columns do not include the vote id, so the argument is copied onto
            	// each bean.
            	itemInfoBean.setVoteId(voteId);
            	itemInfoBeanList.add(itemInfoBean);
            	itemCursor.moveToNext();
            }
            return itemInfoBeanList;
        } catch (Exception e) {
            // The tag names getVoteListBean although this is getItemInfoList, so search the log
            // under that name.
            Log.e(TAG + "getVoteListBean", "Get item Info from db exception.");
        }  finally {
        	if (itemCursor != null) {
        		itemCursor.close();
        	}
        }
    	return null;
	}
	
	/**
     * 
     * <功能概述>
     * 删除投票信息函数.
     * 
     * @param voteId                 投票ID
     * @param serverType             服务器类型
     */
	public synchronized Boolean deleteVoteInfo(int voteId, String serverType) {
		//返回值
		Boolean flg = false;
		// 检核
		if (voteId == 0) {
			Log.w(TAG + "deleteVoteInfo", "Param is error.");
			return flg;
		}
		if (serverType == null || "".equals(serverType)) {
			Log.w(TAG + "deleteVoteInfo", "Param is error.");
			return flg;
		}
		
        // 数据库不可用时不进行操作
		if (!isDBEnable()) {
            return flg;
        }
		
		// Both deletes share one transaction, so the vote row and its options are removed together
		// or neither is. Participant rows are left alone; deleteMemberInfo removes those by vote
		// id.
		db.beginTransaction();
		try{
			// 删除投票主表记录
			db.delete("VOTE_INFO", "VOTE_ID=? AND SERVER_TYPE=?", new String[]{String.valueOf(voteId), serverType});
			// 删除子表【选项表】记录
			db.delete("VOTE_ITEM_INFO", "VOTE_ID=? AND SERVER_TYPE=?", new String[]{String.valueOf(voteId), serverType});
			// Marking success before endTransaction is what commits; if either delete throws, this
			// line is skipped and endTransaction rolls both back.
			db.setTransactionSuccessful();
			flg = true;
			Log.d(TAG + "deleteVoteInfo", "Delete vote info success.");
		} catch (Exception ex) {
			Log.e(TAG + "deleteVoteInfo", "Delete vote info exception.", ex);
			
		} finally {
			db.endTransaction();
		} 
		return flg;
	}

	/**
     * 
     * <功能概述>
     * 追加投票信息函数.
     * 
     * @param voteInfoBean             投票信息Bean
     */
	public synchronized Boolean addVoteInfo(VoteInfoBean voteInfoBean) {
		//返回值
		Boolean flg = false;
		// 检核
		if (voteInfoBean == null || voteInfoBean.getServerType() == null || "".equals(voteInfoBean.getServerType())) {
			Log.w(TAG + "addVoteInfo", "Param is error.");
			return flg;
		}
        // 数据库不可用时不进行操作
		if (!isDBEnable()) {
            return flg;
        }
		
		ContentValues param = null;
		try{
			// 获取最大投票ID
			int maxVoteId = 0;
			// New ids are the largest existing id for this server type plus one. With ids 3 and 7
			// stored, the new vote gets 8; with none, maxVoteId stays 0 and the vote gets 1.
			Cursor itemCursor = db.rawQuery(SQL_SELECT_VOTE_MAX_ID, new String[]{voteInfoBean.getServerType()});
			if (itemCursor == null || !itemCursor.moveToFirst()) {
	        	Log.d(TAG + "getItemInfoList", "itemInfo is empty.");
	        }
			// 按ID降序排列，首条记录即为最大ID
			if (!itemCursor.isAfterLast()) {
				// The result is sorted descending, so only the first row is read.
				maxVoteId = itemCursor.getInt(itemCursor.getColumnIndex("VOTE_ID"));
				itemCursor.moveToNext();
	        }
			itemCursor.close();
			
			// The id lookup runs before the transaction begins; only the inserts that follow are
			// inside it.
			db.beginTransaction();
			// 插入投票主表记录
			param = new ContentValues();
			param.clear();
			// The pre-increment stores the new id in maxVoteId as well, so the option rows below
			// get the same id as the vote row.
			param.put("VOTE_ID", ++maxVoteId);
			param.put("SERVER_TYPE", voteInfoBean.getServerType());
			param.put("VOTE_NAME", voteInfoBean.getVoteName());
			param.put("VOTE_TYPE", voteInfoBean.getVoteType());
			param.put("VOTE_NUM", voteInfoBean.getVoteNum());
			param.put("STOP_TYPE", voteInfoBean.getStopType());
			// insert returns -1 on failure, such as a key clash; returning here skips
			// setTransactionSuccessful, so endTransaction rolls back everything inserted so far.
			long count = db.insert("VOTE_INFO", null, param);
			if (count == -1) {
				return flg;
			}
			// The three item lists are read in step by index, so the name and result lists must be
			// at least as long as the id list; a shorter one throws, is logged and rolls back.
			for (int i = 0; i < voteInfoBean.getItemIdList().size(); i++) {
				// 插入选项表记录
				param.clear();
				param.put("ITEM_ID", voteInfoBean.getItemIdList().get(i));
				param.put("VOTE_ID", maxVoteId);
				param.put("SERVER_TYPE", voteInfoBean.getServerType());
				param.put("ITEM_NAME", voteInfoBean.getItemNameList().get(i));
				param.put("ITEM_RES", voteInfoBean.getItemResList().get(i));
				// A duplicate ITEM_ID in the list clashes with the option primary key, so insert
				// returns -1 and the whole vote is rolled back.
				count = db.insert("VOTE_ITEM_INFO", null, param);
				if (count == -1) {
					return flg;
				}
			}
			db.setTransactionSuccessful();
			flg = true;
			Log.d(TAG + "addVoteInfo", "Add vote info success.");
		} catch (Exception ex) {
			Log.e(TAG + "addVoteInfo", "Add vote info exception.", ex);
			
		} finally {
			db.endTransaction();
		} 
		return flg;
	}
	
	/**
     * 
     * <功能概述>
     * 修改投票信息函数.
     * 
     * @param voteInfoBean             投票信息Bean
     */
	public synchronized Boolean editVoteInfo(VoteInfoBean voteInfoBean) {
		//返回值
		Boolean flg = false;
		// 检核
		if (voteInfoBean == null || voteInfoBean.getVoteId() == 0) {
			Log.w(TAG + "editVoteInfo", "Param is error.");
			return flg;
		}
        // 数据库不可用时不进行操作
		if (!isDBEnable()) {
            return flg;
        }
		
		ContentValues param = null;
		// Editing is a replace: the old vote row and all its options are deleted and the bean's
		// contents inserted under the same id. Because all of it is one transaction, any failed
		// insert brings back the old rows.
		db.beginTransaction();
		try{
			// 删除投票主表记录
			db.delete("VOTE_INFO", "VOTE_ID=? AND SERVER_TYPE=?", new String[]{String.valueOf(voteInfoBean.getVoteId()), voteInfoBean.getServerType()});
			// 删除子表【选项表】记录
			db.delete("VOTE_ITEM_INFO", "VOTE_ID=? AND SERVER_TYPE=?", new String[]{String.valueOf(voteInfoBean.getVoteId()), voteInfoBean.getServerType()});
			// 重新插入投票主表记录
			param = new ContentValues();
			param.clear();
			// Reusing the caller's vote id keeps participant rows, which refer to the vote by id,
			// pointing at this vote.
			param.put("VOTE_ID", voteInfoBean.getVoteId());
			param.put("SERVER_TYPE", voteInfoBean.getServerType());
			param.put("VOTE_NAME", voteInfoBean.getVoteName());
			param.put("VOTE_TYPE", voteInfoBean.getVoteType());
			param.put("VOTE_NUM", voteInfoBean.getVoteNum());
			param.put("STOP_TYPE", voteInfoBean.getStopType());
			// With no prior row for this id, the deletes remove nothing and this insert creates
			// the vote anew.
			long count = db.insert("VOTE_INFO", null, param);
			if (count == -1) {
				return flg;
			}
			// Like addVoteInfo, the id, name and result lists are read in step by index; every
			// option's tally is rewritten from the bean, so tallies not carried in it become
			// whatever the bean holds.
			for (int i = 0; i < voteInfoBean.getItemIdList().size(); i++) {
				// 插入选项表记录
				param.clear();
				param.put("ITEM_ID", voteInfoBean.getItemIdList().get(i));
				param.put("VOTE_ID", voteInfoBean.getVoteId());
				param.put("SERVER_TYPE", voteInfoBean.getServerType());
				param.put("ITEM_NAME", voteInfoBean.getItemNameList().get(i));
				param.put("ITEM_RES", voteInfoBean.getItemResList().get(i));
				count = db.insert("VOTE_ITEM_INFO", null, param);
				if (count == -1) {
					return flg;
				}
			}
			db.setTransactionSuccessful();
			flg = true;
			Log.d(TAG + "editVoteInfo", "Edit vote info success.");
		} catch (Exception ex) {
			Log.e(TAG + "editVoteInfo", "Edit vote info exception.", ex);
			
		} finally {
			db.endTransaction();
		} 
		return flg;
	}
	
	/**
     * 
     * <功能概述>
     * 修改投票状态函数
     * 
     * @param voteId                 投票ID
     * @param serverType             服务器类型
     * @param stopType               停止类型
     */
	public synchronized Boolean changeStopType(int voteId, String serverType, String stopType) {
		//返回值
		Boolean flg = false;
		// 检核
		if (voteId == 0) {
			Log.w(TAG + "changeStopType", "Param is error.");
			return flg;
		}
		if (serverType == null || "".equals(serverType)) {
			Log.w(TAG + "changeStopType", "Param is error.");
			return flg;
		}
		// An empty stop type is rejected, so this method cannot clear the column.
		if (stopType == null || "".equals(stopType)) {
			Log.w(TAG + "changeStopType", "Param is error.");
			return flg;
		}
        // 数据库不可用时不进行操作
		if (!isDBEnable()) {
            return flg;
        }
		
		ContentValues param = null;
		db.beginTransaction();
		try{
			// 更新投票主表的停止类型
			param = new ContentValues();
			param.clear();
			param.put("STOP_TYPE", stopType);
			// Exactly one row must change; an unknown vote id or server type updates 0 rows and
			// returns false, and since success was not marked, endTransaction rolls back.
			int count = db.update("VOTE_INFO", param , "VOTE_ID=? AND SERVER_TYPE=?", new String[]{String.valueOf(voteId), serverType});
			if (count != 1) {
				return flg;
			}
			db.setTransactionSuccessful();
			flg = true;
			Log.d(TAG + "changeStopType", "Change vote info success.");
		} catch (Exception ex) {
			Log.e(TAG + "changeStopType", "Change vote info exception.", ex);
			
		} finally {
			db.endTransaction();
		} 
		return flg;
	}
	
	/**
     * 
     * <功能概述>
     * 修改选项结果函数
     * 
     * @param voteId                 投票ID
     * @param itemId                 选项ID
     * @param serverType             服务器类型
     */
	public synchronized Boolean changeItemRes(int voteId, int itemId, String serverType) {
		//返回值
		Boolean flg = false;
		// 检核
		if (voteId == 0) {
			Log.w(TAG + "changeItemRes", "Param is error.");
			return flg;
		}
		if (serverType == null || "".equals(serverType)) {
			Log.w(TAG + "changeItemRes", "Param is error.");
			return flg;
		}
		if (itemId == 0) {
			Log.w(TAG + "changeItemRes", "Param is error.");
			return flg;
		}
        // 数据库不可用时不进行操作
		if (!isDBEnable()) {
            return flg;
        }
		
    	// Unlike most writers, beginTransaction is called inside the try, so the read and the
    	// update share one transaction.
    	try {
    		db.beginTransaction();
    		// 获取选项结果数（仅限停止类型为"01"的投票）
    		int cntRes = 0;
		    // Counting only goes ahead while the vote's STOP_TYPE is "01"; for any other value, or
		    // for an unknown vote or option, no row comes back and false is returned with nothing
		    // changed.
		    Cursor itemCursor = db.rawQuery(SQL_SELECT_ITEM_RES, 
		    		                        new String[]{String.valueOf(voteId), String.valueOf(itemId), serverType, "01"});
		    // 查询结果空判定
		    if (itemCursor == null || !itemCursor.moveToFirst()) {
		    	Log.d(TAG + "getItemInfoList", "itemInfo is empty.");
		    	if (itemCursor != null) {
		    		itemCursor.close();
		    	}
		    	return flg;
		    }
		    while (!itemCursor.isAfterLast()) {
		    	// At most one row matches, since the option key plus the vote key pin a single
		    	// pair; if more came back, the last value would win.
		    	cntRes = itemCursor.getInt(itemCursor.getColumnIndex("ITEM_RES"));
		    	itemCursor.moveToNext();
		    }
		    itemCursor.close();
		
		    ContentValues values = new ContentValues();
		    values.clear();
		    // The new tally is the read value plus one: a stored 4 is written as 5.
		    values.put("ITEM_RES", cntRes + 1);
		    // 更新选项表结果
			int count = db.update("VOTE_ITEM_INFO", values , "VOTE_ID=? AND ITEM_ID=? AND SERVER_TYPE=?", 
					              new String[]{String.valueOf(voteId), String.valueOf(itemId), serverType});
			// The update must hit exactly the one option row; anything else returns false and the
			// increment is rolled back.
			if (count != 1) {
				return flg;
			}
			db.setTransactionSuccessful();
			flg = true;
			Log.d(TAG + "changeItemRes", "Change item result success.");
		} catch (Exception ex) {
			Log.e(TAG + "changeItemRes", "Change item result exception.", ex);
			
		} finally {
			db.endTransaction();
		} 
		return flg;
	}
	
	/**
     * 
     * <功能概述>
     * 清空选项结果函数
     * 
     * @param voteId                 投票ID
     * @param serverType             服务器类型
     */
	public synchronized Boolean clearItemRes(int voteId, String serverType) {
		//返回值
		Boolean flg = false;
		// 检核
		if (voteId == 0) {
			// Log tags in this method name changeItemRes rather than clearItemRes.
			Log.w(TAG + "changeItemRes", "Param is error.");
			return flg;
		}
		if (serverType == null || "".equals(serverType)) {
			Log.w(TAG + "changeItemRes", "Param is error.");
			return flg;
		}
        // 数据库不可用时不进行操作
		if (!isDBEnable()) {
            return flg;
        }
		
		try{
			db.beginTransaction();
		    ContentValues values = new ContentValues();
		    values.clear();
		    // Every option of the vote is reset to a tally of 0 in one update.
		    values.put("ITEM_RES", 0);
		    // 更新选项表结果
			int count = db.update("VOTE_ITEM_INFO", values , "VOTE_ID=? AND SERVER_TYPE=?", 
					              new String[]{String.valueOf(voteId), serverType});
			// update never returns a negative count, so a vote with no options, which updates 0
			// rows, still counts as success.
			if (count < 0) {
				return flg;
			}
			db.setTransactionSuccessful();
			flg = true;
			Log.d(TAG + "changeItemRes", "Change item result success.");
		} catch (Exception ex) {
			Log.e(TAG + "changeItemRes", "Change item result exception.", ex);
			
		} finally {
			db.endTransaction();
		} 
		return flg;
	}
	
	/**
     * 
     * <功能概述>
     * 追加参与人信息函数
     * 
     * @param memberInfoBean               参与人信息Bean
     */
	public synchronized Boolean addMemberInfo(MemberInfoBean memberInfoBean) {
		//返回值
		Boolean flg = false;
		// 检核
		if (memberInfoBean == null || memberInfoBean.getVoteId() == 0
		     || "".equals(memberInfoBean.getMemberId()) || memberInfoBean.getItemIdList().size() == 0) {
			Log.w(TAG + "addMemberInfo", "Param is error.");
			return flg;
		}
        // 数据库不可用时不进行操作
		if (!isDBEnable()) {
            return flg;
        }
		
		ContentValues param = null;
		try{
			db.beginTransaction();
			// 插入投票人主表记录
			param = new ContentValues();
			param.clear();
			param.put("MEMBER_ID", memberInfoBean.getMemberId());
			param.put("VOTE_ID", memberInfoBean.getVoteId());
			// Only member id and vote id are written, so MEMBER_TYPE stays null. A second
			// participation by the same member in the same vote breaks the primary key, insert
			// returns -1, and false is returned with nothing saved.
			long count = db.insert("VOTE_MEMBER_INFO", null, param);
			if (count == -1) {
				return flg;
			}
			// One row per chosen option; if any insert fails, the member row above is rolled back
			// with it.
			for (int i = 0; i < memberInfoBean.getItemIdList().size(); i++) {
				// 插入投票人子表记录
				param.clear();
				param.put("MEMBER_ID", memberInfoBean.getMemberId());
				param.put("VOTE_ID", memberInfoBean.getVoteId());
				param.put("ITEM_ID", memberInfoBean.getItemIdList().get(i));
				count = db.insert("VOTE_MEMBER_ITEM_INFO", null, param);
				if (count == -1) {
					return flg;
				}
			}
			db.setTransactionSuccessful();
			flg = true;
			Log.d(TAG + "addMemberInfo", "Add member info success.");
		} catch (Exception ex) {
			Log.e(TAG + "addMemberInfo", "Add member info exception.", ex);
		} finally {
			db.endTransaction();
		} 
		return flg;
	}
	
	/**
     * 
     * <功能概述>
     * 取得参与人在该投票中的记录数，出错时返回-1
     * 
     * @param memberInfoBean               参与人信息Bean
     */
	public int canVote(MemberInfoBean memberInfoBean) {
		//返回值
		int flg = -1;
		// 检核
		if (memberInfoBean == null || memberInfoBean.getVoteId() == 0
		     || "".equals(memberInfoBean.getMemberId())) {
			Log.w(TAG + "canVote", "Param is error.");
			return flg;
		}
        // 数据库不可用时不进行操作
		if (!isDBEnable()) {
            return flg;
        }
		
    	Cursor memberCursor = null;
    	try {
        	// 取得参与人记录数
            memberCursor = db.rawQuery(SQL_SELECT_MEMBER_COUNT, 
            		             new String[] {memberInfoBean.getMemberId(), String.valueOf(memberInfoBean.getVoteId())});
            // 查询结果空判定
            if (memberCursor == null || !memberCursor.moveToFirst()) {
            	Log.d(TAG + "getItemInfoList", "itemInfo is empty.");
            	return flg;
            }
            int memCnt = 0;
            while (!memberCursor.isAfterLast()) {
            	memCnt = memberCursor.getInt(memberCursor.getColumnIndex("MEMCNT"));
            	memberCursor.moveToNext();
            }
            // Returned from inside try; the finally block still closes the cursor.
            return memCnt;
        } catch (Exception e) {
            Log.e(TAG + "canVote", "Can Vote Info from db exception.");
        }  finally {
        	if (memberCursor != null) {
        		memberCursor.close();
        	}
        }
		return flg;
	}
	
	/**
     * 
     * <功能概述>
     * 删除参与人信息函数
     * 
     * @param voteId               投票ID
     */
	public synchronized Boolean deleteMemberInfo(int voteId) {
		//返回值
		Boolean flg = false;
		// 检核
		if (voteId == 0) {
			Log.w(TAG + "deleteMemberInfo", "Param is error.");
			return flg;
		}
        // 数据库不可用时不进行操作
		if (!isDBEnable()) {
            return flg;
        }
		
		db.beginTransaction();
		try{
			// 删除参与人主表记录
			db.delete("VOTE_MEMBER_INFO", "VOTE_ID=?", new String[]{String.valueOf(voteId)});
			// 删除参与人子表记录
			db.delete("VOTE_MEMBER_ITEM_INFO", "VOTE_ID=?", new String[]{String.valueOf(voteId)});
			db.setTransactionSuccessful();
			flg = true;
			Log.d(TAG + "MemberInfo", "Delete member info success.");
		} catch (Exception ex) {
			Log.e(TAG + "deleteMemberInfo", "Delete member info exception.", ex);
			
		} finally {
			db.endTransaction();
		} 
		return flg;
	}
	
	/**
     * 
     * <功能概述>
     * 判断数据库是否可用函数
     */
	private boolean isDBEnable() {
		// Covers both a helper whose database was never opened and a database that was closed
		// after opening; every public method checks this before touching db.
		if (db == null || !db.isOpen()){
			Log.w(TAG + "isDBEnable", "DB is closed.");
			return false;
		}
		return true;
	}
	
	/**
     * 
     * <功能概述>
     * 被Creating的时候做的动作。主要是创建表结构。
     */
	@Override
	public void onCreate(SQLiteDatabase database) {
		try {
			// The static handle is set from the callback's argument because getInstance has not
			// yet stored its result when this runs, and initDB works through that field.
			db = database;
			initDB();
		} catch (Exception ex) {
			Log.e(TAG + "onCreate", "Create db exception.", ex);
		}
	}

	/**
     * 
     * <功能概述>
     * 数据库升级的时候做的动作。删除并重建所有表。
     */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		try {
			// The parameter has the same name as the static field, so the class name is needed to
			// reach the field; dropDB and initDB both read the field.
			DBHandler.db = db;
			// Every table is dropped and rebuilt no matter which version is being upgraded from,
			// so all stored data is lost on an upgrade.
			dropDB();
			initDB();
		} catch (Exception ex) {
			Log.e(TAG + "onUpgrade", "Upgrade db exception.", ex);
		}
	}
}
