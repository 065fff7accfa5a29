// Stand-in for the Pili streaming SDK's EncoderRenderer (the renderer stand-in: no EGL surface is made on the
// encoder's input Surface, so no pixels reach it). It owns that Surface when told to and releases it.
package com.pili.pldroid.streaming.av.gles;

import android.view.Surface;

import java.io.File;
import java.io.IOException;

public class EncoderRenderer {
    private Surface surface;
    private final boolean releaseSurface;

    public EncoderRenderer(EglCore eglCore, Surface surface, boolean releaseSurface) {
        this.surface = surface;
        this.releaseSurface = releaseSurface;
    }

    public void makeCurrent() {
    }

    public void setPresentationTime(long nsecs) {
    }

    public boolean swapBuffers() {
        return true;
    }

    public void saveFrame(File file) throws IOException {
        throw new IOException("no frame: the stand-in renderer draws no pixels (" + file + ")");
    }

    public void releaseEglSurface() {
    }

    public void recreate(EglCore newEglCore) {
    }

    public void release() {
        if (releaseSurface && surface != null) {
            surface.release();
        }
        surface = null;
    }
}
