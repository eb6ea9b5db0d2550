// Stand-in for a Scribe log server (scribed): the Log call of service scribe (scribe.thrift), over
// TFramedTransport and TBinaryProtocol, as ScribeLogHandler's scribe.Client sends it. It keeps the
// entries it accepts and reports each with one line on stdout. While tryLater is above 0 it answers
// TRY_LATER instead (counting down), so the client's retry path runs.
// Run alone: java -cp <classes> net.solbeno.standin.ScribeServer [port, default 1463] [tryLater]
package net.solbeno.standin;

import com.facebook.scribe.thrift.LogEntry;
import com.facebook.scribe.thrift.ResultCode;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.thrift.TException;
import org.apache.thrift.TProcessor;
import org.apache.thrift.protocol.TBinaryProtocol;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TList;
import org.apache.thrift.protocol.TMessage;
import org.apache.thrift.protocol.TMessageType;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TStruct;
import org.apache.thrift.protocol.TType;
import org.apache.thrift.server.TServer;
import org.apache.thrift.server.TSimpleServer;
import org.apache.thrift.transport.TFramedTransport;
import org.apache.thrift.transport.TServerSocket;

public class ScribeServer implements TProcessor {
    public final List<LogEntry> received = Collections.synchronizedList(new ArrayList<LogEntry>());
    public volatile int tryLater;
    public int port;
    private TServer server;

    public static ScribeServer start(InetAddress address, int port) throws TException {
        ScribeServer s = new ScribeServer();
        TServerSocket socket = new TServerSocket(new InetSocketAddress(address, port));
        s.port = socket.getServerSocket().getLocalPort();
        s.server = new TSimpleServer(new TServer.Args(socket).processor(s)
                .transportFactory(new TFramedTransport.Factory()).protocolFactory(new TBinaryProtocol.Factory()));
        Thread serving = new Thread(s.server::serve, "scribe stand-in");
        serving.setDaemon(true);
        serving.start();
        log("listening on " + address.getHostAddress() + ":" + s.port);
        return s;
    }

    public void stop() {
        server.stop();
    }

    public static void main(String[] args) throws Exception {
        ScribeServer s = start(InetAddress.getLoopbackAddress(), args.length > 0 ? Integer.parseInt(args[0]) : 1463);
        s.tryLater = args.length > 1 ? Integer.parseInt(args[1]) : 0;
        Thread.currentThread().join();
    }

    /** Log(1: list<LogEntry> messages) -> ResultCode (Log_result field 0) */
    @Override
    public boolean process(TProtocol in, TProtocol out) throws TException {
        // The method name is never checked: any incoming call is read as Log and answered with a
        // Log_result reply, whereas a Thrift-generated scribe processor answers an unknown method
        // name with an UNKNOWN_METHOD application exception.
        TMessage call = in.readMessageBegin();
        List<LogEntry> entries = new ArrayList<LogEntry>();
        in.readStructBegin();
        for (TField f = in.readFieldBegin(); f.type != TType.STOP; f = in.readFieldBegin()) {
            if (f.id == 1 && f.type == TType.LIST) {
                TList list = in.readListBegin();
                for (int i = 0; i < list.size; i++) {
                    LogEntry entry = new LogEntry();
                    entry.read(in);
                    entries.add(entry);
                }
                in.readListEnd();
            } else {
                TProtocolUtil.skip(in, f.type);
            }
            in.readFieldEnd();
        }
        in.readStructEnd();
        in.readMessageEnd();
        ResultCode result = tryLater > 0 ? ResultCode.TRY_LATER : ResultCode.OK;
        if (result == ResultCode.TRY_LATER) {
            tryLater--;
            log(call.name + " of " + entries.size() + " entries: TRY_LATER");
        } else {
            for (LogEntry entry : entries) {
                received.add(entry);
                log(entry.toString());
            }
        }
        out.writeMessageBegin(new TMessage(call.name, TMessageType.REPLY, call.seqid));
        out.writeStructBegin(new TStruct("Log_result"));
        out.writeFieldBegin(new TField("success", TType.I32, (short) 0));
        out.writeI32(result.getValue());
        out.writeFieldEnd();
        out.writeFieldStop();
        out.writeStructEnd();
        out.writeMessageEnd();
        out.getTransport().flush();
        return true;
    }

    private static void log(String line) {
        System.out.println("[scribe] " + line);
    }
}
