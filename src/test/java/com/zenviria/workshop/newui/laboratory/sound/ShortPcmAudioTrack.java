/*
 * Passes 16-bit PCM writes to audio-data listeners by converting them to bytes first.
 */
package com.zenviria.workshop.newui.laboratory.sound;

import android.media.AudioTrack;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioTrack;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * ShadowAudioTrack hands only byte writes to its listeners; this one also hands on 16-bit writes
 * (AudioTrack.write(short[], ...)), as little-endian bytes. Use with @Config(shadows = ...).
 */
@Implements(AudioTrack.class)
public class ShortPcmAudioTrack extends ShadowAudioTrack {

    @Implementation
    protected int native_write_short(short[] data, int offset, int size, int format, boolean blocking) {
        // Each sample becomes two bytes, low byte first.
        byte[] bytes = new byte[size * 2];
        ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().put(data, offset, size);
        // The byte path returns bytes written, and halving turns that back into a sample count.
        return native_write_byte(bytes, 0, bytes.length, format, blocking) / 2;
    }
}
