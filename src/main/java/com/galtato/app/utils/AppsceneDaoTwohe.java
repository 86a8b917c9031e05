package com.galtato.app.utils;

import android.content.Context;

/**
 * Lock and hide flags of the scene mode "modetwohe" (table "infotwohe"); same members as ApplockDao.
 */
public class AppsceneDaoTwohe extends ApplockDao {

	public AppsceneDaoTwohe(Context context) {
		super(context, "infotwohe");
	}
}
