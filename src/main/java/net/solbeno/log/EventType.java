package net.solbeno.log;

import org.apache.thrift.TEnum;

/**
 * Kind of an Event, sent as its byte type field. The numbers are provisional (the order of the
 * Logger methods), since the IDL is not available.
 */
public enum EventType implements TEnum {
  BROWSE(1),
  CLICK(2),
  DOWNLOAD(3),
  INVENTORY(4),
  INSTALL(5),
  PREVIEW(6),
  SEARCH(7),
  SHARE(8),
  STARTUP(9);

  private final int value;

  private EventType(int value) {
    this.value = value;
  }

  /**
   * Get the integer value of this enum value, as defined in the Thrift IDL.
   */
  public int getValue() {
    return value;
  }
}
