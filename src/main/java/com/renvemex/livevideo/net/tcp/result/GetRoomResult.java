/*
 * Carries the room id, ip and ports parsed by AccountService.getRoom.
 */
package com.renvemex.livevideo.net.tcp.result;

/**
 * 获取房间返回后的包装类
 */
public class GetRoomResult {
	public int roomId;
	public String ip;
	public short[] ports;
}
