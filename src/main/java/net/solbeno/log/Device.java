package net.solbeno.log;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.BitSet;
import java.util.Collections;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

import org.apache.thrift.TBase;
import org.apache.thrift.TBaseHelper;
import org.apache.thrift.TException;
import org.apache.thrift.TFieldIdEnum;
import org.apache.thrift.meta_data.EnumMetaData;
import org.apache.thrift.meta_data.FieldMetaData;
import org.apache.thrift.meta_data.FieldValueMetaData;
import org.apache.thrift.meta_data.MapMetaData;
import org.apache.thrift.protocol.TCompactProtocol;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TMap;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TStruct;
import org.apache.thrift.transport.TIOStreamTransport;

@SuppressWarnings({"rawtypes", "unchecked", "serial"})
public class Device
implements TBase<Device, Device._Fields>, Serializable, Cloneable {

    private static final TStruct STRUCT_DESC = new TStruct("Device");
    private static final int __DISPLAYDENSITY_ISSET_ID = 5;
    private static final int __DISPLAYX_ISSET_ID = 3;
    private static final int __DISPLAYY_ISSET_ID = 4;
    private static final int __MCC_ISSET_ID = 1;
    private static final int __MNC_ISSET_ID = 2;
    private static int __PHONEID_ISSET_ID;
    // Field ids and type codes must match both _Fields and the cases in read(). Type 6 is i16, 8
    // is i32, 11 is string and 13 is map.
    private static final TField DISPLAY_DENSITY_FIELD_DESC = new TField("displayDensity", (byte) 6, (short) 10);
    private static final TField DISPLAY_X_FIELD_DESC = new TField("displayX", (byte) 6, (short) 8);
    private static final TField DISPLAY_Y_FIELD_DESC = new TField("displayY", (byte) 6, (short) 9);
    private static final TField FINGERPRINT_FIELD_DESC = new TField("fingerprint", (byte) 11, (short) 5);
    private static final TField MCC_FIELD_DESC = new TField("mcc", (byte) 6, (short) 6);
    private static final TField MNC_FIELD_DESC = new TField("mnc", (byte) 6, (short) 7);
    private static final TField OS_CLASS_FIELD_DESC = new TField("osClass", (byte) 8, (short) 3);
    private static final TField OS_VERSION_FIELD_DESC = new TField("osVersion", (byte) 11, (short) 4);
    private static final TField PHONE_ID_FIELD_DESC = new TField("phoneId", (byte) 6, (short) 1);
    private static final TField PROPERTIES_FIELD_DESC = new TField("properties", (byte) 13, (short) 11);
    private static final TField WURFL_ID_FIELD_DESC = new TField("wurflId", (byte) 11, (short) 2);
    public static final Map<_Fields, FieldMetaData> metaDataMap;
    private BitSet __isset_bit_vector;
    private short displayDensity;
    private short displayX;
    private short displayY;
    private String fingerprint;
    private short mcc;
    private short mnc;
    private OsClass osClass;
    private String osVersion;
    private short phoneId;
    private Map<String, String> properties;
    private String wurflId;

    static {
        Map tmpMap = new EnumMap(_Fields.class);
        // Requirement 3 is Thrift's default requirement. The enum field uses metadata type 16, and
        // the map's key and value metadata are both type 11, string.
        tmpMap.put(_Fields.PHONE_ID, new FieldMetaData("phoneId", (byte) 3, new FieldValueMetaData((byte) 6)));
        tmpMap.put(_Fields.WURFL_ID, new FieldMetaData("wurflId", (byte) 3, new FieldValueMetaData((byte) 11)));
        tmpMap.put(_Fields.OS_CLASS, new FieldMetaData("osClass", (byte) 3, new EnumMetaData((byte) 16, OsClass.class)));
        tmpMap.put(_Fields.OS_VERSION, new FieldMetaData("osVersion", (byte) 3, new FieldValueMetaData((byte) 11)));
        tmpMap.put(_Fields.FINGERPRINT, new FieldMetaData("fingerprint", (byte) 3, new FieldValueMetaData((byte) 11)));
        tmpMap.put(_Fields.MCC, new FieldMetaData("mcc", (byte) 3, new FieldValueMetaData((byte) 6)));
        tmpMap.put(_Fields.MNC, new FieldMetaData("mnc", (byte) 3, new FieldValueMetaData((byte) 6)));
        tmpMap.put(_Fields.DISPLAY_X, new FieldMetaData("displayX", (byte) 3, new FieldValueMetaData((byte) 6)));
        tmpMap.put(_Fields.DISPLAY_Y, new FieldMetaData("displayY", (byte) 3, new FieldValueMetaData((byte) 6)));
        tmpMap.put(_Fields.DISPLAY_DENSITY, new FieldMetaData("displayDensity", (byte) 3, new FieldValueMetaData((byte) 6)));
        tmpMap.put(_Fields.PROPERTIES, new FieldMetaData("properties", (byte) 3, new MapMetaData((byte) 13, new FieldValueMetaData((byte) 11), new FieldValueMetaData((byte) 11))));
        metaDataMap = Collections.unmodifiableMap(tmpMap);
        // Registering the map lets Thrift look up this struct's field metadata by class.
        FieldMetaData.addStructMetaDataMap(Device.class, metaDataMap);
    }

    public Device() {
        // Only the six short fields keep presence bits: phoneId uses bit 0, mcc 1, mnc 2, displayX
        // 3, displayY 4 and displayDensity 5. String, enum and map fields count as set exactly
        // when they are non-null.
        __isset_bit_vector = new BitSet(6);
    }

    public Device(Device device) {
        __isset_bit_vector = new BitSet(6);
        __isset_bit_vector.clear();
        __isset_bit_vector.or(device.__isset_bit_vector);
        phoneId = device.phoneId;
        if (device.isSetWurflId()) {
            wurflId = device.wurflId;
        }
        if (device.isSetOsClass()) {
            osClass = device.osClass;
        }
        if (device.isSetOsVersion()) {
            osVersion = device.osVersion;
        }
        if (device.isSetFingerprint()) {
            fingerprint = device.fingerprint;
        }
        mcc = device.mcc;
        mnc = device.mnc;
        displayX = device.displayX;
        displayY = device.displayY;
        displayDensity = device.displayDensity;
        if (device.isSetProperties()) {
            // The properties map is copied entry by entry, so later puts on the copy or the source
            // do not show in the other. Keys and values are shared, which is harmless because
            // String is immutable.
            HashMap hashMap = new HashMap();
            Iterator iterator = device.properties.entrySet().iterator();
            // The return inside the loop ends the constructor once the map copy is complete. Any
            // step added after this block will be skipped whenever the source has properties.
            do {
                if (!iterator.hasNext()) {
                    properties = hashMap;
                    return;
                }
                Entry entry = (Entry) iterator.next();
                hashMap.put((String) entry.getKey(), (String) entry.getValue());
            } while (true);
        }
    }

    // Every short field is marked set here. Each reference field counts as set only if the
    // argument passed in is non-null. The properties map is stored by reference, not copied.
    public Device(short phoneId, String wurflId, OsClass osClass, String osVersion, String fingerprint, short mcc, short mnc, short displayX, short displayY, short displayDensity, Map<String, String> properties) {
        this();
        this.phoneId = phoneId;
        setPhoneIdIsSet(true);
        this.wurflId = wurflId;
        this.osClass = osClass;
        this.osVersion = osVersion;
        this.fingerprint = fingerprint;
        this.mcc = mcc;
        setMccIsSet(true);
        this.mnc = mnc;
        setMncIsSet(true);
        this.displayX = displayX;
        setDisplayXIsSet(true);
        this.displayY = displayY;
        setDisplayYIsSet(true);
        this.displayDensity = displayDensity;
        setDisplayDensityIsSet(true);
        this.properties = properties;
    }

    // Java deserialization does not run this class's constructors, so the bit vector is still null
    // here and must be created before read() sets any flag. BitSet grows on demand, so the initial
    // size of 1 is only a hint.
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        try {
            __isset_bit_vector = new BitSet(1);
            // The stream carries the Thrift compact encoding rather than default Java field
            // serialization, so the byte form matches write() and not the field layout of this
            // class.
            this.read(new TCompactProtocol(new TIOStreamTransport(in)));
        } catch (TException e) {
            throw new IOException(e);
        }
    }

    private void writeObject(ObjectOutputStream out) throws IOException {
        try {
            this.write(new TCompactProtocol(new TIOStreamTransport(out)));
        } catch (TException e) {
            throw new IOException(e);
        }
    }

    // Resets all shorts to 0 and clears their bits, and nulls every reference field. Afterwards
    // every isSet method returns false.
    @Override
    public void clear() {
        this.setPhoneIdIsSet(false);
        phoneId = 0;
        wurflId = null;
        osClass = null;
        osVersion = null;
        fingerprint = null;
        this.setMccIsSet(false);
        mcc = 0;
        this.setMncIsSet(false);
        mnc = 0;
        this.setDisplayXIsSet(false);
        displayX = 0;
        this.setDisplayYIsSet(false);
        displayY = 0;
        this.setDisplayDensityIsSet(false);
        displayDensity = 0;
        properties = null;
    }

    @Override
    public int compareTo(Device other) {
        int lastComparison;
        // Objects of different classes are ordered by class name before any field is compared.
        if (!this.getClass().equals(other.getClass())) {
            return this.getClass().getName().compareTo(other.getClass().getName());
        }
        // Fields are compared in id order, and the first difference decides. Within each field, an
        // unset value sorts before a set one because false is less than true.
        lastComparison = Boolean.valueOf(this.isSetPhoneId()).compareTo(other.isSetPhoneId());
        if (lastComparison == 0) {
            if (this.isSetPhoneId()) {
                lastComparison = TBaseHelper.compareTo((short) this.phoneId, (short) other.phoneId);
                if (lastComparison != 0) {
                    return lastComparison;
                }
            }
            lastComparison = Boolean.valueOf(this.isSetWurflId()).compareTo(other.isSetWurflId());
            if (lastComparison == 0) {
                if (this.isSetWurflId()) {
                    lastComparison = TBaseHelper.compareTo(this.wurflId, other.wurflId);
                    if (lastComparison != 0) {
                        return lastComparison;
                    }
                }
                lastComparison = Boolean.valueOf(this.isSetOsClass()).compareTo(other.isSetOsClass());
                if (lastComparison == 0) {
                    if (this.isSetOsClass()) {
                        lastComparison = TBaseHelper.compareTo(this.osClass, other.osClass);
                        if (lastComparison != 0) {
                            return lastComparison;
                        }
                    }
                    lastComparison = Boolean.valueOf(this.isSetOsVersion()).compareTo(other.isSetOsVersion());
                    if (lastComparison == 0) {
                        if (this.isSetOsVersion()) {
                            lastComparison = TBaseHelper.compareTo(this.osVersion, other.osVersion);
                            if (lastComparison != 0) {
                                return lastComparison;
                            }
                        }
                        lastComparison = Boolean.valueOf(this.isSetFingerprint()).compareTo(other.isSetFingerprint());
                        if (lastComparison == 0) {
                            if (this.isSetFingerprint()) {
                                lastComparison = TBaseHelper.compareTo(this.fingerprint, other.fingerprint);
                                if (lastComparison != 0) {
                                    return lastComparison;
                                }
                            }
                            lastComparison = Boolean.valueOf(this.isSetMcc()).compareTo(other.isSetMcc());
                            if (lastComparison == 0) {
                                if (this.isSetMcc()) {
                                    lastComparison = TBaseHelper.compareTo((short) this.mcc, (short) other.mcc);
                                    if (lastComparison != 0) {
                                        return lastComparison;
                                    }
                                }
                                lastComparison = Boolean.valueOf(this.isSetMnc()).compareTo(other.isSetMnc());
                                if (lastComparison == 0) {
                                    if (this.isSetMnc()) {
                                        lastComparison = TBaseHelper.compareTo((short) this.mnc, (short) other.mnc);
                                        if (lastComparison != 0) {
                                            return lastComparison;
                                        }
                                    }
                                    lastComparison = Boolean.valueOf(this.isSetDisplayX()).compareTo(other.isSetDisplayX());
                                    if (lastComparison == 0) {
                                        if (this.isSetDisplayX()) {
                                            lastComparison = TBaseHelper.compareTo((short) this.displayX, (short) other.displayX);
                                            if (lastComparison != 0) {
                                                return lastComparison;
                                            }
                                        }
                                        lastComparison = Boolean.valueOf(this.isSetDisplayY()).compareTo(other.isSetDisplayY());
                                        if (lastComparison == 0) {
                                            if (this.isSetDisplayY()) {
                                                lastComparison = TBaseHelper.compareTo((short) this.displayY, (short) other.displayY);
                                                if (lastComparison != 0) {
                                                    return lastComparison;
                                                }
                                            }
                                            lastComparison = Boolean.valueOf(this.isSetDisplayDensity()).compareTo(other.isSetDisplayDensity());
                                            if (lastComparison == 0) {
                                                if (this.isSetDisplayDensity()) {
                                                    lastComparison = TBaseHelper.compareTo((short) this.displayDensity, (short) other.displayDensity);
                                                    if (lastComparison != 0) {
                                                        return lastComparison;
                                                    }
                                                }
                                                lastComparison = Boolean.valueOf(this.isSetProperties()).compareTo(other.isSetProperties());
                                                if (lastComparison == 0) {
                                                    if (this.isSetProperties()) {
                                                        lastComparison = TBaseHelper.compareTo(this.properties, other.properties);
                                                        if (lastComparison != 0) {
                                                            return lastComparison;
                                                        }
                                                    }
                                                    return 0;
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // This line is reached only when the two objects differ in whether some field is set.
        return lastComparison;
    }

    public Device deepCopy() {
        return new Device(this);
    }

    @Override
    public boolean equals(Object that) {
        if (that == null) {
            return false;
        }
        if (that instanceof Device) {
            return this.equals((Device) that);
        }
        return false;
    }

    // Short fields are compared by value only, and their presence bits are ignored. Reference
    // fields must agree on presence and, when both are present, on value.
    public boolean equals(Device that) {
        boolean yesThis;
        boolean yesThat;
        if (that == null) {
            return false;
        }
        if (phoneId != that.phoneId) {
            return false;
        }
        yesThis = this.isSetWurflId();
        yesThat = that.isSetWurflId();
        if (yesThis != yesThat) {
            return false;
        }
        if (yesThis && yesThat && !wurflId.equals(that.wurflId)) {
            return false;
        }
        yesThis = this.isSetOsClass();
        yesThat = that.isSetOsClass();
        if (yesThis != yesThat) {
            return false;
        }
        if (yesThis && yesThat && !osClass.equals(that.osClass)) {
            return false;
        }
        yesThis = this.isSetOsVersion();
        yesThat = that.isSetOsVersion();
        if (yesThis != yesThat) {
            return false;
        }
        if (yesThis && yesThat && !osVersion.equals(that.osVersion)) {
            return false;
        }
        yesThis = this.isSetFingerprint();
        yesThat = that.isSetFingerprint();
        if (yesThis != yesThat) {
            return false;
        }
        if (yesThis && yesThat && !fingerprint.equals(that.fingerprint)) {
            return false;
        }
        if (mcc != that.mcc) {
            return false;
        }
        if (mnc != that.mnc) {
            return false;
        }
        if (displayX != that.displayX) {
            return false;
        }
        if (displayY != that.displayY) {
            return false;
        }
        if (displayDensity != that.displayDensity) {
            return false;
        }
        yesThis = this.isSetProperties();
        yesThat = that.isSetProperties();
        if (yesThis != yesThat) {
            return false;
        }
        if (yesThis && yesThat && !properties.equals(that.properties)) {
            return false;
        }
        return true;
    }

    @Override
    public _Fields fieldForId(int fieldId) {
        return _Fields.findByThriftId(fieldId);
    }

    public short getDisplayDensity() {
        return displayDensity;
    }

    public short getDisplayX() {
        return displayX;
    }

    public short getDisplayY() {
        return displayY;
    }

    // Short values are returned boxed. A null field makes the switch throw NullPointerException
    // before any case runs. The final throw is reached only by a constant that has no case.
    @Override
    public Object getFieldValue(_Fields field) {
        switch (field) {
            case PHONE_ID:
                return new Short(this.getPhoneId());
            case WURFL_ID:
                return this.getWurflId();
            case OS_CLASS:
                return this.getOsClass();
            case OS_VERSION:
                return this.getOsVersion();
            case FINGERPRINT:
                return this.getFingerprint();
            case MCC:
                return new Short(this.getMcc());
            case MNC:
                return new Short(this.getMnc());
            case DISPLAY_X:
                return new Short(this.getDisplayX());
            case DISPLAY_Y:
                return new Short(this.getDisplayY());
            case DISPLAY_DENSITY:
                return new Short(this.getDisplayDensity());
            case PROPERTIES:
                return this.getProperties();
        }
        throw new IllegalStateException();
    }

    public String getFingerprint() {
        return fingerprint;
    }

    public short getMcc() {
        return mcc;
    }

    public short getMnc() {
        return mnc;
    }

    public OsClass getOsClass() {
        return osClass;
    }

    public String getOsVersion() {
        return osVersion;
    }

    public short getPhoneId() {
        return phoneId;
    }

    public Map<String, String> getProperties() {
        return properties;
    }

    // A null map counts as size 0.
    public int getPropertiesSize() {
        if (properties == null) {
            return 0;
        }
        return properties.size();
    }

    public String getWurflId() {
        return wurflId;
    }

    @Override
    public int hashCode() {
        return 0;
    }

    @Override
    public boolean isSet(_Fields field) {
        // A null field is rejected with IllegalArgumentException before the switch can throw
        // NullPointerException.
        if (field == null) {
            throw new IllegalArgumentException();
        }
        switch (field) {
            case PHONE_ID:
                return this.isSetPhoneId();
            case WURFL_ID:
                return this.isSetWurflId();
            case OS_CLASS:
                return this.isSetOsClass();
            case OS_VERSION:
                return this.isSetOsVersion();
            case FINGERPRINT:
                return this.isSetFingerprint();
            case MCC:
                return this.isSetMcc();
            case MNC:
                return this.isSetMnc();
            case DISPLAY_X:
                return this.isSetDisplayX();
            case DISPLAY_Y:
                return this.isSetDisplayY();
            case DISPLAY_DENSITY:
                return this.isSetDisplayDensity();
            case PROPERTIES:
                return this.isSetProperties();
        }
        throw new IllegalStateException();
    }

    public boolean isSetDisplayDensity() {
        return __isset_bit_vector.get(__DISPLAYDENSITY_ISSET_ID);
    }

    public boolean isSetDisplayX() {
        return __isset_bit_vector.get(__DISPLAYX_ISSET_ID);
    }

    public boolean isSetDisplayY() {
        return __isset_bit_vector.get(__DISPLAYY_ISSET_ID);
    }

    public boolean isSetFingerprint() {
        if (fingerprint != null) {
            return true;
        }
        return false;
    }

    public boolean isSetMcc() {
        return __isset_bit_vector.get(__MCC_ISSET_ID);
    }

    public boolean isSetMnc() {
        return __isset_bit_vector.get(__MNC_ISSET_ID);
    }

    public boolean isSetOsClass() {
        if (osClass != null) {
            return true;
        }
        return false;
    }

    public boolean isSetOsVersion() {
        if (osVersion != null) {
            return true;
        }
        return false;
    }

    public boolean isSetPhoneId() {
        return __isset_bit_vector.get(__PHONEID_ISSET_ID);
    }

    public boolean isSetProperties() {
        if (properties != null) {
            return true;
        }
        return false;
    }

    public boolean isSetWurflId() {
        if (wurflId != null) {
            return true;
        }
        return false;
    }

    // The map is created on first use, so the caller does not need to call setProperties first.
    public void putToProperties(String key, String val) {
        if (properties == null) {
            properties = new HashMap();
        }
        properties.put(key, val);
    }

    @Override
    public void read(TProtocol iprot) throws TException {
        TField field;
        iprot.readStructBegin();
        do {
            field = iprot.readFieldBegin();
            // Type 0 is the Thrift STOP marker that ends the field list, matching the
            // writeFieldStop() call in write().
            if (field.type == 0) {
                break;
            }
            switch (field.id) {
                case 1:
                    // A known id arriving with an unexpected wire type is skipped, so the field
                    // keeps its previous value instead of the read failing.
                    if (field.type != 6) {
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                    }
                    phoneId = iprot.readI16();
                    this.setPhoneIdIsSet(true);
                    break;
                case 2:
                    if (field.type != 11) {
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                    }
                    wurflId = iprot.readString();
                    break;
                case 3:
                    if (field.type != 8) {
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                    }
                    // The wire value is an i32 and is mapped through OsClass.findByValue.
                    osClass = OsClass.findByValue(iprot.readI32());
                    break;
                case 4:
                    if (field.type != 11) {
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                    }
                    osVersion = iprot.readString();
                    break;
                case 5:
                    if (field.type != 11) {
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                    }
                    fingerprint = iprot.readString();
                    break;
                case 6:
                    if (field.type != 6) {
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                    }
                    mcc = iprot.readI16();
                    this.setMccIsSet(true);
                    break;
                case 7:
                    if (field.type != 6) {
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                    }
                    mnc = iprot.readI16();
                    this.setMncIsSet(true);
                    break;
                case 8:
                    if (field.type != 6) {
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                    }
                    displayX = iprot.readI16();
                    this.setDisplayXIsSet(true);
                    break;
                case 9:
                    if (field.type != 6) {
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                    }
                    displayY = iprot.readI16();
                    this.setDisplayYIsSet(true);
                    break;
                case 10:
                    if (field.type != 6) {
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                    }
                    displayDensity = iprot.readI16();
                    this.setDisplayDensityIsSet(true);
                    break;
                case 11:
                    if (field.type != 13) {
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                    }
                    TMap map = iprot.readMapBegin();
                    // Capacity is twice the entry count so the default load factor does not force
                    // a rehash while filling. If a key repeats, the later value wins.
                    properties = new HashMap(2 * map.size);
                    int i = 0;
                    while (true) {
                        if (i < map.size) {
                            String key = iprot.readString();
                            String value = iprot.readString();
                            properties.put(key, value);
                            ++i;
                            continue;
                        }
                        iprot.readMapEnd();
                        break;
                    }
                    break;
                // Unknown field ids are skipped, which lets this class read data written with
                // fields it does not know.
                default:
                    TProtocolUtil.skip(iprot, field.type);
            }
            iprot.readFieldEnd();
        } while (true);
        iprot.readStructEnd();
        // validate() currently checks nothing, but it runs here after every successful read.
        this.validate();
    }

    public Device setDisplayDensity(short displayDensity) {
        this.displayDensity = displayDensity;
        this.setDisplayDensityIsSet(true);
        return this;
    }

    public void setDisplayDensityIsSet(boolean value) {
        __isset_bit_vector.set(__DISPLAYDENSITY_ISSET_ID, value);
    }

    public Device setDisplayX(short displayX) {
        this.displayX = displayX;
        this.setDisplayXIsSet(true);
        return this;
    }

    public void setDisplayXIsSet(boolean value) {
        __isset_bit_vector.set(__DISPLAYX_ISSET_ID, value);
    }

    public Device setDisplayY(short displayY) {
        this.displayY = displayY;
        this.setDisplayYIsSet(true);
        return this;
    }

    public void setDisplayYIsSet(boolean value) {
        __isset_bit_vector.set(__DISPLAYY_ISSET_ID, value);
    }

    // A null value unsets the field. Any other value is cast to the field's type, so a value of
    // the wrong type throws ClassCastException.
    @Override
    public void setFieldValue(_Fields field, Object value) {
        switch (field) {
            case PHONE_ID:
                if (value == null) {
                    this.unsetPhoneId();
                    break;
                }
                this.setPhoneId((Short) value);
                break;
            case WURFL_ID:
                if (value == null) {
                    this.unsetWurflId();
                    break;
                }
                this.setWurflId((String) value);
                break;
            case OS_CLASS:
                if (value == null) {
                    this.unsetOsClass();
                    break;
                }
                this.setOsClass((OsClass) value);
                break;
            case OS_VERSION:
                if (value == null) {
                    this.unsetOsVersion();
                    break;
                }
                this.setOsVersion((String) value);
                break;
            case FINGERPRINT:
                if (value == null) {
                    this.unsetFingerprint();
                    break;
                }
                this.setFingerprint((String) value);
                break;
            case MCC:
                if (value == null) {
                    this.unsetMcc();
                    break;
                }
                this.setMcc((Short) value);
                break;
            case MNC:
                if (value == null) {
                    this.unsetMnc();
                    break;
                }
                this.setMnc((Short) value);
                break;
            case DISPLAY_X:
                if (value == null) {
                    this.unsetDisplayX();
                    break;
                }
                this.setDisplayX((Short) value);
                break;
            case DISPLAY_Y:
                if (value == null) {
                    this.unsetDisplayY();
                    break;
                }
                this.setDisplayY((Short) value);
                break;
            case DISPLAY_DENSITY:
                if (value == null) {
                    this.unsetDisplayDensity();
                    break;
                }
                this.setDisplayDensity((Short) value);
                break;
            case PROPERTIES:
                if (value == null) {
                    this.unsetProperties();
                    break;
                }
                this.setProperties((Map<String, String>) value);
                break;
        }
    }

    public Device setFingerprint(String fingerprint) {
        this.fingerprint = fingerprint;
        return this;
    }

    // For reference fields, passing true has no effect. Only false changes state, by nulling the
    // field.
    public void setFingerprintIsSet(boolean value) {
        if (!value) {
            fingerprint = null;
        }
    }

    public Device setMcc(short mcc) {
        this.mcc = mcc;
        this.setMccIsSet(true);
        return this;
    }

    public void setMccIsSet(boolean value) {
        __isset_bit_vector.set(__MCC_ISSET_ID, value);
    }

    public Device setMnc(short mnc) {
        this.mnc = mnc;
        this.setMncIsSet(true);
        return this;
    }

    public void setMncIsSet(boolean value) {
        __isset_bit_vector.set(__MNC_ISSET_ID, value);
    }

    public Device setOsClass(OsClass osClass) {
        this.osClass = osClass;
        return this;
    }

    public void setOsClassIsSet(boolean value) {
        if (!value) {
            osClass = null;
        }
    }

    public Device setOsVersion(String osVersion) {
        this.osVersion = osVersion;
        return this;
    }

    public void setOsVersionIsSet(boolean value) {
        if (!value) {
            osVersion = null;
        }
    }

    public Device setPhoneId(short phoneId) {
        this.phoneId = phoneId;
        this.setPhoneIdIsSet(true);
        return this;
    }

    public void setPhoneIdIsSet(boolean value) {
        __isset_bit_vector.set(__PHONEID_ISSET_ID, value);
    }

    // The map passed in is kept by reference, so later changes the caller makes to it show in this
    // object.
    public Device setProperties(Map<String, String> properties) {
        this.properties = properties;
        return this;
    }

    public void setPropertiesIsSet(boolean value) {
        if (!value) {
            properties = null;
        }
    }

    public Device setWurflId(String wurflId) {
        this.wurflId = wurflId;
        return this;
    }

    public void setWurflIdIsSet(boolean value) {
        if (!value) {
            wurflId = null;
        }
    }

    // Short fields are printed even when unset, and null reference fields print as "null".
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("Device(");
        sb.append("phoneId:");
        sb.append(phoneId);
        sb.append(", ");
        sb.append("wurflId:");
        if (wurflId == null) {
            sb.append("null");
        } else {
            sb.append(wurflId);
        }
        sb.append(", ");
        sb.append("osClass:");
        if (osClass == null) {
            sb.append("null");
        } else {
            sb.append(osClass);
        }
        sb.append(", ");
        sb.append("osVersion:");
        if (osVersion == null) {
            sb.append("null");
        } else {
            sb.append(osVersion);
        }
        sb.append(", ");
        sb.append("fingerprint:");
        if (fingerprint == null) {
            sb.append("null");
        } else {
            sb.append(fingerprint);
        }
        sb.append(", ");
        sb.append("mcc:");
        sb.append(mcc);
        sb.append(", ");
        sb.append("mnc:");
        sb.append(mnc);
        sb.append(", ");
        sb.append("displayX:");
        sb.append(displayX);
        sb.append(", ");
        sb.append("displayY:");
        sb.append(displayY);
        sb.append(", ");
        sb.append("displayDensity:");
        sb.append(displayDensity);
        sb.append(", ");
        sb.append("properties:");
        if (properties == null) {
            sb.append("null");
        } else {
            sb.append(properties);
        }
        sb.append(")");
        return sb.toString();
    }

    // Clearing a bit leaves the stored value in place. write() still emits that value, and
    // equals() still compares it.
    public void unsetDisplayDensity() {
        __isset_bit_vector.clear(__DISPLAYDENSITY_ISSET_ID);
    }

    public void unsetDisplayX() {
        __isset_bit_vector.clear(__DISPLAYX_ISSET_ID);
    }

    public void unsetDisplayY() {
        __isset_bit_vector.clear(__DISPLAYY_ISSET_ID);
    }

    public void unsetFingerprint() {
        fingerprint = null;
    }

    public void unsetMcc() {
        __isset_bit_vector.clear(__MCC_ISSET_ID);
    }

    public void unsetMnc() {
        __isset_bit_vector.clear(__MNC_ISSET_ID);
    }

    public void unsetOsClass() {
        osClass = null;
    }

    public void unsetOsVersion() {
        osVersion = null;
    }

    public void unsetPhoneId() {
        __isset_bit_vector.clear(__PHONEID_ISSET_ID);
    }

    public void unsetProperties() {
        properties = null;
    }

    public void unsetWurflId() {
        wurflId = null;
    }

    // No checks are made here. write() calls it before writing and read() calls it after reading.
    public void validate() throws TException {
    }

    @Override
    public void write(TProtocol oprot) throws TException {
        // Short fields are written unconditionally, even when their bit is clear, so a reader
        // always sees all six and marks them set. Null reference fields are omitted from the
        // output.
        this.validate();
        oprot.writeStructBegin(STRUCT_DESC);
        oprot.writeFieldBegin(PHONE_ID_FIELD_DESC);
        oprot.writeI16(phoneId);
        oprot.writeFieldEnd();
        if (wurflId != null) {
            oprot.writeFieldBegin(WURFL_ID_FIELD_DESC);
            oprot.writeString(wurflId);
            oprot.writeFieldEnd();
        }
        if (osClass != null) {
            oprot.writeFieldBegin(OS_CLASS_FIELD_DESC);
            oprot.writeI32(osClass.getValue());
            oprot.writeFieldEnd();
        }
        if (osVersion != null) {
            oprot.writeFieldBegin(OS_VERSION_FIELD_DESC);
            oprot.writeString(osVersion);
            oprot.writeFieldEnd();
        }
        if (fingerprint != null) {
            oprot.writeFieldBegin(FINGERPRINT_FIELD_DESC);
            oprot.writeString(fingerprint);
            oprot.writeFieldEnd();
        }
        oprot.writeFieldBegin(MCC_FIELD_DESC);
        oprot.writeI16(mcc);
        oprot.writeFieldEnd();
        oprot.writeFieldBegin(MNC_FIELD_DESC);
        oprot.writeI16(mnc);
        oprot.writeFieldEnd();
        oprot.writeFieldBegin(DISPLAY_X_FIELD_DESC);
        oprot.writeI16(displayX);
        oprot.writeFieldEnd();
        oprot.writeFieldBegin(DISPLAY_Y_FIELD_DESC);
        oprot.writeI16(displayY);
        oprot.writeFieldEnd();
        oprot.writeFieldBegin(DISPLAY_DENSITY_FIELD_DESC);
        oprot.writeI16(displayDensity);
        oprot.writeFieldEnd();
        if (properties != null) {
            oprot.writeFieldBegin(PROPERTIES_FIELD_DESC);
            // Both key and value use type 11, string. The declared size must equal the number of
            // entries written, because a reader uses it to know how many key-value pairs to
            // expect.
            oprot.writeMapBegin(new TMap((byte) 11, (byte) 11, properties.size()));
            Iterator iterator = properties.entrySet().iterator();
            while (iterator.hasNext()) {
                Entry entry = (Entry) iterator.next();
                oprot.writeString((String) entry.getKey());
                oprot.writeString((String) entry.getValue());
            }
            oprot.writeMapEnd();
            oprot.writeFieldEnd();
        }
        // The stop field is required so a reader knows where the struct ends.
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }

    public static enum _Fields implements TFieldIdEnum {
        PHONE_ID((short) 1, "phoneId"), 
        WURFL_ID((short) 2, "wurflId"), 
        OS_CLASS((short) 3, "osClass"), 
        OS_VERSION((short) 4, "osVersion"), 
        FINGERPRINT((short) 5, "fingerprint"), 
        MCC((short) 6, "mcc"), 
        MNC((short) 7, "mnc"), 
        DISPLAY_X((short) 8, "displayX"), 
        DISPLAY_Y((short) 9, "displayY"), 
        DISPLAY_DENSITY((short) 10, "displayDensity"), 
        PROPERTIES((short) 11, "properties");
        
        /**
         * byName is filled once in the static block below, from every constant's field name.
         */
        private static final Map<String, _Fields> byName = new HashMap<String, _Fields>();
        private final String _fieldName;
        private final short _thriftId;

        static {
            Iterator iterator = EnumSet.allOf(_Fields.class).iterator();
            while (iterator.hasNext()) {
                _Fields field = (_Fields) iterator.next();
                byName.put(field.getFieldName(), field);
            }
        }

        private _Fields(short thriftId, String fieldName) {
            _thriftId = thriftId;
            _fieldName = fieldName;
        }

        public static _Fields findByName(String name) {
            return byName.get(name);
        }

        /**
         * Returns null for an id this struct does not define.
         */
        public static _Fields findByThriftId(int fieldId) {
            switch (fieldId) {
                case 1:
                    return PHONE_ID;
                case 2:
                    return WURFL_ID;
                case 3:
                    return OS_CLASS;
                case 4:
                    return OS_VERSION;
                case 5:
                    return FINGERPRINT;
                case 6:
                    return MCC;
                case 7:
                    return MNC;
                case 8:
                    return DISPLAY_X;
                case 9:
                    return DISPLAY_Y;
                case 10:
                    return DISPLAY_DENSITY;
                case 11:
                    return PROPERTIES;
            }
            return null;
        }

        /**
         * Same as findByThriftId, except an unknown id throws IllegalArgumentException instead of
         * returning null.
         */
        public static _Fields findByThriftIdOrThrow(int fieldId) {
            _Fields fields = findByThriftId(fieldId);
            if (fields == null) {
                throw new IllegalArgumentException("Field " + fieldId + " doesn't exist!");
            }
            return fields;
        }

        @Override
        public String getFieldName() {
            return _fieldName;
        }

        @Override
        public short getThriftFieldId() {
            return _thriftId;
        }
    }

}
