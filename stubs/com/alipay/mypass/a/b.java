/*
 * Stand-in for the UCC/mypass SDK's entry (obfuscated name, not served), called as written:
 * b.a().b().a(context) initialises it with the app context, which it keeps.
 */
package com.alipay.mypass.a;

import android.content.Context;

public class b {
    private static final b INSTANCE = new b();

    private volatile Context context;

    public static b a() {
        return INSTANCE;
    }

    public b b() {
        return this;
    }

    public void a(Context context) {
        this.context = context.getApplicationContext();
    }
}
