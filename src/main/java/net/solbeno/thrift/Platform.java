package net.solbeno.thrift;

import org.apache.thrift.TEnum;

/**
 * Client platform, sent as the byte platform of an Event or Message and named in lower case by
 * JsonLogger. The number is provisional, since the IDL is not available.
 */
public enum Platform implements TEnum {
  ANDROID(1);

  private final int value;

  private Platform(int value) {
    this.value = value;
  }

  /**
   * Get the integer value of this enum value, as defined in the Thrift IDL.
   */
  public int getValue() {
    return value;
  }
}
