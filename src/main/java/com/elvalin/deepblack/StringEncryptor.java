package com.elvalin.deepblack;

/**
 * Licence keys come encrypted. No decoder is part of this build, so every key reads as empty and
 * setLicenseKey rejects it.
 */
final class StringEncryptor {
    static String decrypt(String text) {
        return null;
    }
}
