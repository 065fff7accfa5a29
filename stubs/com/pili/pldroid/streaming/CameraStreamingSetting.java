// Stand-in for the Pili streaming SDK's CameraStreamingSetting: which camera a CameraStreamingManager uses and
// the profile it streams with. No preview is drawn, so focus and preview size are not kept.
package com.pili.pldroid.streaming;

public class CameraStreamingSetting {

    public enum PREVIEW_SIZE_LEVEL {
        MEDIUM
    }

    public enum PREVIEW_SIZE_RATIO {
        RATIO_16_9
    }

    int cameraId;
    StreamingProfile profile;

    public CameraStreamingSetting setCameraId(int cameraId) {
        this.cameraId = cameraId;
        return this;
    }

    public CameraStreamingSetting setContinuousFocusModeEnabled(boolean enabled) {
        return this;
    }

    public CameraStreamingSetting setStreamingProfile(StreamingProfile profile) {
        this.profile = profile;
        return this;
    }

    public CameraStreamingSetting setCameraPrvSizeLevel(PREVIEW_SIZE_LEVEL level) {
        return this;
    }

    public CameraStreamingSetting setCameraPrvSizeRatio(PREVIEW_SIZE_RATIO ratio) {
        return this;
    }
}
