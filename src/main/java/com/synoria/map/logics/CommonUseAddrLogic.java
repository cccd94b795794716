package com.synoria.map.logics;

import com.synoria.bean.CommUseAddrBean;
import com.synoria.db.DbUtilDao;
import com.synoria.utils.Debuglog;

/**
 * The user's commonly used addresses: a new one is stored and handed to the screens waiting for it.
 */
public class CommonUseAddrLogic extends DataChangeLogic {

	private static CommonUseAddrLogic instance;

	public static synchronized CommonUseAddrLogic getInstance() {
		if (instance == null) {
			instance = new CommonUseAddrLogic();
		}
		return instance;
	}

	public void add(CommUseAddrBean bean) {
		try {
			DbUtilDao.getDb().save(bean);
		} catch (Exception e) {
			Debuglog.i("CommonUseAddrLogic", "not saved: " + e);
		}
		notifyChange(bean);
	}
}
