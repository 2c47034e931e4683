package com.prilelin.enumerator;

public enum HttpMethod {
	
	GET("get"),
	POST("post"),
	PUT("put"),
	PATCH("patch"),
	DELETE("delete");

	HttpMethod(String val1){
		this.setVal1(val1);
	}

	private String val1 = null;

	/**
	 * Matches the lower-case value ignoring case, so "Post" gives POST. No match, null included,
	 * throws RuntimeException.
	 */
	public static HttpMethod findByValue(String val) throws RuntimeException {
		for(HttpMethod _method: HttpMethod.values()) {
			if(_method.getVal1().equalsIgnoreCase(val)) {
				return _method;
			}
		}
		throw new RuntimeException("Invalid http method.");
	}

	public String getVal1() {
		return val1;
	}

	public void setVal1(String val1) {
		this.val1 = val1;
	}

}
