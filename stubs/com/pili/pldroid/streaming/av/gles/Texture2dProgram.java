// Stand-in for the Pili streaming SDK's Texture2dProgram (part of the renderer stand-in: no shader is compiled).
package com.pili.pldroid.streaming.av.gles;

public class Texture2dProgram {
    public enum ProgramType {
        /** An external (camera SurfaceTexture) texture. */
        TEXTURE_EXT
    }

    public Texture2dProgram(ProgramType programType) {
    }
}
