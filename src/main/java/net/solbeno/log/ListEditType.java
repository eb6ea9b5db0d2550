package net.solbeno.log;

import org.apache.thrift.TEnum;

/**
 * Numbers must match the Thrift IDL. findByValue gives null for unknown numbers, so decoded input
 * needs a null check.
 */
public enum ListEditType implements TEnum {
  ADD_ITEM(1),
  REMOVE_ITEM(2),
  UPDATE(3);

  private final int value;

  private ListEditType(int value) {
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
  public static ListEditType findByValue(int value) { 
    switch (value) {
      case 1:
        return ADD_ITEM;
      case 2:
        return REMOVE_ITEM;
      case 3:
        return UPDATE;
      default:
        return null;
    }
  }
}
