package net.solbeno.log;

import org.apache.thrift.TEnum;

/**
 * Operating system of a Device, sent as i32. The number is provisional, since the IDL is not
 * available.
 */
public enum OsClass implements TEnum {
  ANDROID(1);

  private final int value;

  private OsClass(int value) {
    this.value = value;
  }

  /**
   * Get the integer value of this enum value, as defined in the Thrift IDL.
   */
  public int getValue() {
    return value;
  }

  /**
   * Find the enum type by its integer value, as defined in the Thrift IDL.
   * @return null if the value is not found.
   */
  public static OsClass findByValue(int value) { 
    switch (value) {
      case 1:
        return ANDROID;
      default:
        return null;
    }
  }
}
