package net.solbeno.android.report;

import android.app.ActivityManager;

import net.solbeno.android.util.DebugUtil;

/**
 * Sends a crash report, then passes the exception on to the previous default handler, so normal
 * crash handling still runs.
 */
public class CrashReportExceptionHandler implements Thread.UncaughtExceptionHandler {

	private Thread.UncaughtExceptionHandler defaultUEH;
	private String currentVersionNumber;
	private String apiUrl;
	private String userAgent;
	private String zid;
	private ActivityManager activityManager;

	public CrashReportExceptionHandler() {
		// Captured at construction. If this object were already the default handler at that point,
		// it would forward to itself and recurse.
		defaultUEH = Thread.getDefaultUncaughtExceptionHandler();
	}

	private String getCurrentVersionNumber() {
		return currentVersionNumber;
	}

	private String getUserAgent() {
		return userAgent;
	}

	private String getZid() {
		return zid;
	}

	public void setActivityManager(ActivityManager activityManager) {
		this.activityManager = activityManager;
	}

	public void setApiUrl(String apiUrl) {
		this.apiUrl = apiUrl;
	}

	public void setCurrentVersionNumber(String currentVersionNumber) {
		this.currentVersionNumber = currentVersionNumber;
	}

	public void setUserAgent(String userAgent) {
		this.userAgent = userAgent;
	}

	public void setZid(String zid) {
		this.zid = zid;
	}

	@Override
	public void uncaughtException(Thread t, Throwable e) {
		String version = getCurrentVersionNumber();
		String userAgent = getUserAgent();
		String zid = getZid();
		String memoryInformation = DebugUtil.getMemoryInfo(activityManager);
		Thread report = ( new ErrorReporter(e, version, zid, userAgent, ErrorReporter.Severity.CRASH, apiUrl, memoryInformation) ).execute();
		// The previous handler ends the process, so this waits for the report to be posted first.
		try {
			report.join();
		} catch (InterruptedException ie) {
		}
		defaultUEH.uncaughtException(t, e);
	}

}
