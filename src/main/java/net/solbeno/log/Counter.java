/*
 * Holds a counter increment as an Apache Thrift struct: a string name, a 16-bit amount, two 64-bit
 * timestamps and a nested Client. It serializes the increment through a TProtocol. Presence is
 * tracked in two ways. name and client are unset when they are null, while each of the three
 * primitives has a bit in a BitSet shared by the setters, read, clear, the copy constructor and
 * the isSet methods. write always emits the primitives whatever their bits, but emits name and
 * client only when they are non-null. The _Fields enum ties wire ids 1 to 5 to the fields, for the
 * generic accessors and for read's dispatch.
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
 * Thrift struct for a named counter increment. Field ids are provisional (the setter order of the
 * callers), since the IDL is not available.
 */
public class Counter implements TBase<Counter, Counter._Fields>, Serializable, Cloneable {
  /**
   * Struct name given to writeStructBegin; decoding does not depend on it.
   */
  private static final TStruct STRUCT_DESC = new TStruct("Counter");

  private static final TField NAME_FIELD_DESC = new TField("name", TType.STRING, (short)1);
  /**
   * amount travels as I16, so it holds -32768 to 32767, and read skips an amount field sent with
   * any other type.
   */
  private static final TField AMOUNT_FIELD_DESC = new TField("amount", TType.I16, (short)2);
  private static final TField TIMESTAMP_FIELD_DESC = new TField("timestamp", TType.I64, (short)3);
  private static final TField CLIENT_FIELD_DESC = new TField("client", TType.STRUCT, (short)4);
  private static final TField RAWTIMESTAMP_FIELD_DESC = new TField("rawtimestamp", TType.I64, (short)5);

  /**
   * name and client are unset when null; the three primitives rely on the bit vector below, since
   * 0 is a valid value for them.
   */
  private String name;
  private short amount;
  private long timestamp;
  private Client client;
  private long rawtimestamp;

  /**
   * Bit positions 0, 1 and 2 in __isset_bit_vector, one for each primitive field.
   */
  private static final int __AMOUNT_ISSET_ID = 0;
  private static final int __TIMESTAMP_ISSET_ID = 1;
  private static final int __RAWTIMESTAMP_ISSET_ID = 2;
  /**
   * A bit becomes true when a setter, setFieldValue or read stores that field, and false after
   * clear or a matching IsSet(false) call.
   */
  private BitSet __isset_bit_vector = new BitSet(3);

  public static final Map<_Fields, FieldMetaData> metaDataMap;

  static {
    // The entries keep enum order. The map is made unmodifiable and registered under Counter.class
    // so Thrift can look it up by class.
    Map<_Fields, FieldMetaData> tmpMap = new EnumMap<_Fields, FieldMetaData>(_Fields.class);
    tmpMap.put(_Fields.NAME, new FieldMetaData("name", TFieldRequirementType.DEFAULT, 
        new FieldValueMetaData(TType.STRING)));
    tmpMap.put(_Fields.AMOUNT, new FieldMetaData("amount", TFieldRequirementType.DEFAULT, 
        new FieldValueMetaData(TType.I16)));
    tmpMap.put(_Fields.TIMESTAMP, new FieldMetaData("timestamp", TFieldRequirementType.DEFAULT, 
        new FieldValueMetaData(TType.I64)));
    tmpMap.put(_Fields.CLIENT, new FieldMetaData("client", TFieldRequirementType.DEFAULT, 
        new StructMetaData(TType.STRUCT, Client.class)));
    tmpMap.put(_Fields.RAWTIMESTAMP, new FieldMetaData("rawtimestamp", TFieldRequirementType.DEFAULT, 
        new FieldValueMetaData(TType.I64)));
    metaDataMap = Collections.unmodifiableMap(tmpMap);
    FieldMetaData.addStructMetaDataMap(Counter.class, metaDataMap);
  }

  public Counter() {
  }

  /**
   * Performs a deep copy on <i>other</i>.
   */
  public Counter(Counter other) {
    // Clearing and then or-ing leaves exactly other's presence bits in this vector.
    __isset_bit_vector.clear();
    __isset_bit_vector.or(other.__isset_bit_vector);
    if (other.isSetName()) {
      this.name = other.name;
    }
    // The primitive values are copied unconditionally; whether they count as set comes from the
    // bits copied above.
    this.amount = other.amount;
    this.timestamp = other.timestamp;
    if (other.isSetClient()) {
      // The nested Client gets its own deep copy, which in turn copies its Device.
      this.client = new Client(other.client);
    }
    this.rawtimestamp = other.rawtimestamp;
  }

  public Counter deepCopy() {
    return new Counter(this);
  }

  @Override
  public void clear() {
    this.name = null;
    // Each primitive has its bit cleared and its value zeroed. After clear, isSetAmount is false,
    // yet write still sends amount 0.
    this.setAmountIsSet(false);
    this.amount = 0;
    this.setTimestampIsSet(false);
    this.timestamp = 0;
    this.client = null;
    this.setRawtimestampIsSet(false);
    this.rawtimestamp = 0;
  }

  public Counter setName(String name) {
    this.name = name;
    return this;
  }

  public boolean isSetName() {
    return this.name != null;
  }

  /**
   * Also sets the presence bit, so isSetAmount becomes true even when amount is 0.
   */
  public Counter setAmount(short amount) {
    this.amount = amount;
    this.setAmountIsSet(true);
    return this;
  }

  public boolean isSetAmount() {
    return __isset_bit_vector.get(__AMOUNT_ISSET_ID);
  }

  /**
   * Changes only the presence bit; the stored amount stays as it is.
   */
  public void setAmountIsSet(boolean value) {
    __isset_bit_vector.set(__AMOUNT_ISSET_ID, value);
  }

  public Counter setTimestamp(long timestamp) {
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

  public Counter setClient(Client client) {
    this.client = client;
    return this;
  }

  public boolean isSetClient() {
    return this.client != null;
  }

  public Counter setRawtimestamp(long rawtimestamp) {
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

  public void setFieldValue(_Fields field, Object value) {
    switch (field) {
    case NAME:
      this.name = (String)value;
      break;
    case AMOUNT:
      // For a primitive field, null clears only the presence bit; the previous number stays in the
      // field, and write still sends it. A non-null value must be a Short here and a Long for the
      // two timestamps, or the cast throws ClassCastException.
      if (value == null) {
        setAmountIsSet(false);
      } else {
        setAmount((Short)value);
      }
      break;
    case TIMESTAMP:
      if (value == null) {
        setTimestampIsSet(false);
      } else {
        setTimestamp((Long)value);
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
   * A null field throws NullPointerException from the switch, before any case is reached.
   */
  public Object getFieldValue(_Fields field) {
    switch (field) {
    case NAME:
      return this.name;
    case AMOUNT:
      // Boxes the stored number whether or not its bit is set, so an amount that was never set
      // comes back as 0, not null.
      return Short.valueOf(this.amount);
    case TIMESTAMP:
      return Long.valueOf(this.timestamp);
    case CLIENT:
      return this.client;
    case RAWTIMESTAMP:
      return Long.valueOf(this.rawtimestamp);
    }
    throw new IllegalStateException();
  }

  /** Returns true if field corresponding to fieldID is set (has been assigned a value) and false otherwise */
  public boolean isSet(_Fields field) {
    if (field == null) {
      throw new IllegalArgumentException();
    }

    switch (field) {
    case NAME:
      return isSetName();
    case AMOUNT:
      return isSetAmount();
    case TIMESTAMP:
      return isSetTimestamp();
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
    if (that instanceof Counter)
      return this.equals((Counter)that);
    return false;
  }

  public boolean equals(Counter that) {
    if (that == null)
      return false;

    // name and client count as present only when non-null, and a field that is present on one side
    // only makes the result false.
    boolean this_present_name = true && this.isSetName();
    boolean that_present_name = true && that.isSetName();
    if (this_present_name || that_present_name) {
      if (!(this_present_name && that_present_name))
        return false;
      if (!this.name.equals(that.name))
        return false;
    }

    // The primitives always count as present, so only their values are compared. A Counter whose
    // amount was never set therefore equals one whose amount was set to 0.
    boolean this_present_amount = true;
    boolean that_present_amount = true;
    if (this_present_amount || that_present_amount) {
      if (!(this_present_amount && that_present_amount))
        return false;
      if (this.amount != that.amount)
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
   * Returns one constant for every instance, so equal objects always have equal hash codes.
   */
  @Override
  public int hashCode() {
    return 0;
  }

  /**
   * Works through the fields in id order, presence first and then value, and returns at the first
   * difference. Example: with names "a" and "b" both set, the string comparison is negative, so
   * this sorts first and amount is never examined.
   */
  public int compareTo(Counter other) {
    if (!getClass().equals(other.getClass())) {
      return getClass().getName().compareTo(other.getClass().getName());
    }

    int lastComparison = 0;
    Counter typedOther = (Counter)other;

    lastComparison = Boolean.valueOf(isSetName()).compareTo(typedOther.isSetName());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetName()) {
      lastComparison = TBaseHelper.compareTo(this.name, typedOther.name);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetAmount()).compareTo(typedOther.isSetAmount());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetAmount()) {
      // For the primitives, presence is read from the bit vector, and TBaseHelper compares the
      // numbers by value.
      lastComparison = TBaseHelper.compareTo(this.amount, typedOther.amount);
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
    lastComparison = Boolean.valueOf(isSetClient()).compareTo(typedOther.isSetClient());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetClient()) {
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
   * Loops over field headers until STOP arrives. Only fields that are actually read get their
   * values and bits updated; absent fields keep what they held before.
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
      // Ids outside 1 to 5 are skipped with their whole payload, so data carrying extra fields
      // still decodes.
      _Fields fieldId = _Fields.findByThriftId(field.id);
      if (fieldId == null) {
        TProtocolUtil.skip(iprot, field.type);
      } else {
        switch (fieldId) {
          case NAME:
            if (field.type == TType.STRING) {
              this.name = iprot.readString();
            } else { 
              TProtocolUtil.skip(iprot, field.type);
            }
            break;
          case AMOUNT:
            // The bit is set only after a value of the expected I16 type has been read; a mistyped
            // amount is skipped, and both its value and its bit stay unchanged.
            if (field.type == TType.I16) {
              this.amount = iprot.readI16();
              this.setAmountIsSet(true);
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
          case CLIENT:
            if (field.type == TType.STRUCT) {
              // A new Client reads its own nested struct, including its Device, up to the nested
              // stop marker.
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

    // validate has no checks, so any combination of fields is accepted.
    validate();
  }

  /**
   * validate runs first but checks nothing. name and client are written only when non-null,
   * whereas amount, timestamp and rawtimestamp are written even when their bits are clear, so a
   * new Counter sends all three as 0.
   */
  public void write(TProtocol oprot) throws TException {
    validate();

    oprot.writeStructBegin(STRUCT_DESC);
    if (this.name != null) {
      oprot.writeFieldBegin(NAME_FIELD_DESC);
      oprot.writeString(this.name);
      oprot.writeFieldEnd();
    }
    oprot.writeFieldBegin(AMOUNT_FIELD_DESC);
    oprot.writeI16(this.amount);
    oprot.writeFieldEnd();
    oprot.writeFieldBegin(TIMESTAMP_FIELD_DESC);
    oprot.writeI64(this.timestamp);
    oprot.writeFieldEnd();
    if (this.client != null) {
      oprot.writeFieldBegin(CLIENT_FIELD_DESC);
      this.client.write(oprot);
      oprot.writeFieldEnd();
    }
    oprot.writeFieldBegin(RAWTIMESTAMP_FIELD_DESC);
    oprot.writeI64(this.rawtimestamp);
    oprot.writeFieldEnd();
    // The stop marker ends read's field loop for this struct.
    oprot.writeFieldStop();
    oprot.writeStructEnd();
  }

  @Override
  public String toString() {
    // Primitives print as their numbers whether set or not. A new instance prints as
    // Counter(name:null, amount:0, timestamp:0, client:null, rawtimestamp:0).
    StringBuilder sb = new StringBuilder("Counter(");

    sb.append("name:");
    if (this.name == null) {
      sb.append("null");
    } else {
      sb.append(this.name);
    }
    sb.append(", ");
    sb.append("amount:");
    sb.append(this.amount);
    sb.append(", ");
    sb.append("timestamp:");
    sb.append(this.timestamp);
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
    NAME((short)1, "name"),
    AMOUNT((short)2, "amount"),
    TIMESTAMP((short)3, "timestamp"),
    CLIENT((short)4, "client"),
    RAWTIMESTAMP((short)5, "rawtimestamp");

    /**
     * Find the _Fields constant that matches fieldId, or null if its not found.
     */
    public static _Fields findByThriftId(int fieldId) {
      // Returns the constant for ids 1 to 5 and null for any other id; read then skips a field it
      // gets null for.
      switch(fieldId) {
        case 1: // NAME
          return NAME;
        case 2: // AMOUNT
          return AMOUNT;
        case 3: // TIMESTAMP
          return TIMESTAMP;
        case 4: // CLIENT
          return CLIENT;
        case 5: // RAWTIMESTAMP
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
     * This id is the same short that the matching field descriptor above uses on the wire.
     */
    public short getThriftFieldId() {
      return _thriftId;
    }

    public String getFieldName() {
      return _fieldName;
    }
  }
}
