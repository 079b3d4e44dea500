/*
 * Stand-in for the Android licence library, which no registry serves: only the members this
 * project calls. The answer of the licence check: a() licensed, b() not licensed, c() error.
 */
package com.android.vending.licensing;

public interface LicenseCheckerCallback {
    void a();

    void b();

    void c();
}
