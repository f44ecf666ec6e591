/*
 * Message exchanged with a device: an integer command code, an opaque byte payload and an optional
 * description, with a security mode that starts as DYNAMIC_ENCRYPTED. The payload can be set as
 * raw bytes or produced from an ACObject through ACObjectMarshaller, and getObject runs the
 * reverse conversion.
 */
package com.bradalin.service;

import com.bradalin.cloudservice.ACObjectMarshaller;

import java.io.IOException;
import java.io.Serializable;
import java.util.Arrays;

/**
 * 描述 : 与设备通信的消息实体
 *
 */
public class ACDeviceMsg implements Serializable {
	private final static long serialVersionUID = 0x01000001;
	protected ACDeviceSecurityMode securityMode = ACDeviceSecurityMode.DYNAMIC_ENCRYPTED;

	protected int code; //消息指令码
	protected byte[] content; //消息载体, 透传, 可根据需要自行实现
	protected String description; //说明

	public ACDeviceMsg() {}
	public ACDeviceMsg(int code, byte[] content) {
		this();
		this.code = code;this.content = content;
	}
	public ACDeviceMsg(int code, byte[] content, String description) {
		this(code, content);
		this.description = description;
	}
	/**
	 * If marshalling throws IOException, the error is dropped and content stays null.
	 */
	public ACDeviceMsg(int code, ACObject acObject) {
		this();
		this.code = code;
		try {
			this.content = ACObjectMarshaller.marshal(acObject);
		} catch (IOException e) {}
	}
	public ACDeviceMsg(int code, ACObject acObject, String description) {
		this(code, acObject);
		this.description = description;
	}

	public void setSecurityMode(ACDeviceSecurityMode securityMode) {
		this.securityMode = securityMode;
	}

	public ACDeviceSecurityMode getSecurityMode() {
		return securityMode;
	}

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public byte[] getContent() {
		return content;
	}

	public void setContent(byte[] content) {
		this.content = content;
	}

	/**
	 * On failure the previous content is kept, and the error is only printed to standard output.
	 */
	public void setObject(ACObject acObject) {
		try {
			this.content = ACObjectMarshaller.marshal(acObject);
		} catch (IOException e) {
			System.out.println("object[" + acObject.toString() + "] marshal to content error[" + e.toString() + "]");
		}
	}

	/**
	 * Always returns a fresh ACObject. When unmarshalling fails, it holds whatever was filled
	 * before the error, and the failure is printed rather than thrown.
	 */
	public ACObject getObject() {
		ACObject acObject = new ACObject();
		try {
			ACObjectMarshaller.unmarshal(acObject, content);
		} catch (IOException e) {
			System.out.println("content[" + new String(content) + "] unmarshal to ACObject error[" + e.toString() + "]");
		}
		return acObject;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * securityMode is left out of this text.
	 */
	@Override
	public String toString() {
		return "ACDeviceMsg{" +
				"code=" + code +
				", content=" + Arrays.toString(content) +
				", description='" + description + '\'' +
				'}';
	}
}
