/*
 * Small helpers: a check that sends the user to the login screen when the server code is "31", and
 * a non-empty list test.
 */
package com.brirolor.global.util;

import android.content.Intent;

import com.brirolor.code.app.AppGlobal;

import java.util.List;

public class Utils
{
	public static boolean isToLogin(String resultCode)
	{
		// 返回31时跳转到登录
		if ("31".equals(resultCode))
		{
			try
			{
				Intent intent = new Intent("com.welmelor.app.activity.LoginActivity");
				intent.putExtra("isLogout", true);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				AppGlobal.getApplicationContext().startActivity(intent);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			// Returns true even if starting the login screen failed, so callers stop handling the
			// reply either way.
			return true;
		}

		return false;
	}

	public static boolean isListNotNull(List<?> list)
	{
		return list != null && list.size() > 0;
	}
}
