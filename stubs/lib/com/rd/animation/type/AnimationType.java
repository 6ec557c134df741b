// Stand-in for PageIndicatorView (com.rd), which is not served: the selection animations the app names. The
// stand-in view draws without animation whichever is set.
package com.rd.animation.type;

public enum AnimationType {
    NONE,
    THIN_WORM
}
