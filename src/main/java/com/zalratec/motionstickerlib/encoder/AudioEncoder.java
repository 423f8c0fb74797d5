/*
 * Runs the microphone side of a recording: prepare configures and starts the AAC codec, and
 * startRecording starts the inherited drain thread and then the capture thread. The capture thread
 * reads PCM chunks, queues them through encode and wakes the drain thread after each one. Stopping
 * sets stopRequested, which ends both loops, and the drain thread waits for capture to finish
 * before queuing the end of the stream.
 */
package com.zalratec.motionstickerlib.encoder;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaRecorder;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * The sound track: the microphone, mono 16-bit at 44.1 kHz, encoded as AAC. A thread of its own
 * reads the microphone while recording.
 */
public class AudioEncoder extends MediaEncoder {

    private static final String MIME_TYPE = "audio/mp4a-latm";
    private static final int SAMPLE_RATE = 44100;
    /**
     * Bytes per read: 2048 bytes of mono 16-bit audio are 1024 samples, about 23 ms at 44.1 kHz.
     */
    private static final int CHUNK = 2048;

    private Thread captureThread;

    public AudioEncoder(MediaMuxerWrapper muxer, Listener listener) {
        super(muxer, listener);
    }

    @Override
    void prepare() throws IOException {
        MediaFormat format = MediaFormat.createAudioFormat(MIME_TYPE, SAMPLE_RATE, 1);
        format.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
        format.setInteger(MediaFormat.KEY_CHANNEL_MASK, AudioFormat.CHANNEL_IN_MONO);
        format.setInteger(MediaFormat.KEY_BIT_RATE, 64000);
        codec = MediaCodec.createEncoderByType(MIME_TYPE);
        codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        codec.start();
        listener.onPrepared(this);
    }

    @Override
    void startRecording() {
        super.startRecording();
        captureThread = new Thread(new Runnable() {
            @Override
            public void run() {
                capture();
            }
        }, "AudioCapture");
        captureThread.start();
    }

    private void capture() {
        // The recorder buffer holds at least four chunks (8192 bytes), or the platform minimum
        // when that is larger.
        int bufferSize = Math.max(CHUNK * 4, AudioRecord.getMinBufferSize(SAMPLE_RATE,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT));
        AudioRecord record = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
        // If the microphone cannot be opened the thread just ends; the drain thread still queues
        // the end of the stream, so the track carries no sound.
        if (record.getState() != AudioRecord.STATE_INITIALIZED) {
            record.release();
            return;
        }
        ByteBuffer buffer = ByteBuffer.allocateDirect(CHUNK);
        record.startRecording();
        while (!stopRequested) {
            buffer.clear();
            int length = record.read(buffer, CHUNK);
            // A zero or negative result, which is an error code, is skipped and the loop reads
            // again.
            if (length > 0) {
                buffer.limit(length);
                encode(buffer, length, false);
                frameAvailableSoon();
            }
        }
        record.stop();
        record.release();
    }

    /**
     * The end of the stream goes in after the microphone's last chunk.
     */
    @Override
    protected void signalEndOfInput() {
        try {
            // The capture loop checks the same stopRequested flag, so this join waits at most for
            // one read; without it the end-of-stream buffer could be queued before the last chunk.
            captureThread.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        super.signalEndOfInput();
    }
}
