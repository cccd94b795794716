/*
 * Opens one shared xUtils DbUtils database and brings its schema up to date when the stored
 * version is older than the configured one. getDb builds the handle on its first call and
 * registers an upgrade listener. That listener's switch starts at the stored version's case and
 * falls through to each later case, up to the break after the version 49 step. A step either drops
 * and recreates a bean's table, copies rows out and saves them into a rebuilt table, or calls
 * updateDb, which adds missing columns in place. The static db field is the one piece of state
 * shared by getDb and all callers.
 */
package com.synoria.db;

import android.database.Cursor;

import com.synoria.bean.CommUseAddrBean;
import com.synoria.bean.DbWorldMomentBean;
import com.synoria.bean.DownloadInfoSaveBean;
import com.synoria.bean.FollowerBean;
import com.synoria.bean.UserSaveBean;
import com.synoria.chat.bean.ChatBackgroundBean;
import com.synoria.chat.bean.ChatDraftBean;
import com.synoria.chat.bean.ExperienceSaveBean;
import com.synoria.chat.tablebean.CallCenterChatMsgBean;
import com.synoria.chat.tablebean.CallCenterRoomBean;
import com.synoria.chat.tablebean.CallcenterMemberBean;
import com.synoria.chat.tablebean.ChatGroupMemberBean;
import com.synoria.chat.tablebean.ChatMsgBean;
import com.synoria.chat.tablebean.ChatSessionBean;
import com.synoria.chat.tablebean.ContactBean;
import com.synoria.chat.tablebean.GroupMemberBean;
import com.synoria.chat.tablebean.MultiChatMsgBean;
import com.synoria.map.bean.AdressHistoryRecordBean;
import com.synoria.map.bean.BoobuzInfoBean;
import com.synoria.map.bean.CartBean;
import com.synoria.map.bean.DBFilterBean;
import com.synoria.map.bean.DbOrderBean;
import com.synoria.map.bean.FavoriteBean;
import com.synoria.map.bean.MapExpireTimeBean;
import com.synoria.map.bean.MyOrderBean;
import com.synoria.map.bean.NavigationRecordBean;
import com.synoria.map.bean.NotificationBean;
import com.synoria.map.bean.SPhotoTextBean;
import com.synoria.map.bean.SendMomentBean;
import com.synoria.map.bean.SendSnapshotBean;
import com.synoria.map.bean.StaticRecordBean;
import com.synoria.map.bean.TripDetailBean;
import com.synoria.taxi.bean.UserInfoBean;
import com.synoria.utils.Debuglog;
import com.synoria.utils.SynoriaApplication;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class DbUtilDao {
	/**
	 * Cached handle. It stays null until a call to getDb gets through DbUtils.create, and from
	 * then on every call returns this same instance.
	 */
	private static DbUtils db;
	/**
	 * DbUtils passes the stored and new versions to onUpgrade. Cases have no break until case 49,
	 * so a stored version of 5 runs the steps under cases 5, 6, 7 and so on through 49, in that
	 * order.
	 */
	private static DbUtils.DbUpgradeListener dbUpgradeListener = new DbUtils.DbUpgradeListener() {
		@Override
		public void onUpgrade(DbUtils db,int oldVersion, int newVersion) {
			try {
				switch (oldVersion) {
				// From version 1 these four tables are dropped without reading their rows first,
				// so their contents are not carried into the new tables. Later cases such as 5
				// copy the rows out before dropping.
				case 1:
					if (db.tableIsExist(FavoriteBean.class)) {// FavoriteBean.class为我们实体类，每次增删该属性要相应增加或删除表字段
						db.dropTable(FavoriteBean.class);
					}
					// Right after a drop, createTableIfNotExist always creates the table from the
					// bean's current fields.
					db.createTableIfNotExist(FavoriteBean.class);

					if (db.tableIsExist(AdressHistoryRecordBean.class)) {
						db.dropTable(AdressHistoryRecordBean.class);
					}
					db.createTableIfNotExist(AdressHistoryRecordBean.class);

					if (db.tableIsExist(TripDetailBean.class)) {
						db.dropTable(TripDetailBean.class);
					}
					db.createTableIfNotExist(TripDetailBean.class);

					if (db.tableIsExist(CommUseAddrBean.class)) {
						db.dropTable(CommUseAddrBean.class);
					}
					db.createTableIfNotExist(CommUseAddrBean.class);
				case 2:
					if (db.tableIsExist(DownloadInfoSaveBean.class)) {
						db.dropTable(DownloadInfoSaveBean.class);
					}
					db.createTableIfNotExist(DownloadInfoSaveBean.class);
				case 3:
					db.createTableIfNotExist(SendSnapshotBean.class);
				case 4: 
				    // Only rebuilds a table that already exists. A database arriving from version
				    // 3 has one, because case 3 just created it.
				    if (db.tableIsExist(SendSnapshotBean.class)) {
				    	db.dropTable(SendSnapshotBean.class);
                        db.createTableIfNotExist(SendSnapshotBean.class);
				    }
				case 5:	
					// Rows are loaded into bean objects before the drop and saved into the new
					// table. Only values the bean's fields hold survive the copy, and a null or
					// empty list skips saveAll.
					if (db.tableIsExist(FavoriteBean.class)) {
						List<FavoriteBean> mFavatorList = db.findAll(FavoriteBean.class);
						db.dropTable(FavoriteBean.class);
						db.createTableIfNotExist(FavoriteBean.class);
						if(mFavatorList!=null&&mFavatorList.size()>0){
							db.saveAll(mFavatorList);
						}
					}

					if (db.tableIsExist(AdressHistoryRecordBean.class)) {
						List<AdressHistoryRecordBean> mHistoryList = db.findAll(AdressHistoryRecordBean.class);
						db.dropTable(AdressHistoryRecordBean.class);
						db.createTableIfNotExist(AdressHistoryRecordBean.class);
						if(mHistoryList!=null&&mHistoryList.size()>0){
							db.saveAll(mHistoryList);
						}
					}

					if (db.tableIsExist(TripDetailBean.class)) {
						List<TripDetailBean> mTripDetailList = db.findAll(TripDetailBean.class);
						db.dropTable(TripDetailBean.class);
						db.createTableIfNotExist(TripDetailBean.class);
						if(mTripDetailList!=null&&mTripDetailList.size()>0){
							db.saveAll(mTripDetailList);
						}
					}

					if (db.tableIsExist(CommUseAddrBean.class)) {
						List<CommUseAddrBean> mCommUseList = db.findAll(CommUseAddrBean.class);
						db.dropTable(CommUseAddrBean.class);
						db.createTableIfNotExist(CommUseAddrBean.class);
						if(mCommUseList!=null&&mCommUseList.size()>0){
							db.saveAll(mCommUseList);
						}
					}
                case 6:
                    if (db.tableIsExist(AdressHistoryRecordBean.class)) {
                        // Rows whose m_eItemCategory is 10 are deleted before the copy, so they
                        // are not in the rebuilt table.
                        db.delete(AdressHistoryRecordBean.class, WhereBuilder.b("m_eItemCategory", "=", 10));
                        List<AdressHistoryRecordBean> list = db.findAll(AdressHistoryRecordBean.class);
                        db.dropTable(AdressHistoryRecordBean.class);
                        db.createTableIfNotExist(AdressHistoryRecordBean.class);
                        if(list!=null&&list.size()>0){
                            db.saveAll(list);
                        }
                    }
                case 7:
                    if (db.tableIsExist(SendSnapshotBean.class)) {
                        List<SendSnapshotBean> mSendSnapshotBeans = db.findAll(SendSnapshotBean.class);
                        db.dropTable(SendSnapshotBean.class);
                        db.createTableIfNotExist(SendSnapshotBean.class);
                        if(mSendSnapshotBeans!=null&&mSendSnapshotBeans.size()>0){
                            db.saveAll(mSendSnapshotBeans);
                        }
                    }

                    if (db.tableIsExist(SPhotoTextBean.class)) {
                        List<SPhotoTextBean> mPhotoTextBeans = db.findAll(SPhotoTextBean.class);
                        db.dropTable(SPhotoTextBean.class);
                        db.createTableIfNotExist(SPhotoTextBean.class);
                        if(mPhotoTextBeans!=null&&mPhotoTextBeans.size()>0){
                            db.saveAll(mPhotoTextBeans);
                        }
                    }
                case 8:
                    db.createTableIfNotExist(DBFilterBean.class);
                case 9:
                    // createTableIfNotExist leaves an existing table and its rows untouched, so
                    // repeating these calls is harmless.
                    db.createTableIfNotExist(ChatMsgBean.class);
                    db.createTableIfNotExist(ChatSessionBean.class);
                    db.createTableIfNotExist(ContactBean.class);
                    db.createTableIfNotExist(MultiChatMsgBean.class);
                    db.createTableIfNotExist(GroupMemberBean.class);
                    db.createTableIfNotExist(MapExpireTimeBean.class);
                    db.createTableIfNotExist(NavigationRecordBean.class);
                case 10:
                    if (db.tableIsExist(ContactBean.class)) {
                        db.dropTable(ContactBean.class);
                    }
                    db.createTableIfNotExist(ContactBean.class);
                    if (db.tableIsExist(DownloadInfoSaveBean.class)) {
                        db.dropTable(DownloadInfoSaveBean.class);
                    }
                    db.createTableIfNotExist(DownloadInfoSaveBean.class);
                case 11:
                    db.createTableIfNotExist(ChatGroupMemberBean.class);
                case 12:
                    if (db.tableIsExist(ChatGroupMemberBean.class)) {
                        db.dropTable(ChatGroupMemberBean.class);
                    }
                    db.createTableIfNotExist(ChatGroupMemberBean.class);
                    db.createTableIfNotExist(NotificationBean.class);
                case 13:
                    // This step only drops ExperienceSaveBean. The table is created again by the
                    // case 20 step, which every database passing through here also runs.
                    if(db.tableIsExist(ExperienceSaveBean.class)) {
                        db.dropTable(ExperienceSaveBean.class);
                    }
                case 14:
                    db.createTableIfNotExist(ChatDraftBean.class);
                    if (db.tableIsExist(NotificationBean.class)) {
                        db.dropTable(NotificationBean.class);
                    }
                    db.createTableIfNotExist(NotificationBean.class);
                case 15:
                    if (db.tableIsExist(NotificationBean.class)) {
                        db.dropTable(NotificationBean.class);
                    }
                    db.createTableIfNotExist(NotificationBean.class);
                    db.createTableIfNotExist(InvitedFriendsBean.class);
                    if (db.tableIsExist(UserSaveBean.class)) {
                        db.dropTable(UserSaveBean.class);
                    }
                    db.createTableIfNotExist(UserSaveBean.class);
                case 16:
                    if (db.tableIsExist(ContactBean.class)) {
                        db.dropTable(ContactBean.class);
                    }
                    db.createTableIfNotExist(ContactBean.class);
                case 17:
                    if (db.tableIsExist(ChatMsgBean.class)) {
                        db.dropTable(ChatMsgBean.class);
                    }
                    db.createTableIfNotExist(ChatMsgBean.class);
                    if (db.tableIsExist(MultiChatMsgBean.class)) {
                        db.dropTable(MultiChatMsgBean.class);
                    }
                    db.createTableIfNotExist(MultiChatMsgBean.class);
                case 18:
                    if (db.tableIsExist(SendSnapshotBean.class)) {
                        db.dropTable(SendSnapshotBean.class);
                    }
                    db.createTableIfNotExist(SendSnapshotBean.class);
                case 19:
                    db.createTableIfNotExist(ChatBackgroundBean.class);
                case 20:
                    if(db.tableIsExist(ExperienceSaveBean.class)) {
                        db.dropTable(ExperienceSaveBean.class);
                    }
                    db.createTableIfNotExist(ExperienceSaveBean.class);
                case 21:
                    if(db.tableIsExist(ChatGroupMemberBean.class)) {
                        db.dropTable(ChatGroupMemberBean.class);
                    }
                    db.createTableIfNotExist(ChatGroupMemberBean.class);
                    if(db.tableIsExist(GroupMemberBean.class)) {
                        db.dropTable(GroupMemberBean.class);
                    }
                    db.createTableIfNotExist(GroupMemberBean.class);
                case 22:
                    db.createTableIfNotExist(BoobuzInfoBean.class);
                case 23:
                    if(db.tableIsExist(ContactBean.class)) {
                        // Contacts are kept across the rebuild by the same read, drop, recreate
                        // and save pattern used in case 5.
                        List<ContactBean> mList = db.findAll(ContactBean.class);
                        db.dropTable(ContactBean.class);
                        db.createTableIfNotExist(ContactBean.class);
                        if(mList!=null&&mList.size()>0){
                            db.saveAll(mList);
                        }
                    }
                case 24:
                    if(db.tableIsExist(BoobuzInfoBean.class)) {
                        db.dropTable(BoobuzInfoBean.class);
                        db.createTableIfNotExist(BoobuzInfoBean.class);
                    }
                case 25:
                    db.createTableIfNotExist(CallCenterRoomBean.class);
                    db.createTableIfNotExist(CallCenterChatMsgBean.class);
                    db.createTableIfNotExist(CallcenterMemberBean.class);
                case 26:
                    if(db.tableIsExist(DownloadInfoSaveBean.class)) {
                        db.dropTable(DownloadInfoSaveBean.class);
                        db.createTableIfNotExist(DownloadInfoSaveBean.class);
                    }
                case 27:
                    if(db.tableIsExist(DBFilterBean.class)) {
                        db.dropTable(DBFilterBean.class);
                        db.createTableIfNotExist(DBFilterBean.class);
                    }
                case 28:
                    db.createTableIfNotExist(SendMomentBean.class);
                case 29:
                    db.createTableIfNotExist(DbWorldMomentBean.class);
                case 30:
                    if(db.tableIsExist(DBFilterBean.class)) {
                        db.dropTable(DBFilterBean.class);
                        db.createTableIfNotExist(DBFilterBean.class);
                    }
                case 31:
                    if(db.tableIsExist(DBFilterBean.class)) {
                        db.dropTable(DBFilterBean.class);
                        db.createTableIfNotExist(DBFilterBean.class);
                    }
                case 32:
                    db.createTableIfNotExist(FollowerBean.class);
                case 33:
                    db.createTableIfNotExist(CartBean.class);
                case 34:
                    if(db.tableIsExist(CartBean.class)) {
                        db.dropTable(CartBean.class);
                        db.createTableIfNotExist(CartBean.class);
                    }
                case 35:
                    if(db.tableIsExist(CartBean.class)) {
                        db.dropTable(CartBean.class);
                        db.createTableIfNotExist(CartBean.class);
                    }
                case 36:
                    if(db.tableIsExist(CartBean.class)) {
                        db.dropTable(CartBean.class);
                        db.createTableIfNotExist(CartBean.class);
                    }
                case 37:
                    if(db.tableIsExist(DbOrderBean.class)) {
								db.dropTable(DbOrderBean.class);
								db.createTableIfNotExist(DbOrderBean.class);
					}
					if(db.tableIsExist(DbExpediaOrderDetailBean.class)) {
						db.dropTable(DbExpediaOrderDetailBean.class);
						db.createTableIfNotExist(DbExpediaOrderDetailBean.class);
					}
				case 38:
					// updateDb keeps the rows and only adds columns. Passing true for
					// CallCenterChatMsgBean also checks the fields declared by its direct
					// superclass.
					updateDb(db,"com.synoria.chat.tablebean","ChatMsgBean",false);
					updateDb(db,"com.synoria.chat.tablebean","MultiChatMsgBean",false);
					updateDb(db,"com.synoria.chat.tablebean","CallCenterChatMsgBean",true);
				case 39:
					updateDb(db,"com.synoria.map.bean","FavoriteBean",false);
				case 40:
					if(db.tableIsExist(StaticRecordBean.class)) {
						db.dropTable(StaticRecordBean.class);
                        db.createTableIfNotExist(StaticRecordBean.class);
                    }
				case 41:
					if(db.tableIsExist(CartBean.class)) {
						db.dropTable(CartBean.class);
						db.createTableIfNotExist(CartBean.class);
					}
				// Version 42 has no steps of its own and shares the version 43 steps.
				case 42:
				case 43:
					if(db.tableIsExist(FavoriteBean.class)) {
						// Each call is guarded by tableIsExist here, although updateDb repeats the
						// same check on the loaded class.
						updateDb(db,"com.synoria.map.bean","FavoriteBean",false);
					}
					if(db.tableIsExist(CommUseAddrBean.class)) {
						updateDb(db,"com.synoria.bean","CommUseAddrBean",false);
					}
					if(db.tableIsExist(TripDetailBean.class)) {
						updateDb(db,"com.synoria.map.bean","TripDetailBean",false);
					}
				case 44:
					if(db.tableIsExist(AdressHistoryRecordBean.class)) {
						updateDb(db,"com.synoria.map.bean","AdressHistoryRecordBean", false);
					}
				case 45:
					if(db.tableIsExist(MyOrderBean.class)) {
						db.dropTable(MyOrderBean.class);
						db.createTableIfNotExist(MyOrderBean.class);
					}
					if(db.tableIsExist(CartBean.class)) {
						db.dropTable(CartBean.class);
						db.createTableIfNotExist(CartBean.class);
					}
					if(db.tableIsExist(DbExpediaOrderDetailBean.class)) {
						db.dropTable(DbExpediaOrderDetailBean.class);
                        db.createTableIfNotExist(DbExpediaOrderDetailBean.class);
					}
				case 46:
					if(db.tableIsExist(StaticRecordBean.class)) {
						updateDb(db,"com.synoria.map.bean","StaticRecordBean", false);
					}
				case 47:
					if(db.tableIsExist(CartBean.class)) {
						db.dropTable(CartBean.class);
						db.createTableIfNotExist(CartBean.class);
					}
				case 48:
					if(db.tableIsExist(CartBean.class)) {
						db.dropTable(CartBean.class);
						db.createTableIfNotExist(CartBean.class);
					}
				case 49:
					if(db.tableIsExist(UserInfoBean.class)) {
						db.dropTable(UserInfoBean.class);
						db.createTableIfNotExist(UserInfoBean.class);
					}
					// This break ends the chain, so a database older than version 50 does not run
					// the block under cases 50 to 52.
					break;
				// Reached when oldVersion is 50, 51 or 52. It rebuilds UserInfoBean again for
				// databases that already passed the version 49 step.
				case 50:
				case 51:
				case 52:
					if(db.tableIsExist(UserInfoBean.class)) {
						db.dropTable(UserInfoBean.class);
						db.createTableIfNotExist(UserInfoBean.class);
					}
					break;
				// Any other stored version, such as 53, lands here and changes nothing.
				default:

					break;
				}
			} catch (DbException e) {
				e.printStackTrace();
				// A step that failed keeps the old version, so the steps run again on the next open.
				throw new RuntimeException(e);
			}
		}
	};
	/**
	 * On first use this builds the handle from the application context, with database name
	 * synoria.db and version 53; a stored version below 53 leads to the upgrade listener. Later
	 * calls skip all of this and return the cached handle.
	 */
	public static DbUtils getDb() throws DbException {
		if (db == null) {
			DbUtils.DaoConfig config = new DbUtils.DaoConfig(SynoriaApplication.getInstance());
			config.setDbUpgradeListener(dbUpgradeListener);
			config.setDbName("synoria.db");
			// A schema change needs this number raised and a matching case: the step for moving
			// from version N to N+1 goes under case N.
			config.setDbVersion(53);
			try {
				db = DbUtils.create(config);
			} catch (RuntimeException e) {
				// A failed upgrade step reaches the callers as the DbException it was.
				if (e.getCause() instanceof DbException)
					throw (DbException) e.getCause();
				// Other runtime failures pass through unchanged. db is assigned only after create
				// succeeds, so it stays null and the next call tries again.
				throw e;
			}
			// Runs once, right after the handle is first built.
			db.configAllowTransaction(true);// 设置可以开启事务
		}
		return db;
	}

	/**
	 * Adds columns for fields of the given class (and optionally its superclass) that are missing in its table.
	 */
    public synchronized static void updateDb(DbUtils db,String packageName,String name,boolean isParent)
	{
		try {


			// The class is loaded from the package plus the simple name, for example
			// com.synoria.map.bean and FavoriteBean. A wrong name throws ClassNotFoundException,
			// which the outer catch only logs, so the step quietly does nothing.
			Class c =  Class.forName(packageName+"."+name);
			if (db.tableIsExist(c)) 
			{
				List<String> dbFildsList=new ArrayList<>();
				// The query assumes the table is named after the full class name with dots
				// replaced by underscores. For example, com.synoria.map.bean.FavoriteBean becomes
				// com_synoria_map_bean_FavoriteBean.
				String tableName = c.getName().replace(".", "_");
				// The query is used only to read the cursor's column names. No rows are consumed.
				String str = "select * from "+tableName;
				Cursor cursor;
				Debuglog.i("cursor",tableName+" 1");

				cursor = db.execQuery(str);

				int count = cursor.getColumnCount();
				for (int i=0;i<count;i++) {
					dbFildsList.add(cursor.getColumnName(i));
				}
				// The cursor is closed before any ALTER runs.
				cursor.close();
                // dbFildsList is filled once, before any column is added, and is not updated as
                // ALTERs succeed.
                Field[] superF=null;
				// With isParent, only the direct superclass's declared fields are checked, not
				// those of further ancestors.
				if(isParent) {
					Class supperClass = c.getSuperclass();
					if(supperClass != null) {
						superF=supperClass.getDeclaredFields();
					}
					if(superF!=null) {
						for (int i = 0; i < superF.length; i++) {
							String fildName = superF[i].getName();
							// serialVersionUID is skipped by name. Any other field, static or not,
							// is compared against the column list.
							if (!fildName.equals("serialVersionUID")) {
								// For a reference type, Field.getType().toString() gives text such
								// as "class java.lang.String", and for a primitive it gives just
								// "int"; the comparisons below rely on that format.
								String fildType = superF[i].getType().toString();
								if (!dbFildsList.contains(fildName)) {
									try {
										// Type mapping: String becomes a TEXT column, while int,
										// long and boolean become INTEGER. Any other type, such as
										// double or Integer, gets no column.
										if (fildType
												.equals("class java.lang.String")) {
											db.execNonQuery("alter table " + tableName
													+ " add " + fildName + " TEXT ");
										} else if (fildType.equals("int")
												|| fildType.equals("long")
												|| fildType.equals("boolean")) {
											db.execNonQuery("alter table " + tableName
													+ " add " + fildName + " INTEGER ");
										}

									} catch (Exception e) {
										Debuglog.i("cursor", name + " 2 " + e.toString());
									}
								}
							}
						}
					}
				}
				// The class's own declared fields are checked the same way. A name already added
				// from the superclass is still absent from the list, so its second ALTER fails and
				// is only logged.
				Field[] f = c.getDeclaredFields();
				for (int i = 0; i < f.length; i++) 
				{
					String fildName = f[i].getName();
					if (!fildName.equals("serialVersionUID")) {
						String fildType = f[i].getType().toString();
						if(!dbFildsList.contains(fildName))
						{
							try
							{
								if(fildType.equals("class java.lang.String"))
								{
									db.execNonQuery("alter table "+tableName+" add "+fildName+" TEXT ");
								}
								else if(fildType.equals("int")||fildType.equals("long")||fildType.equals("boolean"))
								{

									// Existing rows get NULL in the new column, since no default
									// is given.
									db.execNonQuery("alter table "+tableName+" add "+fildName+" INTEGER ");
								}

							}
							catch(Exception e)
							{
								// Failures here are logged with marker 3, which tells them apart
								// from superclass fields (2) and whole-method failures (1).
								Debuglog.i("cursor",name+" 3 "+e.toString());
							}
						}
					}
				}

			}
		} catch (Exception e) {
			// Any failure, such as a missing class or a failed query, is logged with marker 1 and
			// the method returns normally. An upgrade step that calls it therefore carries on, and
			// no DbException reaches the listener's catch.
			Debuglog.i("cursor",name+" 1 "+e.toString());
		}
	}
}
