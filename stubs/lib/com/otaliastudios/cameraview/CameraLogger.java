// Stand-in for CameraView 1.x (com.otaliastudios.cameraview), which is not served: the library's log level switch.
package com.otaliastudios.cameraview;

public final class CameraLogger {
    public static final int LEVEL_VERBOSE = 0;

    private static int level = LEVEL_VERBOSE;

    private CameraLogger() {
    }

    public static void setLogLevel(int logLevel) {
        level = logLevel;
    }
}
