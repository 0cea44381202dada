/*
 * Static helpers over one private SharedPreferences file named "MF". Each put opens an editor,
 * writes one key and commits synchronously, returning whether the commit succeeded. Each get reads
 * the key with a default value. Bitmaps are stored as Base64 strings of JPEG data and decoded back
 * on read.
 */
package com.calmenex.baolongreader;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

/**
 * 使用SharedPreferences保存小量数据
 */

public class SPUtil {

	private static final String PREFERENCE_NAME = "MF";

	// 保存String
	public static boolean putString(Context context, String key, String value) {
		SharedPreferences sp = context.getSharedPreferences(PREFERENCE_NAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(key, value);
		// commit blocks until the write finishes and returns false if it fails.
		return editor.commit();
	}

	public static String getString(Context context, String key) {
		// A missing key gives null.
		return getString(context, key, null);
	}

	public static String getString(Context context, String key,
			String defaultValue) {
		SharedPreferences sp = context.getSharedPreferences(PREFERENCE_NAME,
				Context.MODE_PRIVATE);
		return sp.getString(key, defaultValue);
	}

	// 保存Boolean
	public static boolean putBoolean(Context context, String key, boolean value) {
		SharedPreferences sp = context.getSharedPreferences(PREFERENCE_NAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean(key, value);
		return editor.commit();
	}

	public static boolean getBoolean(Context context, String key) {
		// A missing key gives false. MainApp instead passes true for "isFirst".
		return getBoolean(context, key, false);
	}

	public static boolean getBoolean(Context context, String key,
			boolean defaultValue) {
		SharedPreferences sp = context.getSharedPreferences(PREFERENCE_NAME,
				Context.MODE_PRIVATE);
		return sp.getBoolean(key, defaultValue);
	}

	// 保存int
	public static boolean putInt(Context context, String key, int value) {
		SharedPreferences sp = context.getSharedPreferences(PREFERENCE_NAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putInt(key, value);
		return editor.commit();
	}

	public static int getInt(Context context, String key) {
		// A missing key gives 0.
		return getInt(context, key, 0);
	}

	public static int getInt(Context context, String key, int defaultValue) {
		SharedPreferences sp = context.getSharedPreferences(PREFERENCE_NAME,
				Context.MODE_PRIVATE);
		return sp.getInt(key, defaultValue);
	}

	// 保存long
	public static boolean putLong(Context context, String key, long value) {
		SharedPreferences sp = context.getSharedPreferences(PREFERENCE_NAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putLong(key, value);
		return editor.commit();
	}

	public static long getLong(Context context, String key) {
		// A missing key gives 0, widened to long.
		return getLong(context, key, 0);
	}

	public static long getLong(Context context, String key, long defaultValue) {
		SharedPreferences sp = context.getSharedPreferences(PREFERENCE_NAME,
				Context.MODE_PRIVATE);
		return sp.getLong(key, defaultValue);
	}

	// 保存bitmap
	public static void putBitmap(Context context, String key, Bitmap bitmap) {
		SharedPreferences sp = context.getSharedPreferences(PREFERENCE_NAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		// Storing a null string removes the key in SharedPreferences, so getBitmap then returns
		// null. The commit result is ignored here and below.
		if (null == bitmap) {
			editor.putString(key, null);
			editor.commit();
			return;
		}
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// JPEG at quality 50 is lossy and drops alpha, so the bitmap read back is not identical to
		// the one stored.
		bitmap.compress(Bitmap.CompressFormat.JPEG, 50, baos);
		// 创建字节数组
		byte[] bytes = baos.toByteArray();
		String base64 = Base64.encodeToString(bytes, Base64.DEFAULT);
		editor.putString(key, base64);
		editor.commit();
	}

	public static Bitmap getBitmap(Context context, String key) {
		Bitmap bitmap = null;
		try {
			SharedPreferences sp = context.getSharedPreferences(
					PREFERENCE_NAME, Context.MODE_PRIVATE);
			String base64 = sp.getString(key, null);
			if (null == base64) {
				return null;
			}
			// Malformed Base64 throws and is caught, giving null. decodeStream also returns null
			// if the bytes are not an image.
			byte[] bytes = Base64.decode(base64.getBytes(), Base64.DEFAULT);
			bitmap = BitmapFactory.decodeStream(new ByteArrayInputStream(bytes));
		} catch (Exception e) {
			return null;
		}

		return bitmap;
	}
}
