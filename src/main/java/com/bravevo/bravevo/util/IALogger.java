/*
 * Static helpers that write to the Android log under the INC_FACT tag. Null or empty debug
 * messages are dropped. Null or empty error messages are logged as "unknown", with the throwable's
 * stack trace when one is given.
 */
package com.bravevo.bravevo.util;

import android.text.TextUtils;
import android.util.Log;

public class IALogger
{
	public static final String APP_TAG = "INC_FACT";

	public static void logDebug(String message)
	{
		if (!TextUtils.isEmpty(message))
		{
			Log.d(APP_TAG, message);
		}
	}

	public static void logError(String message, Throwable ex)
	{
		message = TextUtils.isEmpty(message) ? "unknown" : message;
		if (ex == null)
		{
			Log.e(APP_TAG, message);
		}
		else
		{
			Log.e(APP_TAG, message, ex);
		}
	}

	public static void logError(String message)
	{
		logError(message, null);
	}
}
