package net.solbeno.android.report;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;

/**
 * Posts a throwable's stack trace and app and device details as a UTF-8 form to apiUrl +
 * "crashreport".
 */
public class ErrorReporter {

	public enum Severity { ERROR, CRASH };

	private Throwable t;
	private String version;
	private Severity severity;
	private String zid;
	private String userAgent;
	private String apiUrl;
	private String memoryInfo;

	public ErrorReporter(Throwable t, String version, String zid, String userAgent, Severity severity, String apiUrl, String memoryInfo) {
		setThrowable(t);
		setVersion(version);
		setZid(zid);
		setUserAgent(userAgent);
		setSeverity(severity);
		setApiUrl(apiUrl);
		setMemoryInfo(memoryInfo);
	}

	private Severity getSeverity() {
		return severity;
	}

	/**
	 * Gives the lowercase name sent in the "severity" field. A null severity throws at the switch.
	 */
	private String getSevertiyName() {
		Severity s = getSeverity();
		String result;
		switch(s) {
			case ERROR:
				result = "error";
				break;
			case CRASH:
				result = "crash";
				break;
			default:
				result = "N/A";
		}
		return result;
	}

	private Throwable getThrowable() {
		return t;
	}

	private String getVersion() {
		return version;
	}

	/**
	 * Used for non-crash reports. There is no ActivityManager here, so "-" is sent as the memory
	 * info.
	 */
	public static void send(Throwable t, String version, String zid, String userAgent, Severity severity, String apiUrl) {
		(new ErrorReporter(t, version, zid, userAgent, severity, apiUrl, "-")).execute();
	}

	private Thread sendToServer() {
		// Each report uses its own thread, so other callers never block on the network; the
		// uncaught-exception handler joins it.
		Thread sender = new Thread(new Runnable() {
			public void run() {
				Throwable throwable = getThrowable();

				StringWriter sw = new StringWriter();
				PrintWriter pw = new PrintWriter(sw);
				// The throwable must be non-null, or this worker thread fails before anything is
				// sent.
				throwable.printStackTrace(pw);
				String stacktrace = sw.toString();

				HttpPost httppost = null;
				HttpParams httpParameters;

				httpParameters = new BasicHttpParams();
				// 15 s to connect and 20 s of read inactivity before the post gives up.
				HttpConnectionParams.setConnectionTimeout(httpParameters, 15000);
				HttpConnectionParams.setSoTimeout(httpParameters, 20000);

				DefaultHttpClient httpClient =  new DefaultHttpClient(httpParameters);
				// Plain concatenation, so apiUrl must end with a path separator for "crashreport"
				// to become its own segment.
				httppost = new HttpPost(apiUrl+"crashreport");
				httppost.setHeader("User-Agent", getUserAgent());

				List <NameValuePair> nvps = new ArrayList <NameValuePair>();
				nvps.add(new BasicNameValuePair("application", "net.solbeno.android"));
				// Epoch milliseconds give each report a distinct name unless two are sent in the
				// same millisecond.
				nvps.add(new BasicNameValuePair("filename", Long.toString(System.currentTimeMillis() ) ));
				nvps.add(new BasicNameValuePair("stacktrace",stacktrace));
				nvps.add(new BasicNameValuePair("version",getVersion()));
				nvps.add(new BasicNameValuePair("model",android.os.Build.MODEL));
				nvps.add(new BasicNameValuePair("fingerprint",android.os.Build.FINGERPRINT));
				nvps.add(new BasicNameValuePair("severity",getSevertiyName()));
				nvps.add(new BasicNameValuePair("memoryinfo",getMemoryInfo()));

				// Only a null zid is left out. An empty string is still sent.
				if(zid != null) {
					nvps.add(new BasicNameValuePair("zid",zid));
				}

				try {
					httppost.setEntity(new UrlEncodedFormEntity(nvps,HTTP.UTF_8));
					HttpResponse response = httpClient.execute(httppost);
					int status = response.getStatusLine().getStatusCode();
					if(status != HttpStatus.SC_OK) {
						// Non-200 replies go to the same catch as transport errors. They are only
						// printed, never retried.
						throw new Exception("Unexpected status code :" + status);
					}
				} catch (Throwable t) {
					t.printStackTrace();
				}
			}
		});
		sender.start();
		return sender;
	}

	private void setSeverity(Severity severity) {
		this.severity = severity;
	}

	private void setVersion(String version) {
		this.version = version;
	}

	public Thread execute() {
		return sendToServer();
	}

	public String getApiUrl() {
		return apiUrl;
	}

	public String getMemoryInfo() {
		return memoryInfo;
	}

	public String getUserAgent() {
		return userAgent;
	}

	public String getZid() {
		return zid;
	}

	public void setApiUrl(String apiUrl) {
		this.apiUrl = apiUrl;
	}

	public void setMemoryInfo(String memoryInfo) {
		this.memoryInfo = memoryInfo;
	}

	public void setThrowable(Throwable t) {
		this.t = t;
	}

	public void setUserAgent(String userAgent) {
		this.userAgent = userAgent;
	}

	public void setZid(String zid) {
		this.zid = zid;
	}

}
