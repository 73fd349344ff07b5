/*
 * Finds heartbeat peaks in a processed signal window and converts their spacing into beats per
 * minute. detect estimates the sample rate from the timestamps, updates a smoothed threshold, and
 * keeps local maxima above it that lie far enough apart. calcBpm turns the peak times into
 * intervals, drops out-of-range and outlying ones, and averages the rest. The threshold and the
 * last 10 BPM values persist across calls until reset.
 */
package com.zenviria.workshop.newui.laboratory.heartrate;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 心跳峰值检测器
 * 
 * 算法：局部最大值 + 阈值过滤 + 最小峰间距
 */
public class PeakDetector {
    
    // 最小峰间距（对应最大心率 200 BPM）
    private static final float MIN_PEAK_INTERVAL_S = 0.3f;  // 秒
    
    // 最大峰间距（对应最小心率 40 BPM）
    private static final float MAX_PEAK_INTERVAL_S = 1.5f;  // 秒

    
    // BPM 历史，用于稳定输出
    private List<Integer> peakHistory = new ArrayList<>();
    
    // 上次检测到的阈值
    private float adaptiveThreshold = 0.5f;
    
    /**
     * 检测峰值
     * 
     * @param signal 归一化后的 PPG 信号 [-1, 1]
     * @param timestamps 每个采样点的系统时间戳 (ms)
     * @param confidence 置信度 [0, 1]
     * @return 检测结果
     */
    public Result detect(float[] signal, List<Long> timestamps, float confidence) {
        List<Long> peakedTimestamps = new ArrayList<>();
        // Minimum gap in samples: for example, 31 timestamps spanning 1000 ms give 30 Hz, and
        // (int)(30 * 0.3) = 9.
        int minGap = (int)(estimateSampleRate(timestamps) * MIN_PEAK_INTERVAL_S);
        // Starting at -minGap lets the first local maximum pass the distance test.
        int lastPeakIndex = -minGap;
        
        // 计算自适应阈值
        float maxAbs = 0f;
        for (float val : signal) {
            maxAbs = Math.max(maxAbs, val);
        }
        // Exponential smoothing toward 60% of the window's largest value. From 0.5 with a maximum
        // of 1.0 it becomes 0.35 + 0.18 = 0.53, and over repeated calls it settles at 0.6 *
        // maximum.
        adaptiveThreshold = adaptiveThreshold * 0.7f + maxAbs * 0.6f * 0.3f;
        
        // 寻找局部最大值
        for (int i = 1; i < signal.length - 1; i++) {
            // 条件：
            // 1. 该点值大于前后两点 (局部最大)
            // 2. 该点值大于自适应阈值
            // 3. 距离上个峰值足够远
            if (signal[i] > signal[i - 1] && 
                signal[i] > signal[i + 1] &&
                signal[i] > adaptiveThreshold &&
                (i - lastPeakIndex) > minGap) {
                
                // Peaks must be strictly more than minGap samples apart (at least 10 with minGap
                // 9), and the first and last samples are never peaks. timestamps must be
                // index-aligned with signal.
                peakedTimestamps.add(timestamps.get(i));
                lastPeakIndex = i;
            }
        }
        
        // 计算 BPM
        return calcBpm(peakedTimestamps, confidence);
    }
    
    /**
     * 从峰值时间戳计算心率 (BPM)
     */
    private Result calcBpm(List<Long> peakTimestamps, float confidence) {
        Result result = new Result();
        result.peakTimestamps = peakTimestamps;
        result.confidence = confidence;
        
        // At least 3 peaks (two intervals) are needed; otherwise bpm and avgBpm are 0 and the
        // history is left untouched.
        if (peakTimestamps.size() < 3) {
            result.bpm = 0;
            result.avgBpm = 0;
            return result;
        }
        
        // 计算峰间距
        List<Float> intervals = new ArrayList<>();
        for (int i = 1; i < peakTimestamps.size(); i++) {
            float intervalS = (peakTimestamps.get(i) - peakTimestamps.get(i - 1)) / 1000f;
            
            // 过滤有效范围内的间距
            if (intervalS >= MIN_PEAK_INTERVAL_S && intervalS <= MAX_PEAK_INTERVAL_S) {
                // Intervals outside 0.3 to 1.5 s (200 to 40 BPM) are skipped individually, so one
                // long gap does not discard the neighbouring intervals.
                intervals.add(intervalS);
            }
        }
        
        if (intervals.isEmpty()) {
            result.bpm = 0;
            result.avgBpm = 0;
            return result;
        }
        
        // 异常值过滤：移除四分位距外的值
        intervals = removeOutliers(intervals);
        
        // 计算平均间距
        float sum = 0;
        for (float interval : intervals) {
            sum += interval;
        }
        // Example: intervals 0.8, 0.82, 0.8, 0.81 and 1.4 lose 1.4 as an outlier, average 0.8075
        // s, and 60 / 0.8075 rounds to 74 BPM.
        float avgInterval = sum / intervals.size();
        
        // 转换为 BPM
        result.bpm = Math.round(60f / avgInterval);
        
        // 更新历史
        peakHistory.add(result.bpm);
        if (peakHistory.size() > 10) {
            peakHistory.remove(0);
        }
        
        // 计算平均 BPM（用于稳定输出）
        int sumBpm = 0;
        for (int val : peakHistory) {
            sumBpm += val;
        }
        // Integer division truncates: a history of 74 and 75 gives 74.
        result.avgBpm = sumBpm / peakHistory.size();
        
        return result;
    }
    
    /**
     * 移除时间间隔中的异常值
     */
    private List<Float> removeOutliers(List<Float> intervals) {
        List<Float> sorted = new ArrayList<>(intervals);
        Collections.sort(sorted);
        
        // Lists of fewer than 4 intervals are returned unfiltered.
        if (sorted.size() < 4) return intervals;
        
        // Quartiles are picked by index; for example, 5 sorted values use indices 1 and 3, and
        // values more than 1.5 interquartile ranges outside them are removed.
        int q1Idx = sorted.size() / 4;
        int q3Idx = sorted.size() * 3 / 4;
        
        float q1 = sorted.get(q1Idx);
        float q3 = sorted.get(q3Idx);
        float iqr = q3 - q1;
        float lowerBound = q1 - 1.5f * iqr;
        float upperBound = q3 + 1.5f * iqr;
        
        List<Float> filtered = new ArrayList<>();
        for (float interval : intervals) {
            if (interval >= lowerBound && interval <= upperBound) {
                filtered.add(interval);
            }
        }
        
        // If filtering would remove everything, the original list is kept.
        return filtered.isEmpty() ? intervals : filtered;
    }
    
    /**
     * 从时间戳列表估计采样率
     */
    private float estimateSampleRate(List<Long> timestamps) {
        // Falls back to 30 Hz when the rate cannot be measured from fewer than two timestamps or a
        // zero span.
        if (timestamps.size() < 2) return 30f;
        
        long duration = timestamps.get(timestamps.size() - 1) - timestamps.get(0);
        if (duration == 0) return 30f;
        
        return (timestamps.size() - 1) * 1000f / duration;
    }
    
    public void reset() {
        peakHistory.clear();
        adaptiveThreshold = 0.5f;
    }
    
    /**
     * 检测结果
     */
    public static class Result {
        public List<Long> peakTimestamps;  // 峰值时间戳列表
        public int bpm;                    // 当前 BPM
        public int avgBpm;                 // 平均 BPM（稳定输出）
        public float confidence;           // 置信度
        
        /**
         * The result is valid only within 40 to 200 BPM and with confidence above 0.4; avgBpm is
         * not checked.
         */
        public boolean isValid() {
            return bpm >= 40 && bpm <= 200 && confidence > 0.4f;
        }
    }
}
