/*
 * Holds an install description as an Apache Thrift struct, made of a nested Device and two
 * strings, and moves it to and from a TProtocol. Each field counts as unset when it is null, so
 * the isSet methods, equals, compareTo and write all test for null rather than keeping flags. read
 * fills the fields from a stream until a stop marker, and write emits only the non-null fields in
 * id order and then closes the struct with a stop marker. The _Fields enum maps wire ids 1 to 3 to
 * the fields, for the generic accessors and for read's dispatch.
 */
package net.solbeno.log;

import java.io.Serializable;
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
 * Thrift struct describing the app install: its Device and the package name and version. Field ids
 * are provisional (the setter order of the callers), since the IDL is not available.
 */
public class Client implements TBase<Client, Client._Fields>, Serializable, Cloneable {
  /**
   * Struct name passed to writeStructBegin; read ignores the value returned by readStructBegin, so
   * the name plays no part in decoding.
   */
  private static final TStruct STRUCT_DESC = new TStruct("Client");

  /**
   * Each descriptor carries the name, Thrift type and id written for a field. read matches
   * incoming fields by id and type only, so changing an id or type here stops data written under
   * the old values from being read back into that field.
   */
  private static final TField DEVICE_FIELD_DESC = new TField("device", TType.STRUCT, (short)1);
  private static final TField CLIENT_NAME_FIELD_DESC = new TField("clientName", TType.STRING, (short)2);
  private static final TField CLIENT_VERSION_FIELD_DESC = new TField("clientVersion", TType.STRING, (short)3);

  /**
   * A null value is what marks each of these three fields as unset; there is no separate presence
   * flag.
   */
  private Device device;
  private String clientName;
  private String clientVersion;

  /**
   * Per-field metadata keyed by _Fields; it is read-only once the static block has run.
   */
  public static final Map<_Fields, FieldMetaData> metaDataMap;

  static {
    // The EnumMap keeps entries in enum declaration order. It is wrapped as unmodifiable and
    // registered with FieldMetaData under Client.class, so Thrift's metadata lookups can find it
    // by class.
    Map<_Fields, FieldMetaData> tmpMap = new EnumMap<_Fields, FieldMetaData>(_Fields.class);
    tmpMap.put(_Fields.DEVICE, new FieldMetaData("device", TFieldRequirementType.DEFAULT, 
        new StructMetaData(TType.STRUCT, Device.class)));
    tmpMap.put(_Fields.CLIENT_NAME, new FieldMetaData("clientName", TFieldRequirementType.DEFAULT, 
        new FieldValueMetaData(TType.STRING)));
    tmpMap.put(_Fields.CLIENT_VERSION, new FieldMetaData("clientVersion", TFieldRequirementType.DEFAULT, 
        new FieldValueMetaData(TType.STRING)));
    metaDataMap = Collections.unmodifiableMap(tmpMap);
    FieldMetaData.addStructMetaDataMap(Client.class, metaDataMap);
  }

  public Client() {
  }

  /**
   * Performs a deep copy on <i>other</i>.
   */
  public Client(Client other) {
    // Device is copied through its own copy constructor, so the copy does not share the nested
    // struct. The two strings are immutable and are shared as they are. A null other throws
    // NullPointerException at this first call.
    if (other.isSetDevice()) {
      this.device = new Device(other.device);
    }
    if (other.isSetClientName()) {
      this.clientName = other.clientName;
    }
    if (other.isSetClientVersion()) {
      this.clientVersion = other.clientVersion;
    }
  }

  public Client deepCopy() {
    return new Client(this);
  }

  @Override
  public void clear() {
    // With all three fields null, every isSet method returns false, and a following write emits
    // only the struct frame and its stop marker.
    this.device = null;
    this.clientName = null;
    this.clientVersion = null;
  }

  /**
   * Returns this so that setters can be chained; passing null is how a field is unset again.
   */
  public Client setDevice(Device device) {
    this.device = device;
    return this;
  }

  public boolean isSetDevice() {
    return this.device != null;
  }

  public Client setClientName(String clientName) {
    this.clientName = clientName;
    return this;
  }

  public boolean isSetClientName() {
    return this.clientName != null;
  }

  public Client setClientVersion(String clientVersion) {
    this.clientVersion = clientVersion;
    return this;
  }

  public boolean isSetClientVersion() {
    return this.clientVersion != null;
  }

  /**
   * Casts value to the field's type, so an object of the wrong class throws ClassCastException,
   * and a null value unsets the field. A null field throws NullPointerException from the switch.
   */
  public void setFieldValue(_Fields field, Object value) {
    switch (field) {
    case DEVICE:
      this.device = (Device)value;
      break;
    case CLIENT_NAME:
      this.clientName = (String)value;
      break;
    case CLIENT_VERSION:
      this.clientVersion = (String)value;
      break;
    }
  }

  public Object getFieldValue(_Fields field) {
    switch (field) {
    case DEVICE:
      return this.device;
    case CLIENT_NAME:
      return this.clientName;
    case CLIENT_VERSION:
      return this.clientVersion;
    }
    // Reached only if a constant is added to _Fields without a matching case above.
    throw new IllegalStateException();
  }

  /** Returns true if field corresponding to fieldID is set (has been assigned a value) and false otherwise */
  public boolean isSet(_Fields field) {
    // Unlike getFieldValue and setFieldValue, this method rejects a null field with
    // IllegalArgumentException instead of failing in the switch.
    if (field == null) {
      throw new IllegalArgumentException();
    }

    switch (field) {
    case DEVICE:
      return isSetDevice();
    case CLIENT_NAME:
      return isSetClientName();
    case CLIENT_VERSION:
      return isSetClientVersion();
    }
    throw new IllegalStateException();
  }

  @Override
  public boolean equals(Object that) {
    if (that == null)
      return false;
    if (that instanceof Client)
      return this.equals((Client)that);
    return false;
  }

  /**
   * A field matches when it is unset on both sides, or set on both and equal. If it is set on one
   * side only, the result is false. The nested struct is compared through Device.equals.
   */
  public boolean equals(Client that) {
    if (that == null)
      return false;

    boolean this_present_device = true && this.isSetDevice();
    boolean that_present_device = true && that.isSetDevice();
    if (this_present_device || that_present_device) {
      if (!(this_present_device && that_present_device))
        return false;
      if (!this.device.equals(that.device))
        return false;
    }

    boolean this_present_clientName = true && this.isSetClientName();
    boolean that_present_clientName = true && that.isSetClientName();
    if (this_present_clientName || that_present_clientName) {
      if (!(this_present_clientName && that_present_clientName))
        return false;
      if (!this.clientName.equals(that.clientName))
        return false;
    }

    boolean this_present_clientVersion = true && this.isSetClientVersion();
    boolean that_present_clientVersion = true && that.isSetClientVersion();
    if (this_present_clientVersion || that_present_clientVersion) {
      if (!(this_present_clientVersion && that_present_clientVersion))
        return false;
      if (!this.clientVersion.equals(that.clientVersion))
        return false;
    }

    return true;
  }

  /**
   * Returns the same value for every instance, so it always agrees with equals, whatever the field
   * values.
   */
  @Override
  public int hashCode() {
    return 0;
  }

  /**
   * Compares field by field in id order: presence first, then value. Boolean ordering puts unset
   * (false) before set (true). Example: if this has no device and other has one,
   * false.compareTo(true) gives -1, so this sorts first and the later fields are not examined.
   */
  public int compareTo(Client other) {
    if (!getClass().equals(other.getClass())) {
      return getClass().getName().compareTo(other.getClass().getName());
    }

    int lastComparison = 0;
    Client typedOther = (Client)other;

    lastComparison = Boolean.valueOf(isSetDevice()).compareTo(typedOther.isSetDevice());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetDevice()) {
      // TBaseHelper hands the nested structs to Device's own compareTo.
      lastComparison = TBaseHelper.compareTo(this.device, typedOther.device);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetClientName()).compareTo(typedOther.isSetClientName());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetClientName()) {
      lastComparison = TBaseHelper.compareTo(this.clientName, typedOther.clientName);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetClientVersion()).compareTo(typedOther.isSetClientVersion());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetClientVersion()) {
      lastComparison = TBaseHelper.compareTo(this.clientVersion, typedOther.clientVersion);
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
   * Reads field headers until one of type STOP arrives. A field absent from the stream keeps
   * whatever value this object already held.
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
      _Fields fieldId = _Fields.findByThriftId(field.id);
      // Ids other than 1 to 3 are unknown here and are skipped whole, so a stream carrying extra
      // fields still decodes.
      if (fieldId == null) {
        TProtocolUtil.skip(iprot, field.type);
      } else {
        switch (fieldId) {
          case DEVICE:
            // A known id that arrives with an unexpected wire type is skipped rather than failing,
            // and the field keeps its previous value.
            if (field.type == TType.STRUCT) {
              // A new Device is created and reads its own nested struct, up to that struct's stop
              // marker.
              this.device = new Device();
              this.device.read(iprot);
            } else { 
              TProtocolUtil.skip(iprot, field.type);
            }
            break;
          case CLIENT_NAME:
            if (field.type == TType.STRING) {
              this.clientName = iprot.readString();
            } else { 
              TProtocolUtil.skip(iprot, field.type);
            }
            break;
          case CLIENT_VERSION:
            if (field.type == TType.STRING) {
              this.clientVersion = iprot.readString();
            } else { 
              TProtocolUtil.skip(iprot, field.type);
            }
            break;
        }
      }
      // Every field, including a skipped one, is closed before the next header is read.
      iprot.readFieldEnd();
    }
    iprot.readStructEnd();

    // validate contains no checks, so any mix of set and unset fields is accepted after reading.
    validate();
  }

  public void write(TProtocol oprot) throws TException {
    validate();

    oprot.writeStructBegin(STRUCT_DESC);
    // A null field is left out of the output entirely, so a reader sees it as absent rather than
    // empty.
    if (this.device != null) {
      oprot.writeFieldBegin(DEVICE_FIELD_DESC);
      this.device.write(oprot);
      oprot.writeFieldEnd();
    }
    if (this.clientName != null) {
      oprot.writeFieldBegin(CLIENT_NAME_FIELD_DESC);
      oprot.writeString(this.clientName);
      oprot.writeFieldEnd();
    }
    if (this.clientVersion != null) {
      oprot.writeFieldBegin(CLIENT_VERSION_FIELD_DESC);
      oprot.writeString(this.clientVersion);
      oprot.writeFieldEnd();
    }
    // The stop marker is what read's loop waits for to know the struct has ended.
    oprot.writeFieldStop();
    oprot.writeStructEnd();
  }

  @Override
  public String toString() {
    // Prints every field and shows unset ones as null; for example, a new instance gives
    // Client(device:null, clientName:null, clientVersion:null). The nested struct is printed
    // through Device's toString.
    StringBuilder sb = new StringBuilder("Client(");

    sb.append("device:");
    if (this.device == null) {
      sb.append("null");
    } else {
      sb.append(this.device);
    }
    sb.append(", ");
    sb.append("clientName:");
    if (this.clientName == null) {
      sb.append("null");
    } else {
      sb.append(this.clientName);
    }
    sb.append(", ");
    sb.append("clientVersion:");
    if (this.clientVersion == null) {
      sb.append("null");
    } else {
      sb.append(this.clientVersion);
    }
    sb.append(")");
    return sb.toString();
  }

  public void validate() throws TException {
  }

  /** The set of fields this struct contains, along with convenience methods for finding and manipulating them. */
  public enum _Fields implements TFieldIdEnum {
    DEVICE((short)1, "device"),
    CLIENT_NAME((short)2, "clientName"),
    CLIENT_VERSION((short)3, "clientVersion");

    /**
     * Find the _Fields constant that matches fieldId, or null if its not found.
     */
    public static _Fields findByThriftId(int fieldId) {
      // Any id other than 1, 2 or 3, including 0 and negative values, returns null, which read
      // treats as an unknown field and skips.
      switch(fieldId) {
        case 1: // DEVICE
          return DEVICE;
        case 2: // CLIENT_NAME
          return CLIENT_NAME;
        case 3: // CLIENT_VERSION
          return CLIENT_VERSION;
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
