/*
 * Holds one log record as a Thrift struct: a level byte plus optional counter, event and message
 * sub-structs. Callers fill it through the chained setters. write emits the level first, then each
 * non-null sub-struct under its field id. read walks the incoming fields, skipping ids or types it
 * does not know, and fills the same fields. The level's presence is kept in a bit vector because a
 * byte cannot be null, while a sub-struct counts as present only when its reference is non-null.
 * compareTo and the copy constructor go by these presence rules, but equals compares the raw level
 * byte.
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
 * Thrift struct for one queued log record: its Level value and exactly one of counter, event or
 * message. Field ids are provisional (the setter order of the callers), since the IDL is not
 * available.
 */
public class Payload implements TBase<Payload, Payload._Fields>, Serializable, Cloneable {
  /**
   * Struct name and per-field descriptors passed to the protocol in write. The short in each
   * TField is the wire id that read maps back through _Fields.findByThriftId, so these ids must
   * match the _Fields constants.
   */
  private static final TStruct STRUCT_DESC = new TStruct("Payload");

  private static final TField LEVEL_FIELD_DESC = new TField("level", TType.BYTE, (short)1);
  private static final TField COUNTER_FIELD_DESC = new TField("counter", TType.STRUCT, (short)2);
  private static final TField EVENT_FIELD_DESC = new TField("event", TType.STRUCT, (short)3);
  private static final TField MESSAGE_FIELD_DESC = new TField("message", TType.STRUCT, (short)4);

  /**
   * Stored as a raw byte, so a level of 0 and an unset level look alike here; only isSetLevel
   * tells them apart.
   */
  private byte level;
  /**
   * Each of these sub-structs counts as set only while it is non-null; there is no separate flag
   * for them.
   */
  private Counter counter;
  private Event event;
  private Message message;

  /**
   * Index of the level's bit in __isset_bit_vector. Level is the only primitive field, so one bit
   * is enough.
   */
  private static final int __LEVEL_ISSET_ID = 0;
  private BitSet __isset_bit_vector = new BitSet(1);

  /**
   * Field metadata keyed by _Fields, built once in the static block and registered with
   * FieldMetaData so Thrift helpers can look up this struct's layout by class.
   */
  public static final Map<_Fields, FieldMetaData> metaDataMap;

  static {
    Map<_Fields, FieldMetaData> tmpMap = new EnumMap<_Fields, FieldMetaData>(_Fields.class);
    tmpMap.put(_Fields.LEVEL, new FieldMetaData("level", TFieldRequirementType.DEFAULT, 
        new FieldValueMetaData(TType.BYTE)));
    tmpMap.put(_Fields.COUNTER, new FieldMetaData("counter", TFieldRequirementType.DEFAULT, 
        new StructMetaData(TType.STRUCT, Counter.class)));
    tmpMap.put(_Fields.EVENT, new FieldMetaData("event", TFieldRequirementType.DEFAULT, 
        new StructMetaData(TType.STRUCT, Event.class)));
    tmpMap.put(_Fields.MESSAGE, new FieldMetaData("message", TFieldRequirementType.DEFAULT, 
        new StructMetaData(TType.STRUCT, Message.class)));
    // Wrapped as unmodifiable before it is published, so callers cannot change the registered
    // layout.
    metaDataMap = Collections.unmodifiableMap(tmpMap);
    FieldMetaData.addStructMetaDataMap(Payload.class, metaDataMap);
  }

  public Payload() {
  }

  /**
   * Performs a deep copy on <i>other</i>.
   */
  public Payload(Payload other) {
    // Clearing and then or-ing copies other's isset bits into this object's own BitSet instead of
    // sharing other's instance, so later setLevelIsSet calls on either object stay independent.
    __isset_bit_vector.clear();
    __isset_bit_vector.or(other.__isset_bit_vector);
    // The byte is copied even when other's level is unset, so the copy matches other in both value
    // and isset bit.
    this.level = other.level;
    // Each present sub-struct is copied through its own copy constructor, so the copy shares no
    // sub-struct with other; absent ones stay null.
    if (other.isSetCounter()) {
      this.counter = new Counter(other.counter);
    }
    if (other.isSetEvent()) {
      this.event = new Event(other.event);
    }
    if (other.isSetMessage()) {
      this.message = new Message(other.message);
    }
  }

  public Payload deepCopy() {
    return new Payload(this);
  }

  @Override
  public void clear() {
    // Returns the object to the state of a freshly built Payload: level bit cleared, byte 0, all
    // sub-structs null.
    this.setLevelIsSet(false);
    this.level = 0;
    this.counter = null;
    this.event = null;
    this.message = null;
  }

  /**
   * Sets both the byte and its isset bit and returns this so calls chain, e.g. new
   * Payload().setLevel((byte)2).setEvent(e).
   */
  public Payload setLevel(byte level) {
    this.level = level;
    this.setLevelIsSet(true);
    return this;
  }

  public boolean isSetLevel() {
    return __isset_bit_vector.get(__LEVEL_ISSET_ID);
  }

  public void setLevelIsSet(boolean value) {
    __isset_bit_vector.set(__LEVEL_ISSET_ID, value);
  }

  /**
   * Stores the reference as given, without copying; passing null marks the counter as unset.
   */
  public Payload setCounter(Counter counter) {
    this.counter = counter;
    return this;
  }

  public boolean isSetCounter() {
    return this.counter != null;
  }

  public Payload setEvent(Event event) {
    this.event = event;
    return this;
  }

  public boolean isSetEvent() {
    return this.event != null;
  }

  public Payload setMessage(Message message) {
    this.message = message;
    return this;
  }

  public boolean isSetMessage() {
    return this.message != null;
  }

  public void setFieldValue(_Fields field, Object value) {
    switch (field) {
    case LEVEL:
      // A null level only clears the isset bit and leaves the old byte in place. After
      // setLevel((byte)3) and then setFieldValue(LEVEL, null), isSetLevel is false but the byte is
      // still 3, and write still sends 3.
      if (value == null) {
        setLevelIsSet(false);
      } else {
        setLevel((Byte)value);
      }
      break;
    // For the struct fields the value must be of the field's own type, or the cast throws
    // ClassCastException; null makes the field unset.
    case COUNTER:
      this.counter = (Counter)value;
      break;
    case EVENT:
      this.event = (Event)value;
      break;
    case MESSAGE:
      this.message = (Message)value;
      break;
    }
  }

  public Object getFieldValue(_Fields field) {
    switch (field) {
    case LEVEL:
      // The level is boxed and returned even when it is unset, so a fresh Payload yields Byte 0
      // rather than null. Unset sub-structs come back as null.
      return Byte.valueOf(this.level);
    case COUNTER:
      return this.counter;
    case EVENT:
      return this.event;
    case MESSAGE:
      return this.message;
    }
    throw new IllegalStateException();
  }

  /** Returns true if field corresponding to fieldID is set (has been assigned a value) and false otherwise */
  public boolean isSet(_Fields field) {
    if (field == null) {
      throw new IllegalArgumentException();
    }

    switch (field) {
    case LEVEL:
      return isSetLevel();
    case COUNTER:
      return isSetCounter();
    case EVENT:
      return isSetEvent();
    case MESSAGE:
      return isSetMessage();
    }
    throw new IllegalStateException();
  }

  @Override
  public boolean equals(Object that) {
    if (that == null)
      return false;
    if (that instanceof Payload)
      return this.equals((Payload)that);
    return false;
  }

  public boolean equals(Payload that) {
    if (that == null)
      return false;

    // The level is compared by its raw byte whatever its isset bit, so two Payloads with level 0,
    // one set and one unset, are equal here.
    boolean this_present_level = true;
    boolean that_present_level = true;
    if (this_present_level || that_present_level) {
      if (!(this_present_level && that_present_level))
        return false;
      if (this.level != that.level)
        return false;
    }

    // Each sub-struct must be present on both sides or on neither. When it is present on both, it
    // is compared with its own equals.
    boolean this_present_counter = true && this.isSetCounter();
    boolean that_present_counter = true && that.isSetCounter();
    if (this_present_counter || that_present_counter) {
      if (!(this_present_counter && that_present_counter))
        return false;
      if (!this.counter.equals(that.counter))
        return false;
    }

    boolean this_present_event = true && this.isSetEvent();
    boolean that_present_event = true && that.isSetEvent();
    if (this_present_event || that_present_event) {
      if (!(this_present_event && that_present_event))
        return false;
      if (!this.event.equals(that.event))
        return false;
    }

    boolean this_present_message = true && this.isSetMessage();
    boolean that_present_message = true && that.isSetMessage();
    if (this_present_message || that_present_message) {
      if (!(this_present_message && that_present_message))
        return false;
      if (!this.message.equals(that.message))
        return false;
    }

    return true;
  }

  @Override
  public int hashCode() {
    // Returns the same value for every instance, which stays consistent with equals whatever the
    // field values.
    return 0;
  }

  public int compareTo(Payload other) {
    if (!getClass().equals(other.getClass())) {
      return getClass().getName().compareTo(other.getClass().getName());
    }

    int lastComparison = 0;
    Payload typedOther = (Payload)other;

    // Fields are compared in id order and the first difference wins. Boolean order puts unset
    // before set: if this has no level and other has one, false.compareTo(true) gives -1, so this
    // sorts first. Values are compared only when both sides have the field set.
    lastComparison = Boolean.valueOf(isSetLevel()).compareTo(typedOther.isSetLevel());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetLevel()) {
      lastComparison = TBaseHelper.compareTo(this.level, typedOther.level);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetCounter()).compareTo(typedOther.isSetCounter());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetCounter()) {
      lastComparison = TBaseHelper.compareTo(this.counter, typedOther.counter);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetEvent()).compareTo(typedOther.isSetEvent());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetEvent()) {
      lastComparison = TBaseHelper.compareTo(this.event, typedOther.event);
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
    return 0;
  }

  public _Fields fieldForId(int fieldId) {
    return _Fields.findByThriftId(fieldId);
  }

  /**
   * Overwrites only the fields that appear in the stream. Fields absent from the stream keep
   * whatever value they held before read was called.
   */
  public void read(TProtocol iprot) throws TException {
    TField field;
    iprot.readStructBegin();
    while (true)
    {
      field = iprot.readFieldBegin();
      // A STOP field ends the struct; otherwise the loop exits only through an exception from the
      // protocol.
      if (field.type == TType.STOP) { 
        break;
      }
      _Fields fieldId = _Fields.findByThriftId(field.id);
      // An unknown id is skipped by its type so its bytes are consumed and the next field header
      // lines up. The same happens below when a known id arrives with an unexpected wire type.
      if (fieldId == null) {
        TProtocolUtil.skip(iprot, field.type);
      } else {
        switch (fieldId) {
          case LEVEL:
            if (field.type == TType.BYTE) {
              this.level = iprot.readByte();
              this.setLevelIsSet(true);
            } else { 
              TProtocolUtil.skip(iprot, field.type);
            }
            break;
          case COUNTER:
            if (field.type == TType.STRUCT) {
              // A new Counter is built for each occurrence, so if the id appears twice the later
              // value replaces the earlier one.
              this.counter = new Counter();
              this.counter.read(iprot);
            } else { 
              TProtocolUtil.skip(iprot, field.type);
            }
            break;
          case EVENT:
            if (field.type == TType.STRUCT) {
              this.event = new Event();
              this.event.read(iprot);
            } else { 
              TProtocolUtil.skip(iprot, field.type);
            }
            break;
          case MESSAGE:
            if (field.type == TType.STRUCT) {
              this.message = new Message();
              this.message.read(iprot);
            } else { 
              TProtocolUtil.skip(iprot, field.type);
            }
            break;
        }
      }
      iprot.readFieldEnd();
    }
    iprot.readStructEnd();

    validate();
  }

  public void write(TProtocol oprot) throws TException {
    validate();

    oprot.writeStructBegin(STRUCT_DESC);
    // The level is written whatever its isset bit, so a reader always receives a level, 0 for a
    // fresh Payload.
    oprot.writeFieldBegin(LEVEL_FIELD_DESC);
    oprot.writeByte(this.level);
    oprot.writeFieldEnd();
    // A null sub-struct is left out entirely, and a reader then keeps its own value for it, which
    // is null on a new Payload.
    if (this.counter != null) {
      oprot.writeFieldBegin(COUNTER_FIELD_DESC);
      this.counter.write(oprot);
      oprot.writeFieldEnd();
    }
    if (this.event != null) {
      oprot.writeFieldBegin(EVENT_FIELD_DESC);
      this.event.write(oprot);
      oprot.writeFieldEnd();
    }
    if (this.message != null) {
      oprot.writeFieldBegin(MESSAGE_FIELD_DESC);
      this.message.write(oprot);
      oprot.writeFieldEnd();
    }
    // The stop marker is what ends the field loop in read.
    oprot.writeFieldStop();
    oprot.writeStructEnd();
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder("Payload(");

    sb.append("level:");
    // Prints the raw level byte whether or not it is set.
    sb.append(this.level);
    sb.append(", ");
    sb.append("counter:");
    if (this.counter == null) {
      sb.append("null");
    } else {
      sb.append(this.counter);
    }
    sb.append(", ");
    sb.append("event:");
    if (this.event == null) {
      sb.append("null");
    } else {
      sb.append(this.event);
    }
    sb.append(", ");
    sb.append("message:");
    if (this.message == null) {
      sb.append("null");
    } else {
      sb.append(this.message);
    }
    sb.append(")");
    return sb.toString();
  }

  public void validate() throws TException {
  }

  /** The set of fields this struct contains, along with convenience methods for finding and manipulating them. */
  public enum _Fields implements TFieldIdEnum {
    /**
     * These ids must stay in step with the TField descriptors at the top and with findByThriftId.
     * Changing one without the others means data written earlier is read into the wrong field or
     * skipped.
     */
    LEVEL((short)1, "level"),
    COUNTER((short)2, "counter"),
    EVENT((short)3, "event"),
    MESSAGE((short)4, "message");

    /**
     * Find the _Fields constant that matches fieldId, or null if its not found.
     */
    public static _Fields findByThriftId(int fieldId) {
      switch(fieldId) {
        case 1: // LEVEL
          return LEVEL;
        case 2: // COUNTER
          return COUNTER;
        case 3: // EVENT
          return EVENT;
        case 4: // MESSAGE
          return MESSAGE;
        // Any other id gives null, which read treats as an unknown field to skip.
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

    public short getThriftFieldId() {
      return _thriftId;
    }

    public String getFieldName() {
      return _fieldName;
    }
  }
}
