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
import org.apache.thrift.meta_data.FieldMetaData;
import org.apache.thrift.meta_data.FieldValueMetaData;
import org.apache.thrift.meta_data.ListMetaData;
import org.apache.thrift.protocol.TCompactProtocol;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TList;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TStruct;
import org.apache.thrift.transport.TIOStreamTransport;

public class Item implements TBase<Item, Item._Fields>, Serializable, Cloneable {
  private static final TStruct STRUCT_DESC = new TStruct("Item");

  /**
   * The second argument is the Thrift wire type (3 byte, 8 i32, 11 string, 15 list, 2 bool, 6 i16)
   * and the third is the field id. Both must match the cases in read() and the ids in _Fields, and
   * changing either breaks already encoded data.
   */
  private static final TField CTYPE_FIELD_DESC = new TField("ctype", (byte)3, (short)1);
  private static final TField OLDID_FIELD_DESC = new TField("oldid", (byte)8, (short)2);
  private static final TField TITLE_FIELD_DESC = new TField("title", (byte)11, (short)3);
  private static final TField TAGS_FIELD_DESC = new TField("tags", (byte)15, (short)4);
  private static final TField OFFENSIVE_FIELD_DESC = new TField("offensive", (byte)2, (short)5);
  private static final TField CATEGORY_FIELD_DESC = new TField("category", (byte)3, (short)6);
  private static final TField SUBTYPE_FIELD_DESC = new TField("subtype", (byte)6, (short)7);
  private static final TField ID_FIELD_DESC = new TField("id", (byte)11, (short)8);

  private byte ctype;
  private int oldid;
  private String title;
  private List<String> tags;
  private boolean offensive;
  private byte category;
  private short subtype;
  private String id;
  /**
   * One bit per primitive field, at the indices below. Reference fields need no bit because null
   * marks them unset.
   */
  private BitSet __isset_bit_vector = new BitSet(5);

  public static final Map<_Fields, FieldMetaData> metaDataMap;
  private static final int __CTYPE_ISSET_ID = 0;
  private static final int __OLDID_ISSET_ID = 1;
  private static final int __OFFENSIVE_ISSET_ID = 2;
  private static final int __CATEGORY_ISSET_ID = 3;
  private static final int __SUBTYPE_ISSET_ID = 4;

  public Item()
  {
  }

  /**
   * Every primitive field is marked set. title, tags and id count as set only if the value passed
   * is non-null.
   */
  public Item(byte ctype, int oldid, String title, List<String> tags, boolean offensive, byte category, short subtype, String id)
  {
    this();
    this.ctype = ctype;
    setCtypeIsSet(true);
    this.oldid = oldid;
    setOldidIsSet(true);
    this.title = title;
    this.tags = tags;
    this.offensive = offensive;
    setOffensiveIsSet(true);
    this.category = category;
    setCategoryIsSet(true);
    this.subtype = subtype;
    setSubtypeIsSet(true);
    this.id = id;
  }

  /**
   * The tags list is copied into a new ArrayList, but its strings are shared. The isset bits are
   * copied by clearing and then OR-ing in the other item's bits.
   */
  public Item(Item other)
  {
    __isset_bit_vector.clear();
    __isset_bit_vector.or(other.__isset_bit_vector);
    this.ctype = other.ctype;
    this.oldid = other.oldid;
    if (other.isSetTitle()) {
      this.title = other.title;
    }
    if (other.isSetTags()) {
      List __this__tags = new ArrayList();
      for (String other_element : other.tags) {
        __this__tags.add(other_element);
      }
      this.tags = __this__tags;
    }
    this.offensive = other.offensive;
    this.category = other.category;
    this.subtype = other.subtype;
    if (other.isSetId())
      this.id = other.id;
  }

  public Item deepCopy()
  {
    return new Item(this);
  }

  /**
   * Restores the state of a new Item: primitives back to 0 or false with their bits cleared, and
   * references back to null.
   */
  public void clear()
  {
    setCtypeIsSet(false);
    this.ctype = 0;
    setOldidIsSet(false);
    this.oldid = 0;
    this.title = null;
    this.tags = null;
    setOffensiveIsSet(false);
    this.offensive = false;
    setCategoryIsSet(false);
    this.category = 0;
    setSubtypeIsSet(false);
    this.subtype = 0;
    this.id = null;
  }

  public byte getCtype()
  {
    return this.ctype;
  }

  public Item setCtype(byte ctype)
  {
    this.ctype = ctype;
    setCtypeIsSet(true);
    return this;
  }

  public void unsetCtype() {
    this.__isset_bit_vector.clear(0);
  }

  public boolean isSetCtype()
  {
    return this.__isset_bit_vector.get(0);
  }

  public void setCtypeIsSet(boolean value) {
    this.__isset_bit_vector.set(0, value);
  }

  public int getOldid() {
    return this.oldid;
  }

  public Item setOldid(int oldid) {
    this.oldid = oldid;
    setOldidIsSet(true);
    return this;
  }

  public void unsetOldid() {
    this.__isset_bit_vector.clear(1);
  }

  public boolean isSetOldid()
  {
    return this.__isset_bit_vector.get(1);
  }

  public void setOldidIsSet(boolean value) {
    this.__isset_bit_vector.set(1, value);
  }

  public String getTitle() {
    return this.title;
  }

  public Item setTitle(String title) {
    this.title = title;
    return this;
  }

  public void unsetTitle() {
    this.title = null;
  }

  public boolean isSetTitle()
  {
    return this.title != null;
  }

  public void setTitleIsSet(boolean value) {
    if (!value)
      this.title = null;
  }

  public int getTagsSize()
  {
    return this.tags == null ? 0 : this.tags.size();
  }

  /**
   * Returns null when tags are unset, whereas getTagsSize() returns 0 in that case.
   */
  public Iterator<String> getTagsIterator() {
    return this.tags == null ? null : this.tags.iterator();
  }

  /**
   * Creates the list on first use, which turns isSetTags() true.
   */
  public void addToTags(String elem) {
    if (this.tags == null) {
      this.tags = new ArrayList();
    }
    this.tags.add(elem);
  }

  /**
   * This returns the live list, not a copy.
   */
  public List<String> getTags() {
    return this.tags;
  }

  /**
   * The caller's list is stored by reference, so later changes to it show up here and in write().
   */
  public Item setTags(List<String> tags) {
    this.tags = tags;
    return this;
  }

  public void unsetTags() {
    this.tags = null;
  }

  public boolean isSetTags()
  {
    return this.tags != null;
  }

  public void setTagsIsSet(boolean value) {
    if (!value)
      this.tags = null;
  }

  public boolean isOffensive()
  {
    return this.offensive;
  }

  public Item setOffensive(boolean offensive) {
    this.offensive = offensive;
    setOffensiveIsSet(true);
    return this;
  }

  public void unsetOffensive() {
    this.__isset_bit_vector.clear(2);
  }

  public boolean isSetOffensive()
  {
    return this.__isset_bit_vector.get(2);
  }

  public void setOffensiveIsSet(boolean value) {
    this.__isset_bit_vector.set(2, value);
  }

  public byte getCategory() {
    return this.category;
  }

  public Item setCategory(byte category) {
    this.category = category;
    setCategoryIsSet(true);
    return this;
  }

  public void unsetCategory() {
    this.__isset_bit_vector.clear(3);
  }

  public boolean isSetCategory()
  {
    return this.__isset_bit_vector.get(3);
  }

  public void setCategoryIsSet(boolean value) {
    this.__isset_bit_vector.set(3, value);
  }

  public short getSubtype() {
    return this.subtype;
  }

  public Item setSubtype(short subtype) {
    this.subtype = subtype;
    setSubtypeIsSet(true);
    return this;
  }

  public void unsetSubtype() {
    this.__isset_bit_vector.clear(4);
  }

  public boolean isSetSubtype()
  {
    return this.__isset_bit_vector.get(4);
  }

  public void setSubtypeIsSet(boolean value) {
    this.__isset_bit_vector.set(4, value);
  }

  public String getId() {
    return this.id;
  }

  public Item setId(String id) {
    this.id = id;
    return this;
  }

  public void unsetId() {
    this.id = null;
  }

  public boolean isSetId()
  {
    return this.id != null;
  }

  public void setIdIsSet(boolean value) {
    if (!value)
      this.id = null;
  }

  /**
   * A null value unsets the field. Otherwise the value must be the matching boxed type (Byte,
   * Integer, Short, Boolean, String or List) or a ClassCastException follows. List elements are
   * not checked.
   */
  public void setFieldValue(_Fields field, Object value)
  {
    switch (field) {
    case CTYPE:
      if (value == null)
        unsetCtype();
      else {
        setCtype(((Byte)value).byteValue());
      }
      break;

    case OLDID:
      if (value == null)
        unsetOldid();
      else {
        setOldid(((Integer)value).intValue());
      }
      break;

    case TITLE:
      if (value == null)
        unsetTitle();
      else {
        setTitle((String)value);
      }
      break;

    case TAGS:
      if (value == null)
        unsetTags();
      else {
        setTags((List)value);
      }
      break;

    case OFFENSIVE:
      if (value == null)
        unsetOffensive();
      else {
        setOffensive(((Boolean)value).booleanValue());
      }
      break;

    case CATEGORY:
      if (value == null)
        unsetCategory();
      else {
        setCategory(((Byte)value).byteValue());
      }
      break;

    case SUBTYPE:
      if (value == null)
        unsetSubtype();
      else {
        setSubtype(((Short)value).shortValue());
      }
      break;

    case ID:
      if (value == null)
        unsetId();
      else
        setId((String)value);
      break;
    }
  }

  /**
   * Primitive fields are returned boxed even when unset, so 0 cannot be told apart from unset
   * here.
   */
  public Object getFieldValue(_Fields field)
  {
    switch (field) {
    case CTYPE:
      return Byte.valueOf(getCtype());

    case OLDID:
      return Integer.valueOf(getOldid());

    case TITLE:
      return getTitle();

    case TAGS:
      return getTags();

    case OFFENSIVE:
      return Boolean.valueOf(isOffensive());

    case CATEGORY:
      return Byte.valueOf(getCategory());

    case SUBTYPE:
      return Short.valueOf(getSubtype());

    case ID:
      return getId();
    }
    // Reached only for an enum constant that has no case above.
    throw new IllegalStateException();
  }

  public boolean isSet(_Fields field)
  {
    // A null field is rejected before the switch, which would otherwise throw
    // NullPointerException.
    if (field == null) {
      throw new IllegalArgumentException();
    }
    switch (field) {
    case CTYPE:
      return isSetCtype();
    case OLDID:
      return isSetOldid();
    case TITLE:
      return isSetTitle();
    case TAGS:
      return isSetTags();
    case OFFENSIVE:
      return isSetOffensive();
    case CATEGORY:
      return isSetCategory();
    case SUBTYPE:
      return isSetSubtype();
    case ID:
      return isSetId();
    }
    throw new IllegalStateException();
  }

  public boolean equals(Object that)
  {
    if (that == null)
      return false;
    if ((that instanceof Item)) {
      return equals((Item)that);
    }
    return false;
  }

  /**
   * The five primitive fields count as always present here: only their values are compared and
   * their isset bits are ignored. compareTo does check the bits, so an item whose ctype was
   * cleared to 0 equals one with setCtype((byte)0), yet the two compare as non-zero.
   */
  public boolean equals(Item that) {
    if (that == null) {
      return false;
    }
    boolean this_present_ctype = true;
    boolean that_present_ctype = true;
    if ((this_present_ctype) || (that_present_ctype)) {
      if ((!this_present_ctype) || (!that_present_ctype))
        return false;
      if (this.ctype != that.ctype) {
        return false;
      }
    }
    boolean this_present_oldid = true;
    boolean that_present_oldid = true;
    if ((this_present_oldid) || (that_present_oldid)) {
      if ((!this_present_oldid) || (!that_present_oldid))
        return false;
      if (this.oldid != that.oldid) {
        return false;
      }
    }
    boolean this_present_title = isSetTitle();
    boolean that_present_title = that.isSetTitle();
    if ((this_present_title) || (that_present_title)) {
      if ((!this_present_title) || (!that_present_title))
        return false;
      if (!this.title.equals(that.title)) {
        return false;
      }
    }
    boolean this_present_tags = isSetTags();
    boolean that_present_tags = that.isSetTags();
    if ((this_present_tags) || (that_present_tags)) {
      if ((!this_present_tags) || (!that_present_tags))
        return false;
      if (!this.tags.equals(that.tags)) {
        return false;
      }
    }
    boolean this_present_offensive = true;
    boolean that_present_offensive = true;
    if ((this_present_offensive) || (that_present_offensive)) {
      if ((!this_present_offensive) || (!that_present_offensive))
        return false;
      if (this.offensive != that.offensive) {
        return false;
      }
    }
    boolean this_present_category = true;
    boolean that_present_category = true;
    if ((this_present_category) || (that_present_category)) {
      if ((!this_present_category) || (!that_present_category))
        return false;
      if (this.category != that.category) {
        return false;
      }
    }
    boolean this_present_subtype = true;
    boolean that_present_subtype = true;
    if ((this_present_subtype) || (that_present_subtype)) {
      if ((!this_present_subtype) || (!that_present_subtype))
        return false;
      if (this.subtype != that.subtype) {
        return false;
      }
    }
    boolean this_present_id = isSetId();
    boolean that_present_id = that.isSetId();
    if ((this_present_id) || (that_present_id)) {
      if ((!this_present_id) || (!that_present_id))
        return false;
      if (!this.id.equals(that.id)) {
        return false;
      }
    }
    return true;
  }

  public int hashCode() {
    return 0;
  }

  public int compareTo(Item other) {
    // Items of different runtime classes are ordered by class name. A null argument throws
    // NullPointerException.
    if (!getClass().equals(other.getClass())) {
      return getClass().getName().compareTo(other.getClass().getName());
    }

    int lastComparison = 0;
    Item typedOther = (Item)other;

    // Boolean false sorts before true, so an item lacking a field orders before one that has it.
    // Fields are compared in id order, and the first difference decides.
    lastComparison = Boolean.valueOf(isSetCtype()).compareTo(Boolean.valueOf(typedOther.isSetCtype()));
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetCtype()) {
      lastComparison = TBaseHelper.compareTo(this.ctype, typedOther.ctype);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetOldid()).compareTo(Boolean.valueOf(typedOther.isSetOldid()));
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetOldid()) {
      lastComparison = TBaseHelper.compareTo(this.oldid, typedOther.oldid);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetTitle()).compareTo(Boolean.valueOf(typedOther.isSetTitle()));
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetTitle()) {
      lastComparison = TBaseHelper.compareTo(this.title, typedOther.title);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetTags()).compareTo(Boolean.valueOf(typedOther.isSetTags()));
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetTags()) {
      lastComparison = TBaseHelper.compareTo(this.tags, typedOther.tags);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetOffensive()).compareTo(Boolean.valueOf(typedOther.isSetOffensive()));
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetOffensive()) {
      lastComparison = TBaseHelper.compareTo(this.offensive, typedOther.offensive);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetCategory()).compareTo(Boolean.valueOf(typedOther.isSetCategory()));
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetCategory()) {
      lastComparison = TBaseHelper.compareTo(this.category, typedOther.category);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetSubtype()).compareTo(Boolean.valueOf(typedOther.isSetSubtype()));
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetSubtype()) {
      lastComparison = TBaseHelper.compareTo(this.subtype, typedOther.subtype);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetId()).compareTo(Boolean.valueOf(typedOther.isSetId()));
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetId()) {
      lastComparison = TBaseHelper.compareTo(this.id, typedOther.id);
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
   * read() merges into the current state without calling clear(). Fields absent from the input
   * keep their earlier values and isset bits.
   */
  public void read(TProtocol iprot)
    throws TException
  {
    TField field;
    iprot.readStructBegin();
    while (true)
    {
      field = iprot.readFieldBegin();
      // Type 0 is the stop marker emitted by writeFieldStop(), which ends the struct.
      if (field.type == 0) {
        break;
      }
      // Unknown field ids, and known ids arriving with a different wire type, are skipped instead
      // of failing. This lets data carrying extra or retyped fields still decode.
      switch (field.id) {
      case 1:
        if (field.type == 3) {
          this.ctype = iprot.readByte();
          setCtypeIsSet(true); } else {
          TProtocolUtil.skip(iprot, field.type);
        }
        break;
      case 2:
        if (field.type == 8) {
          this.oldid = iprot.readI32();
          setOldidIsSet(true); } else {
          TProtocolUtil.skip(iprot, field.type);
        }
        break;
      case 3:
        if (field.type == 11) {
          this.title = iprot.readString(); } else {
          TProtocolUtil.skip(iprot, field.type);
        }
        break;
      case 4:
        if (field.type == 15) {
          TList _list0 = iprot.readListBegin();
          // The list is sized from the count in the input. A negative count makes the ArrayList
          // constructor throw IllegalArgumentException.
          this.tags = new ArrayList(_list0.size);
          for (int _i1 = 0; _i1 < _list0.size; _i1++) {
            String _elem2 = iprot.readString();
            this.tags.add(_elem2);
          }
          iprot.readListEnd();
        } else {
          TProtocolUtil.skip(iprot, field.type);
        }
        break;
      case 5:
        if (field.type == 2) {
          this.offensive = iprot.readBool();
          setOffensiveIsSet(true); } else {
          TProtocolUtil.skip(iprot, field.type);
        }
        break;
      case 6:
        if (field.type == 3) {
          this.category = iprot.readByte();
          setCategoryIsSet(true); } else {
          TProtocolUtil.skip(iprot, field.type);
        }
        break;
      case 7:
        if (field.type == 6) {
          this.subtype = iprot.readI16();
          setSubtypeIsSet(true); } else {
          TProtocolUtil.skip(iprot, field.type);
        }
        break;
      case 8:
        if (field.type == 11) {
          this.id = iprot.readString(); } else {
          TProtocolUtil.skip(iprot, field.type);
        }
        break;
      default:
        TProtocolUtil.skip(iprot, field.type);
      }
      iprot.readFieldEnd();
    }
    iprot.readStructEnd();

    // Runs after the whole struct has been consumed, so it sees the final merged state.
    validate();
  }

  public void write(TProtocol oprot)
    throws TException
  {
    validate();

    oprot.writeStructBegin(STRUCT_DESC);
    // The five primitive fields are written even when their isset bit is clear, so a reader sees
    // them as set. After clear() they go out as 0 or false.
    oprot.writeFieldBegin(CTYPE_FIELD_DESC);
    oprot.writeByte(this.ctype);
    oprot.writeFieldEnd();
    oprot.writeFieldBegin(OLDID_FIELD_DESC);
    oprot.writeI32(this.oldid);
    oprot.writeFieldEnd();
    // Reference fields use null as "unset" and are left out of the output entirely when null.
    if (this.title != null) {
      oprot.writeFieldBegin(TITLE_FIELD_DESC);
      oprot.writeString(this.title);
      oprot.writeFieldEnd();
    }
    if (this.tags != null) {
      oprot.writeFieldBegin(TAGS_FIELD_DESC);
      // The declared element type (11, string) and count must match the elements that follow, or
      // the reader loses its place in the stream.
      oprot.writeListBegin(new TList((byte)11, this.tags.size()));
      for (String _iter3 : this.tags) {
        oprot.writeString(_iter3);
      }
      oprot.writeListEnd();
      oprot.writeFieldEnd();
    }
    oprot.writeFieldBegin(OFFENSIVE_FIELD_DESC);
    oprot.writeBool(this.offensive);
    oprot.writeFieldEnd();
    oprot.writeFieldBegin(CATEGORY_FIELD_DESC);
    oprot.writeByte(this.category);
    oprot.writeFieldEnd();
    oprot.writeFieldBegin(SUBTYPE_FIELD_DESC);
    oprot.writeI16(this.subtype);
    oprot.writeFieldEnd();
    if (this.id != null) {
      oprot.writeFieldBegin(ID_FIELD_DESC);
      oprot.writeString(this.id);
      oprot.writeFieldEnd();
    }
    oprot.writeFieldStop();
    oprot.writeStructEnd();
  }

  public String toString() {
    StringBuilder sb = new StringBuilder("Item(");
    sb.append("ctype:");
    sb.append(this.ctype);
    sb.append(", ");
    sb.append("oldid:");
    sb.append(this.oldid);
    sb.append(", ");
    sb.append("title:");
    if (this.title == null)
      sb.append("null");
    else {
      sb.append(this.title);
    }
    sb.append(", ");
    sb.append("tags:");
    if (this.tags == null)
      sb.append("null");
    else {
      sb.append(this.tags);
    }
    sb.append(", ");
    sb.append("offensive:");
    sb.append(this.offensive);
    sb.append(", ");
    sb.append("category:");
    sb.append(this.category);
    sb.append(", ");
    sb.append("subtype:");
    sb.append(this.subtype);
    sb.append(", ");
    sb.append("id:");
    if (this.id == null)
      sb.append("null");
    else {
      sb.append(this.id);
    }
    sb.append(")");
    return sb.toString();
  }

  public void validate() throws TException
  {
  }

  private void writeObject(ObjectOutputStream out)
    throws IOException
  {
    try
    {
      // Any Thrift failure is wrapped in an IOException, the only checked type writeObject may
      // throw.
      write(new TCompactProtocol(new TIOStreamTransport(out)));
    } catch (TException te) {
      throw new IOException(te);
    }
  }

  private void readObject(ObjectInputStream in)
    throws IOException, ClassNotFoundException
  {
    try
    {
      // Deserialization skips field initializers, so the isset vector must be recreated here
      this.__isset_bit_vector = new BitSet(1);
      // Java serialization writes and reads this object only through the compact Thrift encoding,
      // so every field is restored by read() rather than by default field copying. A BitSet grows
      // when a bit is set, so its initial size only affects capacity.
      read(new TCompactProtocol(new TIOStreamTransport(in)));
    } catch (TException te) {
      throw new IOException(te);
    }
  }

  /**
   * Requirement type 3 (default) is used for every field, so none is required or optional. The map
   * is registered under Item.class for generic Thrift lookups.
   */
  static
  {
    Map tmpMap = new EnumMap(_Fields.class);
    tmpMap.put(_Fields.CTYPE, new FieldMetaData("ctype", (byte)3, new FieldValueMetaData((byte)3)));
    tmpMap.put(_Fields.OLDID, new FieldMetaData("oldid", (byte)3, new FieldValueMetaData((byte)8)));
    tmpMap.put(_Fields.TITLE, new FieldMetaData("title", (byte)3, new FieldValueMetaData((byte)11)));
    tmpMap.put(_Fields.TAGS, new FieldMetaData("tags", (byte)3, new ListMetaData((byte)15, new FieldValueMetaData((byte)11))));
    tmpMap.put(_Fields.OFFENSIVE, new FieldMetaData("offensive", (byte)3, new FieldValueMetaData((byte)2)));
    tmpMap.put(_Fields.CATEGORY, new FieldMetaData("category", (byte)3, new FieldValueMetaData((byte)3)));
    tmpMap.put(_Fields.SUBTYPE, new FieldMetaData("subtype", (byte)3, new FieldValueMetaData((byte)6)));
    tmpMap.put(_Fields.ID, new FieldMetaData("id", (byte)3, new FieldValueMetaData((byte)11)));

    // The map is exposed read-only, so callers cannot alter the shared field metadata.
    metaDataMap = Collections.unmodifiableMap(tmpMap);

    FieldMetaData.addStructMetaDataMap(Item.class, metaDataMap);
  }

  /**
   * Each constant's id and name must stay in step with the matching field descriptor and with the
   * cases in read().
   */
  public static enum _Fields
    implements TFieldIdEnum
  {
    CTYPE((short)1, "ctype"), 
    OLDID((short)2, "oldid"), 
    TITLE((short)3, "title"), 
    TAGS((short)4, "tags"), 
    OFFENSIVE((short)5, "offensive"), 
    CATEGORY((short)6, "category"), 
    SUBTYPE((short)7, "subtype"), 
    ID((short)8, "id");

    private static final Map<String, _Fields> byName = new HashMap();
    private final short _thriftId;
    private final String _fieldName;

    /**
     * Returns null for an id this struct does not define. findByThriftIdOrThrow turns that into an
     * exception.
     */
    public static _Fields findByThriftId(int fieldId)
    {
      switch (fieldId) {
      case 1:
        return CTYPE;
      case 2:
        return OLDID;
      case 3:
        return TITLE;
      case 4:
        return TAGS;
      case 5:
        return OFFENSIVE;
      case 6:
        return CATEGORY;
      case 7:
        return SUBTYPE;
      case 8:
        return ID;
      }
      return null;
    }

    public static _Fields findByThriftIdOrThrow(int fieldId)
    {
      _Fields fields = findByThriftId(fieldId);
      if (fields == null) {
        throw new IllegalArgumentException("Field " + fieldId + " doesn't exist!");
      }
      return fields;
    }

    /**
     * Keys are the field names as written in the descriptors, and an unknown name yields null.
     */
    public static _Fields findByName(String name) {
      return (_Fields)byName.get(name);
    }

    private _Fields(short thriftId, String fieldName)
    {
      this._thriftId = thriftId;
      this._fieldName = fieldName;
    }

    public short getThriftFieldId() {
      return this._thriftId;
    }

    public String getFieldName() {
      return this._fieldName;
    }

    /**
     * This runs after all constants are built, so byName is complete before any outside lookup.
     */
    static
    {
      for (_Fields field : EnumSet.allOf(_Fields.class))
        byName.put(field.getFieldName(), field);
    }
  }
}
