// Stand-in for CameraView 1.x (com.otaliastudios.cameraview), which is not served: the capabilities passed to
// CameraListener.onCameraOpened. The app reads none of them, so it carries nothing.
package com.otaliastudios.cameraview;

public class CameraOptions {
    CameraOptions() {
    }
}
