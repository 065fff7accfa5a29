// Stand-in for the Pili streaming SDK's FullFrameRect (part of the renderer stand-in: drawFrame draws nothing).
package com.pili.pldroid.streaming.av.gles;

public class FullFrameRect {
    public FullFrameRect(Texture2dProgram program) {
    }

    public void drawFrame(int textureId, float[] texMatrix) {
    }

    public void release(boolean doEglCleanup) {
    }
}
