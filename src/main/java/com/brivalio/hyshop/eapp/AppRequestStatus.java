/*
 * Status codes returned to JavaScript with each response, each paired with an English description;
 * execHelper maps each reflection failure to one of them.
 */
package com.brivalio.hyshop.eapp;

/**
 * 
 * appJsApi返回状态
 * 
 */
public enum AppRequestStatus {

	OK(0, "ok"), ACTION_NOTFOUND(1, "action not found"), METHOD_NOTFOUND(2,
			"method not found"), METHOD_PARAMETER_ERROR(3, "method parameter error"), METHOD_PERMISSION_ERROR(
			4, "method permission error"), METHOD_INVOKE_ERROR(5, "method invoke error"), PARAMETERS_PARSEERROR(
			6, "parameters parse error"), RESULT_PARSEERROR(7,
			"result parse error"); // result对象解析错误

	private int code;
	private String descripton;

	AppRequestStatus(int code, String description) {
		this.code = code;
		this.descripton = description;
	}

	/**
	 * 根据code获取描述
	 * 
	 * @param code
	 * @return String
	 */
	public static String getDescription(int code) {
		// Linear scan over the constants: getDescription(2) gives "method not found", and a code
		// outside 0 to 7 gives null.
		for (AppRequestStatus appRequestStatus : AppRequestStatus.values()) {
			if (appRequestStatus.code == code) {
				return appRequestStatus.descripton;
			}

		}
		return null;
	}

	public int getCode() {
		return code;
	}

	/**
	 * Enum constants are shared across the process, so changing a code or description here changes
	 * it for every later response and lookup.
	 */
	public void setCode(int code) {
		this.code = code;
	}

	public String getDescripton() {
		return descripton;
	}

	public void setDescripton(String descripton) {
		this.descripton = descripton;
	}
}
