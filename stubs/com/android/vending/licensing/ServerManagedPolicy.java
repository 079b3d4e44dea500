/*
 * Stand-in for the Android licence library, which no registry serves: only the members this
 * project calls. The policy that would keep the server's answers; the stand-in server keeps none.
 */
package com.android.vending.licensing;

import android.content.Context;

public class ServerManagedPolicy {
    public ServerManagedPolicy(Context context, AESObfuscator obfuscator) {
    }
}
