/*
 * Encodes a sequence of Android bitmaps as an animated GIF written to the caller's stream. Calls
 * must go start, then addFrame for each frame, then finish. start writes only the signature, and
 * the first addFrame adds the screen descriptor, global color table and loop extension. Every
 * addFrame writes a control extension, image descriptor, color table and LZW data. Each frame gets
 * its own 256-color palette sampled from its pixels by analyzePixels, whose colorTab and
 * indexedPixels fields are then consumed by the write methods and the nested LzwEncoder;
 * IOExceptions after start are caught and not reported.
 */
package com.zenviria.workshop.newui.laboratory.particle;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.io.IOException;
import java.io.OutputStream;

public class GifEncoder {
    /**
     * delay is in milliseconds, but the GIF field stores hundredths of a second, so
     * writeGraphicCtrlExt divides by 10 (100 ms becomes 10).
     */
    private int width, height, delay = 100;
    private OutputStream out;
    private boolean started = false, firstFrame = true;
    private byte[] colorTab;
    private int palSize, colorDepth;
    private byte[] indexedPixels;

    public void setDelay(int ms) { delay = ms; }

    /**
     * Returns false for a null stream or a failed write; width and height fix the size every frame
     * is scaled to.
     */
    public boolean start(OutputStream os, int w, int h) {
        if (os == null) return false;
        out = os; width = w; height = h;
        try {
            writeString("GIF89a");
            started = true; firstFrame = true;
            return true;
        } catch (IOException e) { return false; }
    }

    /**
     * Does nothing unless start succeeded and finish has not yet run.
     */
    public void addFrame(Bitmap bitmap) {
        if (!started || out == null) return;
        try {
            Bitmap scaled = Bitmap.createScaledBitmap(bitmap, width, height, true);
            int[] pixels = new int[width * height];
            scaled.getPixels(pixels, 0, width, 0, 0, width, height);
            // Recycles only a bitmap created by the scaling call, leaving the caller's bitmap
            // usable.
            if (scaled != bitmap) scaled.recycle();

            analyzePixels(pixels);

            // The global table is taken from the first frame's palette, which is why these header
            // blocks wait until a frame has been analyzed.
            if (firstFrame) {
                writeLSD();
                writeGCT();
                writeNetscapeExt();
                firstFrame = false;
            }
            writeGraphicCtrlExt();
            writeImageDesc();
            writeLCT();
            writePixels();
        } catch (IOException e) { /* ignore */ }
    }

    /**
     * Writes the trailer byte and stops accepting frames; the stream is flushed but left open for
     * the caller to close.
     */
    public void finish() {
        if (!started) return;
        try {
            out.write(0x3B);
            out.flush();
            started = false;
        } catch (IOException e) { /* ignore */ }
    }

    /**
     * Builds the palette from every step-th pixel: a 100x100 frame has 10000 pixels and a step of
     * 39, so pixels 0, 39, ... 9945 fill all 256 slots. Frames with fewer than 256 pixels use step
     * 1 and pad the unused slots with black. Each pixel is then replaced by the index of its
     * nearest palette entry; alpha is not read.
     */
    private void analyzePixels(int[] rgb) {
        int len = rgb.length;
        colorDepth = 8; palSize = 256;
        colorTab = new byte[palSize * 3];
        indexedPixels = new byte[len];

        int[][] pal = new int[palSize][3];
        int step = Math.max(1, len / palSize);
        int pi = 0;
        for (int i = 0; i < len && pi < palSize; i += step, pi++) {
            pal[pi][0] = Color.red(rgb[i]); pal[pi][1] = Color.green(rgb[i]); pal[pi][2] = Color.blue(rgb[i]);
        }
        for (int i = pi; i < palSize; i++) { pal[i][0] = pal[i][1] = pal[i][2] = 0; }

        for (int i = 0; i < palSize; i++) {
            colorTab[i*3] = (byte) pal[i][0]; colorTab[i*3+1] = (byte) pal[i][1]; colorTab[i*3+2] = (byte) pal[i][2];
        }

        for (int i = 0; i < len; i++) {
            int r = Color.red(rgb[i]), g = Color.green(rgb[i]), b = Color.blue(rgb[i]);
            indexedPixels[i] = (byte) findClosest(r, g, b, pal);
        }
    }

    /**
     * Uses squared RGB distance; ties keep the lower index, and an exact match ends the search
     * early.
     */
    private int findClosest(int r, int g, int b, int[][] pal) {
        int best = 0, minD = Integer.MAX_VALUE;
        for (int i = 0; i < 256; i++) {
            int dr = r - pal[i][0], dg = g - pal[i][1], db = b - pal[i][2];
            int d = dr*dr + dg*dg + db*db;
            if (d < minD) { minD = d; best = i; if (d == 0) break; }
        }
        return best;
    }

    /**
     * Screen size is written little-endian, followed by the packed flag byte and two zero bytes.
     */
    private void writeLSD() throws IOException {
        writeShort(width); writeShort(height);
        out.write(0xF7);
        out.write(0); out.write(0);
    }

    private void writeGCT() throws IOException { out.write(colorTab); }

    /**
     * Application extension in the NETSCAPE2.0 form; the loop count written is 0, which GIF
     * readers treat as repeat forever.
     */
    private void writeNetscapeExt() throws IOException {
        out.write(0x21); out.write(0xFF); out.write(11);
        writeString("NETSCAPE2.0"); out.write(3); out.write(1);
        writeShort(0);
        out.write(0);
    }

    private void writeGraphicCtrlExt() throws IOException {
        out.write(0x21); out.write(0xF9); out.write(4); out.write(0);
        writeShort(delay / 10); out.write(0); out.write(0);
    }

    private void writeImageDesc() throws IOException {
        out.write(0x2C); writeShort(0); writeShort(0); writeShort(width); writeShort(height);
        out.write(0x87);
    }

    private void writeLCT() throws IOException { out.write(colorTab); }

    private void writePixels() throws IOException {
        LzwEncoder enc = new LzwEncoder(width, height, indexedPixels, colorDepth);
        enc.encode(out);
    }

    /**
     * Writes a little-endian 16-bit value: 300 becomes 0x2C then 0x01.
     */
    private void writeShort(int v) throws IOException { out.write(v & 0xFF); out.write((v >> 8) & 0xFF); }
    private void writeString(String s) throws IOException { out.write(s.getBytes()); }

    /**
     * Implements the GIF variant of LZW. Codes start one bit wider than the minimum code size,
     * grow as the table fills and cap at 12 bits. Once all 4096 codes are used, the table is reset
     * with a Clear code. Compressed bytes are emitted in length-prefixed sub-blocks.
     */
    private static class LzwEncoder {
        private static final int EOF = -1, BITS = 12, HSIZE = 5003;
        private int imgW, imgH, initCodeSize, remaining, curPixel;
        private int n_bits, maxbits, maxcode, maxmaxcode, EOFCode, ClearCode, free_ent, g_init_bits;
        private int[] htab = new int[HSIZE], codetab = new int[HSIZE];
        private boolean clear_flg = false;
        private int cur_accum = 0, cur_bits = 0, a_count;
        private byte[] accum = new byte[256], pixAry;

        /**
         * ics is 8 here, so initCodeSize is 8 and compression starts with 9-bit codes.
         */
        LzwEncoder(int w, int h, byte[] pix, int ics) { imgW = w; imgH = h; pixAry = pix; initCodeSize = Math.max(2, ics); }

        void encode(OutputStream os) throws IOException {
            os.write(initCodeSize); remaining = imgW * imgH; curPixel = 0;
            compress(initCodeSize + 1, os); os.write(0);
        }

        private void compress(int csize, OutputStream os) throws IOException {
            g_init_bits = csize; clear_flg = false; n_bits = g_init_bits; maxbits = BITS;
            maxcode = maxCode(g_init_bits); maxmaxcode = 1 << BITS;
            // With csize 9, ClearCode is 256, EOFCode is 257 and the first free table code is 258,
            // right after the 256 pixel values.
            ClearCode = 1 << (csize - 1); EOFCode = ClearCode + 1; free_ent = ClearCode + 2;
            a_count = 0;
            int ent = nextPixel();
            int hshift = 0;
            // HSIZE 5003 doubles four times before reaching 65536, so hshift ends as 4. The index
            // (c << 4) ^ ent then stays below 4096, within the 5003-slot table.
            for (int fcode = HSIZE; fcode < 65536; fcode *= 2) hshift++;
            hshift = 8 - hshift;

            clearHash(HSIZE); output(ClearCode, os);

            outer: while (true) {
                int c = nextPixel();
                if (c == EOF) break;
                // fcode packs the prefix code and the next pixel into one key that identifies the
                // string uniquely, since ent is below 4096 = 1 << maxbits.
                int fcode = (c << maxbits) + ent;
                int i = (c << hshift) ^ ent;
                if (htab[i] == fcode) { ent = codetab[i]; continue; }
                else if (htab[i] >= 0) {
                    // Open addressing: on a collision the probe steps backwards by HSIZE - i,
                    // wrapping around, until it finds the key or an empty slot marked -1.
                    int disp = HSIZE - i; if (i == 0) disp = 1;
                    do {
                        if ((i -= disp) < 0) i += HSIZE;
                        if (htab[i] == fcode) { ent = codetab[i]; continue outer; }
                    } while (htab[i] >= 0);
                }
                // No existing string extends ent by c, so ent's code is emitted and c starts a new
                // string. i is the empty slot found by probing, and the new string is stored
                // there.
                output(ent, os); ent = c;
                if (free_ent < maxmaxcode) { codetab[i] = free_ent++; htab[i] = fcode; }
                else { clearHash(HSIZE); free_ent = ClearCode + 2; clear_flg = true; output(ClearCode, os); }
            }
            // The pending string must be flushed before EOFCode, because the loop only emits a
            // code when a string cannot be extended.
            output(ent, os); output(EOFCode, os);
        }

        /**
         * Masks the signed byte to 0..255 so palette indices above 127 stay positive.
         */
        private int nextPixel() { if (remaining == 0) return EOF; remaining--; return pixAry[curPixel++] & 0xFF; }

        /**
         * Packs codes least-significant bit first into cur_accum and passes each full byte on.
         * Widening happens after the code is written, so each code is sent at the width in force
         * before free_ent passed maxcode.
         */
        private void output(int code, OutputStream os) throws IOException {
            cur_accum &= (1 << cur_bits) - 1;
            if (cur_bits > 0) cur_accum |= (code << cur_bits); else cur_accum = code;
            cur_bits += n_bits;
            while (cur_bits >= 8) { charOut((byte)(cur_accum & 0xFF), os); cur_accum >>= 8; cur_bits -= 8; }
            if (free_ent > maxcode || clear_flg) {
                if (clear_flg) { maxcode = maxCode(n_bits = g_init_bits); clear_flg = false; }
                else { n_bits++; maxcode = (n_bits == maxbits) ? maxmaxcode : maxCode(n_bits); }
            }
            if (code == EOFCode) {
                while (cur_bits > 0) { charOut((byte)(cur_accum & 0xFF), os); cur_accum >>= 8; cur_bits -= 8; }
                flushChar(os);
            }
        }

        /**
         * Sub-blocks hold at most 254 bytes here, each preceded by its length byte.
         */
        private void charOut(byte c, OutputStream os) throws IOException {
            accum[a_count++] = c; if (a_count >= 254) flushChar(os);
        }

        private void flushChar(OutputStream os) throws IOException {
            if (a_count > 0) { os.write(a_count); os.write(accum, 0, a_count); a_count = 0; }
        }

        private void clearHash(int hsize) { for (int i = 0; i < hsize; i++) htab[i] = -1; }
        private int maxCode(int n) { return (1 << n) - 1; }
    }
}
