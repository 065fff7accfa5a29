// Stand-in for the XPai SDK's AHandler: the Handler (on the main looper) that Manager reports its states to.
// Exactly the callbacks the app's XPHandler implements.
package cn.com.xpai.core;

import android.os.Handler;
import android.os.Looper;

public abstract class AHandler extends Handler {

    protected AHandler() {
        super(Looper.getMainLooper());
    }

    public abstract boolean onAuthResponse(boolean success);

    public abstract boolean onConnectFail();

    public abstract boolean onConnected();

    public abstract boolean onHandshake();

    public abstract boolean onLocalFilename(String fileName);

    public abstract boolean onParseVideoFileEnd(int audioPktCnt, int videoPktCnt, int dataSize);

    public abstract boolean onParseVideoFileStart(int duration, int fileSize);

    public abstract boolean onParseVideoFileUpdate(int processedDataSize, int fileSize);

    public abstract boolean onRecordFinished(long dataSize, int duration);

    public abstract boolean onRecvAudioMessage(int size, String fileName);

    public abstract boolean onRecvTextMessage(String from, String msg);

    public abstract boolean onStreamIdNotify(String streamId);

    public abstract boolean onStreamUploaded(String streamId);

    public abstract boolean onTakePicture(String fileName);

    public abstract boolean onUploadFileEnd(String streamId, String fileName);

    public abstract boolean onUploadFileStart(String fileName);
}
