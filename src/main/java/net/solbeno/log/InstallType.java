package net.solbeno.log;

import org.apache.thrift.TEnum;

/**
 * What an installed item was set as, sent as the byte subtype of an install Event. The numbers
 * follow the action codes SetItemTask reports for the same cases; the IDL is not available.
 */
public enum InstallType implements TEnum {
  SET_WALLPAPER(1),
  SET_DEFAULT_RINGTONE(2),
  SET_CONTACT_RINGTONE(3),
  SET_NOTIFICATION_SOUND(4),
  SET_ALARM_SOUND(5);

  private final int value;

  private InstallType(int value) {
    this.value = value;
  }

  /**
   * Get the integer value of this enum value, as defined in the Thrift IDL.
   */
  public int getValue() {
    return value;
  }
}
