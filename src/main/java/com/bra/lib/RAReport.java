/*
 * A single call that reports an error as a title and a content string.
 */
package com.bra.lib;

/**
 * 错误上报
 */
public interface RAReport {

	public void report(String title, String content);
}
