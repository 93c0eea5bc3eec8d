/*
 * Stand-in for xUtils' HttpRequest: only its HttpMethod enum is used (the request method
 * HttpUtils.send sets on the connection).
 */
package com.jaldedex.xutils.http.client;

public class HttpRequest {

	public enum HttpMethod {
		GET, POST
	}
}
