/*
 * Stand-in for the build constants of the payment app's launcher library (not served by the
 * registries reached here); a release build.
 */
package com.denovo.app.invokeiposgo;

public final class BuildConfig {
    public static final boolean DEBUG = false;
}
