/*
 * Wraps android.util.Log so every message goes out under one shared tag. An optional sub-tag is
 * written in front of the text as "subTag->content", and ShowLog turns all of these calls on or
 * off at once. Save separately dumps the current logcat buffer into a file at the root of external
 * storage and ignores that switch.
 */
package com.peldevo.fmd.tools;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.IOException;

public class LKLog
{
	private static final String TAG = "Lucker";
	private static final String FILE_NAME = "Lucker.log";
	
	/**
	 * One flag shared by all logging methods for the whole process, on by default; ShowLog(false)
	 * silences them until it is set back to true.
	 */
	private static boolean showLog = true;
	//log开关
	public static void ShowLog(boolean bShow)
	{
		showLog = bShow;
	}
	
	public static void i( String subTag, String content )
	{
		if( showLog )
			Log.i(TAG, subTag + "->" + content );
	}
	public static void i(String content) 
	{
		if(showLog)
			Log.i(TAG, content);
	}

	public static void d( String subTag, String content )
	{
		if( showLog )
			Log.d(TAG, subTag + "->" + content );
	}
	public static void d(String content) 
	{
		if (showLog)
			Log.d(TAG, content);
	}

	public static void w( String subTag, String content )
	{
		if (showLog)
			Log.w(TAG, subTag + "->" + content );
	}
	public static void w( String subTag, String content, Throwable tr)
	{
		if (showLog)
			Log.w(TAG, subTag + "->" + content, tr);
	}
	public static void w(String content)
	{
		if (showLog)
			Log.w(TAG, content);
	}
	public static void w(String content, Throwable tr) 
	{
		if (showLog)
			Log.w(TAG, content, tr);
	}

	public static void e(String subTag, String content) 
	{
		if (showLog)
			Log.e(TAG, subTag + "->" + content);
	}
	public static void e(String subTag, String content, Throwable tr)
	{
		if (showLog)
			Log.e(TAG, subTag + "->" + content, tr);
	}
	public static void e(String content)
	{
		if (showLog)
			Log.e(TAG, content);
	}
	public static void e(String content, Throwable tr)
	{
		if (showLog)
			Log.e(TAG, content, tr);
	}

	public static void v(String subTag, String content)
	{
		if (showLog)
			Log.v(TAG, subTag + "->" + content);
	}
	public static void v(String content)
	{
		if (showLog)
			Log.v(TAG, content);
	}
	
	//保存到SD卡上
	public static void Save()
	{
		String cmd="";
        try {
        	// createNewFile leaves an existing file in place. logcat -d dumps the current buffer
        	// and exits, and -f sends its output to this file.
        	File filename = new File(Environment.getExternalStorageDirectory(), FILE_NAME);
        	filename.createNewFile();
        	cmd="logcat -d -f "+filename.getAbsolutePath();
        	// The process is not waited on, so the log file may still be incomplete when Save
        	// returns; its three pipes are closed at once, as logcat writes only to the file.
        	Process process = Runtime.getRuntime().exec(cmd);
        	process.getOutputStream().close();
        	process.getInputStream().close();
        	process.getErrorStream().close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
}
