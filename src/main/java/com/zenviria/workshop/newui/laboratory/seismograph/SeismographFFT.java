/*
 * Computes an in-place radix-2 FFT over paired real and imaginary arrays, and applies a Hann
 * window, both as static helpers with no shared state. Callers window the real samples first and
 * then transform; fft overwrites both arrays with the spectrum.
 */
package com.zenviria.workshop.newui.laboratory.seismograph;

/**
 * 快速傅里叶变换工具（Cooley-Tukey 算法）
 *
 * <p>对输入数组进行原地 FFT 计算，结果直接覆写 {@code real} 和 {@code imag} 数组。
 * 数组长度必须为 2 的幂。
 */
final class SeismographFFT {

    private SeismographFFT() {}

    /**
     * 执行原地 FFT
     *
     * @param real 实部数组（输入/输出）
     * @param imag 虚部数组（输入/输出）
     */
    static void fft(double[] real, double[] imag) {
        int n = real.length;

        // 位反转重排
        for (int i = 1, j = 0; i < n; i++) {
            int bit = n >> 1;
            while ((j & bit) != 0) {
                j ^= bit;
                bit >>= 1;
            }
            j ^= bit;
            if (i < j) {
                double tmp = real[i];
                real[i] = real[j];
                real[j] = tmp;

                tmp = imag[i];
                imag[i] = imag[j];
                imag[j] = tmp;
            }
        }

        // 蝶形运算
        for (int len = 2; len <= n; len <<= 1) {
            // Each stage merges blocks of size len. The twiddle starts at 1 and is rotated once
            // per j, so position j in a block uses angle -2πj/len.
            double angle = -2 * Math.PI / len;
            double wRe = Math.cos(angle);
            double wIm = Math.sin(angle);
            for (int i = 0; i < n; i += len) {
                double curRe = 1.0;
                double curIm = 0.0;
                for (int j = 0; j < len / 2; j++) {
                    double uRe = curRe * real[i + j + len / 2] - curIm * imag[i + j + len / 2];
                    double uIm = curRe * imag[i + j + len / 2] + curIm * real[i + j + len / 2];

                    real[i + j + len / 2] = real[i + j] - uRe;
                    imag[i + j + len / 2] = imag[i + j] - uIm;
                    real[i + j] += uRe;
                    imag[i + j] += uIm;

                    double newCurRe = curRe * wRe - curIm * wIm;
                    curIm = curRe * wIm + curIm * wRe;
                    curRe = newCurRe;
                }
            }
        }
    }

    /**
     * 对数组应用 Hann 窗函数（减少频谱泄漏）
     */
    static void applyHannWindow(double[] samples) {
        int n = samples.length;
        for (int i = 0; i < n; i++) {
            // Dividing by n - 1 scales both the first and the last sample to zero.
            samples[i] *= 0.5 * (1 - Math.cos(2 * Math.PI * i / (n - 1)));
        }
    }
}
