// Stand-in for CameraView 1.x (com.otaliastudios.cameraview), which is not served: whether a CameraView session takes pictures or videos.
package com.otaliastudios.cameraview;

public enum SessionType {
    PICTURE,
    VIDEO
}
