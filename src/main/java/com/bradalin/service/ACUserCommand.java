package com.bradalin.service;

/**
 * 描述 : 用户定时任务到时执行的命令: 调用 subDomain 下名为 serviceName 的云端服务, 请求为 req
 * (req 的 name 即服务方法名)
 */
public class ACUserCommand {
	private String subDomain; //可为 null
	private String serviceName;
	/**
	 * req's name selects the service method, so it must be set before use.
	 */
	private ACMsg req;

	public ACUserCommand(String subDomain, String serviceName, ACMsg req) {
		this.subDomain = subDomain;
		this.serviceName = serviceName;
		this.req = req;
	}

	public String getSubDomain() {
		return subDomain;
	}

	public String getServiceName() {
		return serviceName;
	}

	public ACMsg getReq() {
		return req;
	}
}
