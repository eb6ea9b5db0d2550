// Stands in for the Scribe log server's generated Thrift client (service scribe of scribe.thrift,
// without the fb303 base service): only the Log call, encoded as a real Thrift CALL.
package com.facebook.scribe.thrift;

import java.util.List;

import org.apache.thrift.TApplicationException;
import org.apache.thrift.TException;
import org.apache.thrift.TServiceClient;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TList;
import org.apache.thrift.protocol.TMessage;
import org.apache.thrift.protocol.TMessageType;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TStruct;
import org.apache.thrift.protocol.TType;

public class scribe {

  public static class Client extends TServiceClient {
    public Client(TProtocol prot) {
      super(prot);
    }

    public ResultCode Log(List<LogEntry> messages) throws TException {
      send_Log(messages);
      return recv_Log();
    }

    /** Sends Log_args {1: list<LogEntry> messages}. */
    public void send_Log(List<LogEntry> messages) throws TException {
      oprot_.writeMessageBegin(new TMessage("Log", TMessageType.CALL, ++seqid_));
      oprot_.writeStructBegin(new TStruct("Log_args"));
      oprot_.writeFieldBegin(new TField("messages", TType.LIST, (short)1));
      oprot_.writeListBegin(new TList(TType.STRUCT, messages.size()));
      for (LogEntry entry : messages) {
        entry.write(oprot_);
      }
      oprot_.writeListEnd();
      oprot_.writeFieldEnd();
      oprot_.writeFieldStop();
      oprot_.writeStructEnd();
      oprot_.writeMessageEnd();
      oprot_.getTransport().flush();
    }

    /** Reads Log_result {0: ResultCode success}. */
    public ResultCode recv_Log() throws TException {
      TMessage msg = iprot_.readMessageBegin();
      if (msg.type == TMessageType.EXCEPTION) {
        TApplicationException x = TApplicationException.read(iprot_);
        iprot_.readMessageEnd();
        throw x;
      }
      if (msg.seqid != seqid_) {
        throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "Log failed: out of sequence response");
      }
      ResultCode success = null;
      iprot_.readStructBegin();
      while (true) {
        TField field = iprot_.readFieldBegin();
        if (field.type == TType.STOP) {
          break;
        }
        if (field.id == 0 && field.type == TType.I32) {
          success = ResultCode.findByValue(iprot_.readI32());
        } else {
          TProtocolUtil.skip(iprot_, field.type);
        }
        iprot_.readFieldEnd();
      }
      iprot_.readStructEnd();
      iprot_.readMessageEnd();
      if (success == null) {
        throw new TApplicationException(TApplicationException.MISSING_RESULT, "Log failed: unknown result");
      }
      return success;
    }
  }
}
