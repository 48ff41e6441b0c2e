/*
 * Declares a class whose only constructor accepts a Context and ignores it.
 */
package com.iflytek.ahxf.dao;

import android.content.Context;

public class UserInfoDao {

	public UserInfoDao(Context context) {
	}
}
