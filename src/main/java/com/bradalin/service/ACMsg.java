package com.bradalin.service;

import com.bradalin.cloudservice.AC;
import com.bradalin.common.ACHelper;
import com.bradalin.common.ACSignature;
import com.bradalin.utils.PreferencesUtils;

import java.io.IOException;
import java.io.InputStream;

/**
 * 描述 : 与云端交互的消息. The name is the request (last URL segment) or reply name, the fields
 * are the body (or the query of a stream request), the context gives the headers.
 * <p>
 * A reply named {@link #ERR_NAME} is an error; its fields errCode, errMsg and errDesc tell which.
 */
public class ACMsg extends ACObject {
	public static final String ERR_NAME = "X-Zc-Err";

	private String name;
	private ACContext context;
	private byte[] payload;
	private String payloadFormat;
	private int payloadSize;
	private InputStream streamPayload;

	/**
	 * A message whose context is signed for the logged-in user (see {@link #setContext(String)}).
	 */
	public static ACMsg getACMsg(String subDomain) {
		ACMsg msg = new ACMsg();
		msg.setContext(subDomain);
		return msg;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public ACContext getContext() {
		return context;
	}

	public void setContext(ACContext context) {
		this.context = context;
	}

	/**
	 * Context of AC's major domain, the given sub-domain and the stored user id, signed with the
	 * stored token; ACServiceClient signs it again just before sending.
	 */
	public void setContext(String subDomain) {
		// The user id falls back to 0 when none is stored.
		ACContext ctx = new ACContext(AC.majorDomain, subDomain,
				PreferencesUtils.getLong(AC.context, "ablecloud_private_userId", 0));
		// All four values come from one genSignature result, so they stay consistent with each
		// other.
		ACSignature signature = new ACHelper().genSignature();
		ctx.setTimestamp(String.valueOf(signature.getTimestamp()));
		ctx.setTimeout(String.valueOf(signature.getTimeout()));
		ctx.setNonce(signature.getNonce());
		ctx.setSignature(signature.getSignature());
		this.context = ctx;
	}

	/**
	 * The body as sent or received; null while the fields are still to be marshalled.
	 */
	public byte[] getPayload() {
		return payload;
	}

	/**
	 * @param format "application/x-zc-object", "text/json" or "application/octet-stream"
	 */
	public void setPayload(byte[] payload, String format) {
		this.payload = payload;
		this.payloadFormat = format;
		// A null payload gives size 0; any stream set before is dropped without being closed.
		this.payloadSize = payload == null ? 0 : payload.length;
		this.streamPayload = null;
	}

	public String getPayloadFormat() {
		return payloadFormat;
	}

	public int getPayloadSize() {
		return payloadSize;
	}

	/**
	 * A binary body read from a stream of the given size; the fields then travel in the URL.
	 */
	public void setStreamPayload(InputStream stream, int size) {
		this.streamPayload = stream;
		// The size is taken as given, not measured from the stream.
		this.payloadSize = size;
		// Clears the byte payload so the two body kinds are never held together.
		this.payload = null;
		this.payloadFormat = "application/octet-stream";
	}

	public InputStream getStreamPayload() {
		return streamPayload;
	}

	public void closeStreamPayload() throws IOException {
		if (streamPayload != null) {
			streamPayload.close();
			// Nulled after closing, so a second call does nothing.
			streamPayload = null;
		}
	}

	/**
	 * Makes this message an error reply.
	 */
	public void setErr(long errCode, String errMsg, String errDesc) {
		// Setting the name is what makes isErr true; the three fields join any fields already
		// present.
		name = ERR_NAME;
		put("errCode", errCode);
		put("errMsg", errMsg);
		put("errDesc", errDesc);
	}

	public boolean isErr() {
		return ERR_NAME.equals(name);
	}

	/**
	 * Never null: a missing errCode gives 0, and non-numeric text throws NumberFormatException.
	 */
	public Long getErrCode() {
		return getLong("errCode");
	}

	public String getErrMsg() {
		return getString("errMsg");
	}

	public String getErrDesc() {
		return getString("errDesc");
	}
}
