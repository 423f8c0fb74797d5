/*
 * Sets up an H.264 codec that takes its frames from a Surface rather than from queued byte
 * buffers, so nothing goes through the inherited encode path on input. The size it is given is
 * rounded down to even numbers and also sets the bit rate. getInputSurface returns null until
 * prepare has run.
 */
package com.zalratec.motionstickerlib.encoder;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.view.Surface;

import java.io.IOException;

/**
 * The video track: an H.264 encoder fed through its input surface, which the camera view draws
 * each frame into.
 */
public class VideoEncoder extends MediaEncoder {

    private static final String MIME_TYPE = "video/avc";
    private static final int FRAME_RATE = 25;

    private final int width;
    private final int height;
    private Surface inputSurface;

    public VideoEncoder(MediaMuxerWrapper muxer, Listener listener, int width, int height) {
        super(muxer, listener);
        // The encoder wants even sizes.
        this.width = width / 2 * 2;
        this.height = height / 2 * 2;
    }

    @Override
    void prepare() throws IOException {
        MediaFormat format = MediaFormat.createVideoFormat(MIME_TYPE, width, height);
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
        // Four bits per pixel per second: 720 x 1280 gives 3,686,400 bits/s.
        format.setInteger(MediaFormat.KEY_BIT_RATE, width * height * 4);
        format.setInteger(MediaFormat.KEY_FRAME_RATE, FRAME_RATE);
        // A key frame every second, every 25 frames at this frame rate.
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
        codec = MediaCodec.createEncoderByType(MIME_TYPE);
        codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        // MediaCodec requires the input surface to be created after configure and before start.
        inputSurface = codec.createInputSurface();
        codec.start();
        listener.onPrepared(this);
    }

    @Override
    protected void signalEndOfInput() {
        // A codec fed by a surface ends its stream with this call instead of an empty flagged
        // input buffer.
        codec.signalEndOfInputStream();
    }

    public Surface getInputSurface() {
        return inputSurface;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
