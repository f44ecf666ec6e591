/*
 * Holds the fixed 16-byte message header and moves it to and from a ByteBuffer in the buffer's
 * byte order, which is big-endian for the buffers ACMessage creates. ACMessage calls read while
 * parsing and write while joining a frame.
 */
package com.bradalin.service;

import java.nio.ByteBuffer;

/**
 * 描述 : 帧的消息头(16字节, 大端): version(2), msgId(2), msgCode(2), optLen(2),
 * payloadLen(4, 明文载荷长度), crc(4)。见 {@link ACMessage}。
 */
public class ACMessageHead {
	static final int LENGTH = 16;

	/**
	 * The two-byte fields are stored as short, so a value above 32767 comes back negative through
	 * the int getters.
	 */
	private short version;
	private short msgId;
	private short msgCode;
	private short optLen;
	private int payloadLen;
	private int crc;

	public ACMessageHead(short version, short msgId, short msgCode, short optLen, int payloadLen, int crc) {
		this.version = version;
		this.msgId = msgId;
		this.msgCode = msgCode;
		this.optLen = optLen;
		this.payloadLen = payloadLen;
		this.crc = crc;
	}

	public int getVersion() {
		return version;
	}

	public int getMsgCode() {
		return msgCode;
	}

	int getOptLen() {
		return optLen;
	}

	public int getPayloadLen() {
		return payloadLen;
	}

	void write(ByteBuffer buffer) {
		// Writes exactly LENGTH bytes: four shorts (8) and two ints (8) make 16.
		buffer.putShort(version).putShort(msgId).putShort(msgCode).putShort(optLen).putInt(payloadLen).putInt(crc);
	}

	static ACMessageHead read(ByteBuffer buffer) {
		// Java evaluates the arguments left to right, so each get consumes the next field in
		// header order.
		return new ACMessageHead(buffer.getShort(), buffer.getShort(), buffer.getShort(), buffer.getShort(),
				buffer.getInt(), buffer.getInt());
	}

	@Override
	public String toString() {
		return "ACMessageHead{" +
				"version=" + version +
				", msgId=" + msgId +
				", msgCode=" + msgCode +
				", optLen=" + optLen +
				", payloadLen=" + payloadLen +
				", crc=" + crc +
				'}';
	}
}
