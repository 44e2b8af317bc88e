package com.privirix.net;

import java.io.Serializable;

/**
 * 一次接口请求：value 为接口名（拼在 host 后面）或以 "http://" 开头的完整地址，level 决定
 * DataUtil 取数据的方式（服务器/缓存）. It travels back to the handler in the message Bundle under
 * "action", so it must stay Serializable.
 */
public class RequestAction implements Serializable {

	private static final long serialVersionUID = 1L;

	String value;
	DataLevel level;

	public RequestAction(String value, DataLevel level) {
		this.value = value;
		this.level = level;
	}

	public String getValue() {
		return value;
	}

	public DataLevel getLevel() {
		return level;
	}
}
