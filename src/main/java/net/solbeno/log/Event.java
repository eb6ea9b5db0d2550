package net.solbeno.log;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.Collections;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.thrift.TBase;
import org.apache.thrift.TBaseHelper;
import org.apache.thrift.TException;
import org.apache.thrift.TFieldIdEnum;
import org.apache.thrift.TFieldRequirementType;
import org.apache.thrift.meta_data.FieldMetaData;
import org.apache.thrift.meta_data.FieldValueMetaData;
import org.apache.thrift.meta_data.ListMetaData;
import org.apache.thrift.meta_data.StructMetaData;
import org.apache.thrift.protocol.TCompactProtocol;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TList;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TStruct;
import org.apache.thrift.protocol.TType;
import org.apache.thrift.transport.TIOStreamTransport;

/**
 * Thrift struct for a logged event with 15 optional fields. Primitive fields record presence in
 * __isset_bit_vector, while object fields are present exactly when non-null. Java serialization
 * also goes through the Thrift compact encoding.
 */
public class Event implements TBase<Event, Event._Fields>, Serializable, Cloneable {
  private static final TStruct STRUCT_DESC = new TStruct("Event");

  /**
   * These wire ids must match the ids in _Fields and findByThriftId. Changing one means data
   * written before the change is read into the wrong field or skipped.
   */
  private static final TField TYPE_FIELD_DESC = new TField("type", TType.BYTE, (short)1);
  private static final TField SUBTYPE_FIELD_DESC = new TField("subtype", TType.BYTE, (short)2);
  private static final TField ZID_FIELD_DESC = new TField("zid", TType.STRING, (short)3);
  private static final TField TIMESTAMP_FIELD_DESC = new TField("timestamp", TType.I64, (short)4);
  private static final TField PLATFORM_FIELD_DESC = new TField("platform", TType.BYTE, (short)5);
  private static final TField USER_FIELD_DESC = new TField("user", TType.STRUCT, (short)6);
  private static final TField ITEM_FIELD_DESC = new TField("item", TType.STRUCT, (short)7);
  private static final TField PARAMS_FIELD_DESC = new TField("params", TType.STRUCT, (short)8);
  private static final TField CLICK_FIELD_DESC = new TField("click", TType.STRUCT, (short)9);
  private static final TField LIST_ID_FIELD_DESC = new TField("listId", TType.STRING, (short)10);
  private static final TField SHOWN_FIELD_DESC = new TField("shown", TType.LIST, (short)11);
  private static final TField STARTUP_FIELD_DESC = new TField("startup", TType.STRUCT, (short)12);
  private static final TField COMPONENT_FIELD_DESC = new TField("component", TType.STRING, (short)13);
  private static final TField CLIENT_FIELD_DESC = new TField("client", TType.STRUCT, (short)14);
  private static final TField RAWTIMESTAMP_FIELD_DESC = new TField("rawtimestamp", TType.I64, (short)15);

  private byte type;
  private byte subtype;
  private String zid;
  private long timestamp;
  private byte platform;
  private User user;
  private Item item;
  private SearchParams params;
  private ClickInfo click;
  private String listId;
  private List<Item> shown;
  private StartupInfo startup;
  private String component;
  private Client client;
  private long rawtimestamp;

  // bit positions in __isset_bit_vector for the primitive fields
  private static final int __TYPE_ISSET_ID = 0;
  private static final int __SUBTYPE_ISSET_ID = 1;
  private static final int __TIMESTAMP_ISSET_ID = 2;
  private static final int __PLATFORM_ISSET_ID = 3;
  private static final int __RAWTIMESTAMP_ISSET_ID = 4;
  /**
   * There is one bit per primitive field, using indices 0 to 4 from the constants above. For
   * example, after setType and setRawtimestamp, bits 0 and 4 are set. A new primitive field needs
   * its own unused index.
   */
  private BitSet __isset_bit_vector = new BitSet(5);

  public static final Map<_Fields, FieldMetaData> metaDataMap;

  static {
    // EnumMap keeps the entries in field id order. The map is wrapped as unmodifiable and
    // registered under Event.class so Thrift metadata lookups can find it by class.
    Map<_Fields, FieldMetaData> tmpMap = new EnumMap<_Fields, FieldMetaData>(_Fields.class);
    tmpMap.put(_Fields.TYPE, new FieldMetaData("type", TFieldRequirementType.DEFAULT, 
        new FieldValueMetaData(TType.BYTE)));
    tmpMap.put(_Fields.SUBTYPE, new FieldMetaData("subtype", TFieldRequirementType.DEFAULT, 
        new FieldValueMetaData(TType.BYTE)));
    tmpMap.put(_Fields.ZID, new FieldMetaData("zid", TFieldRequirementType.DEFAULT, 
        new FieldValueMetaData(TType.STRING)));
    tmpMap.put(_Fields.TIMESTAMP, new FieldMetaData("timestamp", TFieldRequirementType.DEFAULT, 
        new FieldValueMetaData(TType.I64)));
    tmpMap.put(_Fields.PLATFORM, new FieldMetaData("platform", TFieldRequirementType.DEFAULT, 
        new FieldValueMetaData(TType.BYTE)));
    tmpMap.put(_Fields.USER, new FieldMetaData("user", TFieldRequirementType.DEFAULT, 
        new StructMetaData(TType.STRUCT, User.class)));
    tmpMap.put(_Fields.ITEM, new FieldMetaData("item", TFieldRequirementType.DEFAULT, 
        new StructMetaData(TType.STRUCT, Item.class)));
    tmpMap.put(_Fields.PARAMS, new FieldMetaData("params", TFieldRequirementType.DEFAULT, 
        new StructMetaData(TType.STRUCT, SearchParams.class)));
    tmpMap.put(_Fields.CLICK, new FieldMetaData("click", TFieldRequirementType.DEFAULT, 
        new StructMetaData(TType.STRUCT, ClickInfo.class)));
    tmpMap.put(_Fields.LIST_ID, new FieldMetaData("listId", TFieldRequirementType.DEFAULT, 
        new FieldValueMetaData(TType.STRING)));
    tmpMap.put(_Fields.SHOWN, new FieldMetaData("shown", TFieldRequirementType.DEFAULT, 
        new ListMetaData(TType.LIST, 
            new StructMetaData(TType.STRUCT, Item.class))));
    tmpMap.put(_Fields.STARTUP, new FieldMetaData("startup", TFieldRequirementType.DEFAULT, 
        new StructMetaData(TType.STRUCT, StartupInfo.class)));
    tmpMap.put(_Fields.COMPONENT, new FieldMetaData("component", TFieldRequirementType.DEFAULT, 
        new FieldValueMetaData(TType.STRING)));
    tmpMap.put(_Fields.CLIENT, new FieldMetaData("client", TFieldRequirementType.DEFAULT, 
        new StructMetaData(TType.STRUCT, Client.class)));
    tmpMap.put(_Fields.RAWTIMESTAMP, new FieldMetaData("rawtimestamp", TFieldRequirementType.DEFAULT, 
        new FieldValueMetaData(TType.I64)));
    metaDataMap = Collections.unmodifiableMap(tmpMap);
    FieldMetaData.addStructMetaDataMap(Event.class, metaDataMap);
  }

  public Event() {
  }

  /**
   * All five primitive fields are marked set here, even when passed 0. The object fields count as
   * set only if the argument is non-null.
   */
  public Event(
    byte type,
    byte subtype,
    String zid,
    long timestamp,
    byte platform,
    User user,
    Item item,
    SearchParams params,
    ClickInfo click,
    String listId,
    List<Item> shown,
    StartupInfo startup,
    String component,
    Client client,
    long rawtimestamp)
  {
    this();
    this.type = type;
    this.setTypeIsSet(true);
    this.subtype = subtype;
    this.setSubtypeIsSet(true);
    this.zid = zid;
    this.timestamp = timestamp;
    this.setTimestampIsSet(true);
    this.platform = platform;
    this.setPlatformIsSet(true);
    this.user = user;
    this.item = item;
    this.params = params;
    this.click = click;
    this.listId = listId;
    this.shown = shown;
    this.startup = startup;
    this.component = component;
    this.client = client;
    this.rawtimestamp = rawtimestamp;
    this.setRawtimestampIsSet(true);
  }

  /**
   * Performs a deep copy on <i>other</i>.
   */
  public Event(Event other) {
    // The isset bits are copied first so primitive presence matches the source. Strings are shared
    // as-is. Nested structs and every element of shown are copied through their copy constructors,
    // and shown gets a new ArrayList, so changing the copy's list leaves the original alone.
    __isset_bit_vector.clear();
    __isset_bit_vector.or(other.__isset_bit_vector);
    this.type = other.type;
    this.subtype = other.subtype;
    if (other.isSetZid()) {
      this.zid = other.zid;
    }
    this.timestamp = other.timestamp;
    this.platform = other.platform;
    if (other.isSetUser()) {
      this.user = new User(other.user);
    }
    if (other.isSetItem()) {
      this.item = new Item(other.item);
    }
    if (other.isSetParams()) {
      this.params = new SearchParams(other.params);
    }
    if (other.isSetClick()) {
      this.click = new ClickInfo(other.click);
    }
    if (other.isSetListId()) {
      this.listId = other.listId;
    }
    if (other.isSetShown()) {
      List<Item> __this__shown = new ArrayList<Item>();
      for (Item other_element : other.shown) {
        __this__shown.add(new Item(other_element));
      }
      this.shown = __this__shown;
    }
    if (other.isSetStartup()) {
      this.startup = new StartupInfo(other.startup);
    }
    if (other.isSetComponent()) {
      this.component = other.component;
    }
    if (other.isSetClient()) {
      this.client = new Client(other.client);
    }
    this.rawtimestamp = other.rawtimestamp;
  }

  public Event deepCopy() {
    return new Event(this);
  }

  /**
   * Both the bit and the value are reset because getters, equals and write read the stored value
   * regardless of the bit.
   */
  @Override
  public void clear() {
    this.setTypeIsSet(false);
    this.type = 0;
    this.setSubtypeIsSet(false);
    this.subtype = 0;
    this.zid = null;
    this.setTimestampIsSet(false);
    this.timestamp = 0;
    this.setPlatformIsSet(false);
    this.platform = 0;
    this.user = null;
    this.item = null;
    this.params = null;
    this.click = null;
    this.listId = null;
    this.shown = null;
    this.startup = null;
    this.component = null;
    this.client = null;
    this.setRawtimestampIsSet(false);
    this.rawtimestamp = 0;
  }

  public byte getType() {
    return this.type;
  }

  public Event setType(byte type) {
    this.type = type;
    this.setTypeIsSet(true);
    return this;
  }

  /**
   * This clears only the presence bit. The stored byte stays, and getType(), equals() and write()
   * still use it.
   */
  public void unsetType() {
    __isset_bit_vector.clear(__TYPE_ISSET_ID);
  }

  /** Returns true if field type is set (has been assigned a value) and false otherwise */
  public boolean isSetType() {
    return __isset_bit_vector.get(__TYPE_ISSET_ID);
  }

  public void setTypeIsSet(boolean value) {
    __isset_bit_vector.set(__TYPE_ISSET_ID, value);
  }

  public byte getSubtype() {
    return this.subtype;
  }

  public Event setSubtype(byte subtype) {
    this.subtype = subtype;
    this.setSubtypeIsSet(true);
    return this;
  }

  public void unsetSubtype() {
    __isset_bit_vector.clear(__SUBTYPE_ISSET_ID);
  }

  /** Returns true if field subtype is set (has been assigned a value) and false otherwise */
  public boolean isSetSubtype() {
    return __isset_bit_vector.get(__SUBTYPE_ISSET_ID);
  }

  public void setSubtypeIsSet(boolean value) {
    __isset_bit_vector.set(__SUBTYPE_ISSET_ID, value);
  }

  public String getZid() {
    return this.zid;
  }

  public Event setZid(String zid) {
    this.zid = zid;
    return this;
  }

  public void unsetZid() {
    this.zid = null;
  }

  /** Returns true if field zid is set (has been assigned a value) and false otherwise */
  public boolean isSetZid() {
    return this.zid != null;
  }

  /**
   * Passing true does nothing. An object field counts as set only while it is non-null, so it can
   * only become set by assigning a value.
   */
  public void setZidIsSet(boolean value) {
    if (!value) {
      this.zid = null;
    }
  }

  public long getTimestamp() {
    return this.timestamp;
  }

  public Event setTimestamp(long timestamp) {
    this.timestamp = timestamp;
    this.setTimestampIsSet(true);
    return this;
  }

  public void unsetTimestamp() {
    __isset_bit_vector.clear(__TIMESTAMP_ISSET_ID);
  }

  /** Returns true if field timestamp is set (has been assigned a value) and false otherwise */
  public boolean isSetTimestamp() {
    return __isset_bit_vector.get(__TIMESTAMP_ISSET_ID);
  }

  public void setTimestampIsSet(boolean value) {
    __isset_bit_vector.set(__TIMESTAMP_ISSET_ID, value);
  }

  public byte getPlatform() {
    return this.platform;
  }

  public Event setPlatform(byte platform) {
    this.platform = platform;
    this.setPlatformIsSet(true);
    return this;
  }

  public void unsetPlatform() {
    __isset_bit_vector.clear(__PLATFORM_ISSET_ID);
  }

  /** Returns true if field platform is set (has been assigned a value) and false otherwise */
  public boolean isSetPlatform() {
    return __isset_bit_vector.get(__PLATFORM_ISSET_ID);
  }

  public void setPlatformIsSet(boolean value) {
    __isset_bit_vector.set(__PLATFORM_ISSET_ID, value);
  }

  public User getUser() {
    return this.user;
  }

  public Event setUser(User user) {
    this.user = user;
    return this;
  }

  public void unsetUser() {
    this.user = null;
  }

  /** Returns true if field user is set (has been assigned a value) and false otherwise */
  public boolean isSetUser() {
    return this.user != null;
  }

  public void setUserIsSet(boolean value) {
    if (!value) {
      this.user = null;
    }
  }

  public Item getItem() {
    return this.item;
  }

  public Event setItem(Item item) {
    this.item = item;
    return this;
  }

  public void unsetItem() {
    this.item = null;
  }

  /** Returns true if field item is set (has been assigned a value) and false otherwise */
  public boolean isSetItem() {
    return this.item != null;
  }

  public void setItemIsSet(boolean value) {
    if (!value) {
      this.item = null;
    }
  }

  public SearchParams getParams() {
    return this.params;
  }

  public Event setParams(SearchParams params) {
    this.params = params;
    return this;
  }

  public void unsetParams() {
    this.params = null;
  }

  /** Returns true if field params is set (has been assigned a value) and false otherwise */
  public boolean isSetParams() {
    return this.params != null;
  }

  public void setParamsIsSet(boolean value) {
    if (!value) {
      this.params = null;
    }
  }

  public ClickInfo getClick() {
    return this.click;
  }

  public Event setClick(ClickInfo click) {
    this.click = click;
    return this;
  }

  public void unsetClick() {
    this.click = null;
  }

  /** Returns true if field click is set (has been assigned a value) and false otherwise */
  public boolean isSetClick() {
    return this.click != null;
  }

  public void setClickIsSet(boolean value) {
    if (!value) {
      this.click = null;
    }
  }

  public String getListId() {
    return this.listId;
  }

  public Event setListId(String listId) {
    this.listId = listId;
    return this;
  }

  public void unsetListId() {
    this.listId = null;
  }

  /** Returns true if field listId is set (has been assigned a value) and false otherwise */
  public boolean isSetListId() {
    return this.listId != null;
  }

  public void setListIdIsSet(boolean value) {
    if (!value) {
      this.listId = null;
    }
  }

  public int getShownSize() {
    return (this.shown == null) ? 0 : this.shown.size();
  }

  /**
   * Returns null, not an empty iterator, when shown is unset, while getShownSize() reports 0 in
   * that case.
   */
  public Iterator<Item> getShownIterator() {
    return (this.shown == null) ? null : this.shown.iterator();
  }

  /**
   * The list is created on first use, so adding one element also makes shown count as set.
   */
  public void addToShown(Item elem) {
    if (this.shown == null) {
      this.shown = new ArrayList<Item>();
    }
    this.shown.add(elem);
  }

  /**
   * Returns the stored list itself; changes made through it change this event.
   */
  public List<Item> getShown() {
    return this.shown;
  }

  /**
   * Keeps the caller's list reference without copying it.
   */
  public Event setShown(List<Item> shown) {
    this.shown = shown;
    return this;
  }

  public void unsetShown() {
    this.shown = null;
  }

  /** Returns true if field shown is set (has been assigned a value) and false otherwise */
  public boolean isSetShown() {
    return this.shown != null;
  }

  public void setShownIsSet(boolean value) {
    if (!value) {
      this.shown = null;
    }
  }

  public StartupInfo getStartup() {
    return this.startup;
  }

  public Event setStartup(StartupInfo startup) {
    this.startup = startup;
    return this;
  }

  public void unsetStartup() {
    this.startup = null;
  }

  /** Returns true if field startup is set (has been assigned a value) and false otherwise */
  public boolean isSetStartup() {
    return this.startup != null;
  }

  public void setStartupIsSet(boolean value) {
    if (!value) {
      this.startup = null;
    }
  }

  public String getComponent() {
    return this.component;
  }

  public Event setComponent(String component) {
    this.component = component;
    return this;
  }

  public void unsetComponent() {
    this.component = null;
  }

  /** Returns true if field component is set (has been assigned a value) and false otherwise */
  public boolean isSetComponent() {
    return this.component != null;
  }

  public void setComponentIsSet(boolean value) {
    if (!value) {
      this.component = null;
    }
  }

  public Client getClient() {
    return this.client;
  }

  public Event setClient(Client client) {
    this.client = client;
    return this;
  }

  public void unsetClient() {
    this.client = null;
  }

  /** Returns true if field client is set (has been assigned a value) and false otherwise */
  public boolean isSetClient() {
    return this.client != null;
  }

  public void setClientIsSet(boolean value) {
    if (!value) {
      this.client = null;
    }
  }

  public long getRawtimestamp() {
    return this.rawtimestamp;
  }

  public Event setRawtimestamp(long rawtimestamp) {
    this.rawtimestamp = rawtimestamp;
    this.setRawtimestampIsSet(true);
    return this;
  }

  public void unsetRawtimestamp() {
    __isset_bit_vector.clear(__RAWTIMESTAMP_ISSET_ID);
  }

  /** Returns true if field rawtimestamp is set (has been assigned a value) and false otherwise */
  public boolean isSetRawtimestamp() {
    return __isset_bit_vector.get(__RAWTIMESTAMP_ISSET_ID);
  }

  public void setRawtimestampIsSet(boolean value) {
    __isset_bit_vector.set(__RAWTIMESTAMP_ISSET_ID, value);
  }

  /**
   * A null value unsets the field. Otherwise the value must be the boxed type of that field (Byte,
   * Long, String, the struct class or List), or the cast throws ClassCastException.
   */
  public void setFieldValue(_Fields field, Object value) {
    switch (field) {
    case TYPE:
      if (value == null) {
        unsetType();
      } else {
        setType((Byte)value);
      }
      break;

    case SUBTYPE:
      if (value == null) {
        unsetSubtype();
      } else {
        setSubtype((Byte)value);
      }
      break;

    case ZID:
      if (value == null) {
        unsetZid();
      } else {
        setZid((String)value);
      }
      break;

    case TIMESTAMP:
      if (value == null) {
        unsetTimestamp();
      } else {
        setTimestamp((Long)value);
      }
      break;

    case PLATFORM:
      if (value == null) {
        unsetPlatform();
      } else {
        setPlatform((Byte)value);
      }
      break;

    case USER:
      if (value == null) {
        unsetUser();
      } else {
        setUser((User)value);
      }
      break;

    case ITEM:
      if (value == null) {
        unsetItem();
      } else {
        setItem((Item)value);
      }
      break;

    case PARAMS:
      if (value == null) {
        unsetParams();
      } else {
        setParams((SearchParams)value);
      }
      break;

    case CLICK:
      if (value == null) {
        unsetClick();
      } else {
        setClick((ClickInfo)value);
      }
      break;

    case LIST_ID:
      if (value == null) {
        unsetListId();
      } else {
        setListId((String)value);
      }
      break;

    case SHOWN:
      if (value == null) {
        unsetShown();
      } else {
        setShown((List<Item>)value);
      }
      break;

    case STARTUP:
      if (value == null) {
        unsetStartup();
      } else {
        setStartup((StartupInfo)value);
      }
      break;

    case COMPONENT:
      if (value == null) {
        unsetComponent();
      } else {
        setComponent((String)value);
      }
      break;

    case CLIENT:
      if (value == null) {
        unsetClient();
      } else {
        setClient((Client)value);
      }
      break;

    case RAWTIMESTAMP:
      if (value == null) {
        unsetRawtimestamp();
      } else {
        setRawtimestamp((Long)value);
      }
      break;

    }
  }

  /**
   * Primitive fields come back boxed even when unset, carrying the stored value. A null field
   * throws NullPointerException from the switch, so the final throw is only hit by an enum
   * constant with no case.
   */
  public Object getFieldValue(_Fields field) {
    switch (field) {
    case TYPE:
      return new Byte(getType());

    case SUBTYPE:
      return new Byte(getSubtype());

    case ZID:
      return getZid();

    case TIMESTAMP:
      return new Long(getTimestamp());

    case PLATFORM:
      return new Byte(getPlatform());

    case USER:
      return getUser();

    case ITEM:
      return getItem();

    case PARAMS:
      return getParams();

    case CLICK:
      return getClick();

    case LIST_ID:
      return getListId();

    case SHOWN:
      return getShown();

    case STARTUP:
      return getStartup();

    case COMPONENT:
      return getComponent();

    case CLIENT:
      return getClient();

    case RAWTIMESTAMP:
      return new Long(getRawtimestamp());

    }
    throw new IllegalStateException();
  }

  /** Returns true if field corresponding to fieldID is set (has been assigned a value) and false otherwise */
  public boolean isSet(_Fields field) {
    // A null field is rejected here with IllegalArgumentException, before the switch would throw
    // NullPointerException.
    if (field == null) {
      throw new IllegalArgumentException();
    }

    switch (field) {
    case TYPE:
      return isSetType();
    case SUBTYPE:
      return isSetSubtype();
    case ZID:
      return isSetZid();
    case TIMESTAMP:
      return isSetTimestamp();
    case PLATFORM:
      return isSetPlatform();
    case USER:
      return isSetUser();
    case ITEM:
      return isSetItem();
    case PARAMS:
      return isSetParams();
    case CLICK:
      return isSetClick();
    case LIST_ID:
      return isSetListId();
    case SHOWN:
      return isSetShown();
    case STARTUP:
      return isSetStartup();
    case COMPONENT:
      return isSetComponent();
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
    if (that instanceof Event)
      return this.equals((Event)that);
    return false;
  }

  /**
   * Primitive fields are compared by value whether or not their isset bits are set, so an unset
   * field holding 0 equals a set field holding 0. Object fields match when both are null, or both
   * are non-null and equal. shown uses List.equals, so element order matters.
   */
  public boolean equals(Event that) {
    if (that == null)
      return false;

    boolean this_present_type = true;
    boolean that_present_type = true;
    if (this_present_type || that_present_type) {
      if (!(this_present_type && that_present_type))
        return false;
      if (this.type != that.type)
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

    boolean this_present_user = true && this.isSetUser();
    boolean that_present_user = true && that.isSetUser();
    if (this_present_user || that_present_user) {
      if (!(this_present_user && that_present_user))
        return false;
      if (!this.user.equals(that.user))
        return false;
    }

    boolean this_present_item = true && this.isSetItem();
    boolean that_present_item = true && that.isSetItem();
    if (this_present_item || that_present_item) {
      if (!(this_present_item && that_present_item))
        return false;
      if (!this.item.equals(that.item))
        return false;
    }

    boolean this_present_params = true && this.isSetParams();
    boolean that_present_params = true && that.isSetParams();
    if (this_present_params || that_present_params) {
      if (!(this_present_params && that_present_params))
        return false;
      if (!this.params.equals(that.params))
        return false;
    }

    boolean this_present_click = true && this.isSetClick();
    boolean that_present_click = true && that.isSetClick();
    if (this_present_click || that_present_click) {
      if (!(this_present_click && that_present_click))
        return false;
      if (!this.click.equals(that.click))
        return false;
    }

    boolean this_present_listId = true && this.isSetListId();
    boolean that_present_listId = true && that.isSetListId();
    if (this_present_listId || that_present_listId) {
      if (!(this_present_listId && that_present_listId))
        return false;
      if (!this.listId.equals(that.listId))
        return false;
    }

    boolean this_present_shown = true && this.isSetShown();
    boolean that_present_shown = true && that.isSetShown();
    if (this_present_shown || that_present_shown) {
      if (!(this_present_shown && that_present_shown))
        return false;
      if (!this.shown.equals(that.shown))
        return false;
    }

    boolean this_present_startup = true && this.isSetStartup();
    boolean that_present_startup = true && that.isSetStartup();
    if (this_present_startup || that_present_startup) {
      if (!(this_present_startup && that_present_startup))
        return false;
      if (!this.startup.equals(that.startup))
        return false;
    }

    boolean this_present_component = true && this.isSetComponent();
    boolean that_present_component = true && that.isSetComponent();
    if (this_present_component || that_present_component) {
      if (!(this_present_component && that_present_component))
        return false;
      if (!this.component.equals(that.component))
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
   * Every Event hashes to 0. This keeps hashCode consistent with equals whatever fields are set.
   */
  @Override
  public int hashCode() {
    return 0;
  }

  /**
   * Events are ordered field by field in id order. For each field an unset value sorts before a
   * set one, since Boolean false compares below true. Values are compared only when both sides are
   * set. A null argument throws NullPointerException at getClass().
   */
  public int compareTo(Event other) {
    if (!getClass().equals(other.getClass())) {
      return getClass().getName().compareTo(other.getClass().getName());
    }

    int lastComparison = 0;
    Event typedOther = (Event)other;

    lastComparison = Boolean.valueOf(isSetType()).compareTo(typedOther.isSetType());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetType()) {
      lastComparison = TBaseHelper.compareTo(this.type, typedOther.type);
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
    lastComparison = Boolean.valueOf(isSetUser()).compareTo(typedOther.isSetUser());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetUser()) {
      lastComparison = TBaseHelper.compareTo(this.user, typedOther.user);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetItem()).compareTo(typedOther.isSetItem());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetItem()) {
      lastComparison = TBaseHelper.compareTo(this.item, typedOther.item);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetParams()).compareTo(typedOther.isSetParams());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetParams()) {
      lastComparison = TBaseHelper.compareTo(this.params, typedOther.params);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetClick()).compareTo(typedOther.isSetClick());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetClick()) {
      lastComparison = TBaseHelper.compareTo(this.click, typedOther.click);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetListId()).compareTo(typedOther.isSetListId());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetListId()) {
      lastComparison = TBaseHelper.compareTo(this.listId, typedOther.listId);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetShown()).compareTo(typedOther.isSetShown());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetShown()) {
      lastComparison = TBaseHelper.compareTo(this.shown, typedOther.shown);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetStartup()).compareTo(typedOther.isSetStartup());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetStartup()) {
      lastComparison = TBaseHelper.compareTo(this.startup, typedOther.startup);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetComponent()).compareTo(typedOther.isSetComponent());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetComponent()) {
      lastComparison = TBaseHelper.compareTo(this.component, typedOther.component);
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

  /**
   * Returns null for ids outside 1 to 15.
   */
  public _Fields fieldForId(int fieldId) {
    return _Fields.findByThriftId(fieldId);
  }

  /**
   * Reading does not clear the struct first, so fields absent from the input keep their old values
   * when an existing Event is reused. The loop runs until the STOP marker. Unknown field ids are
   * skipped, so data with extra fields can still be read. A known id arriving with an unexpected
   * wire type is skipped too, and that field is left unchanged.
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
          case TYPE:
            if (field.type == TType.BYTE) {
              this.type = iprot.readByte();
              this.setTypeIsSet(true);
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
          case USER:
            if (field.type == TType.STRUCT) {
              // Each occurrence allocates a fresh struct, so if the same field id appears twice
              // the last one wins.
              this.user = new User();
              this.user.read(iprot);
            } else { 
              TProtocolUtil.skip(iprot, field.type);
            }
            break;
          case ITEM:
            if (field.type == TType.STRUCT) {
              this.item = new Item();
              this.item.read(iprot);
            } else { 
              TProtocolUtil.skip(iprot, field.type);
            }
            break;
          case PARAMS:
            if (field.type == TType.STRUCT) {
              this.params = new SearchParams();
              this.params.read(iprot);
            } else { 
              TProtocolUtil.skip(iprot, field.type);
            }
            break;
          case CLICK:
            if (field.type == TType.STRUCT) {
              this.click = new ClickInfo();
              this.click.read(iprot);
            } else { 
              TProtocolUtil.skip(iprot, field.type);
            }
            break;
          case LIST_ID:
            if (field.type == TType.STRING) {
              this.listId = iprot.readString();
            } else { 
              TProtocolUtil.skip(iprot, field.type);
            }
            break;
          case SHOWN:
            if (field.type == TType.LIST) {
              {
                TList list = iprot.readListBegin();
                // The capacity comes from the count in the list header. A negative count makes the
                // ArrayList constructor throw IllegalArgumentException before any element is read.
                this.shown = new ArrayList<Item>(list.size);
                for (int i = 0; i < list.size; ++i)
                {
                  Item elem;
                  elem = new Item();
                  elem.read(iprot);
                  this.shown.add(elem);
                }
                iprot.readListEnd();
              }
            } else { 
              TProtocolUtil.skip(iprot, field.type);
            }
            break;
          case STARTUP:
            if (field.type == TType.STRUCT) {
              this.startup = new StartupInfo();
              this.startup.read(iprot);
            } else { 
              TProtocolUtil.skip(iprot, field.type);
            }
            break;
          case COMPONENT:
            if (field.type == TType.STRING) {
              this.component = iprot.readString();
            } else { 
              TProtocolUtil.skip(iprot, field.type);
            }
            break;
          case CLIENT:
            if (field.type == TType.STRUCT) {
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
      iprot.readFieldEnd();
    }
    iprot.readStructEnd();

    // Every field has DEFAULT requirement and validate() checks nothing, so any combination of
    // present fields is accepted.
    validate();
  }

  /**
   * Primitive fields are always written, even when their isset bit is clear, so an unset primitive
   * arrives on the other side as set, holding whatever value was stored (0 after clear()). Object
   * fields are left out when null. Fields go out in ascending id order, 1 to 15.
   */
  public void write(TProtocol oprot) throws TException {
    validate();

    oprot.writeStructBegin(STRUCT_DESC);
    oprot.writeFieldBegin(TYPE_FIELD_DESC);
    oprot.writeByte(this.type);
    oprot.writeFieldEnd();
    oprot.writeFieldBegin(SUBTYPE_FIELD_DESC);
    oprot.writeByte(this.subtype);
    oprot.writeFieldEnd();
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
    if (this.user != null) {
      oprot.writeFieldBegin(USER_FIELD_DESC);
      this.user.write(oprot);
      oprot.writeFieldEnd();
    }
    if (this.item != null) {
      oprot.writeFieldBegin(ITEM_FIELD_DESC);
      this.item.write(oprot);
      oprot.writeFieldEnd();
    }
    if (this.params != null) {
      oprot.writeFieldBegin(PARAMS_FIELD_DESC);
      this.params.write(oprot);
      oprot.writeFieldEnd();
    }
    if (this.click != null) {
      oprot.writeFieldBegin(CLICK_FIELD_DESC);
      this.click.write(oprot);
      oprot.writeFieldEnd();
    }
    if (this.listId != null) {
      oprot.writeFieldBegin(LIST_ID_FIELD_DESC);
      oprot.writeString(this.listId);
      oprot.writeFieldEnd();
    }
    if (this.shown != null) {
      oprot.writeFieldBegin(SHOWN_FIELD_DESC);
      {
        // The count in the list header is taken from size() before iterating, and elements go out
        // in list order. A null element throws NullPointerException partway through the write.
        oprot.writeListBegin(new TList(TType.STRUCT, this.shown.size()));
        for (Item elem : this.shown)        {
          elem.write(oprot);
        }
        oprot.writeListEnd();
      }
      oprot.writeFieldEnd();
    }
    if (this.startup != null) {
      oprot.writeFieldBegin(STARTUP_FIELD_DESC);
      this.startup.write(oprot);
      oprot.writeFieldEnd();
    }
    if (this.component != null) {
      oprot.writeFieldBegin(COMPONENT_FIELD_DESC);
      oprot.writeString(this.component);
      oprot.writeFieldEnd();
    }
    if (this.client != null) {
      oprot.writeFieldBegin(CLIENT_FIELD_DESC);
      this.client.write(oprot);
      oprot.writeFieldEnd();
    }
    oprot.writeFieldBegin(RAWTIMESTAMP_FIELD_DESC);
    oprot.writeI64(this.rawtimestamp);
    oprot.writeFieldEnd();
    // The STOP marker ends the struct. read() relies on it to leave its field loop.
    oprot.writeFieldStop();
    oprot.writeStructEnd();
  }

  /**
   * Primitive fields are printed even when unset, showing their stored value.
   */
  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder("Event(");

    sb.append("type:");
    sb.append(this.type);
    sb.append(", ");
    sb.append("subtype:");
    sb.append(this.subtype);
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
    sb.append("user:");
    if (this.user == null) {
      sb.append("null");
    } else {
      sb.append(this.user);
    }
    sb.append(", ");
    sb.append("item:");
    if (this.item == null) {
      sb.append("null");
    } else {
      sb.append(this.item);
    }
    sb.append(", ");
    sb.append("params:");
    if (this.params == null) {
      sb.append("null");
    } else {
      sb.append(this.params);
    }
    sb.append(", ");
    sb.append("click:");
    if (this.click == null) {
      sb.append("null");
    } else {
      sb.append(this.click);
    }
    sb.append(", ");
    sb.append("listId:");
    if (this.listId == null) {
      sb.append("null");
    } else {
      sb.append(this.listId);
    }
    sb.append(", ");
    sb.append("shown:");
    if (this.shown == null) {
      sb.append("null");
    } else {
      sb.append(this.shown);
    }
    sb.append(", ");
    sb.append("startup:");
    if (this.startup == null) {
      sb.append("null");
    } else {
      sb.append(this.startup);
    }
    sb.append(", ");
    sb.append("component:");
    if (this.component == null) {
      sb.append("null");
    } else {
      sb.append(this.component);
    }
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

  /**
   * No field is required, so there is nothing to check before write or after read.
   */
  public void validate() throws TException {
  }

  /**
   * Java serialization writes only the compact Thrift encoding of this struct. A TException is
   * wrapped in IOException to fit the ObjectOutputStream contract.
   */
  private void writeObject(ObjectOutputStream out) throws IOException {
    try {
      write(new TCompactProtocol(new TIOStreamTransport(out)));
    } catch (TException te) {
      throw new IOException(te);
    }
  }

  private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
    try {
      // Java deserialization skips field initializers, so the bit vector has to be created here.
      __isset_bit_vector = new BitSet(1);
      // This reads the same compact encoding writeObject produced. The BitSet starts at one bit
      // and grows as read() sets higher indices, up to bit 4.
      read(new TCompactProtocol(new TIOStreamTransport(in)));
    } catch (TException te) {
      throw new IOException(te);
    }
  }

  /** The set of fields this struct contains, along with convenience methods for finding and manipulating them. */
  public enum _Fields implements TFieldIdEnum {
    TYPE((short)1, "type"),
    SUBTYPE((short)2, "subtype"),
    ZID((short)3, "zid"),
    TIMESTAMP((short)4, "timestamp"),
    PLATFORM((short)5, "platform"),
    USER((short)6, "user"),
    ITEM((short)7, "item"),
    PARAMS((short)8, "params"),
    CLICK((short)9, "click"),
    LIST_ID((short)10, "listId"),
    SHOWN((short)11, "shown"),
    STARTUP((short)12, "startup"),
    COMPONENT((short)13, "component"),
    CLIENT((short)14, "client"),
    RAWTIMESTAMP((short)15, "rawtimestamp");

    /**
     * This map is filled once, in the static block below, from every constant's field name.
     */
    private static final Map<String, _Fields> byName = new HashMap<String, _Fields>();

    static {
      for (_Fields field : EnumSet.allOf(_Fields.class)) {
        byName.put(field.getFieldName(), field);
      }
    }

    /**
     * Find the _Fields constant that matches fieldId, or null if its not found.
     */
    public static _Fields findByThriftId(int fieldId) {
      switch(fieldId) {
        case 1: // TYPE
          return TYPE;
        case 2: // SUBTYPE
          return SUBTYPE;
        case 3: // ZID
          return ZID;
        case 4: // TIMESTAMP
          return TIMESTAMP;
        case 5: // PLATFORM
          return PLATFORM;
        case 6: // USER
          return USER;
        case 7: // ITEM
          return ITEM;
        case 8: // PARAMS
          return PARAMS;
        case 9: // CLICK
          return CLICK;
        case 10: // LIST_ID
          return LIST_ID;
        case 11: // SHOWN
          return SHOWN;
        case 12: // STARTUP
          return STARTUP;
        case 13: // COMPONENT
          return COMPONENT;
        case 14: // CLIENT
          return CLIENT;
        case 15: // RAWTIMESTAMP
          return RAWTIMESTAMP;
        default:
          return null;
      }
    }

    /**
     * Find the _Fields constant that matches fieldId, throwing an exception
     * if it is not found.
     */
    public static _Fields findByThriftIdOrThrow(int fieldId) {
      // Unlike findByThriftId, an unknown id here is an error; for example 16 gives "Field 16
      // doesn't exist!".
      _Fields fields = findByThriftId(fieldId);
      if (fields == null) throw new IllegalArgumentException("Field " + fieldId + " doesn't exist!");
      return fields;
    }

    /**
     * Find the _Fields constant that matches name, or null if its not found.
     */
    public static _Fields findByName(String name) {
      // The match is exact and case-sensitive on the field name, so "listId" is found but
      // "LIST_ID" is not. An unknown name gives null.
      return byName.get(name);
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
