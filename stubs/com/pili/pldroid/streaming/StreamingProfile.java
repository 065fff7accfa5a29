// Stand-in for the Pili streaming SDK's StreamingProfile: the stream (publish description from the stream
// converter, may be null) a CameraStreamingManager streams to. Nothing is encoded, so the qualities are not kept.
package com.pili.pldroid.streaming;

import org.json.JSONObject;

public class StreamingProfile {

    public static class Stream {
        final JSONObject json;

        public Stream(JSONObject json) {
            this.json = json;
        }
    }

    Stream stream;

    public StreamingProfile setQuality(int quality) {
        return this;
    }

    public StreamingProfile setStream(Stream stream) {
        this.stream = stream;
        return this;
    }

    public StreamingProfile setVideoQuality(int videoQuality) {
        return this;
    }

    public StreamingProfile setAudioQuality(int audioQuality) {
        return this;
    }
}
