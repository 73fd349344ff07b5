/*
 * Turns an audio Uri into one array of interleaved 16-bit samples with a rate and channel count,
 * and writes a frame range back out as a WAV file. read first parses the stream itself as
 * RIFF/WAVE. Only when that parser returns null does it open the Uri again through MediaExtractor
 * and MediaCodec. Both paths end in the same final fields, and frames and seconds are derived from
 * those fields, so a frame is always channels consecutive shorts.
 */
package com.zenviria.workshop.newui.laboratory.ringdroid;

import android.content.Context;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;

/**
 * A decoded sound: 16-bit PCM, channels interleaved. A 16-bit PCM WAV file is read as it is; any
 * other file goes through MediaExtractor and the platform's decoder.
 */
public class SoundFile {

    public final int sampleRate;
    public final int channels;
    /**
     * Interleaved: channel c of frame f sits at index f * channels + c.
     */
    public final short[] samples;

    SoundFile(int sampleRate, int channels, short[] samples) {
        this.sampleRate = sampleRate;
        this.channels = channels;
        this.samples = samples;
    }

    /**
     * Integer division drops a trailing partial frame, and channels must be nonzero; for example,
     * 7 samples in stereo give 3 frames.
     */
    public int getFrames() {
        return samples.length / channels;
    }

    public double getSeconds(int frames) {
        return (double) frames / sampleRate;
    }

    public static SoundFile read(Context context, Uri uri) throws IOException {
        // This stream is closed before decode runs, because MediaExtractor opens the Uri again on
        // its own.
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            if (in == null) throw new IOException("cannot open " + uri);
            SoundFile wav = readPcmWav(new DataInputStream(in));
            if (wav != null) return wav;
        }
        return decode(context, uri);
    }

    /** The sound of a 16-bit PCM WAV file, or null where the stream is no such file. */
    private static SoundFile readPcmWav(DataInputStream in) throws IOException {
        byte[] head = new byte[12];
        try {
            // A stream shorter than the 12-byte RIFF header cannot be WAV, so it falls through to
            // the decoder instead of failing.
            in.readFully(head);
        } catch (EOFException e) {
            return null;
        }
        if (!"RIFF".equals(new String(head, 0, 4, "US-ASCII")) || !"WAVE".equals(new String(head, 8, 4, "US-ASCII"))) {
            return null;
        }
        int rate = 0, channels = 0;
        byte[] chunkHead = new byte[8];
        // Walks the chunks in order and skips any that are neither fmt nor data; the first data
        // chunk ends the walk.
        while (true) {
            in.readFully(chunkHead);
            ByteBuffer chunk = ByteBuffer.wrap(chunkHead).order(ByteOrder.LITTLE_ENDIAN);
            String id = new String(chunkHead, 0, 4, "US-ASCII");
            int size = chunk.getInt(4);
            // RIFF chunks are padded to an even length, so an odd size reads one extra byte (size
            // 37 reads 38), which keeps the next chunk header aligned.
            byte[] body = new byte[size + (size & 1)];
            in.readFully(body);
            ByteBuffer data = ByteBuffer.wrap(body, 0, size).order(ByteOrder.LITTLE_ENDIAN);
            if (id.equals("fmt ")) {
                // Format tag 1 is integer PCM and offset 14 holds bits per sample; anything else
                // goes to the decoder instead.
                if (data.getShort(0) != 1 || data.getShort(14) != 16) return null;
                channels = data.getShort(2);
                rate = data.getInt(4);
            } else if (id.equals("data")) {
                // A data chunk met before any fmt chunk leaves rate at 0, and the file is handed
                // to the decoder.
                if (rate == 0) return null;
                short[] samples = new short[size / 2];
                data.asShortBuffer().get(samples);
                return new SoundFile(rate, channels, samples);
            }
        }
    }

    private static SoundFile decode(Context context, Uri uri) throws IOException {
        MediaExtractor extractor = new MediaExtractor();
        MediaCodec codec = null;
        try {
            extractor.setDataSource(context, uri, null);
            MediaFormat format = null;
            // Takes the first track whose MIME type starts with audio/; the format check in the
            // loop condition stops the loop there.
            for (int i = 0; i < extractor.getTrackCount() && format == null; i++) {
                MediaFormat track = extractor.getTrackFormat(i);
                String mime = track.getString(MediaFormat.KEY_MIME);
                if (mime != null && mime.startsWith("audio/")) {
                    extractor.selectTrack(i);
                    format = track;
                }
            }
            if (format == null) throw new IOException("no audio track in " + uri);
            int rate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE);
            int channels = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
            codec = MediaCodec.createDecoderByType(format.getString(MediaFormat.KEY_MIME));
            codec.configure(format, null, null, 0);
            codec.start();

            ByteArrayOutputStream pcm = new ByteArrayOutputStream();
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            boolean inputDone = false;
            while (true) {
                if (!inputDone) {
                    // Waits at most 10 ms (the timeout is in microseconds), so the loop can go on
                    // draining output while no input buffer is free.
                    int index = codec.dequeueInputBuffer(10_000);
                    if (index >= 0) {
                        int size = extractor.readSampleData(codec.getInputBuffer(index), 0);
                        if (size < 0) {
                            // An empty buffer flagged as end of stream tells the codec no more
                            // input comes; output is drained until that flag comes back out.
                            codec.queueInputBuffer(index, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                            inputDone = true;
                        } else {
                            codec.queueInputBuffer(index, 0, size, extractor.getSampleTime(), 0);
                            extractor.advance();
                        }
                    }
                }
                int index = codec.dequeueOutputBuffer(info, 10_000);
                // The output format replaces the rate and channels read from the track, because it
                // describes the PCM the codec hands back.
                if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    MediaFormat out = codec.getOutputFormat();
                    rate = out.getInteger(MediaFormat.KEY_SAMPLE_RATE);
                    channels = out.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
                } else if (index >= 0) {
                    ByteBuffer out = codec.getOutputBuffer(index);
                    byte[] chunk = new byte[info.size];
                    // Copies only info.size bytes starting at info.offset, then gives the buffer
                    // back to the codec.
                    out.position(info.offset);
                    out.get(chunk);
                    pcm.write(chunk);
                    codec.releaseOutputBuffer(index, false);
                    if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) break;
                }
            }
            short[] samples = new short[pcm.size() / 2];
            ByteBuffer.wrap(pcm.toByteArray()).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(samples);
            if (samples.length == 0) throw new IOException("no sound in " + uri);
            return new SoundFile(rate, channels, samples);
        } catch (RuntimeException e) {
            throw new IOException("cannot decode " + uri, e);
        } finally {
            if (codec != null) codec.release();
            extractor.release();
        }
    }

    /** Frames from start (inclusive) to end (exclusive) as a 16-bit PCM WAV file. */
    public void writeWav(OutputStream out, int start, int end) throws IOException {
        // Needs 0 <= start <= end <= getFrames(); for example, stereo at 44100 Hz over frames 0 to
        // 44100 gives dataSize 176400.
        int dataSize = (end - start) * channels * 2;
        ByteBuffer header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
        // The RIFF size counts everything after its own field: 4 bytes of WAVE, 24 of fmt chunk, 8
        // of data header, then the samples, so 176436 in that example.
        header.put("RIFF".getBytes("US-ASCII")).putInt(36 + dataSize).put("WAVE".getBytes("US-ASCII"));
        // The fmt body is: PCM tag 1, channel count, rate, bytes per second, bytes per frame, and
        // 16 bits per sample.
        header.put("fmt ".getBytes("US-ASCII")).putInt(16).putShort((short) 1).putShort((short) channels)
                .putInt(sampleRate).putInt(sampleRate * channels * 2).putShort((short) (channels * 2))
                .putShort((short) 16);
        header.put("data".getBytes("US-ASCII")).putInt(dataSize);
        out.write(header.array());
        ByteBuffer data = ByteBuffer.allocate(dataSize).order(ByteOrder.LITTLE_ENDIAN);
        ShortBuffer shorts = data.asShortBuffer();
        // Copies the interleaved samples of frames start to end into the little-endian buffer.
        shorts.put(samples, start * channels, (end - start) * channels);
        out.write(data.array());
    }
}
