/*
 * Synthesizes a short hammer-hit sound once and then replays it on demand. init first fills a
 * 16-bit mono PCM buffer and then creates a static AudioTrack sized from that buffer and writes it
 * in, so those two steps must run in that order. playStrike rewinds the track and replays the same
 * samples each time. After release, playStrike does nothing until init runs again.
 */
package com.zenviria.workshop.newui.laboratory.forge;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import java.util.Random;

/**
 * 锤击音效生成器
 *
 * 使用 Android AudioTrack + AudioFormat.ENCODING_PCM_16BIT
 * 在运行时程序化生成短促的 "铛克铛克" 锤击声。
 *
 * 合成原理 — 多谐波叠加:
 *   1. 低频冲击: 70Hz 正弦波 × 衰减包络
 *   2. 金属泛音: 1kHz 正弦
 *   3. 次低频: 45Hz 正弦
 *   4. 噪声冲击: 白噪声 × 快速衰减
 *
 * 使用方法:
 *   HammerSoundGenerator gen = new HammerSoundGenerator(context);
 *   gen.init();         // 初始化 (调用一次)
 *   gen.playStrike();   // 每次锤击触发
 *   gen.release();      // 释放资源
 */
public class HammerSoundGenerator {

    /** 采样率 */
    private static final int SAMPLE_RATE = 44100;
    /** 音频持续时间 (秒) */
    private static final double DURATION = 0.15;
    /** 采样点数量 */
    private static final int NUM_SAMPLES = (int) (SAMPLE_RATE * DURATION);

    // ==================== 合成参数 ====================
    // 谐波配置: 频率 + 初始振幅 + 衰减速度
    // 次低频 (45Hz)
    private static final double FREQ_SUB_BASS = 45.0;
    private static final double AMP_SUB_BASS = 0.3;
    private static final double DECAY_SUB_BASS = 20.0;
    // 金属泛音 (1kHz)
    private static final double FREQ_METALLIC_RING = 1000.0;
    private static final double AMP_METALLIC_RING = 0.25;
    private static final double DECAY_METALLIC_RING = 15.0;
    // 低频冲击 (70Hz)
    private static final double FREQ_LOW_IMPACT = 70.0;
    private static final double AMP_LOW_IMPACT = 0.4;
    /**
     * Each part's own decay multiplies the shared DECAY_ENVELOPE, so the rates add. The 70 Hz part
     * falls as exp(-55t), leaving about 0.00026 of its starting level at the 0.15 s end.
     */
    private static final double DECAY_LOW_IMPACT = 25.0;
    // 噪声冲击
    private static final double AMP_NOISE = 0.15;
    private static final double DECAY_NOISE = 40.0;

    /** 整体衰减包络 (指数衰减) */
    private static final double DECAY_ENVELOPE = 30.0;

    private AudioTrack audioTrack;
    private short[] pcmData;

    public HammerSoundGenerator(Context context) {
    }

    /**
     * 初始化: 生成 PCM 数据并创建 AudioTrack。
     * 应调用一次。
     */
    public void init() {
        generatePcmData();
        createAudioTrack();
    }

    /**
     * 生成 PCM 16-bit 音频数据。
     */
    private void generatePcmData() {
        pcmData = new short[NUM_SAMPLES];
        // A fixed seed makes the noise, and with it the whole sound, the same on every init.
        Random rnd = new Random(42); // 固定种子保证每次音效一致

        for (int i = 0; i < NUM_SAMPLES; i++) {
            double t = (double) i / SAMPLE_RATE;
            double envelope = Math.exp(-DECAY_ENVELOPE * t);

            // 次低频: 45Hz
            double subBass = AMP_SUB_BASS * Math.sin(2 * Math.PI * FREQ_SUB_BASS * t)
                    * Math.exp(-DECAY_SUB_BASS * t);

            // 金属泛音: 1kHz
            double metallic = AMP_METALLIC_RING * Math.sin(2 * Math.PI * FREQ_METALLIC_RING * t)
                    * Math.exp(-DECAY_METALLIC_RING * t);

            // 低频冲击: 70Hz
            double lowImpact = AMP_LOW_IMPACT * Math.sin(2 * Math.PI * FREQ_LOW_IMPACT * t)
                    * Math.exp(-DECAY_LOW_IMPACT * t);

            // 噪声冲击
            double noise = (rnd.nextDouble() * 2.0 - 1.0) * AMP_NOISE
                    * Math.exp(-DECAY_NOISE * t);

            // 混合
            double sample = (lowImpact + metallic + subBass + noise) * envelope;

            // 限幅
            if (sample > 1.0) sample = 1.0;
            // The peak amplitudes add up to 1.1 (0.4 + 0.25 + 0.3 + 0.15), so the mix could go
            // past ±1. Clamping keeps the short conversion within range.
            if (sample < -1.0) sample = -1.0;

            // This scales the value to ±32767, so -1.0 becomes -32767 rather than -32768.
            pcmData[i] = (short) (sample * Short.MAX_VALUE);
        }
    }

    /**
     * 创建 AudioTrack (STATIC 模式，适合短音频)。
     */
    private void createAudioTrack() {
        // The size is in bytes, two per sample. In MODE_STATIC it is the total size of the sound,
        // so it must hold all of pcmData.
        int bufferSize = pcmData.length * 2; // 16-bit = 2 bytes per sample

        audioTrack = new AudioTrack(
                new AudioAttributes.Builder()
                        .setUsage(AudioAttributes.USAGE_GAME)
                        .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                        .build(),
                new AudioFormat.Builder()
                        .setEncoding(AudioFormat.ENCODING_PCM_16BIT)
                        .setSampleRate(SAMPLE_RATE)
                        .setChannelMask(AudioFormat.CHANNEL_OUT_MONO)
                        .build(),
                bufferSize,
                AudioTrack.MODE_STATIC,
                AudioManager.AUDIO_SESSION_ID_GENERATE);

        // In static mode the samples are written once here, before any play call.
        audioTrack.write(pcmData, 0, pcmData.length);
    }

    /**
     * 播放一次锤击音效。
     * 每次调用从头开始播放。
     */
    public void playStrike() {
        // Does nothing before init or after release.
        if (audioTrack == null || pcmData == null) return;
        try {
            // Each call is wrapped separately so that a state error in one does not skip the
            // others. reloadStaticData moves the playback head back to the first sample, which
            // makes every strike play from the start.
            audioTrack.stop();
        } catch (IllegalStateException ignored) {}
        try {
            audioTrack.reloadStaticData();
        } catch (IllegalStateException ignored) {}
        try {
            audioTrack.play();
        } catch (IllegalStateException ignored) {}
    }

    /**
     * 释放音频资源。
     */
    public void release() {
        if (audioTrack != null) {
            try { audioTrack.stop(); } catch (IllegalStateException ignored) {}
            try { audioTrack.release(); } catch (Exception ignored) {}
            // Clearing the field makes later playStrike and release calls return without touching
            // the released track.
            audioTrack = null;
        }
        pcmData = null;
    }
}
