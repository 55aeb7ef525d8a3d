/*
 * Reads and writes string values in private SharedPreferences files named by the caller, through
 * one process-wide instance that keeps the Context from its first getInstance call and ignores any
 * later Context.
 */
package com.Norvidor.Teach.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class ReadWriteUtil {
	private static ReadWriteUtil rwUitl = null;
	SharedPreferences spf = null;
	Context context = null;
	private ReadWriteUtil(Context context){
		this.context = context;
	}
	public static synchronized ReadWriteUtil getInstance(Context context){
		if(rwUitl == null){
			rwUitl = new ReadWriteUtil(context);
		}
		return rwUitl;
	}
	public void write(String fileName,String key,String value){
		spf = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = spf.edit();
		edit.putString(key, value);
		edit.commit();
	}
	
	public String readByKey(String fileName,String key){
		spf = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
		// A missing key reads as an empty string.
		return spf.getString(key, "");
	}
	

}
