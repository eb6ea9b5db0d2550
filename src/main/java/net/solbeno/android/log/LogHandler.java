package net.solbeno.android.log;

import com.facebook.scribe.thrift.LogEntry;

import net.solbeno.log.Payload;

/**
 * Sink for log output. The two handlers here each accept one of these forms and throw
 * UnsupportedOperationException for the other.
 */
public interface LogHandler {
	public void handleMessage(LogEntry entry);

	public void handleMessage(Payload payload);
}
