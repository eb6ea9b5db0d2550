// Stands in for the Scribe log server's generated Thrift client (struct LogEntry of scribe.thrift:
// 1: string category, 2: string message).
package com.facebook.scribe.thrift;

import org.apache.thrift.TBase;
import org.apache.thrift.TBaseHelper;
import org.apache.thrift.TException;
import org.apache.thrift.TFieldIdEnum;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TStruct;
import org.apache.thrift.protocol.TType;

/**
 * Unlike the class Thrift generates for this struct, this stub does not override equals or
 * hashCode, so two entries with the same category and message are equal only when they are the
 * same object.
 */
public class LogEntry implements TBase<LogEntry, LogEntry._Fields> {
  private static final TStruct STRUCT_DESC = new TStruct("LogEntry");
  private static final TField CATEGORY_FIELD_DESC = new TField("category", TType.STRING, (short)1);
  private static final TField MESSAGE_FIELD_DESC = new TField("message", TType.STRING, (short)2);

  private String category;
  private String message;

  public LogEntry() {
  }

  public LogEntry(String category, String message) {
    this.category = category;
    this.message = message;
  }

  public LogEntry deepCopy() {
    return new LogEntry(category, message);
  }

  public void clear() {
    category = null;
    message = null;
  }

  public _Fields fieldForId(int fieldId) {
    return fieldId == 1 ? _Fields.CATEGORY : fieldId == 2 ? _Fields.MESSAGE : null;
  }

  /**
   * The generated isSet throws IllegalArgumentException for a null field; this stub has no such
   * check, and a null field falls through getFieldValue to the message.
   */
  public boolean isSet(_Fields field) {
    return getFieldValue(field) != null;
  }

  public Object getFieldValue(_Fields field) {
    return field == _Fields.CATEGORY ? category : message;
  }

  public void setFieldValue(_Fields field, Object value) {
    if (field == _Fields.CATEGORY) {
      category = (String)value;
    } else {
      message = (String)value;
    }
  }

  public int compareTo(LogEntry other) {
    int c = TBaseHelper.compareTo((Object)category, (Object)other.category);
    return c != 0 ? c : TBaseHelper.compareTo((Object)message, (Object)other.message);
  }

  public void read(TProtocol iprot) throws TException {
    iprot.readStructBegin();
    while (true) {
      TField field = iprot.readFieldBegin();
      if (field.type == TType.STOP) {
        break;
      }
      if (field.id == 1 && field.type == TType.STRING) {
        category = iprot.readString();
      } else if (field.id == 2 && field.type == TType.STRING) {
        message = iprot.readString();
      } else {
        TProtocolUtil.skip(iprot, field.type);
      }
      iprot.readFieldEnd();
    }
    iprot.readStructEnd();
  }

  public void write(TProtocol oprot) throws TException {
    oprot.writeStructBegin(STRUCT_DESC);
    if (category != null) {
      oprot.writeFieldBegin(CATEGORY_FIELD_DESC);
      oprot.writeString(category);
      oprot.writeFieldEnd();
    }
    if (message != null) {
      oprot.writeFieldBegin(MESSAGE_FIELD_DESC);
      oprot.writeString(message);
      oprot.writeFieldEnd();
    }
    oprot.writeFieldStop();
    oprot.writeStructEnd();
  }

  @Override
  public String toString() {
    return "LogEntry(category:" + category + ", message:" + message + ")";
  }

  public enum _Fields implements TFieldIdEnum {
    CATEGORY((short)1, "category"),
    MESSAGE((short)2, "message");

    private final short _thriftId;
    private final String _fieldName;

    _Fields(short thriftId, String fieldName) {
      _thriftId = thriftId;
      _fieldName = fieldName;
    }

    public short getThriftFieldId() {
      return _thriftId;
    }

    public String getFieldName() {
      return _fieldName;
    }
  }
}
