/*
 * Carries an application name and two string-to-string maps and encodes them through Thrift
 * protocols. Each member counts as set only when non-null, so no bit vector is needed. write emits
 * only set members, each map as a counted run of key and value strings. read fills members by wire
 * id, skipping unknown ids and mismatched types. The copy constructor gives the copy its own maps,
 * so entries can be added or removed on either side without affecting the other.
 */
package net.solbeno.log;

import java.io.Serializable;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

import org.apache.thrift.TBase;
import org.apache.thrift.TBaseHelper;
import org.apache.thrift.TException;
import org.apache.thrift.TFieldIdEnum;
import org.apache.thrift.TFieldRequirementType;
import org.apache.thrift.meta_data.FieldMetaData;
import org.apache.thrift.meta_data.FieldValueMetaData;
import org.apache.thrift.meta_data.MapMetaData;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TMap;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TStruct;
import org.apache.thrift.protocol.TType;

/**
 * Thrift struct for a startup event: application name, its parameters and optional stats. Field ids
 * are provisional (the setter order of the callers), since the IDL is not available.
 */
public class StartupInfo implements TBase<StartupInfo, StartupInfo._Fields>, Serializable, Cloneable {
  private static final TStruct STRUCT_DESC = new TStruct("StartupInfo");

  /**
   * Wire ids here must match the _Fields constants and the cases in findByThriftId, or data
   * written under one id is skipped when read.
   */
  private static final TField APPLICATION_FIELD_DESC = new TField("application", TType.STRING, (short)1);
  private static final TField PARAMETERS_FIELD_DESC = new TField("parameters", TType.MAP, (short)2);
  private static final TField STATS_FIELD_DESC = new TField("stats", TType.MAP, (short)3);

  private String application;
  private Map<String, String> parameters;
  private Map<String, String> stats;

  public static final Map<_Fields, FieldMetaData> metaDataMap;

  static {
    Map<_Fields, FieldMetaData> tmpMap = new EnumMap<_Fields, FieldMetaData>(_Fields.class);
    tmpMap.put(_Fields.APPLICATION, new FieldMetaData("application", TFieldRequirementType.DEFAULT, 
        new FieldValueMetaData(TType.STRING)));
    // Both maps are declared with string keys and string values, the only element types read and
    // write handle.
    tmpMap.put(_Fields.PARAMETERS, new FieldMetaData("parameters", TFieldRequirementType.DEFAULT, 
        new MapMetaData(TType.MAP, 
            new FieldValueMetaData(TType.STRING), 
            new FieldValueMetaData(TType.STRING))));
    tmpMap.put(_Fields.STATS, new FieldMetaData("stats", TFieldRequirementType.DEFAULT, 
        new MapMetaData(TType.MAP, 
            new FieldValueMetaData(TType.STRING), 
            new FieldValueMetaData(TType.STRING))));
    metaDataMap = Collections.unmodifiableMap(tmpMap);
    FieldMetaData.addStructMetaDataMap(StartupInfo.class, metaDataMap);
  }

  public StartupInfo() {
  }

  /**
   * Performs a deep copy on <i>other</i>.
   */
  public StartupInfo(StartupInfo other) {
    // Each map is copied into a new HashMap; the string keys and values themselves are shared,
    // which suffices since strings are immutable.
    if (other.isSetApplication()) {
      this.application = other.application;
    }
    if (other.isSetParameters()) {
      this.parameters = new HashMap<String, String>(other.parameters);
    }
    if (other.isSetStats()) {
      this.stats = new HashMap<String, String>(other.stats);
    }
  }

  public StartupInfo deepCopy() {
    return new StartupInfo(this);
  }

  @Override
  public void clear() {
    this.application = null;
    this.parameters = null;
    this.stats = null;
  }

  public StartupInfo setApplication(String application) {
    this.application = application;
    return this;
  }

  public boolean isSetApplication() {
    return this.application != null;
  }

  /**
   * Stores the caller's map itself, not a copy, so later changes by the caller show up in this
   * struct and in what write emits; the same holds for setStats.
   */
  public StartupInfo setParameters(Map<String, String> parameters) {
    this.parameters = parameters;
    return this;
  }

  public boolean isSetParameters() {
    return this.parameters != null;
  }

  public StartupInfo setStats(Map<String, String> stats) {
    this.stats = stats;
    return this;
  }

  public boolean isSetStats() {
    return this.stats != null;
  }

  /**
   * The casts to Map are unchecked, so a map holding non-string entries is stored without error
   * and fails only later, when write casts an entry to String.
   */
  @SuppressWarnings("unchecked")
  public void setFieldValue(_Fields field, Object value) {
    switch (field) {
    case APPLICATION:
      this.application = (String)value;
      break;
    case PARAMETERS:
      this.parameters = (Map<String, String>)value;
      break;
    case STATS:
      this.stats = (Map<String, String>)value;
      break;
    }
  }

  public Object getFieldValue(_Fields field) {
    switch (field) {
    case APPLICATION:
      return this.application;
    case PARAMETERS:
      return this.parameters;
    case STATS:
      return this.stats;
    }
    throw new IllegalStateException();
  }

  /** Returns true if field corresponding to fieldID is set (has been assigned a value) and false otherwise */
  public boolean isSet(_Fields field) {
    if (field == null) {
      throw new IllegalArgumentException();
    }

    switch (field) {
    case APPLICATION:
      return isSetApplication();
    case PARAMETERS:
      return isSetParameters();
    case STATS:
      return isSetStats();
    }
    throw new IllegalStateException();
  }

  @Override
  public boolean equals(Object that) {
    if (that == null)
      return false;
    if (that instanceof StartupInfo)
      return this.equals((StartupInfo)that);
    return false;
  }

  /**
   * Members match when both are null or both are equal; maps compare by their entries through
   * Map.equals, so an empty map does not equal a null one.
   */
  public boolean equals(StartupInfo that) {
    if (that == null)
      return false;

    boolean this_present_application = true && this.isSetApplication();
    boolean that_present_application = true && that.isSetApplication();
    if (this_present_application || that_present_application) {
      if (!(this_present_application && that_present_application))
        return false;
      if (!this.application.equals(that.application))
        return false;
    }

    boolean this_present_parameters = true && this.isSetParameters();
    boolean that_present_parameters = true && that.isSetParameters();
    if (this_present_parameters || that_present_parameters) {
      if (!(this_present_parameters && that_present_parameters))
        return false;
      if (!this.parameters.equals(that.parameters))
        return false;
    }

    boolean this_present_stats = true && this.isSetStats();
    boolean that_present_stats = true && that.isSetStats();
    if (this_present_stats || that_present_stats) {
      if (!(this_present_stats && that_present_stats))
        return false;
      if (!this.stats.equals(that.stats))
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
   * Compares application, then parameters, then stats: an unset member sorts before a set one, and
   * values are compared only when both are set, with map ordering left to TBaseHelper.
   */
  public int compareTo(StartupInfo other) {
    if (!getClass().equals(other.getClass())) {
      return getClass().getName().compareTo(other.getClass().getName());
    }

    int lastComparison = 0;
    StartupInfo typedOther = (StartupInfo)other;

    lastComparison = Boolean.valueOf(isSetApplication()).compareTo(typedOther.isSetApplication());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetApplication()) {
      lastComparison = TBaseHelper.compareTo(this.application, typedOther.application);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetParameters()).compareTo(typedOther.isSetParameters());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetParameters()) {
      lastComparison = TBaseHelper.compareTo(this.parameters, typedOther.parameters);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetStats()).compareTo(typedOther.isSetStats());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetStats()) {
      lastComparison = TBaseHelper.compareTo(this.stats, typedOther.stats);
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
   * Reads fields until STOP in any order; members absent from the input keep their previous
   * values.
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
          case APPLICATION:
            if (field.type == TType.STRING) {
              this.application = iprot.readString();
            } else { 
              TProtocolUtil.skip(iprot, field.type);
            }
            break;
          case PARAMETERS:
            if (field.type == TType.MAP) {
              {
                // The declared count drives the loop, so exactly map.size key and value pairs are
                // consumed. The HashMap is created with capacity twice the count, e.g. 6 for 3
                // entries, to limit rehashing. A repeated key keeps its last value, and the
                // previous map is replaced rather than merged.
                TMap map = iprot.readMapBegin();
                this.parameters = new HashMap<String, String>(2 * map.size);
                for (int i = 0; i < map.size; ++i)
                {
                  String key = iprot.readString();
                  String val = iprot.readString();
                  this.parameters.put(key, val);
                }
                iprot.readMapEnd();
              }
            } else { 
              TProtocolUtil.skip(iprot, field.type);
            }
            break;
          case STATS:
            if (field.type == TType.MAP) {
              {
                TMap map = iprot.readMapBegin();
                this.stats = new HashMap<String, String>(2 * map.size);
                for (int i = 0; i < map.size; ++i)
                {
                  String key = iprot.readString();
                  String val = iprot.readString();
                  this.stats.put(key, val);
                }
                iprot.readMapEnd();
              }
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
   * Writes only non-null members, then the STOP marker that ends read's loop.
   */
  public void write(TProtocol oprot) throws TException {
    validate();

    oprot.writeStructBegin(STRUCT_DESC);
    if (this.application != null) {
      oprot.writeFieldBegin(APPLICATION_FIELD_DESC);
      oprot.writeString(this.application);
      oprot.writeFieldEnd();
    }
    if (this.parameters != null) {
      oprot.writeFieldBegin(PARAMETERS_FIELD_DESC);
      {
        // The entry count precedes the entries so read knows how many pairs follow; entries follow
        // HashMap iteration order, so two equal maps may be encoded in different orders.
        oprot.writeMapBegin(new TMap(TType.STRING, TType.STRING, this.parameters.size()));
        for (Map.Entry<String, String> elem : this.parameters.entrySet())
        {
          oprot.writeString(elem.getKey());
          oprot.writeString(elem.getValue());
        }
        oprot.writeMapEnd();
      }
      oprot.writeFieldEnd();
    }
    if (this.stats != null) {
      oprot.writeFieldBegin(STATS_FIELD_DESC);
      {
        oprot.writeMapBegin(new TMap(TType.STRING, TType.STRING, this.stats.size()));
        for (Map.Entry<String, String> elem : this.stats.entrySet())
        {
          oprot.writeString(elem.getKey());
          oprot.writeString(elem.getValue());
        }
        oprot.writeMapEnd();
      }
      oprot.writeFieldEnd();
    }
    oprot.writeFieldStop();
    oprot.writeStructEnd();
  }

  @Override
  public String toString() {
    // Produces text such as StartupInfo(application:app, parameters:{k=v}, stats:null), with maps
    // printed through their own toString.
    StringBuilder sb = new StringBuilder("StartupInfo(");

    sb.append("application:");
    if (this.application == null) {
      sb.append("null");
    } else {
      sb.append(this.application);
    }
    sb.append(", ");
    sb.append("parameters:");
    if (this.parameters == null) {
      sb.append("null");
    } else {
      sb.append(this.parameters);
    }
    sb.append(", ");
    sb.append("stats:");
    if (this.stats == null) {
      sb.append("null");
    } else {
      sb.append(this.stats);
    }
    sb.append(")");
    return sb.toString();
  }

  /**
   * Has no checks, so the calls from read and write never throw here.
   */
  public void validate() throws TException {
  }

  /** The set of fields this struct contains, along with convenience methods for finding and manipulating them. */
  public enum _Fields implements TFieldIdEnum {
    APPLICATION((short)1, "application"),
    PARAMETERS((short)2, "parameters"),
    STATS((short)3, "stats");

    /**
     * Find the _Fields constant that matches fieldId, or null if its not found.
     */
    public static _Fields findByThriftId(int fieldId) {
      // Returns null for any id outside 1 to 3, which read treats as an unknown field to skip.
      switch(fieldId) {
        case 1: // APPLICATION
          return APPLICATION;
        case 2: // PARAMETERS
          return PARAMETERS;
        case 3: // STATS
          return STATS;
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
