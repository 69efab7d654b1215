package com.dranotix.lib;

import java.io.InvalidObjectException;
import java.security.GeneralSecurityException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Keyed-hash message authentication code over the algorithm of an {@link OTPAlgorithm}.
 */
final class HMAC {
  private final byte[] key;
  private final OTPAlgorithm algorithm;

  HMAC(final byte[] key, final OTPAlgorithm algorithm) {
    this.key = key;
    this.algorithm = algorithm;
  }

  /**
   * @param message the bytes to authenticate
   * @return the HMAC of the message
   * @throws InvalidObjectException when the key or the algorithm cannot be used
   */
  byte[] authenticate(final byte[] message) throws InvalidObjectException {
    try {
      final Mac mac = Mac.getInstance(algorithm.macName);
      mac.init(new SecretKeySpec(key, algorithm.macName));
      return mac.doFinal(message);
    } catch (GeneralSecurityException | IllegalArgumentException e) {
      throw new InvalidObjectException(e.getMessage());
    }
  }
}
