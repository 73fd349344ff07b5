/*
 * Computes a discrete Fourier transform in place with the iterative radix-2 method. The input is
 * first put into bit-reversed order. Then butterfly stages of length 2, 4, … n combine the values.
 * The inverse uses the opposite twiddle sign and divides the result by n.
 */
package com.zenviria.workshop.newui.laboratory.spectrum;

/**
 * In-place radix-2 Fourier transform of a complex signal whose length is a power of two. The
 * inverse is scaled by 1/n.
 */
public final class FFT {

    /**
     * Holds only a static method and is never instantiated.
     */
    private FFT() {
    }

    /**
     * re and im must be the same length, a power of two; that length is taken from re.
     */
    public static void transform(double[] re, double[] im, boolean inverse) {
        int n = re.length;
        // j tracks i with its bits reversed by adding one from the top bit down. For n = 8, i = 1
        // pairs with 4 and i = 3 with 6.
        for (int i = 1, j = 0; i < n; i++) {
            int bit = n >> 1;
            for (; (j & bit) != 0; bit >>= 1) j ^= bit;
            j ^= bit;
            // Swapping only when i < j moves each pair once and leaves self-paired indices alone.
            if (i < j) {
                double t = re[i]; re[i] = re[j]; re[j] = t;
                t = im[i]; im[i] = im[j]; im[j] = t;
            }
        }
        for (int len = 2; len <= n; len <<= 1) {
            // The twiddle step is e^(-2πi/len) forward and e^(+2πi/len) for the inverse.
            double angle = 2 * Math.PI / len * (inverse ? 1 : -1);
            double wr = Math.cos(angle), wi = Math.sin(angle);
            for (int i = 0; i < n; i += len) {
                // The twiddle starts at 1 and is rotated by (wr, wi) for each k, instead of
                // calling cos and sin each time.
                double cr = 1, ci = 0;
                for (int k = 0; k < len / 2; k++) {
                    int a = i + k, b = i + k + len / 2;
                    // x is the lower value times the twiddle; the pair becomes a + x and a - x.
                    double xr = re[b] * cr - im[b] * ci;
                    double xi = re[b] * ci + im[b] * cr;
                    re[b] = re[a] - xr; im[b] = im[a] - xi;
                    re[a] += xr; im[a] += xi;
                    // nr holds the new real part because ci still needs the old cr.
                    double nr = cr * wr - ci * wi;
                    ci = cr * wi + ci * wr;
                    cr = nr;
                }
            }
        }
        // Scaling only the inverse makes a forward then inverse transform give back the input.
        if (inverse) {
            for (int i = 0; i < n; i++) {
                re[i] /= n;
                im[i] /= n;
            }
        }
    }
}
