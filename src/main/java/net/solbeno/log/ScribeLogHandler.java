package net.solbeno.log;

import com.facebook.scribe.thrift.LogEntry;
import com.facebook.scribe.thrift.ResultCode;
import com.facebook.scribe.thrift.scribe;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.apache.thrift.TException;
import org.apache.thrift.transport.TTransport;

/** Default implementation of the {@code LogHandler} interface.　Constructs
 *  a new thread to deliver messages to scribed.
 *  
 *  If a message is found to be TRY_LATER, the message is enqueued at the
 *  end of the queue, to be delivered again shortly in the future.
 * 
 */
public class ScribeLogHandler implements LogHandler, Runnable {
	protected scribe.Client client;
	protected TTransport transport;
	protected BlockingQueue<LogEntry> messageQueue;
	protected Thread worker;

	protected org.slf4j.Logger fallbackLogger = org.slf4j.LoggerFactory.getLogger(ScribeLogHandler.class);

	boolean inRetryMode;
	long retryDelay;

	public ScribeLogHandler (scribe.Client client, TTransport transport) {
		// Retry delay in milliseconds.
		this(client, transport, 1000);
	}

	public ScribeLogHandler(scribe.Client client, TTransport transport,
			long retryDelay) {
		this.client = client;
		this.transport = transport;
		this.retryDelay = retryDelay;

		// Bounded, so handleMessage returns false once 10000 entries wait.
		messageQueue = new LinkedBlockingQueue<LogEntry>(10000);

		inRetryMode = false;

		worker = new Thread(this);
		worker.start();
	}

	/** Ends the worker thread, which then closes the transport. */
	public void close() {
		worker.interrupt();
	}

	protected void deliverMessage(LogEntry entry) {
		try {
			if (!transport.isOpen()) 
				transport.open();

			List<LogEntry> messages = new ArrayList<LogEntry>(1);
			messages.add(entry);

			ResultCode resultCode = client.Log(messages);

			if (resultCode.equals(ResultCode.TRY_LATER))
				retryMessage(entry);

		} catch (TException e) {
			fallbackLogger.error("Could not send message " +
						entry.toString() + 
						" to scribe. ScribeLogHandler " +
					"entering retry mode");

			retryMessage(entry);

		}
	}

	public boolean handleMessage(Level level, String message) {
		LogEntry entry = new LogEntry(level.toString().toLowerCase(), message);

		boolean success = messageQueue.offer(entry);
		if (!success)
			fallbackLogger.error("Could not append log message " + 
					message + " to log message queue");

		return success;
	}

	/**
	 * Sets retry mode so the run loop sleeps before its next take, and puts the entry at the tail,
	 * behind messages queued since, so delivery order changes.
	 */
	protected void retryMessage(LogEntry entry) {
		inRetryMode = true;
		messageQueue.offer(entry);
	}

	/**
	 * Takes queued LogEntries and sends them to scribed, waiting before
	 * each attempt while in retry mode.
	 */
	public void run() {
		boolean keepAlive = true;
		
		while (keepAlive) {
			try {
				LogEntry entry = messageQueue.take();
				// The delay runs after take, so it precedes whichever entry comes next, not
				// necessarily the failed one.
				if (inRetryMode)
					Thread.sleep(retryDelay);
				// Retry mode stays on if this delivery fails again
				boolean wasInRetryMode = inRetryMode;
				inRetryMode = false;
				deliverMessage(entry);
				// True only when this delivery neither threw nor returned TRY_LATER.
				if (wasInRetryMode && !inRetryMode) {
					fallbackLogger
							.error("ScribeLogHandler leaving retry mode");
				}

			} catch (InterruptedException e) {
				// Interruption ends the loop; entries still queued are not sent.
				keepAlive = false;
			}
		}
		transport.close();
	}
}
