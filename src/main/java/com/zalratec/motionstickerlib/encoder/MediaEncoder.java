package com.zalratec.motionstickerlib.encoder;

import android.media.MediaCodec;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * One track of a recording: a MediaCodec encoder whose output a thread of its own drains into the
 * muxer, each time input has been given, and to the end of the stream once recording stops.
 */
public abstract class MediaEncoder implements Runnable {

    public interface Listener {
        void onPrepared(MediaEncoder encoder);

        void onStopped(MediaEncoder encoder);
    }

    private static final long TIMEOUT_US = 10000;

    protected final MediaMuxerWrapper muxer;
    protected final Listener listener;
    protected MediaCodec codec;
    protected final Object sync = new Object();
    protected volatile boolean capturing;
    protected volatile boolean stopRequested;
    private int pendingDrains;
    private int trackIndex = -1;
    private long startTimeUs;

    protected MediaEncoder(MediaMuxerWrapper muxer, Listener listener) {
        this.muxer = muxer;
        this.listener = listener;
        muxer.addEncoder(this);
    }

    /**
     * Creates and starts the codec, then tells the listener.
     */
    abstract void prepare() throws IOException;

    void startRecording() {
        startTimeUs = System.nanoTime() / 1000;
        capturing = true;
        new Thread(this, getClass().getSimpleName()).start();
    }

    void stopRecording() {
        synchronized (sync) {
            stopRequested = true;
            sync.notifyAll();
        }
    }

    /**
     * Tells the drain thread that input was given. False once the recording is stopping.
     */
    public boolean frameAvailableSoon() {
        synchronized (sync) {
            if (!capturing || stopRequested) {
                return false;
            }
            pendingDrains++;
            sync.notifyAll();
            return true;
        }
    }

    @Override
    public void run() {
        while (true) {
            boolean stop;
            synchronized (sync) {
                while (!stopRequested && pendingDrains == 0) {
                    try {
                        sync.wait();
                    } catch (InterruptedException e) {
                        stopRequested = true;
                    }
                }
                stop = stopRequested;
                pendingDrains = 0;
            }
            if (stop) {
                break;
            }
            drain(false);
        }
        signalEndOfInput();
        drain(true);
        capturing = false;
        codec.stop();
        codec.release();
        muxer.encoderStopped();
        listener.onStopped(this);
    }

    /**
     * Ends the input: an empty buffer flagged as the end of the stream.
     */
    protected void signalEndOfInput() {
        encode(null, 0, true);
    }

    /**
     * Queues length bytes of raw input, stamped with the time since recording started, in as
     * many of the codec's input buffers as they take.
     */
    protected void encode(ByteBuffer data, int length, boolean endOfStream) {
        int index = codec.dequeueInputBuffer(TIMEOUT_US);
        if (index >= 0) {
            ByteBuffer input = codec.getInputBuffers()[index];
            input.clear();
            int size = Math.min(length, input.remaining());
            if (data != null) {
                ByteBuffer piece = data.duplicate();
                piece.limit(piece.position() + size);
                input.put(piece);
                data.position(piece.limit());
            }
            codec.queueInputBuffer(index, 0, size, System.nanoTime() / 1000 - startTimeUs,
                    endOfStream ? MediaCodec.BUFFER_FLAG_END_OF_STREAM : 0);
            if (size < length) {
                encode(data, length - size, endOfStream);
            }
        }
    }

    /**
     * Moves the codec's output to the muxer: what is ready now, or, at the end, until the end of
     * the stream shows (or the codec stays silent).
     */
    private void drain(boolean toEnd) {
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        int silent = 0;
        while (true) {
            int index = codec.dequeueOutputBuffer(info, TIMEOUT_US);
            if (index == MediaCodec.INFO_TRY_AGAIN_LATER) {
                if (!toEnd || ++silent > 10) {
                    return;
                }
            } else if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                trackIndex = muxer.addTrack(codec.getOutputFormat());
            } else if (index >= 0) {
                if ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0 && info.size > 0 && trackIndex >= 0) {
                    muxer.writeSampleData(trackIndex, codec.getOutputBuffers()[index], info);
                }
                codec.releaseOutputBuffer(index, false);
                if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    return;
                }
            }
        }
    }
}
