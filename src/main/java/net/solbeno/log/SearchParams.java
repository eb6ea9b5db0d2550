/*
 * Holds three optional strings and two byte codes and moves them through Thrift protocols. write
 * emits each non-null string as a numbered field and always emits both bytes, while read fills
 * members by wire id and skips unknown ids or mismatched types. A string counts as set when it is
 * non-null. The bytes cannot be null, so a bit vector records whether each was assigned. Java
 * serialization runs through the same read and write using the compact protocol, so both paths
 * share one wire layout.
 */
package net.solbeno.log;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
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
import org.apache.thrift.protocol.TCompactProtocol;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TStruct;
import org.apache.thrift.protocol.TType;
import org.apache.thrift.transport.TIOStreamTransport;

/**
 * Thrift struct for the search, filter and sort order a list was shown with (Event field 8). Field
 * ids are provisional (the setter order of the callers), since the IDL is not available. Also
 * passed between activities as the Serializable Intent extra "searchParams".
 */
public class SearchParams implements TBase<SearchParams, SearchParams._Fields>, Serializable, Cloneable {
  private static final TStruct STRUCT_DESC = new TStruct("SearchParams");

  /**
   * Wire ids here must match the _Fields constants and the cases in findByThriftId; if one is
   * changed alone, data written with the old id is skipped as unknown when read.
   */
  private static final TField QUERY_FIELD_DESC = new TField("query", TType.STRING, (short)1);
  private static final TField FILTER_FIELD_DESC = new TField("filter", TType.STRING, (short)2);
  private static final TField SORTING_FIELD_DESC = new TField("sorting", TType.STRING, (short)3);
  private static final TField CTYPE_FIELD_DESC = new TField("ctype", TType.BYTE, (short)4);
  private static final TField SUBTYPE_FIELD_DESC = new TField("subtype", TType.BYTE, (short)5);

  private String query;
  private String filter;
  private String sorting;
  private byte ctype;
  private byte subtype;

  /**
   * Bit positions in __isset_bit_vector, one per byte field: 0 for ctype and 1 for subtype.
   */
  private static final int __CTYPE_ISSET_ID = 0;
  private static final int __SUBTYPE_ISSET_ID = 1;
  /**
   * Tracks assignment of the primitive byte fields, which cannot hold null; the string fields need
   * no bit because null already means unset.
   */
  private BitSet __isset_bit_vector = new BitSet(2);

  public static final Map<_Fields, FieldMetaData> metaDataMap;

  static {
    // Field metadata is built once per class and registered with Thrift, so generic code can look
    // up each field's name, requirement and wire type by its _Fields key.
    Map<_Fields, FieldMetaData> tmpMap = new EnumMap<_Fields, FieldMetaData>(_Fields.class);
    tmpMap.put(_Fields.QUERY, new FieldMetaData("query", TFieldRequirementType.DEFAULT, 
        new FieldValueMetaData(TType.STRING)));
    tmpMap.put(_Fields.FILTER, new FieldMetaData("filter", TFieldRequirementType.DEFAULT, 
        new FieldValueMetaData(TType.STRING)));
    tmpMap.put(_Fields.SORTING, new FieldMetaData("sorting", TFieldRequirementType.DEFAULT, 
        new FieldValueMetaData(TType.STRING)));
    tmpMap.put(_Fields.CTYPE, new FieldMetaData("ctype", TFieldRequirementType.DEFAULT, 
        new FieldValueMetaData(TType.BYTE)));
    tmpMap.put(_Fields.SUBTYPE, new FieldMetaData("subtype", TFieldRequirementType.DEFAULT, 
        new FieldValueMetaData(TType.BYTE)));
    metaDataMap = Collections.unmodifiableMap(tmpMap);
    FieldMetaData.addStructMetaDataMap(SearchParams.class, metaDataMap);
  }

  public SearchParams() {
  }

  /**
   * Performs a deep copy on <i>other</i>.
   */
  public SearchParams(SearchParams other) {
    // Copying the bit vector keeps isSetCtype and isSetSubtype in step with the copied values;
    // strings are shared by reference, which is enough since Java strings are immutable.
    __isset_bit_vector.clear();
    __isset_bit_vector.or(other.__isset_bit_vector);
    if (other.isSetQuery()) {
      this.query = other.query;
    }
    if (other.isSetFilter()) {
      this.filter = other.filter;
    }
    if (other.isSetSorting()) {
      this.sorting = other.sorting;
    }
    // Bytes are copied whether or not their isset bit is raised, so an unset byte still carries
    // its value, 0 unless it was assigned earlier.
    this.ctype = other.ctype;
    this.subtype = other.subtype;
  }

  public SearchParams deepCopy() {
    return new SearchParams(this);
  }

  @Override
  public void clear() {
    this.query = null;
    this.filter = null;
    this.sorting = null;
    // Both the isset bit and the value are reset, so a cleared instance matches a newly
    // constructed one.
    this.setCtypeIsSet(false);
    this.ctype = 0;
    this.setSubtypeIsSet(false);
    this.subtype = 0;
  }

  public SearchParams setQuery(String query) {
    this.query = query;
    return this;
  }

  public boolean isSetQuery() {
    return this.query != null;
  }

  public SearchParams setFilter(String filter) {
    this.filter = filter;
    return this;
  }

  public boolean isSetFilter() {
    return this.filter != null;
  }

  public SearchParams setSorting(String sorting) {
    this.sorting = sorting;
    return this;
  }

  public boolean isSetSorting() {
    return this.sorting != null;
  }

  /**
   * Unlike the string setters, the byte setters also raise the isset bit, so setCtype((byte)0)
   * counts as set while the default 0 does not.
   */
  public SearchParams setCtype(byte ctype) {
    this.ctype = ctype;
    this.setCtypeIsSet(true);
    return this;
  }

  public boolean isSetCtype() {
    return __isset_bit_vector.get(__CTYPE_ISSET_ID);
  }

  public void setCtypeIsSet(boolean value) {
    __isset_bit_vector.set(__CTYPE_ISSET_ID, value);
  }

  public SearchParams setSubtype(byte subtype) {
    this.subtype = subtype;
    this.setSubtypeIsSet(true);
    return this;
  }

  public boolean isSetSubtype() {
    return __isset_bit_vector.get(__SUBTYPE_ISSET_ID);
  }

  public void setSubtypeIsSet(boolean value) {
    __isset_bit_vector.set(__SUBTYPE_ISSET_ID, value);
  }

  /**
   * For a byte field a null value only lowers its isset bit and leaves the stored byte unchanged;
   * a non-null value must be a Byte or the cast throws ClassCastException.
   */
  public void setFieldValue(_Fields field, Object value) {
    switch (field) {
    case QUERY:
      this.query = (String)value;
      break;
    case FILTER:
      this.filter = (String)value;
      break;
    case SORTING:
      this.sorting = (String)value;
      break;
    case CTYPE:
      if (value == null) {
        setCtypeIsSet(false);
      } else {
        setCtype((Byte)value);
      }
      break;
    case SUBTYPE:
      if (value == null) {
        setSubtypeIsSet(false);
      } else {
        setSubtype((Byte)value);
      }
      break;
    }
  }

  /**
   * Byte fields are returned boxed even when unset, so null comes back only for an unset string
   * field.
   */
  public Object getFieldValue(_Fields field) {
    switch (field) {
    case QUERY:
      return this.query;
    case FILTER:
      return this.filter;
    case SORTING:
      return this.sorting;
    case CTYPE:
      return Byte.valueOf(this.ctype);
    case SUBTYPE:
      return Byte.valueOf(this.subtype);
    }
    throw new IllegalStateException();
  }

  /** Returns true if field corresponding to fieldID is set (has been assigned a value) and false otherwise */
  public boolean isSet(_Fields field) {
    if (field == null) {
      throw new IllegalArgumentException();
    }

    switch (field) {
    case QUERY:
      return isSetQuery();
    case FILTER:
      return isSetFilter();
    case SORTING:
      return isSetSorting();
    case CTYPE:
      return isSetCtype();
    case SUBTYPE:
      return isSetSubtype();
    }
    throw new IllegalStateException();
  }

  @Override
  public boolean equals(Object that) {
    if (that == null)
      return false;
    if (that instanceof SearchParams)
      return this.equals((SearchParams)that);
    return false;
  }

  /**
   * Strings match when both are null or both are equal. The bytes are compared by value alone,
   * ignoring their isset bits, so an unset ctype of 0 equals a ctype explicitly set to 0.
   */
  public boolean equals(SearchParams that) {
    if (that == null)
      return false;

    boolean this_present_query = true && this.isSetQuery();
    boolean that_present_query = true && that.isSetQuery();
    if (this_present_query || that_present_query) {
      if (!(this_present_query && that_present_query))
        return false;
      if (!this.query.equals(that.query))
        return false;
    }

    boolean this_present_filter = true && this.isSetFilter();
    boolean that_present_filter = true && that.isSetFilter();
    if (this_present_filter || that_present_filter) {
      if (!(this_present_filter && that_present_filter))
        return false;
      if (!this.filter.equals(that.filter))
        return false;
    }

    boolean this_present_sorting = true && this.isSetSorting();
    boolean that_present_sorting = true && that.isSetSorting();
    if (this_present_sorting || that_present_sorting) {
      if (!(this_present_sorting && that_present_sorting))
        return false;
      if (!this.sorting.equals(that.sorting))
        return false;
    }

    boolean this_present_ctype = true;
    boolean that_present_ctype = true;
    if (this_present_ctype || that_present_ctype) {
      if (!(this_present_ctype && that_present_ctype))
        return false;
      if (this.ctype != that.ctype)
        return false;
    }

    boolean this_present_subtype = true;
    boolean that_present_subtype = true;
    if (this_present_subtype || that_present_subtype) {
      if (!(this_present_subtype && that_present_subtype))
        return false;
      if (this.subtype != that.subtype)
        return false;
    }

    return true;
  }

  @Override
  public int hashCode() {
    // Returns the same value for every instance, which keeps any two equal instances hashing
    // alike.
    return 0;
  }

  /**
   * Compares field by field in wire-id order: an unset field sorts before a set one (false before
   * true), and values are compared only when both sides are set. Unlike equals, the byte fields
   * here depend on their isset bits. Example: a null query sorts before any non-null query,
   * whatever the other fields hold.
   */
  public int compareTo(SearchParams other) {
    if (!getClass().equals(other.getClass())) {
      return getClass().getName().compareTo(other.getClass().getName());
    }

    int lastComparison = 0;
    SearchParams typedOther = (SearchParams)other;

    lastComparison = Boolean.valueOf(isSetQuery()).compareTo(typedOther.isSetQuery());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetQuery()) {
      lastComparison = TBaseHelper.compareTo(this.query, typedOther.query);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetFilter()).compareTo(typedOther.isSetFilter());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetFilter()) {
      lastComparison = TBaseHelper.compareTo(this.filter, typedOther.filter);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetSorting()).compareTo(typedOther.isSetSorting());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetSorting()) {
      lastComparison = TBaseHelper.compareTo(this.sorting, typedOther.sorting);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetCtype()).compareTo(typedOther.isSetCtype());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetCtype()) {
      lastComparison = TBaseHelper.compareTo(this.ctype, typedOther.ctype);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetSubtype()).compareTo(typedOther.isSetSubtype());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetSubtype()) {
      lastComparison = TBaseHelper.compareTo(this.subtype, typedOther.subtype);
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
   * Reads fields until STOP, in whatever order they arrive. Fields absent from the input keep
   * their previous values, so reading into a reused instance merges rather than replaces.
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
      if (fieldId == null) {
        TProtocolUtil.skip(iprot, field.type);
      } else {
        switch (fieldId) {
          case QUERY:
            // A field whose wire type differs from the expected one is skipped whole, so the
            // stream stays aligned and the member is left as it was.
            if (field.type == TType.STRING) {
              this.query = iprot.readString();
            } else { 
              TProtocolUtil.skip(iprot, field.type);
            }
            break;
          case FILTER:
            if (field.type == TType.STRING) {
              this.filter = iprot.readString();
            } else { 
              TProtocolUtil.skip(iprot, field.type);
            }
            break;
          case SORTING:
            if (field.type == TType.STRING) {
              this.sorting = iprot.readString();
            } else { 
              TProtocolUtil.skip(iprot, field.type);
            }
            break;
          case CTYPE:
            // Reading a byte raises its isset bit, so after a write and read round trip both bytes
            // count as set.
            if (field.type == TType.BYTE) {
              this.ctype = iprot.readByte();
              this.setCtypeIsSet(true);
            } else { 
              TProtocolUtil.skip(iprot, field.type);
            }
            break;
          case SUBTYPE:
            if (field.type == TType.BYTE) {
              this.subtype = iprot.readByte();
              this.setSubtypeIsSet(true);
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

  /**
   * Only non-null strings are written, but both bytes are written whatever their isset bits; the
   * STOP marker ends the field loop in read.
   */
  public void write(TProtocol oprot) throws TException {
    validate();

    oprot.writeStructBegin(STRUCT_DESC);
    if (this.query != null) {
      oprot.writeFieldBegin(QUERY_FIELD_DESC);
      oprot.writeString(this.query);
      oprot.writeFieldEnd();
    }
    if (this.filter != null) {
      oprot.writeFieldBegin(FILTER_FIELD_DESC);
      oprot.writeString(this.filter);
      oprot.writeFieldEnd();
    }
    if (this.sorting != null) {
      oprot.writeFieldBegin(SORTING_FIELD_DESC);
      oprot.writeString(this.sorting);
      oprot.writeFieldEnd();
    }
    oprot.writeFieldBegin(CTYPE_FIELD_DESC);
    oprot.writeByte(this.ctype);
    oprot.writeFieldEnd();
    oprot.writeFieldBegin(SUBTYPE_FIELD_DESC);
    oprot.writeByte(this.subtype);
    oprot.writeFieldEnd();
    oprot.writeFieldStop();
    oprot.writeStructEnd();
  }

  @Override
  public String toString() {
    // Produces text such as SearchParams(query:abc, filter:null, sorting:null, ctype:0,
    // subtype:0); bytes print as numbers even when unset.
    StringBuilder sb = new StringBuilder("SearchParams(");

    sb.append("query:");
    if (this.query == null) {
      sb.append("null");
    } else {
      sb.append(this.query);
    }
    sb.append(", ");
    sb.append("filter:");
    if (this.filter == null) {
      sb.append("null");
    } else {
      sb.append(this.filter);
    }
    sb.append(", ");
    sb.append("sorting:");
    if (this.sorting == null) {
      sb.append("null");
    } else {
      sb.append(this.sorting);
    }
    sb.append(", ");
    sb.append("ctype:");
    sb.append(this.ctype);
    sb.append(", ");
    sb.append("subtype:");
    sb.append(this.subtype);
    sb.append(")");
    return sb.toString();
  }

  /**
   * Has no checks, so the calls from read and write never throw here.
   */
  public void validate() throws TException {
  }

  /**
   * Replaces default field-by-field serialization with the struct's compact-protocol encoding on
   * the object stream; TException is wrapped in IOException to fit the serialization method
   * signature.
   */
  private void writeObject(ObjectOutputStream out) throws IOException {
    try {
      write(new TCompactProtocol(new TIOStreamTransport(out)));
    } catch (TException te) {
      throw new IOException(te);
    }
  }

  /**
   * Must use the same protocol as writeObject, or the bytes on the stream are misread.
   */
  private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
    try {
      // Java deserialization skips field initializers, so the bit vector has to be created here.
      __isset_bit_vector = new BitSet(1);
      read(new TCompactProtocol(new TIOStreamTransport(in)));
    } catch (TException te) {
      throw new IOException(te);
    }
  }

  /** The set of fields this struct contains, along with convenience methods for finding and manipulating them. */
  public enum _Fields implements TFieldIdEnum {
    QUERY((short)1, "query"),
    FILTER((short)2, "filter"),
    SORTING((short)3, "sorting"),
    CTYPE((short)4, "ctype"),
    SUBTYPE((short)5, "subtype");

    /**
     * Find the _Fields constant that matches fieldId, or null if its not found.
     */
    public static _Fields findByThriftId(int fieldId) {
      // Returns null for any id outside 1 to 5, which read treats as an unknown field to skip.
      switch(fieldId) {
        case 1: // QUERY
          return QUERY;
        case 2: // FILTER
          return FILTER;
        case 3: // SORTING
          return SORTING;
        case 4: // CTYPE
          return CTYPE;
        case 5: // SUBTYPE
          return SUBTYPE;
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
