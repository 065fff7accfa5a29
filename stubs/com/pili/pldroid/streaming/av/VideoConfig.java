// Stand-in for the Pili streaming SDK's VideoConfig: the size, bitrate, frame rate and key-frame interval
// VideoEncoderCore configures its encoder with.
package com.pili.pldroid.streaming.av;

public class VideoConfig {
    private final int width;
    private final int height;
    private final int bitrate;
    private final int frameRate;
    private final int iFrameInterval;

    public VideoConfig(int width, int height, int bitrate, int frameRate, int iFrameInterval) {
        this.width = width;
        this.height = height;
        this.bitrate = bitrate;
        this.frameRate = frameRate;
        this.iFrameInterval = iFrameInterval;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getBitrate() {
        return bitrate;
    }

    public int getFrameRate() {
        return frameRate;
    }

    public int getIFrameInterval() {
        return iFrameInterval;
    }

    @Override
    public String toString() {
        return width + "x" + height + " @" + bitrate + "bps " + frameRate + "fps i=" + iFrameInterval + "s";
    }
}
