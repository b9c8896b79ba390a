/*
 * Static helpers shared across the app: red highlighting inside a TextView, date strings from
 * timestamps in seconds, the first non-loopback IP address, a check for a running service,
 * phone-number and coordinate checks, file names and storage paths, and bitmap release. No mutable
 * state is shared, so each method works on its own. The two path constants are computed once, when
 * the class is first loaded.
 */
package com.peldevo.fmd.tools;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Tools {
	/**
	 * 部分字段红色显示
	 */
	public static void  setTextSpannable(TextView tv,String content,String hot_content){
		// hot_content must occur in content, or fstart is -1 and setSpan gets a negative start.
		// For content "abcde" and hot_content "cd", fstart is 2 and fend is 4, so "cd" turns red.
		int fstart = content.indexOf(hot_content);
		int fend = fstart+hot_content.length();
	    final SpannableStringBuilder style =new SpannableStringBuilder(content);//设置指定位置颜色
	    // 0xffff0000 is opaque red in ARGB, and with EXCLUSIVE_INCLUSIVE, text typed at the span's
	    // end takes the colour but text typed at its start does not.
	    style.setSpan(new ForegroundColorSpan(0xffff0000),fstart,fend,Spannable.SPAN_EXCLUSIVE_INCLUSIVE); 
		tv.setText(style);
	}
	
	/**
	 * 部分字段红色显示
	 */
	public static void  setTextSpannable(TextView tv,String content,int fstart,int fend){
	    final SpannableStringBuilder style =new SpannableStringBuilder(content);//设置指定位置颜色
	    // fstart and fend are character offsets into content, with fend exclusive, and both must
	    // lie inside it.
	    style.setSpan(new ForegroundColorSpan(0xffff0000),fstart,fend,Spannable.SPAN_EXCLUSIVE_INCLUSIVE); 
		tv.setText(style);
	}
	
	
	/**
	 * 将时间戳转换为日期字符串
	 * @param input_time 时间戳（秒）
	 * @return String 格式为2014.06.10
	 */
	@SuppressLint("SimpleDateFormat")
	public static String getYDMStr(long input_time) {
		// The seconds are multiplied by 1000 because Date takes milliseconds, and the result is
		// formatted in the device's default time zone.
		Date currenttime = new Date(input_time * 1000);
		SimpleDateFormat dateformat = new SimpleDateFormat("yyyy.MM.dd");
		String timestr = dateformat.format(currenttime).toString();
		return timestr;
	}
	
	
	/**
	 * 将时间戳转换为日期字符串
	 * @param input_time 时间戳（秒）
	 * @return String 今天为"今天 HH:mm"，跨年为"yyyy-MM-dd HH:mm"，其余为"MM-dd HH:mm"；时间戳为0时返回空串
	 */
	@SuppressLint("SimpleDateFormat")
	public static String getDateStr(long input_time) {
		if (input_time == 0) {
			return "";
		}
		Date nowDate = new Date();
		Date currenttime = new Date(input_time * 1000);
		// Today is matched by year, month and day of month, all in local time; a time in the same
		// year but on another day falls through to the "MM-dd HH:mm" branch.
		if (nowDate.getYear() == currenttime.getYear()
				&& nowDate.getMonth() == currenttime.getMonth()
				&& nowDate.getDate() == currenttime.getDate()) {// 今天
			SimpleDateFormat dateformat = new SimpleDateFormat("今天 HH:mm");
			String timestr = dateformat.format(currenttime).toString();
			return timestr;
		} else if (nowDate.getYear() != currenttime.getYear()) {// 跨年
			SimpleDateFormat dateformat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			String timestr = dateformat.format(currenttime).toString();
			return timestr;
		} else {// 当年、非今日
			SimpleDateFormat dateformat = new SimpleDateFormat("MM-dd HH:mm");
			String timestr = dateformat.format(currenttime).toString();
			return timestr;

		}

	}
	/**
	 * 获取本机第一个非回环ip地址
	 */
	public static String getIpAddr(){
		
		try {
			// The first non-loopback address in enumeration order is returned, whether it is IPv4
			// or IPv6; the method returns null when none is found or listing fails.
			for (Enumeration<NetworkInterface> en = NetworkInterface
					.getNetworkInterfaces(); en.hasMoreElements();) {
				NetworkInterface networks = en.nextElement();

				for (Enumeration<InetAddress> ipAddr = networks
						.getInetAddresses(); ipAddr.hasMoreElements();) {
					InetAddress inetAddress = ipAddr.nextElement();
					if (!inetAddress.isLoopbackAddress()) {
						return inetAddress.getHostAddress();
					}
				}
			} 
		} catch (SocketException ex) {
			ex.printStackTrace();
		}
		return null;
	}
	/**
	 * 描述：判断指定类名的service是否正在运行
	 */
	public static boolean isServiceRunning(Context mContext,String className) {
		boolean isRunning = false;
		ActivityManager activityManager = (ActivityManager)
				mContext.getSystemService(Context.ACTIVITY_SERVICE);
		// Only the first 30 running services are examined, so a matching service beyond that count
		// reports false.
		List<ActivityManager.RunningServiceInfo> serviceList 
		= activityManager.getRunningServices(30);
		if (!(serviceList.size() > 0)) {
			return false;
		}
		for (int i = 0; i < serviceList.size(); i++) {
			// The match needs the exact, fully qualified class name.
			if (serviceList.get(i).service.getClassName().equals(className) == true) {
				isRunning = true;
				break;
			}
		}
		return isRunning;
	}
	
    
    /**
     * 验证移动电话号码
     * @param sMobile 电话号码
     * @return 验证结果
     */
    public static boolean isMobile(String sMobile) {
            boolean bResult = false;

            
            if (sMobile == null || "".equals(sMobile)) {
                    return false;
            }
            
            // Only strings of exactly 11 characters reach the pattern, so find succeeds only when
            // all 11 are digits: "12345678901" passes, while "1234567890a" fails.
            if (sMobile.length() == 11) {
                    String regExp = "[0-9]{11}";
                    Pattern p = Pattern.compile(regExp);
                    Matcher m = p.matcher(sMobile);
                    bResult = m.find();
            }
            return bResult;
	}
    
    public static boolean isValidLatLng(String lat, String lng) {
    	if(lat == null || lng == null) {
    		return false;
    	}
    	if("".equals(lat) || "".equals(lng)) {
    		return false;
    	}
    	boolean result = false;
    	try {
    		double dlat = Double.parseDouble(lat);
    		double dlng = Double.parseDouble(lng);
    		// A zero on either side gives false, and otherwise the result is true if at least one
    		// value is positive. Lat "-33.9" with lng "151.2" gives true, both negative gives
    		// false, and a parse failure leaves it false.
    		if(dlat == 0 || dlng == 0) {
    			result = false;
    		} else if(dlat > 0 || dlng > 0) {
    			result = true;
    		}
    	} catch(Exception e) {
    		
    	}
    	return result;
	}
	
	public static final String PATH_FDN = Environment.getExternalStorageDirectory().getAbsolutePath() + "/czz/";
	
	/**
	 * This temporary image folder sits under the PATH_FDN root, and nothing here creates it on
	 * disk.
	 */
	public static final String ImagesPath_tmp =PATH_FDN+"take_img/tmp/";
	
	
	/**
	 * The name is a 14-digit local timestamp, an underscore and a random number from 0 to 9999
	 * with no padding, so its length varies and two calls in the same second share a name only
	 * when the random parts match.
	 */
	public static String genFileName(){
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
		String formatDate = format.format(new Date());
		int random= new Random().nextInt(10000);
		return new StringBuffer().append(formatDate).append("_").append(random).toString();
		
	}
	
	
	   public static void freebmp(Bitmap bmp){
			// The isRecycled check stops a second recycle of the same bitmap, and System.gc is
			// only a hint to the runtime.
			if(bmp!=null&&bmp.isRecycled()==false){	//避免重复回收
				bmp.recycle();
				System.gc();
			}
			
		}

}
