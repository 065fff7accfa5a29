// Stand-in for the XPai SDK's RecordMode: hardware or software encoding of a recording (the stand-in Manager
// encodes nothing, so both behave alike).
package cn.com.xpai.core;

public enum RecordMode {
    HwAudioAndVideo,
    SwAudioAndVideo
}
