package com.zalratec.motionstickerlib.encoder;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import com.zalratec.motionstickerlib.util.StoragePaths;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Writes one recording: a video and an audio encoder feed their tracks into an MP4 in the photo
 * folder. The muxer starts once every encoder has added its track and stops when the last one is
 * done.
 */
public class MediaMuxerWrapper {

    private final String outputPath;
    private final MediaMuxer muxer;
    private MediaEncoder videoEncoder;
    private MediaEncoder audioEncoder;
    private int encoderCount;
    private int trackCount;
    private int stoppedCount;
    private boolean started;

    public MediaMuxerWrapper(String ext) throws IOException {
        File dir = new File(StoragePaths.getStorageRoot());
        dir.mkdirs();
        outputPath = new File(dir, StoragePaths.generateFileName() + ext).getPath();
        muxer = new MediaMuxer(outputPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
    }

    public String getOutputPath() {
        return outputPath;
    }

    void addEncoder(MediaEncoder encoder) {
        if (encoder instanceof VideoEncoder) {
            videoEncoder = encoder;
        } else {
            audioEncoder = encoder;
        }
        encoderCount++;
    }

    public void prepare() throws IOException {
        if (videoEncoder != null) {
            videoEncoder.prepare();
        }
        if (audioEncoder != null) {
            audioEncoder.prepare();
        }
    }

    public void startRecording() {
        if (videoEncoder != null) {
            videoEncoder.startRecording();
        }
        if (audioEncoder != null) {
            audioEncoder.startRecording();
        }
    }

    /**
     * Stops the encoders and returns once the last one has finished the file.
     */
    public synchronized void stopRecording() {
        if (videoEncoder != null) {
            videoEncoder.stopRecording();
        }
        if (audioEncoder != null) {
            audioEncoder.stopRecording();
        }
        while (stoppedCount < encoderCount) {
            try {
                wait();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    /**
     * Adds an encoder's track; the last one to come starts the muxer.
     */
    synchronized int addTrack(MediaFormat format) {
        int track = muxer.addTrack(format);
        if (++trackCount == encoderCount) {
            muxer.start();
            started = true;
        }
        return track;
    }

    /**
     * Samples that come before the muxer started are dropped.
     */
    synchronized void writeSampleData(int track, ByteBuffer data, MediaCodec.BufferInfo info) {
        if (started) {
            muxer.writeSampleData(track, data, info);
        }
    }

    /**
     * Called by each encoder when it is done; the last one finishes the file.
     */
    synchronized void encoderStopped() {
        if (++stoppedCount == encoderCount) {
            try {
                if (started) {
                    started = false;
                    muxer.stop();
                }
            } finally {
                muxer.release();
                notifyAll();
            }
        }
    }
}
