/*
 * Carries the ip and port list parsed by AccountService.gateway.
 */
package com.renvemex.livevideo.net.tcp.result;

/**
 * 网关返回的数据包装
 */
public class GatewayResult {
	//ip:port:port
	public String ip;
	public short[] ports;
}
