package com.dranotix.lib;

import java.io.InvalidObjectException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

/**
 * Creates counter-based One-Time Passwords.
 */
final class GenerateOTP {
  private GenerateOTP() {
    // prevent users from instantiating
  }

  /**
   * Generate the One-Time Password based on the HMAC key, algorithm, number of digits and counter.
   *
   * @param key        The HMAC key
   * @param algorithm  The HMAC algorithm to use
   * @param time       A counter value that is used to create a One-Time Password
   * @param returnDigits The number of digits of the result
   * @param requireLongerKey Whether the counter is zero-padded to the key length
   *
   * @return String value of generated One-Time Password from the HMAC algorithm with a fixed number of digits.
   * If the HMAC cannot be computed the function returns null.
   */
  static String now(final ByteBuffer key,
                    final OTPAlgorithm algorithm,
                    long time,
                    int returnDigits,
                    boolean requireLongerKey) {
    final byte[] keyArray = key.array();

    byte[] hashByteArray;

    // To store the 8-byte counter
    byte[] timeByteArray = new byte[8];

    if (requireLongerKey){

      for (int i = 7; i >= 0; i--) {
        timeByteArray[i] = (byte) (time & 0xff);
        time = time >> 8;
      }

      byte[] longCounter= new byte[keyArray.length];
      Arrays.fill(longCounter, (byte) 0);
      System.arraycopy(timeByteArray, 0, longCounter, 0, timeByteArray.length);

      ByteBuffer counterInByteBuffer = ByteBuffer.wrap(longCounter).order(ByteOrder.BIG_ENDIAN);

      // Let sign the HMAC hash value
      try {
        final HMAC hMAC = new HMAC(keyArray, algorithm);
        hashByteArray = hMAC.authenticate(counterInByteBuffer.array());
      } catch (InvalidObjectException e) {
        e.printStackTrace();
        hashByteArray = null;
      }

    } else {
      for (int i = 7; i >= 0; i--) {
        timeByteArray[i] = (byte) (time & 0xff);
        time = time >> 8;
      }

      ByteBuffer counterInByteBuffer = ByteBuffer.wrap(timeByteArray).order(ByteOrder.BIG_ENDIAN);

      // Let sign the HMAC hash value
      try {
        final HMAC hMAC = new HMAC(keyArray, algorithm);
        hashByteArray = hMAC.authenticate(counterInByteBuffer.array());
      } catch (InvalidObjectException e) {
        e.printStackTrace();
        hashByteArray = null;
      }
    }

    if (hashByteArray == null) {
      return null;
    }

    /* Begin truncation path by getting the bytes of hash value modulo 16
     * to find non-negative index of the offset */
    int truncationOffset = 0;
    if (hashByteArray[hashByteArray.length - 1] != 0) {
      truncationOffset = hashByteArray[hashByteArray.length - 1] & 0xf;
    }

    final ByteBuffer truncatePortionOfHash = ByteBuffer.wrap(Arrays.copyOfRange(hashByteArray, truncationOffset, truncationOffset + 4));
    final String truncatedHashAsHexString = bytesToHex(truncatePortionOfHash.array());
    final int truncatedHashAsInteger = (int) Long.parseLong(truncatedHashAsHexString, 16);

    // extract the last n digits from the binary.
    final String stringOfDigits =  String.valueOf((truncatedHashAsInteger & 0x7fffffff) % (int) Math.pow(10, returnDigits));
    final int numberOfDigits = stringOfDigits.length();

    if (numberOfDigits == returnDigits) {
      return stringOfDigits;
    } else {
      final char[] leadingZeroArray = new char[returnDigits - numberOfDigits];
      Arrays.fill(leadingZeroArray, '0');
      return String.copyValueOf(leadingZeroArray) + stringOfDigits;
    }
  }

  /**
   * Converting an array of bytes into an upper-case Hex String.
   *
   * @param bytes an array of bytes which need to be converted to Hex String
   * @return Hex String of a ByteArray
   */
  private static String  bytesToHex(final byte[] bytes) {
    final char[] hexArray = "0123456789ABCDEF".toCharArray();
    final char[] hexChars = new char[bytes.length * 2];
    for ( int j = 0; j < bytes.length; j++ ) {
      final int v = bytes[j] & 0xFF;
      hexChars[j * 2] = hexArray[v >>> 4];
      hexChars[j * 2 + 1] = hexArray[v & 0x0F];
    }
    return new String(hexChars);
  }
}
