package com.zenviria.workshop.newui.laboratory.fourier;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 离散傅里叶变换（DFT）—— 把任意封闭路径分解为旋转圆圈的叠加。
 *
 * 算法：
 *   给定 N 个采样点 z[k] = x[k] + i*y[k]，DFT 输出 N 个复数系数：
 *     c[n] = (1/N) * Σ_k z[k] * exp(-i * 2πnk/N)
 *
 *   每个系数对应一条螺旋线：
 *     z_n(t) = c[n] * exp(+i * 2πnt)
 *     其中 n 负数表示反向旋转
 *
 *   把所有 N 条螺旋在 t 时刻的位置相加，就能重建原路径。
 *   动画时把"画笔位置"沿着路径曲线移动，整个系统看起来就像一群
 *   大小不一的圆圈在"作画"。
 */
public class FourierSeries {

    /**
     * 单个旋转圆：复数系数 c = A*exp(i*phase)，频率 n。
     * 该圆在 t 时刻对位置的贡献：
     *   x_n(t) = A*cos(2πnt + phase)
     *   y_n(t) = A*sin(2πnt + phase)
     */
    public static class Circle {
        public final int freq;      // 频率索引 n（负值表示反向）
        public final float amp;     // 幅度（A）
        public final float phase;   // 初相位（rad）
        Circle(int freq, float amp, float phase) {
            this.freq = freq;
            this.amp = amp;
            this.phase = phase;
        }
    }

    /**
     * Sorting by amplitude means taking the first m circles keeps the m largest terms.
     */
    private final List<Circle> circles;     // 已按 amp 降序排序
    private final int pointCount;           // 采样点数 N
    /**
     * This is summed over all circles before sorting and is independent of maxCircles.
     */
    private final float totalLength;        // 所有圆的幅度之和

    private FourierSeries(List<Circle> circles, int pointCount, float totalLength) {
        this.circles = circles;
        this.pointCount = pointCount;
        this.totalLength = totalLength;
    }

    /** 获取所有旋转圆（按幅度降序，前面的是大圆） */
    public List<Circle> getCircles() { return circles; }

    public int getPointCount() { return pointCount; }
    public float getTotalLength() { return totalLength; }

    /**
     * 从离散采样路径做 DFT 变换生成旋转圆圈组。
     * @param xs 世界坐标 x，已归一化中心为原点
     * @param ys 世界坐标 y，已归一化中心为原点
     */
    public static FourierSeries fromPath(float[] xs, float[] ys) {
        int n = xs.length;
        List<Circle> list = new ArrayList<>(n);
        // 所有圆的幅度之和
        float totalLen = 0f;

        // DFT：对每个频率 k 算系数 c_k
        for (int k = 0; k < n; k++) {
            // 频率交替取值：k=0,1,2,3,4… → freq=0,-1,1,-2,2…
            int freq = (k % 2 == 0) ? k / 2 : -((k + 1) / 2);

            double sumRe = 0, sumIm = 0;
            for (int i = 0; i < n; i++) {
                double angle = freq * 2.0 * Math.PI * i / n;
                double cosA = Math.cos(angle);
                double sinA = Math.sin(angle);
                // z[i] = x[i] + i*y[i]，乘以 exp(-i*angle)
                // (re + i*im) = (x + i*y) * (cos - i*sin)
                //              = x*cos + y*sin + i*(y*cos - x*sin)
                sumRe += xs[i] * cosA + ys[i] * sinA;
                sumIm += ys[i] * cosA - xs[i] * sinA;
            }
            // Dividing by n makes c the average, so a constant path gives a single circle with
            // freq 0 at that point.
            double re = sumRe / n;
            double im = sumIm / n;
            float amp = (float) Math.hypot(re, im);
            // The coefficient is stored in polar form. A zero coefficient gives amp 0 and phase 0.
            float phase = (float) Math.atan2(im, re);

            list.add(new Circle(freq, amp, phase));
            totalLen += amp;
        }

        // 按幅度降序排序
        Collections.sort(list, new Comparator<Circle>() {
            @Override
            public int compare(Circle a, Circle b) {
                return Float.compare(b.amp, a.amp);
            }
        });

        return new FourierSeries(list, n, totalLen);
    }

    /**
     * 在动画时间 t∈[0,1) 求路径上的点（用前 maxCircles 个圆做近似）。
     * 把各圆的贡献累加到一起就是当前笔尖位置。
     * @param outXY 长度 ≥ 2 的浮点数组，函数把结果写入 [0]=x, [1]=y
     */
    public void evaluate(float t, int maxCircles, float[] outXY) {
        // maxCircles larger than the list uses every circle, and 0 or less yields the origin.
        int use = Math.min(maxCircles, circles.size());
        double cx = 0, cy = 0;
        // With all circles used and t=k/N, the sum is the inverse DFT over N consecutive
        // frequencies and returns sample k apart from float rounding.
        double twoPiT = 2.0 * Math.PI * t;
        for (int i = 0; i < use; i++) {
            Circle c = circles.get(i);
            double angle = c.freq * twoPiT + c.phase;
            cx += c.amp * Math.cos(angle);
            cy += c.amp * Math.sin(angle);
        }
        outXY[0] = (float) cx;
        outXY[1] = (float) cy;
    }
}
