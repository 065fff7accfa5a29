// Stand-in for the Pili streaming SDK's StreamingConfig: what TextureMovieEncoder encodes with (its video part).
package com.pili.pldroid.streaming.av;

public class StreamingConfig {
    private final VideoConfig videoConfig;

    public StreamingConfig(VideoConfig videoConfig) {
        this.videoConfig = videoConfig;
    }

    public VideoConfig getVideoConfig() {
        return videoConfig;
    }

    @Override
    public String toString() {
        return "StreamingConfig: video " + videoConfig;
    }
}
