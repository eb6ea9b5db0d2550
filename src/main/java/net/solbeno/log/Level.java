package net.solbeno.log;

import org.apache.thrift.TEnum;

/**
 * JsonLogger.wouldLog compares by declaration order, not by value. A new level must be inserted at
 * its severity position, with its number kept in step.
 */
public enum Level implements TEnum {
  SPAM(1),
  DEBUG(2),
  CUSTOM(3),
  INFO(4),
  WARNING(5),
  ERROR(6),
  EVENT(7),
  COUNT(8);

  private final int value;

  private Level(int value) {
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
  public static Level findByValue(int value) { 
    switch (value) {
      case 1:
        return SPAM;
      case 2:
        return DEBUG;
      case 3:
        return CUSTOM;
      case 4:
        return INFO;
      case 5:
        return WARNING;
      case 6:
        return ERROR;
      case 7:
        return EVENT;
      case 8:
        return COUNT;
      default:
        return null;
    }
  }
}
