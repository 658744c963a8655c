/*
 * Static wrappers that send messages to LogUtil under the fixed tag "MRAID", prefixing a bracketed
 * sub-tag, so logTaggedInfo("View", "ready") logs "[View] ready". One static flag, on by default,
 * mutes every level at once.
 */
package com.ixmebex.sdk.mraid.internal;

import com.ixmebex.sdk.utils.common.LogUtil;

public class MraidLogger {

    private static boolean enabled = true;

    public static void setEnabled(boolean flag) {
        enabled = flag;
    }

    /**
     * Unlike the tagged variants, this logs the message without a bracketed prefix.
     */
    public static void logError(String s) {
        if (enabled) {
            LogUtil.LOG_E("MRAID", s);
        }
    }

    public static void logTaggedError(String tag, String s) {
        if (enabled) {
            LogUtil.LOG_E("MRAID", "[" + tag + "] " + s);
        }
    }

    public static void logTaggedWarning(String tag, String s) {
        if (enabled) {
            LogUtil.LOG_W("MRAID", "[" + tag + "] " + s);
        }
    }

    public static void logTaggedInfo(String tag, String s) {
        if (enabled) {
            LogUtil.LOG_I("MRAID", "[" + tag + "] " + s);
        }
    }

    public static void logTaggedDebug(String tag, String s) {
        if (enabled) {
            LogUtil.LOG_D("MRAID", "[" + tag + "] " + s);
        }
    }
}
