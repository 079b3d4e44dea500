/*
 * Stand-in for the Android licence library, which no registry serves: only the members this
 * project calls. It stands for the licence server, and that server always refuses: checkAccess
 * answers "not licensed" (b()) on the main thread, a second later, as the server's reply would.
 */
package com.android.vending.licensing;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class LicenseChecker {
    private static final long REPLY_DELAY_MS = 1000;

    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Unlike the library, an undecodable key never throws here.
     */
    public LicenseChecker(Context context, ServerManagedPolicy policy, String encodedPublicKey) {
    }

    public void checkAccess(final LicenseCheckerCallback callback) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                callback.b();
            }
        }, REPLY_DELAY_MS);
    }

    public void onDestroy() {
        handler.removeCallbacksAndMessages(null);
    }
}
