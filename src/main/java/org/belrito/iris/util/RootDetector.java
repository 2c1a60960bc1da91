/*
 * Reports the device as rooted when any path in a fixed list exists, probing the paths in order
 * and stopping at the first hit; there is no state and no setup.
 */
package org.belrito.iris.util;

import java.io.File;

/**
 * Tells whether the device looks rooted (an su binary in one of the usual places).
 */
public final class RootDetector {

    private static final String[] SU_PATHS = {
            "/system/bin/su",
            "/system/xbin/su",
            "/sbin/su",
            "/system/su",
            "/system/bin/.ext/.su",
            "/system/sd/xbin/su",
            "/system/bin/failsafe/su",
            "/data/local/su",
            "/data/local/bin/su",
            "/data/local/xbin/su",
            "/su/bin/su",
            "/system/app/Superuser.apk"
    };

    private RootDetector() {
    }

    /**
     * A path that does not exist counts as absent; false comes back only after all twelve paths
     * miss.
     */
    public static boolean isRooted() {
        for (String path : SU_PATHS) {
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }
}
