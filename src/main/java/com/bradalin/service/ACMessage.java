/*
 * Builds and parses the binary frames exchanged with devices. getTCPBytes adds a security header
 * and AES-encrypts the payload when a key is set, while getUDPBytes emits only the message header,
 * option and payload. Every parse goes through parse, which returns null when lengths do not fit;
 * decryption failures are thrown instead. The key set on an instance is used both to encrypt what
 * it sends and to decrypt frames passed to its getTCPZMessage methods, so a receiving instance
 * needs its key before parsing.
 */
package com.bradalin.service;

import java.nio.ByteBuffer;
import java.security.GeneralSecurityException;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 描述 : 手机与设备之间的二进制帧, 整数均为大端。
 * <pre>
 * TCP 帧 (本地控制 9689/tcp, AP 配网 6689/udp):
 *   ACSecHead      4 字节: resver(1) secType(1) totalMsg(2), totalMsg 为其后全部字节数
 *   ACMessageHead 16 字节: version(2) msgId(2) msgCode(2) optLen(2) payloadLen(4, 明文长度) crc(4)
 *   option         optLen 字节
 *   payload        secType 0: payloadLen 字节明文;
 *                  secType 1: 16 字节随机 IV + AES/CBC/PKCS5Padding 密文, 密钥为 setAesKey 的字节(16/24/32)
 * UDP 帧 (设备上报 8689/udp, 局域网发现 7689/udp): 没有安全头, 即 ACMessageHead + option + 明文 payload。
 * 过短或长度不符的帧解析为 null。
 * </pre>
 */
public class ACMessage {
	/**
	 * CBC needs a 16-byte IV, the AES block size; encrypt puts it before the ciphertext and
	 * decrypt reads it from there.
	 */
	private static final int IV_LENGTH = 16;

	private ACSecHead secHead;
	private ACMessageHead messageHead;
	private byte[] option;
	private byte[] payload;
	/**
	 * Null means plaintext: getTCPBytes then writes secType 0, and parse rejects a frame marked as
	 * encrypted.
	 */
	private byte[] aesKey;

	public ACMessage(ACSecHead secHead, ACMessageHead messageHead, byte[] option, byte[] payload) {
		this.secHead = secHead;
		this.messageHead = messageHead;
		this.option = option;
		this.payload = payload;
	}

	/** 设置后 getTCPBytes 加密载荷, getTCPZMessage 用它解密 */
	public void setAesKey(byte[] aesKey) {
		this.aesKey = aesKey;
	}

	public ACMessageHead getMessageHead() {
		return messageHead;
	}

	public byte[] getMsgPayload() {
		return payload;
	}

	/** TCP 帧: 安全头 + 消息头 + option + payload(设置了密钥时加密) */
	public byte[] getTCPBytes() throws GeneralSecurityException {
		// With a key set, even an empty payload becomes one padded block, so it takes 16 IV bytes
		// plus 16 cipher bytes.
		byte[] body = payload == null ? new byte[0] : payload;
		if (aesKey != null) {
			body = encrypt(body);
		}
		// Writes into the secHead passed to the constructor, which must be non-null here; its
		// secType and totalMsg change on every call.
		secHead.setSecType(aesKey == null ? ACSecHead.SEC_NONE : ACSecHead.SEC_AES);
		// The head's payloadLen is written as given and not recomputed, so the caller must set it
		// to the plaintext length, because parse compares it with the decrypted size.
		byte[] rest = join(messageHead, option, body);
		// Counts everything after the 4-byte security header. For example, 16 header bytes, no
		// option and a 5-byte payload encrypted to 16 + 16 bytes give 48; only values up to 65535
		// fit the 2-byte field.
		secHead.setTotalMsg(rest.length);
		return ByteBuffer.allocate(ACSecHead.LENGTH + rest.length).put(secHead.getBytes()).put(rest).array();
	}

	/** UDP 帧: 消息头 + option + 明文 payload */
	public byte[] getUDPBytes() {
		// No security header and no encryption here, even when a key is set.
		return join(messageHead, option, payload);
	}

	/** 解析安全头之后的字节; 加密的载荷用本消息的密钥解密 */
	public ACMessage getTCPZMessage(ACSecHead zSecHead, byte[] bytes) throws GeneralSecurityException {
		// bytes may be longer than the frame; only the first totalMsg bytes are parsed.
		if (bytes.length < zSecHead.getTotalMsg()) {
			return null;
		}
		// The returned message has no key set, so it sends plaintext unless setAesKey is called on
		// it.
		return parse(ByteBuffer.wrap(bytes, 0, zSecHead.getTotalMsg()), zSecHead, aesKey);
	}

	/** 解析以安全头开始的完整 TCP 帧, 缓冲区可以比帧长 */
	public ACMessage getTCPZMessage(byte[] buf) throws GeneralSecurityException {
		if (buf.length < ACSecHead.LENGTH) {
			return null;
		}
		// The copy drops the 4 header bytes, so parsing starts at the message header.
		return getTCPZMessage(ACSecHead.getZSecHead(buf), Arrays.copyOfRange(buf, ACSecHead.LENGTH, buf.length));
	}

	/** 解析 UDP 帧, 缓冲区可以比帧长 */
	public static ACMessage getUDPZMessage(byte[] buf) {
		try {
			return parse(ByteBuffer.wrap(buf), null, null);
		} catch (GeneralSecurityException e) {
			return null; // 明文帧不会解密
		}
	}

	private static ACMessage parse(ByteBuffer buffer, ACSecHead secHead, byte[] key) throws GeneralSecurityException {
		if (buffer.remaining() < ACMessageHead.LENGTH) {
			return null;
		}
		ACMessageHead head = ACMessageHead.read(buffer);
		int payloadLen = head.getPayloadLen();
		// Both fields are read as signed values, so a top bit set makes them negative and rejects
		// the frame; for example, optLen bytes 0x80 0x00 read as -32768.
		if (head.getOptLen() < 0 || payloadLen < 0 || buffer.remaining() < head.getOptLen()) {
			return null;
		}
		// The option is skipped, not kept, so a parsed message always has a null option.
		buffer.position(buffer.position() + head.getOptLen());
		byte[] body;
		// Any secType other than 0 is treated as encrypted.
		if (secHead != null && secHead.getSecType() != ACSecHead.SEC_NONE) {
			if (key == null || buffer.remaining() < IV_LENGTH) {
				return null;
			}
			// Everything after the option is taken as IV plus ciphertext, so the encrypted payload
			// must end the frame.
			byte[] wire = new byte[buffer.remaining()];
			buffer.get(wire);
			body = decrypt(key, wire);
			if (body.length != payloadLen) {
				return null;
			}
		} else {
			// In plaintext frames, bytes beyond payloadLen are ignored.
			if (buffer.remaining() < payloadLen) {
				return null;
			}
			body = new byte[payloadLen];
			buffer.get(body);
		}
		return new ACMessage(secHead, head, null, body);
	}

	private static byte[] join(ACMessageHead head, byte[] option, byte[] payload) {
		int optLen = option == null ? 0 : option.length;
		int payloadLen = payload == null ? 0 : payload.length;
		ByteBuffer buffer = ByteBuffer.allocate(ACMessageHead.LENGTH + optLen + payloadLen);
		head.write(buffer);
		if (option != null) {
			buffer.put(option);
		}
		if (payload != null) {
			buffer.put(payload);
		}
		return buffer.array();
	}

	private byte[] encrypt(byte[] plain) throws GeneralSecurityException {
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		// Without an explicit IV, the cipher generates a random one, and getIV returns it so it
		// can be sent ahead of the ciphertext.
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(aesKey, "AES"));
		byte[] iv = cipher.getIV();
		byte[] encrypted = cipher.doFinal(plain);
		return ByteBuffer.allocate(iv.length + encrypted.length).put(iv).put(encrypted).array();
	}

	private static byte[] decrypt(byte[] key, byte[] wire) throws GeneralSecurityException {
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(wire, 0, IV_LENGTH));
		return cipher.doFinal(wire, IV_LENGTH, wire.length - IV_LENGTH);
	}
}
