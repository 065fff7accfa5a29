// Stand-in for the Pili streaming SDK's EglCore (part of the renderer stand-in: no EGL display or context is
// made; flags 1 = recordable). It stands for the context an EncoderRenderer draws in.
package com.pili.pldroid.streaming.av.gles;

import android.opengl.EGLContext;

public class EglCore {
    public EglCore(EGLContext sharedContext, int flags) {
    }

    public void release() {
    }
}
