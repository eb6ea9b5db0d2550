// Stands in for the Scribe log server's generated Thrift client (enum ResultCode of scribe.thrift).
package com.facebook.scribe.thrift;

import org.apache.thrift.TEnum;

public enum ResultCode implements TEnum {
  OK(0),
  TRY_LATER(1);

  private final int value;

  private ResultCode(int value) {
    this.value = value;
  }

  public int getValue() {
    return value;
  }

  /**
   * @return null if the value is not found.
   */
  public static ResultCode findByValue(int value) {
    switch (value) {
      case 0:
        return OK;
      case 1:
        return TRY_LATER;
      default:
        return null;
    }
  }
}
