// Stand-in for the Pili streaming SDK's BaseEncoder: the MediaCodec a subclass (VideoEncoderCore) creates and
// starts, drained for real. There is no sender behind it: each encoded buffer is logged (once the output format
// has arrived, which sets trackIndex to the one video track, 0) and handed back to the codec. A codec that never
// gives the end-of-stream buffer (Robolectric's) is asked 50 times in a row (about 500 ms) after its last output,
// then drained no more.
package com.pili.pldroid.streaming.av;

import android.media.MediaCodec;
import android.util.Log;

public abstract class BaseEncoder {
    private static final String TAG = "BaseEncoder";
    private static final long TIMEOUT_US = 10000;
    private static final int END_OF_STREAM_TRIES = 50;

    protected MediaCodec codec;
    protected MediaCodec.BufferInfo bufferInfo;
    protected int trackIndex;

    protected BaseEncoder(StreamingConfig config) {
    }

    /**
     * Takes every buffer the codec has ready. With endOfStream it keeps waiting until the codec gives the
     * end-of-stream buffer (signalEndOfInputStream must have run first), or until the codec has given nothing
     * for END_OF_STREAM_TRIES timeouts in a row.
     */
    public void drainEncoder(boolean endOfStream) {
        int tries = 0;
        while (true) {
            int index = codec.dequeueOutputBuffer(bufferInfo, TIMEOUT_US);
            if (index == MediaCodec.INFO_TRY_AGAIN_LATER) {
                if (!endOfStream) {
                    break;
                }
                if (++tries == END_OF_STREAM_TRIES) {
                    Log.w(TAG, "no end-of-stream from the codec after " + tries + " tries: drain stopped");
                    break;
                }
            } else if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                Log.d(TAG, "encoder output format: " + codec.getOutputFormat());
                trackIndex = 0;
            } else if (index >= 0) {
                if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0 && bufferInfo.size > 0
                        && trackIndex >= 0) {
                    Log.v(TAG, "encoded " + bufferInfo.size + " bytes, pts " + bufferInfo.presentationTimeUs);
                }
                codec.releaseOutputBuffer(index, false);
                tries = 0;
                if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    break;
                }
            }
        }
    }

    public void signalEndOfInputStream() {
        codec.signalEndOfInputStream();
    }

    public void release() {
        if (codec != null) {
            codec.stop();
            codec.release();
            codec = null;
        }
    }
}
