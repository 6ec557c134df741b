// Stand-in for CameraView 1.x (com.otaliastudios.cameraview), which is not served: the lens a CameraView uses.
package com.otaliastudios.cameraview;

public enum Facing {
    BACK,
    FRONT
}
