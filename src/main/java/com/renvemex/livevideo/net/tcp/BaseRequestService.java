/*
 * Builds and parses little-endian binary packets and exchanges them over TCP. Callers build a
 * packet from getRequestHeader plus addParam fields; sendRequest queues the exchange on one worker
 * thread, which reuses or opens the socket for that ip:port, writes a 4-byte length plus the
 * packet, and reads whole packets until one matches replyUri. The matching packet, or any
 * exception, reaches the listener on the main thread, and a failure closes and drops the cached
 * socket so the next request reconnects. The static readers take offsets into the full reply,
 * length field included.
 */
package com.renvemex.livevideo.net.tcp;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.renvemex.livevideo.net.http.framework.IDataListener;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * TCP 协议包的组包、解包与收发。
 *
 * 包格式（整数均为小端）：长度(4，含自身) + uri(4) + 5 个保留字节（本端置 0），共 HEADER_LENGTH
 * 字节的包头，之后是参数。getRequestHeader 给出不含长度的包头，sendRequest 发送时在前面补上长度；
 * 收到的包（含长度）原样交给调用者，所以参数从 HEADER_LENGTH 处读起。
 * 参数：字符串 = 长度(2) + UTF-8 字节；32 位字符串 = 长度(4) + 字节；short 数组 = 个数(4) + 各 2 字节。
 */
public class BaseRequestService {

	/**
	 * Length(4) + uri(4) + 5 reserved bytes = 13, which is also the offset of the first parameter
	 * in a received packet.
	 */
	public static final int HEADER_LENGTH = 13;

	private static final Charset UTF_8 = Charset.forName("UTF-8");
	/**
	 * Connect timeout for new sockets; a read that waits longer than READ_TIMEOUT throws, which
	 * fails the request and drops the socket.
	 */
	private static final int CONNECT_TIMEOUT = 10 * 1000;
	private static final int READ_TIMEOUT = 15 * 1000;

	/**
	 * 按 "ip:port" 保持的连接，同一服务器的请求共用一个连接。
	 */
	private static final Map<String, Socket> sSockets = new HashMap<String, Socket>();
	/**
	 * 请求依次在这个线程上收发。
	 */
	private static final ExecutorService sExecutor = Executors.newSingleThreadExecutor();
	/**
	 * Listener callbacks are posted here so they run on the main thread.
	 */
	private static final Handler sMainHandler = new Handler(Looper.getMainLooper());

	public BaseRequestService(Context context) {
	}

	/**
	 * 向 ip:port 发送 request（不含长度），等待 uri 为 replyUri 的回包（replyUri 为 0 时取第一个回包），
	 * 在主线程回调 listener：成功时 onSuccess(回包字节, 0, "")，失败时 onFailure(-1, 原因)。
	 */
	protected void sendRequest(final IDataListener listener, final byte[] request,
			final int replyUri, final String ip, final int port) {
		sExecutor.execute(new Runnable() {

			@Override
			public void run() {
				String key = ip + ":" + port;
				try {
					Socket socket = sSockets.get(key);
					// isClosed reports only a local close, so a socket the server dropped is found
					// by the failing write or read below.
					if (socket == null || socket.isClosed()) {
						socket = new Socket();
						socket.connect(new InetSocketAddress(ip, port), CONNECT_TIMEOUT);
						socket.setSoTimeout(READ_TIMEOUT);
						sSockets.put(key, socket);
					}
					OutputStream out = socket.getOutputStream();
					// The length counts itself: a 9-byte header with no parameters goes out with
					// length 13, bytes 0D 00 00 00.
					out.write(byteMerger(intToByte(request.length + 4), request));
					out.flush();

					DataInputStream in = new DataInputStream(socket.getInputStream());
					// Packets with another uri are read in full and dropped until a match arrives
					// or the read timeout fires.
					while (true) {
						byte[] lengthBytes = new byte[4];
						in.readFully(lengthBytes);
						int length = getIntFromBytes(lengthBytes, 0);
						// A length below the header size, including a negative one from a high top
						// byte, cannot hold a uri, so the stream is treated as broken.
						if (length < HEADER_LENGTH) {
							throw new IOException("bad packet length " + length);
						}
						final byte[] reply = new byte[length];
						// The received length stays at the front, so parameters start at
						// HEADER_LENGTH.
						System.arraycopy(lengthBytes, 0, reply, 0, 4);
						in.readFully(reply, 4, length - 4);
						if (replyUri == 0 || getIntFromBytes(reply, 4) == replyUri) {
							sMainHandler.post(new Runnable() {

								@Override
								public void run() {
									listener.onSuccess(reply, 0, "");
								}
							});
							return;
						}
					}
				} catch (final Exception e) {
					// Any failure removes and closes the connection, since its read position may
					// be in the middle of a packet.
					Socket socket = sSockets.remove(key);
					if (socket != null) {
						try {
							socket.close();
						} catch (IOException ignored) {
						}
					}
					sMainHandler.post(new Runnable() {

						@Override
						public void run() {
							// String.valueOf turns a null message into the text "null".
							listener.onFailure(-1, String.valueOf(e.getMessage()));
						}
					});
				}
			}
		});
	}

	/**
	 * 不含长度的包头：uri(4) + 5 个保留字节。
	 */
	public static byte[] getRequestHeader(int uri) {
		// The uri followed by 13 - 8 = 5 zero bytes; the other 4 header bytes are the length that
		// sendRequest adds.
		return byteMerger(intToByte(uri), new byte[HEADER_LENGTH - 8]);
	}

	/**
	 * 在包后追加一个参数。
	 */
	public static byte[] addParam(byte[] packet, byte[] field) {
		return byteMerger(packet, field);
	}

	public static byte[] byteMerger(byte[] a, byte[] b) {
		byte[] result = new byte[a.length + b.length];
		System.arraycopy(a, 0, result, 0, a.length);
		System.arraycopy(b, 0, result, a.length, b.length);
		return result;
	}

	public static byte[] intToByte(int value) {
		// Low byte first: 258 gives 02 01 00 00.
		return new byte[] { (byte) value, (byte) (value >> 8), (byte) (value >> 16),
				(byte) (value >> 24) };
	}

	public static byte[] byteToBytes(byte value) {
		return new byte[] { value };
	}

	/**
	 * 长度(2) + UTF-8 字节。
	 */
	public static byte[] stringToByte(String s) {
		byte[] bytes = s.getBytes(UTF_8);
		// The 2-byte length holds up to 65,535 bytes: "abc" gives 03 00 61 62 63.
		return byteMerger(new byte[] { (byte) bytes.length, (byte) (bytes.length >> 8) }, bytes);
	}

	/**
	 * 长度(4) + UTF-8 字节。
	 */
	public static byte[] stringTo32Byte(String s) {
		byte[] bytes = s.getBytes(UTF_8);
		return byteMerger(intToByte(bytes.length), bytes);
	}

	public static int getIntFromBytes(byte[] bytes, int offset) {
		// Masking each byte with 0xff stops sign extension: bytes FF 00 00 00 read as 255, not -1.
		return (bytes[offset] & 0xff) | (bytes[offset + 1] & 0xff) << 8
				| (bytes[offset + 2] & 0xff) << 16 | (bytes[offset + 3] & 0xff) << 24;
	}

	private static short getShortFromBytes(byte[] bytes, int offset) {
		return (short) ((bytes[offset] & 0xff) | (bytes[offset + 1] & 0xff) << 8);
	}

	/**
	 * 读 offset 处的字符串：长度(2) + UTF-8 字节。
	 */
	public static String getStringFromBytes(byte[] bytes, int offset) {
		// Masked so the length reads as unsigned 0..65535 even though short is signed.
		int length = getShortFromBytes(bytes, offset) & 0xffff;
		return new String(bytes, offset + 2, length, UTF_8);
	}

	/**
	 * 读 offset 处的 32 位字符串：长度(4) + UTF-8 字节。
	 */
	public static String getStringFrom32Bytes(byte[] bytes, int offset) {
		int length = getIntFromBytes(bytes, offset);
		return new String(bytes, offset + 4, length, UTF_8);
	}

	/**
	 * 读 offset 处的 short 数组：个数(4) + 各 2 字节。
	 */
	public static short[] getShortsFromBytes(byte[] bytes, int offset) {
		// The shorts follow the 4-byte count at offset + 4, two bytes each: count 2 then 01 00 FF
		// FF gives {1, -1}.
		int count = getIntFromBytes(bytes, offset);
		short[] result = new short[count];
		for (int i = 0; i < count; i++) {
			result[i] = getShortFromBytes(bytes, offset + 4 + i * 2);
		}
		return result;
	}

	/**
	 * 从 offset 起的剩余字节。
	 */
	public static byte[] byteStep(byte[] bytes, int offset) {
		// An offset equal to the array length gives an empty array.
		return Arrays.copyOfRange(bytes, offset, bytes.length);
	}

	public static String bytesToHexString(byte[] bytes) {
		StringBuilder sb = new StringBuilder(bytes.length * 2);
		for (byte b : bytes) {
			// Two lowercase hex digits per byte, so {0x0A, 0xFF} gives "0aff".
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}
}
