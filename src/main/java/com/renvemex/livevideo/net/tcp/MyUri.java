/*
 * Holds the mutable server addresses and the command codes that AccountService puts in request
 * headers and passes to sendRequest. GETWAY_IP and IP read the same system property with the same
 * default, and both ports are 9001, so gateway and main requests reach one host unless these
 * statics are reassigned.
 */
package com.renvemex.livevideo.net.tcp;

public class MyUri {
	public static String GETWAY_IP = System.getProperty("livevideo.gateway", "203.0.113.12");
	public static int GETWAY_PORT = 9001;
	public static String IP = System.getProperty("livevideo.gateway", "203.0.113.12");
	public static String MY_IP = "";
	public static int PORT = 9001;
	// 房间服务器
	public static String roomIp;
	/**
	 * roomIp and roomPort start as null and 0 and are the target of the room-server requests.
	 */
	public static short roomPort;

	// ----------- 其他 -----------------
	public static final int URI_FEATURE_REQUEST = 0x0117;
	public static final int URI_TCP_PING = 0x2502;

	// 网关
	public static final int URI_GATEWAY = 0x01;

	// 登录
	public static final int URI_LOGIN = 0xcc04;
	public static final int URI_LOGIN_RES = 0x0204;

	// 获取房间
	public static final int URI_GET_ROOM = 0x2304;
	public static final int URI_GET_ROOM_RES = 0x2404;

	// 进入房间
	public static final int URI_ENTER_ROOM = 0x2002;
	/**
	 * Enter-room and set-video use the same value for the request and its reply code.
	 */
	public static final int URI_ENTER_ROOM_RES = 0x2002;

	// 设置视频主题
	public static final int URI_SET_VIDEO = 0x2602;
	public static final int URI_SET_VIDEO_RES = 0x2602;

	// 转发指令给插件
	public static final int URI_FORWARD_TO_PLUG = 0xfd02;
	// 服务端返回指令给客户端 单个
	public static final int URI_PLUG_TO_CLIENT_FEATURE_RES = 0x0217;
	// 服务端返回指令给客户端 广播
	public static final int URI_PLUG_TO_CLIENT_BROADCAST_RES = 0x0317;
	// 服务端返回指令给客户端
	public static final int URI_PLUG_TO_CLIENT = 0xfe02;
	
	// 注册
	public static final int URI_REGIST = 0x3204;
}
