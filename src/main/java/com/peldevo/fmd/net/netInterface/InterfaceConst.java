/*
 * Holds the keys of the JSON fields the server returns and the result codes that InterfaceBase
 * stores in resultCode; an err_code of 0 is what isOperationSuccess treats as success.
 */
package com.peldevo.fmd.net.netInterface;

public class InterfaceConst {
	
	public static final String FLAGE_KEY        = "err_code";		
	public static final String DESCRIPTION_KEY  = "err_msg";
	public static final String  RESULT_KEY     = "data";
	public static final String  RESULT_result     = "result";	
		
	//http接口请求状态
	public static final int INTERFACE_UNABLE_CONNECT_SERVER = -1;	//无法连接到服务器
	public static final int INTERFACE_RESULT_HTTP_SUCCESS = 0;		//请求成功
	public static final int INTERFACE_RESULT_HTTP_ERROR = 1;			//请求返回错误
	public static final int INTERFACE_RESULT_HTTP_FAIL = 2;			//请求失败
	public static final int INTERFACE_RESULT_HTTP_BUSY = 3;			//忙碌
}
