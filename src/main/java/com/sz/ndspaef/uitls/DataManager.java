/*
 * Stores app settings in one private SharedPreferences file and writes each change synchronously
 * with commit. Strings are encrypted with AESUtil under a fixed key before saving and decrypted on
 * read; booleans, ints, floats and longs are stored as they are. Every method fetches the
 * preferences again and keeps them, and the editor, in fields shared by all calls.
 */
package com.sz.ndspaef.uitls;

import android.content.Context;
import android.content.SharedPreferences;

public class DataManager {
	private Context context;
	private static final String CONFIG_NAME = "config";
	/**
	 * Password given to AESUtil for every stored string; with a different value, strings saved
	 * earlier no longer decrypt to their text.
	 */
	public static final String  AES_KEY = "UIVB85UBYVL066QL";
	private SharedPreferences settings;
	private SharedPreferences.Editor editor;
	public static DataManager instance;

	public DataManager(Context context) {
		this.context = context;
	}

	/**
	 * 获取单例
	 */
	public static DataManager getInstance(Context context) {
		// Holds the application context, and the instance is created on first call.
		if (instance == null) {
			instance = new DataManager(context.getApplicationContext());
		}
		return instance;
	}

	public  void saveStringData(String key, String value) {
		// Blank values are not saved, so they never overwrite or clear an existing entry;
		// removeData does that.
		if (StringUtil.isBlank(value)) {
			return;
		}
		settings = context.getSharedPreferences(CONFIG_NAME, Context.MODE_PRIVATE);

		editor = settings.edit();
		// If encryption fails, an empty string is stored, which readStringData then returns as
		// empty.
		editor.putString(key,  AESUtil.encrypt(value,AES_KEY));
		// commit writes to disk on the calling thread before returning.
		editor.commit();
	}

	public String readStringData(String key) {
		settings = context.getSharedPreferences(CONFIG_NAME, Context.MODE_PRIVATE);
		String str = settings.getString(key, "");
		// An absent key and an empty stored value both return the empty string without decrypting.
		if(str.equals("")){
			return "";
		}else {
			// trim() strips any surrounding whitespace of the stored value.
			return AESUtil.decrypt(settings.getString(key, ""),AES_KEY).trim();
		}
	}


	public void saveBooleanTempData(String key, boolean result) {
		settings = context.getSharedPreferences(CONFIG_NAME, Context.MODE_PRIVATE);
		editor = settings.edit();
		editor.putBoolean(key, result);
		editor.commit();
	}

	public boolean readBooleanData(String key) {
		settings = context.getSharedPreferences(CONFIG_NAME, Context.MODE_PRIVATE);
		// Absent keys read as false here and as 0 in the int, float and long readers.
		return settings.getBoolean(key, false);
	}

	/**
	 * defValue is returned when the key is absent.
	 */
	public boolean readBooleanData(String key,boolean defValue) {
		settings = context.getSharedPreferences(CONFIG_NAME, Context.MODE_PRIVATE);
		return settings.getBoolean(key, defValue);
	}

	public void saveIntData(String key, int value) {
		settings = context.getSharedPreferences(CONFIG_NAME, Context.MODE_PRIVATE);
		editor = settings.edit();
		editor.putInt(key, value);
		editor.commit();
	}


	public void saveFloatData(String key, float value) {
		settings = context.getSharedPreferences(CONFIG_NAME, Context.MODE_PRIVATE);
		editor = settings.edit();
		editor.putFloat(key, value);
		editor.commit();
	}

	public float readFloatData(String key) {
		settings = context.getSharedPreferences(CONFIG_NAME, Context.MODE_PRIVATE);
		return settings.getFloat(key, 0);
	}

	/*
	 * LongData
	 */
	public void saveLongData(String key, long value) {
		settings = context.getSharedPreferences(CONFIG_NAME, Context.MODE_PRIVATE);
		editor = settings.edit();
		editor.putLong(key, value);
		editor.commit();
	}

	public long readLongData(String key) {
		settings = context.getSharedPreferences(CONFIG_NAME, Context.MODE_PRIVATE);
		return settings.getLong(key, 0L);
	}

	public int readIntData(String key) {
		settings = context.getSharedPreferences(CONFIG_NAME, Context.MODE_PRIVATE);
		return settings.getInt(key, 0);
	}

	public void removeData(String key) {
		settings = context.getSharedPreferences(CONFIG_NAME, Context.MODE_PRIVATE);
		// Removes the entry whatever its type, including encrypted strings.
		settings.edit().remove(key).commit();
	}

	public void clearData() {
		settings = context.getSharedPreferences(CONFIG_NAME, Context.MODE_PRIVATE);
		settings.edit().clear().commit();
	}

}
