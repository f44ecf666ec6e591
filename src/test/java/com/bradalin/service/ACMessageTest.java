/*
 * Checks that frames built by getTCPBytes and getUDPBytes parse back to the same head and payload,
 * that a frame built with an AES key hides the payload and parses only for a receiver holding that
 * key, and that cut-short frames parse to null instead of throwing. message() builds every frame
 * with the same head fields, so only the payload and the key vary between cases.
 */
package com.bradalin.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import java.util.Arrays;

import org.junit.Test;

public class ACMessageTest {
	private static final byte[] PAYLOAD = "switch on".getBytes();
	private static final byte[] KEY = "0123456789abcdef".getBytes();

	/**
	 * Version 1 and message code 68 are what the asserts read back; the head's length field is set
	 * to the payload's length.
	 */
	private static ACMessage message(byte[] payload) {
		return new ACMessage(new ACSecHead(), new ACMessageHead((short) 1, (short) 7, (short) 68, (short) 0,
				payload.length, 0), null, payload);
	}

	@Test
	public void plainFrameParsesBack() throws Exception {
		byte[] frame = message(PAYLOAD).getTCPBytes();
		// a receive buffer longer than the frame
		ACMessage parsed = message(new byte[0]).getTCPZMessage(Arrays.copyOf(frame, 600));
		assertEquals(68, parsed.getMessageHead().getMsgCode());
		assertArrayEquals(PAYLOAD, parsed.getMsgPayload());

		// The UDP parser is static, and its buffer is likewise padded with zeros past the frame's
		// end, here to 80 bytes.
		ACMessage udp = ACMessage.getUDPZMessage(Arrays.copyOf(message(PAYLOAD).getUDPBytes(), 80));
		assertEquals(1, udp.getMessageHead().getVersion());
		assertArrayEquals(PAYLOAD, udp.getMsgPayload());
	}

	@Test
	public void encryptedFrameNeedsTheKey() throws Exception {
		ACMessage request = message(PAYLOAD);
		request.setAesKey(KEY);
		byte[] frame = request.getTCPBytes();
		assertFalse(new String(frame, "ISO-8859-1").contains("switch on"));

		ACSecHead secHead = ACSecHead.getZSecHead(frame);
		// The first 4 bytes hold the security head read by getZSecHead; the two-argument parser
		// takes that head and the remaining bytes separately.
		byte[] rest = Arrays.copyOfRange(frame, 4, frame.length);
		ACMessage receiver = message(new byte[0]);
		// Without the key the encrypted body cannot be read, so the parse gives null; the same
		// call succeeds once the key is set.
		assertNull(receiver.getTCPZMessage(secHead, rest));
		receiver.setAesKey(KEY);
		assertArrayEquals(PAYLOAD, receiver.getTCPZMessage(secHead, rest).getMsgPayload());
	}

	@Test
	public void brokenFrameGivesNull() throws Exception {
		byte[] frame = message(PAYLOAD).getTCPBytes();
		// One byte short, or a 10-byte zero buffer, is enough for the parsers to return null.
		assertNull(message(new byte[0]).getTCPZMessage(Arrays.copyOf(frame, frame.length - 1)));
		assertNull(ACMessage.getUDPZMessage(new byte[10]));
		byte[] udp = message(PAYLOAD).getUDPBytes();
		assertNull(ACMessage.getUDPZMessage(Arrays.copyOf(udp, udp.length - 1)));
	}
}
