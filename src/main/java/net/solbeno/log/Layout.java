package net.solbeno.log;

import org.apache.thrift.TEnum;

/**
 * Numbers must match the Thrift IDL. findByValue returns null for any other number, so decoders of
 * wire data have to handle null.
 */
public enum Layout implements TEnum {
  FOUR_BY_FOUR_MIDDLE_TOP_BOTTOM_ADS(1),
  SIMPLE_LIST(2),
  MULTICOLUMN_LIST(3);

  private final int value;

  private Layout(int value) {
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
  public static Layout findByValue(int value) { 
    switch (value) {
      case 1:
        return FOUR_BY_FOUR_MIDDLE_TOP_BOTTOM_ADS;
      case 2:
        return SIMPLE_LIST;
      case 3:
        return MULTICOLUMN_LIST;
      default:
        return null;
    }
  }
}
