package com.galtato.app.utils;

import android.content.Context;

/**
 * Lock and hide flags of the scene mode "modetheirshang" (table "infotheirshang"); same members as ApplockDao.
 */
public class AppsceneDaoTheirshang extends ApplockDao {

	public AppsceneDaoTheirshang(Context context) {
		super(context, "infotheirshang");
	}
}
