/*
 * Builds binary request packets for the app's TCP protocol and turns the replies into values for
 * callers. Each method starts from getRequestHeader with a MyUri code, appends fields with
 * addParam, and hands the bytes to sendRequest together with a wrapping listener, a reply code and
 * a host and port. Where a wrapper parses, it reads the reply bytes at fixed offsets past
 * HEADER_LENGTH and forwards the parsed values or result objects to the caller's IDataListener,
 * and every wrapper passes failures through unchanged. gateway uses GETWAY_IP/GETWAY_PORT; login,
 * getRoom and registration use IP/PORT; enterRoom takes its host from its arguments;
 * setVideoTheme, tcpPing and forwardToPlug use MyUri.roomIp/roomPort.
 */
package com.renvemex.livevideo.net.tcp;

import android.content.Context;

import com.renvemex.livevideo.net.http.framework.IDataListener;
import com.renvemex.livevideo.net.tcp.result.GatewayResult;
import com.renvemex.livevideo.net.tcp.result.GetRoomResult;

/**
 * 账户相关的网络请求
 */
public class AccountService extends BaseRequestService {
	static AccountService self;
	Context context;

	private AccountService(Context context) {
		super(context);
		this.context = context;
	}

	/**
	 * Returns the shared instance, building it on the first call; the Context passed on any later
	 * call is ignored because self is already set.
	 */
	public static AccountService getInstance(Context context) {
		if (self == null) {
			self = new AccountService(context);
		}
		return self;
	}

	/**
	 * 网关请求
	 * 
	 * @param listener
	 */
	public void gateway(final IDataListener listener) {
		// 请求连接
		byte[] request = getRequestHeader(MyUri.URI_GATEWAY);
		// 底层请求
		sendRequest(new IDataListener() {

			@Override
			public void onSuccess(Object data, int status, String err) {
				// The reply arrives as raw bytes, and the ip string starts right after the header.
				byte[] resultByte = (byte[]) data;
				// 解析网关返回的 ip 和端口列表
				String ip = getStringFromBytes(resultByte, HEADER_LENGTH);
				// The port list offset follows the ip's encoded length: an ip that encodes to 12
				// bytes puts the ports at byte 27.
				short[] ports = getShortsFromBytes(resultByte, ip.getBytes().length + 15);
				System.out.println("获取ip=" + ip + " 端口数=" + ports.length);
				for (short s : ports) {
					System.out.println("port=" + s);
				}
				// 传到上层处理
				GatewayResult result = new GatewayResult();
				result.ip = ip;
				result.ports = ports;
				// Status and err from the transport are passed through unchanged along with the
				// result.
				listener.onSuccess(result, status, err);
			}

			@Override
			public void onFailure(int status, String err) {
				listener.onFailure(status, err);
			}
		}, request, 0, MyUri.GETWAY_IP, MyUri.GETWAY_PORT);
	}

	/**
	 * 登录
	 * 
	 * @param account
	 *            账号 手机号
	 * @param pass
	 *            加密过的密码
	 * @param listener
	 */
	public void login(String account, String pass, final IDataListener listener) {
		// 登录
		byte[] request = getRequestHeader(MyUri.URI_LOGIN);
		// Each addParam result is reassigned because it is the extended request, and the fields
		// are written in this fixed order after the header.
		request = addParam(request, stringToByte("sha"));
		request = addParam(request, intToByte(1)); // 语言专业版
		request = addParam(request, stringToByte("1")); // uuid
		request = addParam(request, stringToByte("1")); // pushid
		request = addParam(request, byteToBytes((byte) 2)); // plat_form
		request = addParam(request, stringToByte(account));
		request = addParam(request, stringToByte(pass));
		sendRequest(new IDataListener() {

			@Override
			public void onSuccess(Object data, int status, String err) {
				byte[] resultByte = (byte[]) data;
				// Reply layout: res at HEADER_LENGTH, uid at +4, and account from +8.
				int res = getIntFromBytes(resultByte, HEADER_LENGTH);
				System.out.println("res=" + res);
				int uid = getIntFromBytes(resultByte, HEADER_LENGTH + 4);
				System.out.println("uid=" + uid);
				String account = getStringFromBytes(resultByte,
						HEADER_LENGTH + 4 + 4);
				System.out.println("res=" + res + " uid=" + uid + " account="
						+ account);

				// A non-zero res is a refused login; otherwise the listener gets the uid.
				if (res != 0) {
					// The res code becomes the failure status, so res=3 gives onFailure(3, "login
					// refused res=3").
					listener.onFailure(res, "login refused res=" + res);
					return;
				}
				// Only uid is passed up: the parsed account is just logged, and the status is
				// reset to 0.
				listener.onSuccess(uid, 0, "");
			}

			@Override
			public void onFailure(int status, String err) {
				listener.onFailure(status, err);
			}
		}, request, MyUri.URI_LOGIN_RES, MyUri.IP, MyUri.PORT);
	}

	/**
	 * 获取房间 服务器返回的数据 房间id ip:port:port
	 * 
	 * @param roomid
	 * @param listener
	 */
	public void getRoom(String roomid, final IDataListener listener) {
		System.out.println("getRoom roomid=" + roomid);
		// 请求连接
		byte[] request = getRequestHeader(MyUri.URI_GET_ROOM);
		// Integer.valueOf throws NumberFormatException for a non-numeric roomid before anything is
		// sent.
		request = addParam(request, intToByte(Integer.valueOf(roomid)));
		sendRequest(new IDataListener() {
			@Override
			public void onSuccess(Object data, int status, String err) {
				byte[] resultByte = (byte[]) data;
				int roomId = getIntFromBytes(resultByte, HEADER_LENGTH);
				String ip = getStringFromBytes(resultByte, HEADER_LENGTH
						+ 4);
				// Ports start after the room id, the ip's encoded bytes and 2 more bytes, so a
				// 12-byte ip puts them at HEADER_LENGTH + 18.
				short[] ports = getShortsFromBytes(resultByte, HEADER_LENGTH
						+ 4 + ip.getBytes().length + 2);
				for (short s : ports) {
					System.out.println("port=" + s);
				}
				System.out.println("roomId=" + roomId + " ip=" + ip
						+ " ports=" + ports.length);

				GetRoomResult result = new GetRoomResult();
				result.roomId = roomId;
				result.ip = ip;
				result.ports = ports;

				// 返回上次层
				listener.onSuccess(result, 0, "");
			}

			@Override
			public void onFailure(int status, String err) {
				listener.onFailure(status, err);
			}
		}, request, MyUri.URI_GET_ROOM_RES, MyUri.IP, MyUri.PORT);
	}

	/**
	 * 登录房间
	 * 
	 * @param ip
	 * @param port
	 * @param uid
	 * @param roomId
	 * @param version
	 * @param listener
	 */
	public void enterRoom(final String ip, short port, int uid, int roomId,
			int version, final IDataListener listener) {
		System.out.println("登录房间 ip=" + ip + " port=" + port + " uid=" + uid
				+ " roomId=" + roomId + " version=" + version);
		// 登录
		byte[] request = getRequestHeader(MyUri.URI_ENTER_ROOM);
		// Unlike the other requests, the target host comes from the ip and port arguments, not
		// from a MyUri field.
		request = addParam(request, intToByte(uid));
		request = addParam(request, intToByte(roomId));
		request = addParam(request, intToByte(version));
		request = addParam(request, stringToByte("sha1Pass")); // sha1Pass
		sendRequest(new IDataListener() {
			@Override
			public void onSuccess(Object data, int status, String err) {
				byte[] resultByte = (byte[]) data;

				// 通知上层页面
				System.out.println("登录房间成功");
				// The reply is not parsed here, and the caller receives the raw bytes.
				listener.onSuccess(resultByte, 0, "");
			}

			@Override
			public void onFailure(int status, String err) {
				listener.onFailure(status, err);
			}
		}, request, MyUri.URI_ENTER_ROOM_RES, ip, port);
	}

	/**
	 * 设置视频主题
	 * 
	 * @param title
	 * @param coverUrl
	 * @param listener
	 */
	public void setVideoTheme(String title, String coverUrl,
			final IDataListener listener) {
		System.out.println("6. 设置视频主题 title=" + title + " coverUrl=" + coverUrl);
		// Targets MyUri.roomIp and roomPort, which nothing in this class assigns, so they have to
		// hold the room server address before this runs.
		byte[] request = getRequestHeader(MyUri.URI_SET_VIDEO);
		request = addParam(request, stringToByte(title));
		request = addParam(request, stringToByte(coverUrl));
		// 设置
		sendRequest(new IDataListener() {
			@Override
			public void onSuccess(Object data, int status, String err) {
				// The reply content is ignored, and success carries null data.
				System.out.println("视频主题成功");
				// 传到上层
				listener.onSuccess(null, 0, "");
			}

			@Override
			public void onFailure(int status, String err) {
				listener.onFailure(status, err);
			}
		}, request, MyUri.URI_SET_VIDEO_RES, MyUri.roomIp, MyUri.roomPort);
	}

	/**
	 * 发送心跳包
	 * 
	 * @param listener
	 */
	public void tcpPing(final IDataListener listener) {
		byte[] request = getRequestHeader(MyUri.URI_TCP_PING);
		// URI_TCP_PING is passed again as the reply code, where most methods here pass a separate
		// *_RES constant.
		sendRequest(new IDataListener() {
			@Override
			public void onSuccess(Object data, int status, String err) {
				System.out.println("发送心跳成功");
				// 传到上层
				listener.onSuccess(null, 0, "");
			}

			@Override
			public void onFailure(int status, String err) {
				listener.onFailure(status, err);
			}
		}, request, MyUri.URI_TCP_PING, MyUri.roomIp, MyUri.roomPort);
	}

	public void forwardToPlug(byte[] cmdByte, final IDataListener listener) {
		byte[] request = getRequestHeader(MyUri.URI_FORWARD_TO_PLUG);
		// The command bytes go after plugin id 1, so the packet is header, id, then cmdByte.
		request = addParam(request, intToByte(1));// 插件id
		System.out.println(" request length=" + request.length);
		System.out.println(" cmdByte length=" + cmdByte.length);
		request = addParam(request, cmdByte);
		sendRequest(new IDataListener() {

			@Override
			public void onSuccess(Object data, int status, String err) {
				byte[] resultByte = (byte[]) data;
				int index = HEADER_LENGTH;
				// 需要跳过其他的数据 回调id(4)+插件uri(2)+长度(2)
				byte[] resByte = byteStep(resultByte, index + 4 + 2 + 2);
				// backUri is read at offset 4 and the string at HEADER_LENGTH + 4 of the inner
				// packet.
				int backUri = getIntFromBytes(resByte, 4);
				String resData = getStringFrom32Bytes(resByte, HEADER_LENGTH + 4);
				System.out.println("真正协议包=" + bytesToHexString(resByte)
						+ " resData=" + resData);
				// Only the two plug-to-client codes reach the listener; any other backUri ends
				// with no callback at all.
				if (backUri == MyUri.URI_PLUG_TO_CLIENT_FEATURE_RES) {
					System.out.println("客户端接受到插件的消息 单个包");
					// 传到上层
					listener.onSuccess(resData, 0, "");
				} else if (backUri == MyUri.URI_PLUG_TO_CLIENT_BROADCAST_RES) {
					System.out.println("客户端接受到插件的消息 广播包");
					// 传到上层
					listener.onSuccess(resData, 0, "");
				}
			}

			@Override
			public void onFailure(int status, String err) {
				listener.onFailure(status, err);
			}
		}, request, MyUri.URI_PLUG_TO_CLIENT, MyUri.roomIp, MyUri.roomPort);
	}
	
	/**
	 * 获取手机验证码
	 * @param account
	 * @param listener
	 */
	public void getRegistPhoneCode(String account,String pw,IDataListener listener){
		// Sends the same layout as regist with veri_code fixed at 0 and nickname "hdtv"; the
		// caller's listener is handed to sendRequest directly, so nothing is parsed here.
		byte[] request = getRequestHeader(MyUri.URI_REGIST);
		int veri_code = 0;
		String nickname = "hdtv";
		request = addParam(request, stringToByte(account));
		request = addParam(request, stringToByte(pw));
		request = addParam(request, intToByte(veri_code));
		request = addParam(request, stringToByte(nickname));
		
		sendRequest(listener, request, MyUri.URI_REGIST, MyUri.IP, MyUri.PORT);
	}
	
	/**
	 * 发送验证码
	 * @param account
	 * @param pw
	 * @param veri_code
	 * @param listener
	 */
	public void regist(String account, String pw, int veri_code, IDataListener listener){
		// Identical packet to getRegistPhoneCode except that the caller supplies veri_code.
		byte[] request = getRequestHeader(MyUri.URI_REGIST);
		String nickname = "hdtv";
		request = addParam(request, stringToByte(account));
		request = addParam(request, stringToByte(pw));
		request = addParam(request, intToByte(veri_code));
		request = addParam(request, stringToByte(nickname));
		
		sendRequest(listener, request, MyUri.URI_REGIST, MyUri.IP, MyUri.PORT);
	}
}
