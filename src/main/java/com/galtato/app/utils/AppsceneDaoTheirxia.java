package com.galtato.app.utils;

import android.content.Context;

/**
 * Lock and hide flags of the scene mode "modetheirxia" (table "infotheirxia"); same members as ApplockDao.
 */
public class AppsceneDaoTheirxia extends ApplockDao {

	public AppsceneDaoTheirxia(Context context) {
		super(context, "infotheirxia");
	}
}
