// Stand-in for CameraView 1.x (com.otaliastudios.cameraview), which is not served: the callbacks a CameraView
// delivers; every method is a no-op the app overrides.
package com.otaliastudios.cameraview;

import java.io.File;

public abstract class CameraListener {
    public void onCameraOpened(CameraOptions options) {
    }

    public void onPictureTaken(byte[] jpeg) {
    }

    public void onVideoTaken(File video) {
    }
}
