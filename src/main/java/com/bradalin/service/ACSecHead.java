/*
 * Holds the 4-byte security header and packs or unpacks it by hand in big-endian order. ACMessage
 * sets secType and totalMsg before getBytes and reads the header with getZSecHead.
 */
package com.bradalin.service;

/**
 * 描述 : 帧的安全头(4字节, 大端): resver(1), secType(1), totalMsg(2)。
 * totalMsg 是安全头之后的字节数; secType 0 为明文, 1 为 AES 加密的载荷。见 {@link ACMessage}。
 */
public class ACSecHead {
	static final int LENGTH = 4;
	static final byte SEC_NONE = 0;
	static final byte SEC_AES = 1;

	private byte resver;
	private byte secType;
	private int totalMsg;

	public void setResver(byte resver) {
		this.resver = resver;
	}

	public void setSecType(byte secType) {
		this.secType = secType;
	}

	byte getSecType() {
		return secType;
	}

	public int getTotalMsg() {
		return totalMsg;
	}

	void setTotalMsg(int totalMsg) {
		this.totalMsg = totalMsg;
	}

	/** 从帧的前4个字节读出安全头 */
	public static ACSecHead getZSecHead(byte[] bytes) {
		ACSecHead head = new ACSecHead();
		head.resver = bytes[0];
		head.secType = bytes[1];
		// Masking keeps the bytes unsigned, so 0x01 0x30 gives 304 and the range is 0 to 65535;
		// bytes needs at least 4 entries.
		head.totalMsg = ((bytes[2] & 0xFF) << 8) | (bytes[3] & 0xFF);
		return head;
	}

	byte[] getBytes() {
		// Only the low 16 bits are written, so a totalMsg of 70000 would go out as 4464.
		return new byte[]{resver, secType, (byte) (totalMsg >> 8), (byte) totalMsg};
	}
}
