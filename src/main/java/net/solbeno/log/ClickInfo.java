/*
 * Holds three optional click details as primitives, each with one presence bit: position (i16),
 * and layout and columns (bytes). Setters store the value and set its bit. The bits decide what
 * read(), write(), equals(), compareTo() and toString() see. write() emits only set fields. read()
 * sets the bits of the fields it finds and skips unknown ids and wrong wire types. metaDataMap
 * registers the field descriptions with Thrift.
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
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TStruct;
import org.apache.thrift.protocol.TType;

/**
 * Thrift struct for where a clicked item was shown (Event field 9). All fields are optional:
 * AndroidLogger leaves unknown values unset, and those are then not written. Field ids are
 * provisional (the setter order of the callers), since the IDL is not available.
 */
public class ClickInfo implements TBase<ClickInfo, ClickInfo._Fields>, Serializable, Cloneable {
  private static final TStruct STRUCT_DESC = new TStruct("ClickInfo");

  /**
   * These ids and wire types must match the _Fields ids and the type checks in read(); otherwise
   * written fields would be skipped when read back.
   */
  private static final TField POSITION_FIELD_DESC = new TField("position", TType.I16, (short)1);
  private static final TField LAYOUT_FIELD_DESC = new TField("layout", TType.BYTE, (short)2);
  private static final TField COLUMNS_FIELD_DESC = new TField("columns", TType.BYTE, (short)3);

  /**
   * layout and columns hold -128 to 127, and position holds up to 32767.
   */
  private short position;
  private byte layout;
  private byte columns;

  private static final int __POSITION_ISSET_ID = 0;
  private static final int __LAYOUT_ISSET_ID = 1;
  private static final int __COLUMNS_ISSET_ID = 2;
  /**
   * Primitives cannot be null, so bits 0 to 2 (the __*_ISSET_ID indices) record whether each field
   * was assigned. A field set to 0 therefore differs from an unset one.
   */
  private BitSet __isset_bit_vector = new BitSet(3);

  public static final Map<_Fields, FieldMetaData> metaDataMap;

  static {
    // The EnumMap keeps the _Fields order, and the map is made read-only before it is published.
    Map<_Fields, FieldMetaData> tmpMap = new EnumMap<_Fields, FieldMetaData>(_Fields.class);
    tmpMap.put(_Fields.POSITION, new FieldMetaData("position", TFieldRequirementType.OPTIONAL, 
        new FieldValueMetaData(TType.I16)));
    tmpMap.put(_Fields.LAYOUT, new FieldMetaData("layout", TFieldRequirementType.OPTIONAL, 
        new FieldValueMetaData(TType.BYTE)));
    tmpMap.put(_Fields.COLUMNS, new FieldMetaData("columns", TFieldRequirementType.OPTIONAL, 
        new FieldValueMetaData(TType.BYTE)));
    metaDataMap = Collections.unmodifiableMap(tmpMap);
    // Registers these descriptions so Thrift can look them up by class.
    FieldMetaData.addStructMetaDataMap(ClickInfo.class, metaDataMap);
  }

  public ClickInfo() {
  }

  /**
   * Performs a deep copy on <i>other</i>.
   */
  public ClickInfo(ClickInfo other) {
    __isset_bit_vector.clear();
    // The presence bits are copied first. All three fields are primitives, so copying their values
    // is enough for a full copy.
    __isset_bit_vector.or(other.__isset_bit_vector);
    this.position = other.position;
    this.layout = other.layout;
    this.columns = other.columns;
  }

  public ClickInfo deepCopy() {
    return new ClickInfo(this);
  }

  @Override
  public void clear() {
    // Values are reset to 0 as well, so getFieldValue() afterwards returns what it would on a new
    // instance.
    this.setPositionIsSet(false);
    this.position = 0;
    this.setLayoutIsSet(false);
    this.layout = 0;
    this.setColumnsIsSet(false);
    this.columns = 0;
  }

  /**
   * Setters return this so calls can chain, for example new ClickInfo().setPosition((short)
   * 3).setColumns((byte) 2).
   */
  public ClickInfo setPosition(short position) {
    this.position = position;
    this.setPositionIsSet(true);
    return this;
  }

  public boolean isSetPosition() {
    return __isset_bit_vector.get(__POSITION_ISSET_ID);
  }

  public void setPositionIsSet(boolean value) {
    __isset_bit_vector.set(__POSITION_ISSET_ID, value);
  }

  public ClickInfo setLayout(byte layout) {
    this.layout = layout;
    this.setLayoutIsSet(true);
    return this;
  }

  public boolean isSetLayout() {
    return __isset_bit_vector.get(__LAYOUT_ISSET_ID);
  }

  public void setLayoutIsSet(boolean value) {
    __isset_bit_vector.set(__LAYOUT_ISSET_ID, value);
  }

  public ClickInfo setColumns(byte columns) {
    this.columns = columns;
    this.setColumnsIsSet(true);
    return this;
  }

  public boolean isSetColumns() {
    return __isset_bit_vector.get(__COLUMNS_ISSET_ID);
  }

  public void setColumnsIsSet(boolean value) {
    __isset_bit_vector.set(__COLUMNS_ISSET_ID, value);
  }

  public void setFieldValue(_Fields field, Object value) {
    switch (field) {
    case POSITION:
      // A null value only clears the presence bit. The old number stays in the field but is no
      // longer written or compared.
      if (value == null) {
        setPositionIsSet(false);
      } else {
        // The value must be boxed exactly as a Short; another box type such as Integer throws
        // ClassCastException.
        setPosition((Short)value);
      }
      break;
    case LAYOUT:
      if (value == null) {
        setLayoutIsSet(false);
      } else {
        setLayout((Byte)value);
      }
      break;
    case COLUMNS:
      if (value == null) {
        setColumnsIsSet(false);
      } else {
        setColumns((Byte)value);
      }
      break;
    }
  }

  public Object getFieldValue(_Fields field) {
    switch (field) {
    case POSITION:
      // Returns the stored number whether or not the field is set, so callers check isSet() first.
      return Short.valueOf(this.position);
    case LAYOUT:
      return Byte.valueOf(this.layout);
    case COLUMNS:
      return Byte.valueOf(this.columns);
    }
    throw new IllegalStateException();
  }

  /** Returns true if field corresponding to fieldID is set (has been assigned a value) and false otherwise */
  public boolean isSet(_Fields field) {
    if (field == null) {
      throw new IllegalArgumentException();
    }

    switch (field) {
    case POSITION:
      return isSetPosition();
    case LAYOUT:
      return isSetLayout();
    case COLUMNS:
      return isSetColumns();
    }
    throw new IllegalStateException();
  }

  @Override
  public boolean equals(Object that) {
    if (that == null)
      return false;
    if (that instanceof ClickInfo)
      return this.equals((ClickInfo)that);
    return false;
  }

  public boolean equals(ClickInfo that) {
    if (that == null)
      return false;

    boolean this_present_position = true && this.isSetPosition();
    boolean that_present_position = true && that.isSetPosition();
    // A field matches when both sides leave it unset, or both set it to the same value. Position
    // unset on one side and set to 0 on the other makes the structs unequal.
    if (this_present_position || that_present_position) {
      if (!(this_present_position && that_present_position))
        return false;
      if (this.position != that.position)
        return false;
    }

    boolean this_present_layout = true && this.isSetLayout();
    boolean that_present_layout = true && that.isSetLayout();
    if (this_present_layout || that_present_layout) {
      if (!(this_present_layout && that_present_layout))
        return false;
      if (this.layout != that.layout)
        return false;
    }

    boolean this_present_columns = true && this.isSetColumns();
    boolean that_present_columns = true && that.isSetColumns();
    if (this_present_columns || that_present_columns) {
      if (!(this_present_columns && that_present_columns))
        return false;
      if (this.columns != that.columns)
        return false;
    }

    return true;
  }

  @Override
  public int hashCode() {
    // Every instance returns the same value, so any two objects that are equal under equals()
    // share a hash code.
    return 0;
  }

  public int compareTo(ClickInfo other) {
    // Objects of another class are ordered by class name; only ClickInfo instances are compared
    // field by field.
    if (!getClass().equals(other.getClass())) {
      return getClass().getName().compareTo(other.getClass().getName());
    }

    int lastComparison = 0;
    ClickInfo typedOther = (ClickInfo)other;

    // Fields compare in id order. An unset field sorts before a set one (false before true), and
    // values decide only when both are set. For example, position unset against position 3 gives a
    // negative result without looking at layout.
    lastComparison = Boolean.valueOf(isSetPosition()).compareTo(typedOther.isSetPosition());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetPosition()) {
      lastComparison = TBaseHelper.compareTo(this.position, typedOther.position);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetLayout()).compareTo(typedOther.isSetLayout());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetLayout()) {
      lastComparison = TBaseHelper.compareTo(this.layout, typedOther.layout);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetColumns()).compareTo(typedOther.isSetColumns());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetColumns()) {
      lastComparison = TBaseHelper.compareTo(this.columns, typedOther.columns);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    return 0;
  }

  public _Fields fieldForId(int fieldId) {
    return _Fields.findByThriftId(fieldId);
  }

  public void read(TProtocol iprot) throws TException {
    TField field;
    iprot.readStructBegin();
    // Reads fields until the STOP marker. Fields may arrive in any order, and a repeated id
    // replaces the earlier value.
    while (true)
    {
      field = iprot.readFieldBegin();
      if (field.type == TType.STOP) { 
        break;
      }
      _Fields fieldId = _Fields.findByThriftId(field.id);
      if (fieldId == null) {
        // Ids this struct does not know are skipped, so data from a writer with more fields still
        // reads.
        TProtocolUtil.skip(iprot, field.type);
      } else {
        switch (fieldId) {
          case POSITION:
            if (field.type == TType.I16) {
              this.position = iprot.readI16();
              this.setPositionIsSet(true);
            } else { 
              // A known id with an unexpected wire type is skipped too, which leaves that field
              // unset instead of failing.
              TProtocolUtil.skip(iprot, field.type);
            }
            break;
          case LAYOUT:
            if (field.type == TType.BYTE) {
              this.layout = iprot.readByte();
              this.setLayoutIsSet(true);
            } else { 
              TProtocolUtil.skip(iprot, field.type);
            }
            break;
          case COLUMNS:
            if (field.type == TType.BYTE) {
              this.columns = iprot.readByte();
              this.setColumnsIsSet(true);
            } else { 
              TProtocolUtil.skip(iprot, field.type);
            }
            break;
        }
      }
      // Each readFieldBegin() is paired with readFieldEnd() before the next field, as the protocol
      // requires.
      iprot.readFieldEnd();
    }
    iprot.readStructEnd();

    validate();
  }

  public void write(TProtocol oprot) throws TException {
    // validate() checks nothing, since every field is optional.
    validate();

    oprot.writeStructBegin(STRUCT_DESC);
    // Unset fields are not written at all, so a struct with only position set encodes just that
    // field and the stop marker.
    if (isSetPosition()) {
      oprot.writeFieldBegin(POSITION_FIELD_DESC);
      oprot.writeI16(this.position);
      oprot.writeFieldEnd();
    }
    if (isSetLayout()) {
      oprot.writeFieldBegin(LAYOUT_FIELD_DESC);
      oprot.writeByte(this.layout);
      oprot.writeFieldEnd();
    }
    if (isSetColumns()) {
      oprot.writeFieldBegin(COLUMNS_FIELD_DESC);
      oprot.writeByte(this.columns);
      oprot.writeFieldEnd();
    }
    // This stop marker is what ends read()'s loop on the receiving side.
    oprot.writeFieldStop();
    oprot.writeStructEnd();
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder("ClickInfo(");
    boolean first = true;

    // Only set fields are listed, for example "ClickInfo(position:3, columns:2)"; an empty struct
    // prints "ClickInfo()".
    if (isSetPosition()) {
      if (!first) sb.append(", ");
      sb.append("position:");
      sb.append(this.position);
      first = false;
    }
    if (isSetLayout()) {
      if (!first) sb.append(", ");
      sb.append("layout:");
      sb.append(this.layout);
      first = false;
    }
    if (isSetColumns()) {
      if (!first) sb.append(", ");
      sb.append("columns:");
      sb.append(this.columns);
      first = false;
    }
    sb.append(")");
    return sb.toString();
  }

  public void validate() throws TException {
  }

  /** The set of fields this struct contains, along with convenience methods for finding and manipulating them. */
  public enum _Fields implements TFieldIdEnum {
    POSITION((short)1, "position"),
    LAYOUT((short)2, "layout"),
    COLUMNS((short)3, "columns");

    /**
     * Find the _Fields constant that matches fieldId, or null if its not found.
     */
    public static _Fields findByThriftId(int fieldId) {
      // Maps wire ids 1 to 3 to constants. read() relies on the null returned for any other id to
      // skip that field.
      switch(fieldId) {
        case 1: // POSITION
          return POSITION;
        case 2: // LAYOUT
          return LAYOUT;
        case 3: // COLUMNS
          return COLUMNS;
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
