/*
 * Stand-in for the desugar runtime's ThrowableExtension (not on the class path outside an Android
 * build): prints a caught throwable.
 */
package com.google.devtools.build.android.desugar.runtime;

public final class ThrowableExtension {

    private ThrowableExtension() {
    }

    public static void printStackTrace(Throwable throwable) {
        throwable.printStackTrace();
    }
}
