/*
 * Wraps an ordered list of Payload records in a one-field Thrift struct, so they can be written to
 * or read from a TProtocol as a single message. Callers append with addToPayloads, which creates
 * the list on first use. write then emits the list as field 1, with each element serialized by
 * Payload.write in list order. read rebuilds the list by reading the announced number of Payload
 * structs. A null list means the field is unset and is left out of the output, which differs from
 * an empty list.
 */
package net.solbeno.log;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import org.apache.thrift.TBase;
import org.apache.thrift.TBaseHelper;
import org.apache.thrift.TException;
import org.apache.thrift.TFieldIdEnum;
import org.apache.thrift.TFieldRequirementType;
import org.apache.thrift.meta_data.FieldMetaData;
import org.apache.thrift.meta_data.ListMetaData;
import org.apache.thrift.meta_data.StructMetaData;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TList;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TStruct;
import org.apache.thrift.protocol.TType;

/**
 * Thrift struct sent as the logsink request body: the queued payloads in order.
 */
public class PayloadList implements TBase<PayloadList, PayloadList._Fields>, Serializable, Cloneable {
  private static final TStruct STRUCT_DESC = new TStruct("PayloadList");

  /**
   * Field 1, declared as a LIST; its element type, STRUCT, is given separately when write starts
   * the list.
   */
  private static final TField PAYLOADS_FIELD_DESC = new TField("payloads", TType.LIST, (short)1);

  /**
   * Null until addToPayloads, setFieldValue or read assigns it. Null and an empty list differ in
   * isSetPayloads, equals and what write emits.
   */
  private List<Payload> payloads;

  public static final Map<_Fields, FieldMetaData> metaDataMap;

  static {
    Map<_Fields, FieldMetaData> tmpMap = new EnumMap<_Fields, FieldMetaData>(_Fields.class);
    tmpMap.put(_Fields.PAYLOADS, new FieldMetaData("payloads", TFieldRequirementType.DEFAULT, 
        new ListMetaData(TType.LIST, 
            new StructMetaData(TType.STRUCT, Payload.class))));
    metaDataMap = Collections.unmodifiableMap(tmpMap);
    FieldMetaData.addStructMetaDataMap(PayloadList.class, metaDataMap);
  }

  public PayloadList() {
  }

  /**
   * Performs a deep copy on <i>other</i>.
   */
  public PayloadList(PayloadList other) {
    // Each element is copied through the Payload copy constructor, so the new list shares no
    // Payload with other; an unset list stays null.
    if (other.isSetPayloads()) {
      List<Payload> __this__payloads = new ArrayList<Payload>();
      for (Payload other_element : other.payloads) {
        __this__payloads.add(new Payload(other_element));
      }
      this.payloads = __this__payloads;
    }
  }

  public PayloadList deepCopy() {
    return new PayloadList(this);
  }

  @Override
  public void clear() {
    // Drops the whole list, so the field becomes unset rather than empty.
    this.payloads = null;
  }

  public void addToPayloads(Payload elem) {
    // The list is created on first use, so the first append also marks the field as set. Elements
    // are stored by reference, not copied.
    if (this.payloads == null) {
      this.payloads = new ArrayList<Payload>();
    }
    this.payloads.add(elem);
  }

  public boolean isSetPayloads() {
    return this.payloads != null;
  }

  @SuppressWarnings("unchecked")
  public void setFieldValue(_Fields field, Object value) {
    switch (field) {
    case PAYLOADS:
      // Stores the caller's list itself rather than a copy, so later changes to that list show up
      // here. The cast is unchecked, so an element of another type fails only when it is used.
      this.payloads = (List<Payload>)value;
      break;
    }
  }

  public Object getFieldValue(_Fields field) {
    switch (field) {
    case PAYLOADS:
      // Returns the live list, so callers can change it in place.
      return this.payloads;
    }
    throw new IllegalStateException();
  }

  /** Returns true if field corresponding to fieldID is set (has been assigned a value) and false otherwise */
  public boolean isSet(_Fields field) {
    if (field == null) {
      throw new IllegalArgumentException();
    }

    switch (field) {
    case PAYLOADS:
      return isSetPayloads();
    }
    throw new IllegalStateException();
  }

  @Override
  public boolean equals(Object that) {
    if (that == null)
      return false;
    if (that instanceof PayloadList)
      return this.equals((PayloadList)that);
    return false;
  }

  public boolean equals(PayloadList that) {
    if (that == null)
      return false;

    // Both lists must be set or both unset. When both are set, List.equals compares them element
    // by element in order through Payload.equals, so the same records in another order are
    // unequal.
    boolean this_present_payloads = true && this.isSetPayloads();
    boolean that_present_payloads = true && that.isSetPayloads();
    if (this_present_payloads || that_present_payloads) {
      if (!(this_present_payloads && that_present_payloads))
        return false;
      if (!this.payloads.equals(that.payloads))
        return false;
    }

    return true;
  }

  @Override
  public int hashCode() {
    // Returns the same value for every instance, which stays consistent with equals whatever the
    // field value.
    return 0;
  }

  public int compareTo(PayloadList other) {
    if (!getClass().equals(other.getClass())) {
      return getClass().getName().compareTo(other.getClass().getName());
    }

    int lastComparison = 0;
    PayloadList typedOther = (PayloadList)other;

    // An unset list sorts before a set one. Between two set lists, the order comes from
    // TBaseHelper.compareTo.
    lastComparison = Boolean.valueOf(isSetPayloads()).compareTo(typedOther.isSetPayloads());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetPayloads()) {
      lastComparison = TBaseHelper.compareTo(this.payloads, typedOther.payloads);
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
   * When field 1 arrives it replaces any existing list with a fresh one; if it is absent, the list
   * keeps its previous value.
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
          case PAYLOADS:
            if (field.type == TType.LIST) {
              {
                TList list = iprot.readListBegin();
                // The list is presized to the count the protocol announced, and exactly that many
                // Payload structs are read before readListEnd.
                this.payloads = new ArrayList<Payload>(list.size);
                for (int i = 0; i < list.size; ++i)
                {
                  Payload elem = new Payload();
                  elem.read(iprot);
                  this.payloads.add(elem);
                }
                iprot.readListEnd();
              }
            } else { 
              // A payloads field with a wire type other than LIST is skipped, and the list stays
              // as it was.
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
    // A null list writes no field at all, so a reader leaves its list null; an empty list is still
    // written, with a count of 0.
    if (this.payloads != null) {
      oprot.writeFieldBegin(PAYLOADS_FIELD_DESC);
      {
        // The header carries the element type and count ahead of the elements; read uses that
        // count to know how many Payload structs follow.
        oprot.writeListBegin(new TList(TType.STRUCT, this.payloads.size()));
        for (Payload elem : this.payloads)
        {
          elem.write(oprot);
        }
        oprot.writeListEnd();
      }
      oprot.writeFieldEnd();
    }
    oprot.writeFieldStop();
    oprot.writeStructEnd();
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder("PayloadList(");

    sb.append("payloads:");
    if (this.payloads == null) {
      sb.append("null");
    } else {
      sb.append(this.payloads);
    }
    sb.append(")");
    return sb.toString();
  }

  public void validate() throws TException {
  }

  /** The set of fields this struct contains, along with convenience methods for finding and manipulating them. */
  public enum _Fields implements TFieldIdEnum {
    /**
     * Id 1 must match PAYLOADS_FIELD_DESC and the case in findByThriftId.
     */
    PAYLOADS((short)1, "payloads");

    /**
     * Find the _Fields constant that matches fieldId, or null if its not found.
     */
    public static _Fields findByThriftId(int fieldId) {
      switch(fieldId) {
        case 1: // PAYLOADS
          return PAYLOADS;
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
