/*
 * Stand-in for Bugly's game agent GameAgent (not in the served crashreport 4.1.9.3 AAR):
 * postException hands the report on to Bugly's CrashReport.postException.
 */
package com.tencent.bugly.agent;

import com.tencent.bugly.crashreport.CrashReport;

public class GameAgent {

	/** quitProgram: the SDK always passes false, and nothing here ends the program. */
	public static void postException(int category, String name, String reason, String stackTrace,
			boolean quitProgram) {
		CrashReport.postException(category, name, reason, stackTrace, null);
	}
}
