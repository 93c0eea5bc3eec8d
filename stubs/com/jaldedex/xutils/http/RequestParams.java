/*
 * Stand-in for xUtils' RequestParams: carries the body entity that HttpUtils.send writes as the
 * request body (the SDK's image upload).
 */
package com.jaldedex.xutils.http;

import com.jaldedex.xutils.http.client.entity.FileUploadEntity;

public class RequestParams {

	private FileUploadEntity bodyEntity;

	public void setBodyEntity(FileUploadEntity bodyEntity) {
		this.bodyEntity = bodyEntity;
	}

	public FileUploadEntity getBodyEntity() {
		return bodyEntity;
	}
}
