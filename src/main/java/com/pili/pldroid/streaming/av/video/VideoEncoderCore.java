/*
 * Sets up a hardware H.264 encoder from the video settings in a StreamingConfig and takes its
 * input from a Surface. The codec is started in the constructor, and getInputSurface hands out the
 * surface that EGL renders into. BufferInfo, codec and trackIndex are fields of BaseEncoder.
 */
package com.pili.pldroid.streaming.av.video;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.util.Log;
import android.view.Surface;

import com.pili.pldroid.streaming.av.BaseEncoder;
import com.pili.pldroid.streaming.av.StreamingConfig;
import com.pili.pldroid.streaming.av.VideoConfig;

import java.io.IOException;

public class VideoEncoderCore extends BaseEncoder {
    private static final String TAG = "VideoEncoderCore";

    private Surface surface;

    public VideoEncoderCore(StreamingConfig config) throws IOException {
        super(config);

        VideoConfig videoConfig = config.getVideoConfig();
        bufferInfo = new MediaCodec.BufferInfo();
        MediaFormat format = MediaFormat.createVideoFormat("video/avc", videoConfig.getWidth(), videoConfig.getHeight());
        // COLOR_FormatSurface makes the codec read frames from a Surface instead of from input
        // buffers.
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
        format.setInteger(MediaFormat.KEY_BIT_RATE, videoConfig.getBitrate());
        format.setInteger(MediaFormat.KEY_FRAME_RATE, videoConfig.getFrameRate());
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, videoConfig.getIFrameInterval());
        Log.d(TAG, "format: " + format);

        codec = MediaCodec.createEncoderByType("video/avc");
        codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);

        // MediaCodec requires the input surface to be created after configure and before start.
        surface = codec.createInputSurface();
        codec.start();

        // trackIndex starts at -1.
        trackIndex = -1;
    }

    public Surface getInputSurface() {
        return surface;
    }
}
