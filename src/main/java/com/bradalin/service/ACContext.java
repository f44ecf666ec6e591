package com.bradalin.service;

import com.bradalin.cloudservice.AC;

import java.util.UUID;

/**
 * 描述 : 请求上下文. Each non-null field is sent as an X-Zc-* header of the request (see
 * ACServiceClient).
 */
public class ACContext {
	private String majorDomain;
	private Long majorDomainId;
	private String subDomain;
	private String userId;
	private String accessMode;
	private String traceId;
	private String traceStartTime;
	private String timestamp;
	private String timeout;
	private String nonce;
	private String signature;

	/**
	 * A context of AC's major domain (id from AC.init) for the given user (0: none), with a new
	 * trace id and the current time in milliseconds as trace start.
	 */
	public ACContext(String majorDomain, String subDomain, long userId) {
		this.majorDomain = majorDomain;
		// Read once at construction; a later change in AC does not affect this context.
		this.majorDomainId = AC.majorDomainId;
		this.subDomain = subDomain;
		// Stored as a decimal string, so it is never null, even for user 0 ("0").
		this.userId = String.valueOf(userId);
		// A new random id for each context, so no two requests share a trace.
		this.traceId = UUID.randomUUID().toString();
		// Milliseconds, while the signature timestamp is in seconds.
		this.traceStartTime = String.valueOf(System.currentTimeMillis());
	}

	public String getMajorDomain() {
		return majorDomain;
	}

	public Long getMajorDomainId() {
		return majorDomainId;
	}

	public String getSubDomain() {
		return subDomain;
	}

	public String getUserId() {
		return userId;
	}

	public String getAccessMode() {
		return accessMode;
	}

	public void setAccessMode(String accessMode) {
		this.accessMode = accessMode;
	}

	public String getTraceId() {
		return traceId;
	}

	public String getTraceStartTime() {
		return traceStartTime;
	}

	public String getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(String timestamp) {
		this.timestamp = timestamp;
	}

	public String getTimeout() {
		return timeout;
	}

	public void setTimeout(String timeout) {
		this.timeout = timeout;
	}

	public String getNonce() {
		return nonce;
	}

	public void setNonce(String nonce) {
		this.nonce = nonce;
	}

	/**
	 * null for an unsigned request; ACServiceClient signs again only a context that has one.
	 */
	public String getSignature() {
		return signature;
	}

	public void setSignature(String signature) {
		this.signature = signature;
	}

	/**
	 * Never set by this SDK, so the X-Zc-Version header is not sent.
	 */
	public Integer getMethodVersion() {
		return null;
	}

	/**
	 * Never set by this SDK, so the X-Zc-Phone-Id header is not sent.
	 */
	public String getPhoneId() {
		return null;
	}
}
