package net.solbeno.android.log;

import com.facebook.scribe.thrift.LogEntry;

import java.io.ByteArrayOutputStream;

import net.solbeno.log.Client;
import net.solbeno.log.Counter;
import net.solbeno.log.Event;
import net.solbeno.log.Level;
import net.solbeno.log.Message;
import net.solbeno.log.Payload;
import net.solbeno.log.PayloadList;

import org.apache.thrift.TBase;
import org.apache.thrift.TException;
import org.apache.thrift.protocol.TBinaryProtocol;
import org.apache.thrift.transport.TIOStreamTransport;
import org.apache.thrift.transport.TMemoryBuffer;
import org.bouncycastle.util.encoders.Base64;

/**
 * Provides helper functions for generating various log-related types.
 *
 */
public class LogUtils {

	private static final int INITIAL_BUFFER_SIZE = 64;

	private static final String LOG_TYPE_COUNT = "count";

	private static final String LOG_TYPE_EVENT = "event";

	/**
	 * Thrift binary encoding. 64 is only the starting buffer capacity, and the stream grows as
	 * needed. Returns null when writing fails.
	 */
	private static byte[] encode(TBase<?, ?> struct) {
		ByteArrayOutputStream stream = new ByteArrayOutputStream(INITIAL_BUFFER_SIZE);
		TBinaryProtocol protocol = new TBinaryProtocol(new TIOStreamTransport(stream));
		try {
			struct.write(protocol);
		} catch (TException e) {
			return null;
		}
		return stream.toByteArray();
	}

	public static String encodeClientHeader(Client client) {
		return new String(Base64.encode(LogUtils.encode(client)));
	}

	/**
	 * The category is the lower-case Level name of the message's level byte.
	 */
	private static String logCategory(byte level) {
		return Level.findByValue(level).toString().toLowerCase();
	}

	/**
	 * The body is the Thrift bytes in Base64 with a "base64;" prefix; e.g. bytes 1,2,3 become
	 * "base64;AQID".
	 */
	private static LogEntry makeLogEntry(String category, byte[] message) {
		return new LogEntry(category, "base64;" + new String(Base64.encode(message)));
	}

	/**
	 * Loads the bytes into an in-memory transport so that read() consumes them from the start.
	 */
	private static TBinaryProtocol prepareDecodeProtocol(byte[] to_decode) {
		TMemoryBuffer buffer = new TMemoryBuffer(INITIAL_BUFFER_SIZE);
		TBinaryProtocol protocol = new TBinaryProtocol(buffer);
		buffer.write(to_decode, 0, to_decode.length);
		return protocol;
	}

	public static byte[] toByteArray(LogEntry entry) {
		return LogUtils.encode(entry);
	}

	public static byte[] toByteArray(Payload payload) {
		return LogUtils.encode(payload);
	}

	public static byte[] toByteArray(PayloadList payloadList) {
		return LogUtils.encode(payloadList);
	}

	public static LogEntry toLogEntry(Counter counter) {
		byte[] bytes = LogUtils.encode(counter);
		return makeLogEntry(LOG_TYPE_COUNT, bytes);
	}

	public static LogEntry toLogEntry(Event event) {
		byte[] bytes = LogUtils.encode(event);
		return makeLogEntry(LOG_TYPE_EVENT, bytes);
	}

	public static LogEntry toLogEntry(Message message) {
		byte[] bytes = LogUtils.encode(message);
		return makeLogEntry(logCategory(message.getLevel()), bytes);
	}

	/**
	 * The decoders return null instead of throwing when the bytes don't parse.
	 */
	public static LogEntry toLogEntry(byte[] to_decode) {
		LogEntry entry = new LogEntry();
		try {
			entry.read(prepareDecodeProtocol(to_decode));
		} catch (TException e) {
			return null;
		}
		return entry;
	}

	/**
	 * Counter and Event payloads get fixed levels, while a Message payload keeps the level of the
	 * message.
	 */
	public static Payload toPayload(Counter counter) {
		return new Payload().setLevel((byte) Level.COUNT.getValue()).setCounter(counter);
	}

	public static Payload toPayload(Event event) {
		return new Payload().setLevel((byte) Level.EVENT.getValue()).setEvent(event);
	}

	public static Payload toPayload(Message message) {
		return new Payload().setLevel(message.getLevel()).setMessage(message);
	}

	public static Payload toPayload(byte[] to_decode) {
		Payload p = new Payload();
		try {
			p.read(prepareDecodeProtocol(to_decode));
		} catch (TException e) {
			return null;
		}
		return p;
	}

	public static PayloadList toPayloadList(byte[] to_decode) {
		PayloadList p = new PayloadList();
		try {
			p.read(prepareDecodeProtocol(to_decode));
		} catch (TException e) {
			return null;
		}
		return p;
	}
}
