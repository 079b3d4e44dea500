/*
 * Stand-in for the Android licence library, which no registry serves: only the members this
 * project calls. The obfuscator that would hide the stored answers; the stand-in stores none.
 */
package com.android.vending.licensing;

public class AESObfuscator {
    /**
     * This stub ignores all three arguments; the library's class derives its key from them.
     */
    public AESObfuscator(byte[] salt, String applicationId, String deviceId) {
    }
}
