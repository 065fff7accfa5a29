// Stand-in for the Pili streaming SDK's StreamingProfile: the stream (publish description from the stream
// converter, may be null) a CameraStreamingManager streams to, and the video its encoder is set up for. The
// picture is a medium 16:9 one (640x360); the video quality is read as the frame rate, at 40 kbps a frame, with
// a key frame every 2 s. The audio quality and the overall quality are not kept (no audio is encoded).
package com.pili.pldroid.streaming;

import com.pili.pldroid.streaming.av.VideoConfig;

import org.json.JSONObject;

public class StreamingProfile {

    public static class Stream {
        final JSONObject json;

        public Stream(JSONObject json) {
            this.json = json;
        }
    }

    Stream stream;
    private int videoQuality = 20;

    public StreamingProfile setQuality(int quality) {
        return this;
    }

    public StreamingProfile setStream(Stream stream) {
        this.stream = stream;
        return this;
    }

    public StreamingProfile setVideoQuality(int videoQuality) {
        this.videoQuality = videoQuality;
        return this;
    }

    VideoConfig videoConfig() {
        return new VideoConfig(640, 360, videoQuality * 40000, videoQuality, 2);
    }

    public StreamingProfile setAudioQuality(int audioQuality) {
        return this;
    }
}
