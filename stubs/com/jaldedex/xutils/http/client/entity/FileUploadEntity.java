/*
 * Stand-in for xUtils' FileUploadEntity: a request body made of a file's bytes with a content
 * type (the SDK's head-image upload).
 */
package com.jaldedex.xutils.http.client.entity;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUploadEntity {

	private final File file;
	private final String contentType;

	public FileUploadEntity(File file, String contentType) {
		this.file = file;
		this.contentType = contentType;
	}

	public String getContentType() {
		return contentType;
	}

	public void writeTo(OutputStream out) throws IOException {
		InputStream in = new FileInputStream(file);
		try {
			byte[] b = new byte[8192];
			int n;
			while ((n = in.read(b)) != -1) out.write(b, 0, n);
		} finally {
			in.close();
		}
	}
}
