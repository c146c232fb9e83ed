/*
 * Holds one file for a multipart form upload: the file name sent for it, the file on disk and the
 * form field name it goes under.
 */
package com.alderel.recharegeable.market.http;

import java.io.File;

/** 表单上传的一个文件 */
public class FormFileText {
	private String filname;
	private File file;
	private String formName;

	public FormFileText(String filname, File file, String formName, String contentType) {
		this.filname = filname;
		this.file = file;
		this.formName = formName;
	}

	public String getFilname() {
		return filname;
	}

	public File getFile() {
		return file;
	}

	public String getFormName() {
		return formName;
	}
}
