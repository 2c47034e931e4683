/*
 * Lists HTTP verbs, each holding its lowercase name; findByValue maps a string back to its
 * constant.
 */
package com.prilelin.enumerator;

public enum HttpMethod {
	
	GET("get"),
	POST("post"),
	PUT("put"),
	PATCH("patch"),
	DELETE("delete");

	HttpMethod(String value){
		this.setValue(value);
	}

	private String value = null;

	/**
	 * Matching ignores case, so "Post" gives POST; unmatched or null input throws.
	 */
	public static HttpMethod findByValue(String val) throws RuntimeException {
		for(HttpMethod _method: HttpMethod.values()) {
			if(_method.getValue().equalsIgnoreCase(val)) {
				return _method;
			}
		}
		throw new RuntimeException("Invalid http method.");
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

}
