/*
 * Holds a text log message as an Apache Thrift struct: two byte codes (level and platform), two
 * strings (message and zid), two 64-bit timestamps and a nested Client. It serializes the message
 * through a TProtocol. message, zid and client are unset when null. level, timestamp, platform and
 * rawtimestamp each have a bit in a four-bit BitSet, which the setters, setFieldValue, read, clear
 * and the copy constructor keep up to date. write always emits the four primitive fields and emits
 * the object fields only when they are non-null. The _Fields enum maps wire ids 1 to 7 to the
 * fields for read's dispatch and for the generic accessors.
 */
package net.solbeno.log;

import java.io.Serializable;
import java.util.BitSet;
import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;

import org.apache.thrift.TBase;
import org.apache.thrift.TBaseHelper;
import org.apache.thrift.TException;
import org.apache.thrift.TFieldIdEnum;
import org.apache.thrift.TFieldRequirementType;
import org.apache.thrift.meta_data.FieldMetaData;
import org.apache.thrift.meta_data.FieldValueMetaData;
import org.apache.thrift.meta_data.StructMetaData;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TStruct;
import org.apache.thrift.protocol.TType;

/**
 * Thrift struct for a text log message, stamped like an Event. level is a Level value. Field ids
 * are provisional (the setter order of the callers), since the IDL is not available.
 */
public class Message implements TBase<Message, Message._Fields>, Serializable, Cloneable {
  /**
   * Struct name given to writeStructBegin; read does not check it.
   */
  private static final TStruct STRUCT_DESC = new TStruct("Message");

  /**
   * Descriptors fix each field's wire id and type. level and platform go out as BYTE, so each
   * holds -128 to 127, and read accepts them only under that type.
   */
  private static final TField LEVEL_FIELD_DESC = new TField("level", TType.BYTE, (short)1);
  private static final TField MESSAGE_FIELD_DESC = new TField("message", TType.STRING, (short)2);
  private static final TField ZID_FIELD_DESC = new TField("zid", TType.STRING, (short)3);
  private static final TField TIMESTAMP_FIELD_DESC = new TField("timestamp", TType.I64, (short)4);
  private static final TField PLATFORM_FIELD_DESC = new TField("platform", TType.BYTE, (short)5);
  private static final TField CLIENT_FIELD_DESC = new TField("client", TType.STRUCT, (short)6);
  private static final TField RAWTIMESTAMP_FIELD_DESC = new TField("rawtimestamp", TType.I64, (short)7);

  /**
   * message, zid and client are unset when null; the four primitives below have presence bits
   * instead.
   */
  private byte level;
  private String message;
  private String zid;
  private long timestamp;
  private byte platform;
  private Client client;
  private long rawtimestamp;

  /**
   * Bit positions 0 to 3 in __isset_bit_vector, one for each primitive field.
   */
  private static final int __LEVEL_ISSET_ID = 0;
  private static final int __TIMESTAMP_ISSET_ID = 1;
  private static final int __PLATFORM_ISSET_ID = 2;
  private static final int __RAWTIMESTAMP_ISSET_ID = 3;
  /**
   * A bit becomes true once its field is stored by a setter, setFieldValue or read. clear and the
   * IsSet(false) helpers make it false again.
   */
  private BitSet __isset_bit_vector = new BitSet(4);

  public static final Map<_Fields, FieldMetaData> metaDataMap;

  static {
    // Entries keep _Fields order. The map becomes unmodifiable and is registered under
    // Message.class for Thrift's lookups by class.
    Map<_Fields, FieldMetaData> tmpMap = new EnumMap<_Fields, FieldMetaData>(_Fields.class);
    tmpMap.put(_Fields.LEVEL, new FieldMetaData("level", TFieldRequirementType.DEFAULT, 
        new FieldValueMetaData(TType.BYTE)));
    tmpMap.put(_Fields.MESSAGE, new FieldMetaData("message", TFieldRequirementType.DEFAULT, 
        new FieldValueMetaData(TType.STRING)));
    tmpMap.put(_Fields.ZID, new FieldMetaData("zid", TFieldRequirementType.DEFAULT, 
        new FieldValueMetaData(TType.STRING)));
    tmpMap.put(_Fields.TIMESTAMP, new FieldMetaData("timestamp", TFieldRequirementType.DEFAULT, 
        new FieldValueMetaData(TType.I64)));
    tmpMap.put(_Fields.PLATFORM, new FieldMetaData("platform", TFieldRequirementType.DEFAULT, 
        new FieldValueMetaData(TType.BYTE)));
    tmpMap.put(_Fields.CLIENT, new FieldMetaData("client", TFieldRequirementType.DEFAULT, 
        new StructMetaData(TType.STRUCT, Client.class)));
    tmpMap.put(_Fields.RAWTIMESTAMP, new FieldMetaData("rawtimestamp", TFieldRequirementType.DEFAULT, 
        new FieldValueMetaData(TType.I64)));
    metaDataMap = Collections.unmodifiableMap(tmpMap);
    FieldMetaData.addStructMetaDataMap(Message.class, metaDataMap);
  }

  public Message() {
  }

  /**
   * Performs a deep copy on <i>other</i>.
   */
  public Message(Message other) {
    // Clearing and then or-ing leaves exactly other's four presence bits here.
    __isset_bit_vector.clear();
    __isset_bit_vector.or(other.__isset_bit_vector);
    // Primitive values are copied as they are, even when unset; their presence comes from the
    // copied bits.
    this.level = other.level;
    if (other.isSetMessage()) {
      this.message = other.message;
    }
    if (other.isSetZid()) {
      this.zid = other.zid;
    }
    this.timestamp = other.timestamp;
    this.platform = other.platform;
    if (other.isSetClient()) {
      // The nested Client is deep-copied, which in turn copies its Device, so the two Messages
      // share no mutable struct.
      this.client = new Client(other.client);
    }
    this.rawtimestamp = other.rawtimestamp;
  }

  public Message deepCopy() {
    return new Message(this);
  }

  @Override
  public void clear() {
    // Every primitive gets its bit cleared and its value set to 0, and every object field is set
    // to null. A later write still sends level, timestamp, platform and rawtimestamp, all as 0.
    this.setLevelIsSet(false);
    this.level = 0;
    this.message = null;
    this.zid = null;
    this.setTimestampIsSet(false);
    this.timestamp = 0;
    this.setPlatformIsSet(false);
    this.platform = 0;
    this.client = null;
    this.setRawtimestampIsSet(false);
    this.rawtimestamp = 0;
  }

  /**
   * Returns the stored byte whether or not it is set; it is 0 after construction or clear.
   */
  public byte getLevel() {
    return this.level;
  }

  /**
   * Stores the byte and sets its bit, so isSetLevel is true even for level 0.
   */
  public Message setLevel(byte level) {
    this.level = level;
    this.setLevelIsSet(true);
    return this;
  }

  public boolean isSetLevel() {
    return __isset_bit_vector.get(__LEVEL_ISSET_ID);
  }

  /**
   * Touches only the presence bit; the stored level stays as it is.
   */
  public void setLevelIsSet(boolean value) {
    __isset_bit_vector.set(__LEVEL_ISSET_ID, value);
  }

  public Message setMessage(String message) {
    this.message = message;
    return this;
  }

  public boolean isSetMessage() {
    return this.message != null;
  }

  /**
   * Passing null unsets zid, and write then leaves it out.
   */
  public Message setZid(String zid) {
    this.zid = zid;
    return this;
  }

  public boolean isSetZid() {
    return this.zid != null;
  }

  public Message setTimestamp(long timestamp) {
    this.timestamp = timestamp;
    this.setTimestampIsSet(true);
    return this;
  }

  public boolean isSetTimestamp() {
    return __isset_bit_vector.get(__TIMESTAMP_ISSET_ID);
  }

  public void setTimestampIsSet(boolean value) {
    __isset_bit_vector.set(__TIMESTAMP_ISSET_ID, value);
  }

  /**
   * Stores the byte and marks platform as set in the bit vector.
   */
  public Message setPlatform(byte platform) {
    this.platform = platform;
    this.setPlatformIsSet(true);
    return this;
  }

  public boolean isSetPlatform() {
    return __isset_bit_vector.get(__PLATFORM_ISSET_ID);
  }

  public void setPlatformIsSet(boolean value) {
    __isset_bit_vector.set(__PLATFORM_ISSET_ID, value);
  }

  public Message setClient(Client client) {
    this.client = client;
    return this;
  }

  public boolean isSetClient() {
    return this.client != null;
  }

  public Message setRawtimestamp(long rawtimestamp) {
    this.rawtimestamp = rawtimestamp;
    this.setRawtimestampIsSet(true);
    return this;
  }

  public boolean isSetRawtimestamp() {
    return __isset_bit_vector.get(__RAWTIMESTAMP_ISSET_ID);
  }

  public void setRawtimestampIsSet(boolean value) {
    __isset_bit_vector.set(__RAWTIMESTAMP_ISSET_ID, value);
  }

  /**
   * For a primitive field, null clears only its bit, and the old number stays and is still
   * written. Non-null values are cast to Byte for level and platform and to Long for the
   * timestamps. For example, an Integer 3 passed for LEVEL throws ClassCastException, because
   * (Byte) does not convert between wrapper types.
   */
  public void setFieldValue(_Fields field, Object value) {
    switch (field) {
    case LEVEL:
      if (value == null) {
        setLevelIsSet(false);
      } else {
        setLevel((Byte)value);
      }
      break;
    case MESSAGE:
      this.message = (String)value;
      break;
    case ZID:
      this.zid = (String)value;
      break;
    case TIMESTAMP:
      if (value == null) {
        setTimestampIsSet(false);
      } else {
        setTimestamp((Long)value);
      }
      break;
    case PLATFORM:
      if (value == null) {
        setPlatformIsSet(false);
      } else {
        setPlatform((Byte)value);
      }
      break;
    case CLIENT:
      this.client = (Client)value;
      break;
    case RAWTIMESTAMP:
      if (value == null) {
        setRawtimestampIsSet(false);
      } else {
        setRawtimestamp((Long)value);
      }
      break;
    }
  }

  /**
   * A null field throws NullPointerException from the switch.
   */
  public Object getFieldValue(_Fields field) {
    switch (field) {
    case LEVEL:
      // The primitives are boxed whether or not their bits are set, so an unset level comes back
      // as 0, not null.
      return Byte.valueOf(this.level);
    case MESSAGE:
      return this.message;
    case ZID:
      return this.zid;
    case TIMESTAMP:
      return Long.valueOf(this.timestamp);
    case PLATFORM:
      return Byte.valueOf(this.platform);
    case CLIENT:
      return this.client;
    case RAWTIMESTAMP:
      return Long.valueOf(this.rawtimestamp);
    }
    throw new IllegalStateException();
  }

  /** Returns true if field corresponding to fieldID is set (has been assigned a value) and false otherwise */
  public boolean isSet(_Fields field) {
    // Unlike the generic getter and setter, this method rejects a null field with
    // IllegalArgumentException.
    if (field == null) {
      throw new IllegalArgumentException();
    }

    switch (field) {
    case LEVEL:
      return isSetLevel();
    case MESSAGE:
      return isSetMessage();
    case ZID:
      return isSetZid();
    case TIMESTAMP:
      return isSetTimestamp();
    case PLATFORM:
      return isSetPlatform();
    case CLIENT:
      return isSetClient();
    case RAWTIMESTAMP:
      return isSetRawtimestamp();
    }
    throw new IllegalStateException();
  }

  @Override
  public boolean equals(Object that) {
    if (that == null)
      return false;
    if (that instanceof Message)
      return this.equals((Message)that);
    return false;
  }

  public boolean equals(Message that) {
    if (that == null)
      return false;

    // level, timestamp, platform and rawtimestamp always count as present, so only their values
    // decide. A never-set level equals a level explicitly set to 0.
    boolean this_present_level = true;
    boolean that_present_level = true;
    if (this_present_level || that_present_level) {
      if (!(this_present_level && that_present_level))
        return false;
      if (this.level != that.level)
        return false;
    }

    // message, zid and client match when both sides are null, or when both are non-null and equal;
    // if only one side is null, the result is false.
    boolean this_present_message = true && this.isSetMessage();
    boolean that_present_message = true && that.isSetMessage();
    if (this_present_message || that_present_message) {
      if (!(this_present_message && that_present_message))
        return false;
      if (!this.message.equals(that.message))
        return false;
    }

    boolean this_present_zid = true && this.isSetZid();
    boolean that_present_zid = true && that.isSetZid();
    if (this_present_zid || that_present_zid) {
      if (!(this_present_zid && that_present_zid))
        return false;
      if (!this.zid.equals(that.zid))
        return false;
    }

    boolean this_present_timestamp = true;
    boolean that_present_timestamp = true;
    if (this_present_timestamp || that_present_timestamp) {
      if (!(this_present_timestamp && that_present_timestamp))
        return false;
      if (this.timestamp != that.timestamp)
        return false;
    }

    boolean this_present_platform = true;
    boolean that_present_platform = true;
    if (this_present_platform || that_present_platform) {
      if (!(this_present_platform && that_present_platform))
        return false;
      if (this.platform != that.platform)
        return false;
    }

    boolean this_present_client = true && this.isSetClient();
    boolean that_present_client = true && that.isSetClient();
    if (this_present_client || that_present_client) {
      if (!(this_present_client && that_present_client))
        return false;
      if (!this.client.equals(that.client))
        return false;
    }

    boolean this_present_rawtimestamp = true;
    boolean that_present_rawtimestamp = true;
    if (this_present_rawtimestamp || that_present_rawtimestamp) {
      if (!(this_present_rawtimestamp && that_present_rawtimestamp))
        return false;
      if (this.rawtimestamp != that.rawtimestamp)
        return false;
    }

    return true;
  }

  /**
   * Returns the same constant for every Message, so equal objects always share a hash code.
   */
  @Override
  public int hashCode() {
    return 0;
  }

  /**
   * Walks the seven fields in id order, comparing presence first (unset before set) and then
   * value, and returns at the first difference. Example: with levels 2 and 5 both set, the byte
   * comparison is negative, so the first message sorts earlier and message text is never examined.
   */
  public int compareTo(Message other) {
    if (!getClass().equals(other.getClass())) {
      return getClass().getName().compareTo(other.getClass().getName());
    }

    int lastComparison = 0;
    Message typedOther = (Message)other;

    lastComparison = Boolean.valueOf(isSetLevel()).compareTo(typedOther.isSetLevel());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetLevel()) {
      // The byte comparison is numeric and signed, so a level of -1 sorts before 0.
      lastComparison = TBaseHelper.compareTo(this.level, typedOther.level);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetMessage()).compareTo(typedOther.isSetMessage());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetMessage()) {
      lastComparison = TBaseHelper.compareTo(this.message, typedOther.message);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetZid()).compareTo(typedOther.isSetZid());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetZid()) {
      lastComparison = TBaseHelper.compareTo(this.zid, typedOther.zid);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetTimestamp()).compareTo(typedOther.isSetTimestamp());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetTimestamp()) {
      lastComparison = TBaseHelper.compareTo(this.timestamp, typedOther.timestamp);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetPlatform()).compareTo(typedOther.isSetPlatform());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetPlatform()) {
      lastComparison = TBaseHelper.compareTo(this.platform, typedOther.platform);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetClient()).compareTo(typedOther.isSetClient());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetClient()) {
      // TBaseHelper delegates to Client's compareTo, which walks Client's own fields in the same
      // way.
      lastComparison = TBaseHelper.compareTo(this.client, typedOther.client);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetRawtimestamp()).compareTo(typedOther.isSetRawtimestamp());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetRawtimestamp()) {
      lastComparison = TBaseHelper.compareTo(this.rawtimestamp, typedOther.rawtimestamp);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    return 0;
  }

  public _Fields fieldForId(int fieldId) {
    return _Fields.findByThriftId(fieldId);
  }

  /**
   * Reads headers until a STOP field ends the loop. Fields missing from the stream keep their
   * earlier values and bits, because nothing is reset beforehand.
   */
  public void read(TProtocol iprot) throws TException {
    TField field;
    iprot.readStructBegin();
    while (true)
    {
      field = iprot.readFieldBegin();
      if (field.type == TType.STOP) { 
        break;
      }
      // Ids other than 1 to 7 have no constant here, so their payload is skipped and decoding
      // carries on.
      _Fields fieldId = _Fields.findByThriftId(field.id);
      if (fieldId == null) {
        TProtocolUtil.skip(iprot, field.type);
      } else {
        switch (fieldId) {
          case LEVEL:
            // The bit is set only after a value of the right BYTE type has been read; a mistyped
            // level is skipped, and both the value and the bit stay unchanged.
            if (field.type == TType.BYTE) {
              this.level = iprot.readByte();
              this.setLevelIsSet(true);
            } else { 
              TProtocolUtil.skip(iprot, field.type);
            }
            break;
          case MESSAGE:
            if (field.type == TType.STRING) {
              this.message = iprot.readString();
            } else { 
              TProtocolUtil.skip(iprot, field.type);
            }
            break;
          case ZID:
            if (field.type == TType.STRING) {
              this.zid = iprot.readString();
            } else { 
              TProtocolUtil.skip(iprot, field.type);
            }
            break;
          case TIMESTAMP:
            if (field.type == TType.I64) {
              this.timestamp = iprot.readI64();
              this.setTimestampIsSet(true);
            } else { 
              TProtocolUtil.skip(iprot, field.type);
            }
            break;
          case PLATFORM:
            if (field.type == TType.BYTE) {
              this.platform = iprot.readByte();
              this.setPlatformIsSet(true);
            } else { 
              TProtocolUtil.skip(iprot, field.type);
            }
            break;
          case CLIENT:
            if (field.type == TType.STRUCT) {
              // A new Client consumes its whole nested struct before control returns to this loop.
              this.client = new Client();
              this.client.read(iprot);
            } else { 
              TProtocolUtil.skip(iprot, field.type);
            }
            break;
          case RAWTIMESTAMP:
            if (field.type == TType.I64) {
              this.rawtimestamp = iprot.readI64();
              this.setRawtimestampIsSet(true);
            } else { 
              TProtocolUtil.skip(iprot, field.type);
            }
            break;
        }
      }
      // Each field, including a skipped one, is closed before the next header is read.
      iprot.readFieldEnd();
    }
    iprot.readStructEnd();

    // validate has no checks, so a decoded Message is accepted with any set of fields.
    validate();
  }

  /**
   * validate runs first but checks nothing. The four primitives are written even when their bits
   * are clear, while message, zid and client are left out when they are null.
   */
  public void write(TProtocol oprot) throws TException {
    validate();

    oprot.writeStructBegin(STRUCT_DESC);
    oprot.writeFieldBegin(LEVEL_FIELD_DESC);
    oprot.writeByte(this.level);
    oprot.writeFieldEnd();
    if (this.message != null) {
      oprot.writeFieldBegin(MESSAGE_FIELD_DESC);
      oprot.writeString(this.message);
      oprot.writeFieldEnd();
    }
    if (this.zid != null) {
      oprot.writeFieldBegin(ZID_FIELD_DESC);
      oprot.writeString(this.zid);
      oprot.writeFieldEnd();
    }
    oprot.writeFieldBegin(TIMESTAMP_FIELD_DESC);
    oprot.writeI64(this.timestamp);
    oprot.writeFieldEnd();
    oprot.writeFieldBegin(PLATFORM_FIELD_DESC);
    oprot.writeByte(this.platform);
    oprot.writeFieldEnd();
    // The nested Client writes its own struct frame and its own stop marker inside this field.
    if (this.client != null) {
      oprot.writeFieldBegin(CLIENT_FIELD_DESC);
      this.client.write(oprot);
      oprot.writeFieldEnd();
    }
    oprot.writeFieldBegin(RAWTIMESTAMP_FIELD_DESC);
    oprot.writeI64(this.rawtimestamp);
    oprot.writeFieldEnd();
    // This stop marker ends the outer struct, after the nested Client's stop marker.
    oprot.writeFieldStop();
    oprot.writeStructEnd();
  }

  @Override
  public String toString() {
    // Bytes go through StringBuilder.append as integers, so level and platform print as numbers. A
    // new instance prints as Message(level:0, message:null, zid:null, timestamp:0, platform:0,
    // client:null, rawtimestamp:0).
    StringBuilder sb = new StringBuilder("Message(");

    sb.append("level:");
    sb.append(this.level);
    sb.append(", ");
    sb.append("message:");
    if (this.message == null) {
      sb.append("null");
    } else {
      sb.append(this.message);
    }
    sb.append(", ");
    sb.append("zid:");
    if (this.zid == null) {
      sb.append("null");
    } else {
      sb.append(this.zid);
    }
    sb.append(", ");
    sb.append("timestamp:");
    sb.append(this.timestamp);
    sb.append(", ");
    sb.append("platform:");
    sb.append(this.platform);
    sb.append(", ");
    sb.append("client:");
    if (this.client == null) {
      sb.append("null");
    } else {
      sb.append(this.client);
    }
    sb.append(", ");
    sb.append("rawtimestamp:");
    sb.append(this.rawtimestamp);
    sb.append(")");
    return sb.toString();
  }

  public void validate() throws TException {
  }

  /** The set of fields this struct contains, along with convenience methods for finding and manipulating them. */
  public enum _Fields implements TFieldIdEnum {
    LEVEL((short)1, "level"),
    MESSAGE((short)2, "message"),
    ZID((short)3, "zid"),
    TIMESTAMP((short)4, "timestamp"),
    PLATFORM((short)5, "platform"),
    CLIENT((short)6, "client"),
    RAWTIMESTAMP((short)7, "rawtimestamp");

    /**
     * Find the _Fields constant that matches fieldId, or null if its not found.
     */
    public static _Fields findByThriftId(int fieldId) {
      // Returns the matching constant for ids 1 to 7 and null for any other id, including 0 and
      // negative ids; read skips any field that gets null here.
      switch(fieldId) {
        case 1: // LEVEL
          return LEVEL;
        case 2: // MESSAGE
          return MESSAGE;
        case 3: // ZID
          return ZID;
        case 4: // TIMESTAMP
          return TIMESTAMP;
        case 5: // PLATFORM
          return PLATFORM;
        case 6: // CLIENT
          return CLIENT;
        case 7: // RAWTIMESTAMP
          return RAWTIMESTAMP;
        default:
          return null;
      }
    }

    private final short _thriftId;
    private final String _fieldName;

    _Fields(short thriftId, String fieldName) {
      _thriftId = thriftId;
      _fieldName = fieldName;
    }

    /**
     * This id is the same short that the matching field descriptor at the top of the class sends
     * on the wire.
     */
    public short getThriftFieldId() {
      return _thriftId;
    }

    public String getFieldName() {
      return _fieldName;
    }
  }
}
