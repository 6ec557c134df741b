// Stand-in for CameraView 1.x (com.otaliastudios.cameraview), which is not served: a plain view that hands the app
// a real small JPEG when it takes a picture, and writes a short real file when it records a video.
//
// There is no camera here. start()/stop()/destroy()/setFacing()/toggleFacing() only keep state. Every listener
// callback is posted through a Handler on the main looper, as the library delivers them on the UI thread; under
// Robolectric, idle the main looper to receive them (a video arrives after its duration, e.g. idleFor(1500 ms)).
// onCameraOpened is delivered when start() opens the camera and again when the facing changes while it is open.
// capturePicture() and startCapturingVideo() do nothing while the camera is not started.
// The session type is read from the layout attribute cameraSessionType ("picture"/"video" or 0/1); PICTURE otherwise.
package com.otaliastudios.cameraview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class CameraView extends FrameLayout {
    private static final int PICTURE_WIDTH = 64;
    private static final int PICTURE_HEIGHT = 48;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<CameraListener> listeners = new ArrayList<>();
    private Facing facing = Facing.BACK;
    private SessionType sessionType = SessionType.PICTURE;
    private boolean started;

    public CameraView(Context context) {
        this(context, null);
    }

    public CameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (attrs != null) {
            for (int i = 0; i < attrs.getAttributeCount(); i++) {
                if ("cameraSessionType".equals(attrs.getAttributeName(i))) {
                    String value = attrs.getAttributeValue(i);
                    if ("video".equalsIgnoreCase(value) || "1".equals(value)) {
                        sessionType = SessionType.VIDEO;
                    }
                }
            }
        }
    }

    public void addCameraListener(CameraListener listener) {
        if (listener != null) listeners.add(listener);
    }

    public boolean isStarted() {
        return started;
    }

    public void start() {
        if (started) return;
        started = true;
        dispatchOpened();
    }

    public void stop() {
        started = false;
    }

    public void destroy() {
        stop();
        listeners.clear();
        handler.removeCallbacksAndMessages(null);
    }

    public Facing getFacing() {
        return facing;
    }

    public void setFacing(Facing facing) {
        if (facing == null || facing == this.facing) return;
        this.facing = facing;
        if (started) dispatchOpened();
    }

    public Facing toggleFacing() {
        setFacing(facing == Facing.BACK ? Facing.FRONT : Facing.BACK);
        return facing;
    }

    public SessionType getSessionType() {
        return sessionType;
    }

    public Size getPictureSize() {
        return new Size(PICTURE_WIDTH, PICTURE_HEIGHT);
    }

    /** Takes a PICTURE_WIDTH x PICTURE_HEIGHT solid-colour JPEG and posts it to onPictureTaken. */
    public void capturePicture() {
        if (!started) return;
        Bitmap bitmap = Bitmap.createBitmap(PICTURE_WIDTH, PICTURE_HEIGHT, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(facing == Facing.FRONT ? Color.rgb(200, 120, 90) : Color.rgb(90, 120, 200));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        bitmap.recycle();
        final byte[] jpeg = out.toByteArray();
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (CameraListener listener : new ArrayList<>(listeners)) listener.onPictureTaken(jpeg);
            }
        });
    }

    /**
     * Records for durationMillis, then writes a short file (an MP4 'ftyp' header) at file, or at
     * video.mp4 in the cache directory when file is null, and posts it to onVideoTaken.
     */
    public void startCapturingVideo(File file, long durationMillis) {
        if (!started) return;
        final File target = file != null ? file : new File(getContext().getCacheDir(), "video.mp4");
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    writeVideo(target);
                } catch (IOException e) {
                    return;
                }
                for (CameraListener listener : new ArrayList<>(listeners)) listener.onVideoTaken(target);
            }
        }, Math.max(0, durationMillis));
    }

    private static void writeVideo(File target) throws IOException {
        File parent = target.getParentFile();
        if (parent != null) parent.mkdirs();
        byte[] ftyp = {
                0, 0, 0, 24, 'f', 't', 'y', 'p', 'm', 'p', '4', '2', 0, 0, 0, 0,
                'm', 'p', '4', '2', 'i', 's', 'o', 'm'
        };
        try (FileOutputStream out = new FileOutputStream(target)) {
            out.write(ftyp);
        }
    }

    private void dispatchOpened() {
        final CameraOptions options = new CameraOptions();
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (CameraListener listener : new ArrayList<>(listeners)) listener.onCameraOpened(options);
            }
        });
    }
}
