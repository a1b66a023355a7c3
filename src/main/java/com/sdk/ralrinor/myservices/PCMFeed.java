package com.sdk.ralrinor.myservices;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import com.sdk.ralrinor.inerfaces.PlayerCallback;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Plays 16-bit PCM on a streaming AudioTrack: feed() queues copies of the samples, run() writes
 * them to the track until stop() (or an interrupt), then stops and releases it.
 */
public class PCMFeed implements Runnable {
    private final int sampleRate;
    private final int channels;
    private final int bufferSize;
    private final PlayerCallback callback;
    private final LinkedBlockingQueue<short[]> queue = new LinkedBlockingQueue<short[]>();
    /** Samples waiting in the queue. */
    private final AtomicInteger queued = new AtomicInteger();
    private volatile boolean stopped = false;

    /**
     * @param channels   1 for mono, otherwise stereo
     * @param bufferSize samples the track buffer holds at least
     * @param callback   may be null
     */
    public PCMFeed(int sampleRate, int channels, int bufferSize, PlayerCallback callback) {
        this.sampleRate = sampleRate;
        this.channels = channels;
        this.bufferSize = bufferSize;
        this.callback = callback;
    }

    /** Queues a copy of the first count samples; false once the feed is stopped. */
    public boolean feed(short[] samples, int count) {
        if (stopped) {
            return false;
        }
        queued.addAndGet(count);
        queue.offer(Arrays.copyOf(samples, count));
        return true;
    }

    public void stop() {
        stopped = true;
    }

    @Override
    public void run() {
        int channelConfig = channels == 1 ? AudioFormat.CHANNEL_OUT_MONO
                : AudioFormat.CHANNEL_OUT_STEREO;
        int bufferBytes = Math.max(AudioTrack.getMinBufferSize(sampleRate,
                channelConfig, AudioFormat.ENCODING_PCM_16BIT), bufferSize * 2);
        int capacityMs = toMs(bufferBytes / 2);
        long started = System.currentTimeMillis();
        long written = 0;
        AudioTrack track = null;
        try {
            track = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate,
                    channelConfig, AudioFormat.ENCODING_PCM_16BIT, bufferBytes,
                    AudioTrack.MODE_STREAM);
            if (callback != null)
                callback.playerAudioTrackCreated(track);
            track.play();
            if (callback != null)
                callback.playerStarted();
            while (!stopped) {
                short[] samples = queue.poll(100, TimeUnit.MILLISECONDS);
                if (samples == null)
                    continue;
                int left = queued.addAndGet(-samples.length);
                // 16-bit PCM goes to the track as bytes in native order.
                ByteBuffer bytes = ByteBuffer.allocate(samples.length * 2)
                        .order(ByteOrder.nativeOrder());
                bytes.asShortBuffer().put(samples);
                track.write(bytes.array(), 0, samples.length * 2);
                written += samples.length;
                if (callback != null)
                    callback.playerPCMFeedBuffer(true, toMs(left), capacityMs);
            }
        } catch (InterruptedException e) {
            // Interrupted while waiting: the feed is being replaced, end as on stop().
        } catch (Throwable t) {
            if (callback != null)
                callback.playerException(t);
        } finally {
            stopped = true;
            if (track != null) {
                if (track.getState() == AudioTrack.STATE_INITIALIZED)
                    track.stop();
                track.release();
            }
            if (callback != null) {
                // Share (in percent) of the running time that the written audio covers.
                long elapsed = Math.max(1, System.currentTimeMillis() - started);
                callback.playerStopped((int) (toMs(written) * 100 / elapsed));
            }
        }
    }

    /** Milliseconds of audio in that many samples (all channels). */
    private int toMs(long samples) {
        return (int) (samples * 1000 / ((long) sampleRate * (channels == 1 ? 1 : 2)));
    }
}
