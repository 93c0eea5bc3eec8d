/*
 * Stand-in for xUtils' RequestParams: carries the request body that HttpUtils.send writes, either a
 * body entity (the SDK's image upload) or form parameters (addBodyParameter, sent URL-encoded).
 */
package com.jaldedex.xutils.http;

import com.jaldedex.xutils.http.client.entity.FileUploadEntity;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

public class RequestParams {

	private FileUploadEntity bodyEntity;
	private final StringBuilder form = new StringBuilder();

	public void setBodyEntity(FileUploadEntity bodyEntity) {
		this.bodyEntity = bodyEntity;
	}

	public FileUploadEntity getBodyEntity() {
		return bodyEntity;
	}

	public void addBodyParameter(String name, String value) {
		form.append(form.length() == 0 ? "" : "&").append(URLEncoder.encode(name, StandardCharsets.UTF_8))
				.append('=').append(URLEncoder.encode(value, StandardCharsets.UTF_8));
	}

	/** The form parameters as an application/x-www-form-urlencoded body, "" when there are none. */
	public String getForm() {
		return form.toString();
	}
}
