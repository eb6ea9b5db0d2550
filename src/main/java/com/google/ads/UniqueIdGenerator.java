package com.google.ads;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

/**
 * Generates a unique id that stays the same while the SDK is running.
 */
public final class UniqueIdGenerator {
  // The singleton instance of UniqueIdGenerator.
  private static UniqueIdGenerator instance = null;

  private final BigInteger uniqueId;
  private BigInteger counter;

  /**
   * Creates the unique id and initializes the counter to 1.
   */
  private UniqueIdGenerator() {
    counter = BigInteger.ONE;
    uniqueId = generateUniqueId();
  }

  /**
   * Gets a single instance of this UniqueIdGenerator class.
   */
  public static UniqueIdGenerator getInstance() {
    synchronized(UniqueIdGenerator.class) {
      // Lazy creation under the class lock, so concurrent first calls all share one instance and
      // one id.
      if (instance == null) {
        instance = new UniqueIdGenerator();
      }
      return instance;
    }
  }
  
  /**
   * Creates a unique id that is associated with a running instance of the SDK.
   */
  private static BigInteger generateUniqueId() {
    try {
      MessageDigest messageDigest = MessageDigest.getInstance("MD5");
      UUID uuid = UUID.randomUUID();
      // toByteArray() gives the minimal two's-complement form, so each half feeds between one and
      // eight bytes into the digest.
      messageDigest.update(BigInteger.valueOf(uuid.getLeastSignificantBits()).toByteArray());
      messageDigest.update(BigInteger.valueOf(uuid.getMostSignificantBits()).toByteArray());
      byte[] digest = new byte[9];
      // The leading zero byte keeps the result non-negative. Eight 0xFF digest bytes would
      // otherwise read as -1; with it they read as 2^64 - 1.
      digest[0] = (byte) 0;
      System.arraycopy(messageDigest.digest(), 0, digest, 1, 8);
      return new BigInteger(digest);
    } catch (NoSuchAlgorithmException exception) {
      throw new RuntimeException("Cannot find MD5 message digest algorithm.");
    }
  }

  /**
   * Returns the unique id.
   */
  public final BigInteger getUniqueId() {
    synchronized(this) {
      return uniqueId;
    }
  }
  
  /**
   * Returns an integer starting with 1 which is incremented after every call.
   */
  public final BigInteger nextCount() {
    BigInteger count;
    synchronized(this) {
      // Returns the value before incrementing, so calls yield 1, 2, 3 and so on. BigInteger does
      // not overflow.
      count = counter;
      counter = counter.add(BigInteger.ONE);
    }
    return count;
  }
}
