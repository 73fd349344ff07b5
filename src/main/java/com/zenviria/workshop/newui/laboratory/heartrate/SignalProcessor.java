/*
 * Turns a raw brightness window into a zero-centered pulse waveform whose largest magnitude is 1.
 * process subtracts a 30-sample moving average, runs a first-order high-pass at 0.5 Hz followed by
 * a first-order low-pass at 3 Hz, then divides by the largest absolute value. Each call works only
 * on the array it is given and keeps no state between calls.
 */
package com.zenviria.workshop.newui.laboratory.heartrate;

/**
 * PPG 信号预处理
 * 处理步骤：去趋势 → 带通滤波 → 归一化
 */
public class SignalProcessor {
    
    // 心率频率范围：每分钟 30 ~ 180 次 → 0.5Hz ~ 3Hz
    private static final float LOW_CUT = 0.5f;
    private static final float HIGH_CUT = 3.0f;
    /**
     * The filter coefficients assume 30 samples per second regardless of the actual frame timing.
     */
    private static final float SAMPLE_RATE = 30f;  // Camera30fps

    
    /**
     * 处理 PPG 信号
     * 
     * @param raw 原始 PPG 值序列
     * @return 处理后的信号 [-1, 1]
     */
    public float[] process(float[] raw) {
        // Short input is returned as the same array, neither filtered nor scaled.
        if (raw.length < 10) return raw;
        
        // Step 1: 去趋势（移除直流分量）
        float[] trend = detrend(raw, 30);  // 用30帧窗口
        
        // Step 2: 带通滤波 (0.5 ~ 3 Hz)
        float[] filtered = bandpassIIR(trend, LOW_CUT, HIGH_CUT, SAMPLE_RATE);
        
        // Step 3: 归一化 [-1, 1]
        float[] normalized = normalize(filtered);
        
        return normalized;
    }
    
    /**
     * 去趋势：用移动平均线去除直流分量
     */
    private float[] detrend(float[] signal, int windowSize) {
        float[] result = new float[signal.length];
        
        for (int i = 0; i < signal.length; i++) {
            // 计算窗口内平均值
            int start = Math.max(0, i - windowSize / 2);
            int end = Math.min(signal.length, i + windowSize / 2);
            
            float sum = 0;
            for (int j = start; j < end; j++) {
                sum += signal[j];
            }
            float mean = sum / (end - start);
            
            result[i] = signal[i] - mean;
        }
        
        return result;
    }
    
    /**
     * 带通滤波器：保留 0.5-3Hz，去除低频和高频噪声
     * 
     * 简化版实现：高通与低通串联
     */
    private float[] bandpassIIR(float[] signal, float lowCut, float highCut, float sampleRate) {
        float[] highpass = highpassIIR(signal, lowCut, sampleRate);
        float[] bandpass = lowpassIIR(highpass, highCut, sampleRate);
        return bandpass;
    }
    
    /**
     * Butterworth 高通：通过一阶 IIR 实现
     * 公式: y[n] = α * (y[n-1] + x[n] - x[n-1])
     */
    private float[] highpassIIR(float[] signal, float cutoff, float sampleRate) {
        if (signal.length == 0) return signal;
        
        // 计算 alpha 系数
        float rc = 1.0f / (2 * (float)Math.PI * cutoff);
        // With a 0.5 Hz cutoff, rc ≈ 0.318 s and dt ≈ 0.0333 s give alpha ≈ 0.905; an alpha closer
        // to 1 lets slower changes through.
        float dt = 1.0f / sampleRate;
        float alpha = rc / (rc + dt);
        
        float[] result = new float[signal.length];
        // The first output copies the input, so the filter starts from the first sample's value.
        result[0] = signal[0];
        
        for (int i = 1; i < signal.length; i++) {
            result[i] = alpha * (result[i-1] + signal[i] - signal[i-1]);
        }
        
        return result;
    }
    
    /**
     * Butterworth 低通：通过一阶 IIR 实现
     * 公式: y[n] = α * y[n-1] + (1 - α) * x[n]
     */
    private float[] lowpassIIR(float[] signal, float cutoff, float sampleRate) {
        if (signal.length == 0) return signal;
        
        // 计算 alpha 系数
        float rc = 1.0f / (2 * (float)Math.PI * cutoff);
        // With a 3 Hz cutoff, rc ≈ 0.0531 s gives alpha ≈ 0.614, so each output keeps about 61% of
        // the previous one.
        float dt = 1.0f / sampleRate;
        float alpha = rc / (rc + dt);
        
        float[] result = new float[signal.length];
        result[0] = signal[0];
        
        for (int i = 1; i < signal.length; i++) {
            result[i] = result[i-1] * alpha + (1 - alpha) * signal[i];
        }
        
        return result;
    }
    
    /**
     * 归一化到 [-1, 1] 范围
     */
    private float[] normalize(float[] signal) {
        float maxAbs = 0f;
        for (float val : signal) {
            maxAbs = Math.max(maxAbs, Math.abs(val));
        }
        
        // A nearly flat signal is returned unscaled rather than divided by a value near zero.
        if (maxAbs < 1e-6f) return signal;
        
        float[] result = new float[signal.length];
        for (int i = 0; i < signal.length; i++) {
            result[i] = signal[i] / maxAbs;
        }
        
        return result;
    }
    
    /**
     * There is nothing to clear, because all filter state lives in local arrays.
     */
    public void reset() {
        // 无需重置（无状态滤波器）
    }
}
