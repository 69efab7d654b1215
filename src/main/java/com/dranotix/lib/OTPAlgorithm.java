package com.dranotix.lib;

/**
 * The HMAC algorithms a One-Time Password can be created with.
 */
enum OTPAlgorithm {
  SHA1("HmacSHA1"),
  SHA256("HmacSHA256"),
  SHA512("HmacSHA512");

  final String macName;

  OTPAlgorithm(String macName) {
    this.macName = macName;
  }
}
