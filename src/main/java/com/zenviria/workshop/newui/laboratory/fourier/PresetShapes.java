/*
 * Builds the outline of a chosen preset shape as 256 (x, y) float pairs and shifts it so the
 * points average to the origin. generate picks a generator by integer id and fills two fresh
 * arrays. Some generators evaluate a parametric curve straight into the arrays at 256 evenly
 * spaced parameter values. The others collect vertices into local lists, through loops, addLine or
 * addClosedCircle, and hand them to resampleClosed, which spaces 256 points evenly along the
 * closed polyline. center then runs last on every result; no state is kept between calls.
 */
package com.zenviria.workshop.newui.laboratory.fourier;

import java.util.ArrayList;
import java.util.List;

/**
 * 23 种预置形状的轮廓数据生成器。
 * 每个形状生成 N 个笛卡尔坐标点 (x, y) 存入数组，并平移到质心为原点。
 */
public class PresetShapes {

    /**
     * Shape ids are array indices: each constant equals the position of its label in NAMES. Adding
     * a shape needs a new id, a label at that same index and a case in generate.
     */
    public static final int HEART = 0;
    public static final int STAR = 1;
    public static final int INFINITY = 2;
    public static final int SQUARE = 3;
    public static final int SAW = 4;
    public static final int FLOWER = 5;
    public static final int BUTTERFLY = 6;
    public static final int ROSE_5 = 7;
    public static final int CLOVER = 8;
    public static final int GEAR = 9;
    public static final int YIN_YANG = 10;
    public static final int SPIRAL = 11;
    public static final int DROP = 12;
    public static final int HOUSE = 13;
    public static final int ARROW = 14;
    public static final int HEXAGON = 15;
    public static final int MOON = 16;
    public static final int CROSS = 17;
    public static final int SHIELD = 18;
    public static final int DIAMOND = 19;
    public static final int WAVE_RING = 20;
    public static final int LEAF = 21;
    public static final int NOTE = 22;

    /**
     * Display labels indexed by shape id; the 23 entries line up with ids 0 to 22.
     */
    public static final String[] NAMES = {
            "❤️ 爱心", "⭐ 五角星", "∞ 无穷", "🌊 方波", "🔺 锯齿",
            "🌀 三瓣花", "🦋 蝴蝶", "🌹 五瓣玫瑰", "🍀 四叶草", "⚙️ 齿轮",
            "☯️ 太极", "🐚 螺线", "💧 水滴", "🏠 房子", "➡️ 箭头",
            "⬡ 六边形", "🌙 月牙", "➕ 十字", "🛡️ 盾牌", "💎 钻石",
            "〰️ 波浪环", "🍃 树叶", "🎵 音符"
    };

    /**
     * Every returned array has this length, and resampleClosed reads it back through xs.length.
     */
    private static final int N = 256;

    /**
     * Returns {xs, ys} as new arrays on each call. HEART has no case of its own: it and any
     * unlisted id, negative ones included, fall through to default and get the heart.
     */
    public static float[][] generate(int shape) {
        float[] xs = new float[N];
        float[] ys = new float[N];
        switch (shape) {
            case STAR:
                genStar(xs, ys);
                break;
            case INFINITY:
                genInfinity(xs, ys);
                break;
            case SQUARE:
                genSquareWaveOutline(xs, ys);
                break;
            case SAW:
                genSawOutline(xs, ys);
                break;
            case FLOWER:
                genFlower(xs, ys);
                break;
            case BUTTERFLY:
                genButterfly(xs, ys);
                break;
            case ROSE_5:
                genRose5(xs, ys);
                break;
            case CLOVER:
                genClover(xs, ys);
                break;
            case GEAR:
                genGear(xs, ys);
                break;
            case YIN_YANG:
                genYinYang(xs, ys);
                break;
            case SPIRAL:
                genSpiral(xs, ys);
                break;
            case DROP:
                genDrop(xs, ys);
                break;
            case HOUSE:
                genHouse(xs, ys);
                break;
            case ARROW:
                genArrow(xs, ys);
                break;
            case HEXAGON:
                genPolygon(xs, ys, 6, 16f);
                break;
            case MOON:
                genMoon(xs, ys);
                break;
            case CROSS:
                genCross(xs, ys);
                break;
            case SHIELD:
                genShield(xs, ys);
                break;
            case DIAMOND:
                genDiamond(xs, ys);
                break;
            case WAVE_RING:
                genWaveRing(xs, ys);
                break;
            case LEAF:
                genLeaf(xs, ys);
                break;
            case NOTE:
                genNote(xs, ys);
                break;
            default:
                genHeart(xs, ys);
                break;
        }
        // Centering runs after the generator, so a generator's own placement only sets the shape,
        // not where it ends up.
        center(xs, ys);
        return new float[][]{xs, ys};
    }

    // ==================== 爱心 ====================
    private static void genHeart(float[] xs, float[] ys) {
        for (int i = 0; i < N; i++) {
            // Parameter t runs over [0, 2π) without repeating t = 2π, so the first and last points
            // stay distinct.
            double t = 2 * Math.PI * i / N;
            double x = 16 * Math.pow(Math.sin(t), 3);
            double y = 13 * Math.cos(t) - 5 * Math.cos(2 * t)
                    - 2 * Math.cos(3 * t) - Math.cos(4 * t);
            xs[i] = (float) x;
            // y is negated, flipping the curve vertically. At t = 0, y = 13 - 5 - 2 - 1 = 5 and is
            // stored as -5; at t = π, y = -17 and is stored as 17.
            ys[i] = (float) (-y);
        }
    }

    // ==================== 五角星 ====================
    private static void genStar(float[] xs, float[] ys) {
        int points = 5;
        double outerR = 16.0;
        double innerR = outerR * 0.425; // 约 6.8
        List<Float> vx = new ArrayList<>();
        List<Float> vy = new ArrayList<>();
        // Ten vertices alternate outer and inner radius at 36° steps from -90°, so i = 0 is the
        // tip (0, -16). The edge from the last vertex back to the first is added by
        // resampleClosed.
        for (int i = 0; i < points * 2; i++) {
            double r = (i % 2 == 0) ? outerR : innerR;
            double angle = -Math.PI / 2 + i * Math.PI / points;
            vx.add((float) (r * Math.cos(angle)));
            vy.add((float) (r * Math.sin(angle)));
        }
        resampleClosed(vx, vy, xs, ys);
    }

    // ==================== 无穷符号 ∞ ====================
    private static void genInfinity(float[] xs, float[] ys) {
        for (int i = 0; i < N; i++) {
            double t = 2 * Math.PI * i / N;
            // A 1:2 Lissajous curve: t = π/2 gives (16, 0), and both t = 0 and t = π pass through
            // the origin, where the two loops cross.
            xs[i] = (float) (16 * Math.sin(t));
            ys[i] = (float) (9 * Math.sin(2 * t));
        }
    }

    // ==================== 方波轮廓 ====================
    private static void genSquareWaveOutline(float[] xs, float[] ys) {
        for (int i = 0; i < N; i++) {
            // The first half of the samples runs x from -16 up to 16 along y = -9, and the second
            // half runs it back from 16 to -16 along y = 9. No sample lies on a vertical edge, so
            // the y value jumps between i = 127 and i = 128.
            float t = (float) i / N;
            if (t < 0.5f) {
                xs[i] = -16 + t * 2 * 32;
                ys[i] = -9;
            } else {
                xs[i] = 16 - (t - 0.5f) * 2 * 32;
                ys[i] = 9;
            }
        }
    }

    // ==================== 锯齿轮廓 ====================
    private static void genSawOutline(float[] xs, float[] ys) {
        for (int i = 0; i < N; i++) {
            float t = (float) i / N;
            if (t < 0.5f) {
                // t2 maps each half onto [0, 1]. Both halves lie on the same diagonal from (-16,
                // -9) to (16, 9), traversed out and back.
                float t2 = t * 2;
                xs[i] = -16 + t2 * 32;
                ys[i] = -9 + t2 * 18;
            } else {
                float t2 = (t - 0.5f) * 2;
                xs[i] = 16 - t2 * 32;
                ys[i] = 9 - t2 * 18;
            }
        }
    }

    // ==================== 三瓣花 ====================
    private static void genFlower(float[] xs, float[] ys) {
        for (int i = 0; i < N; i++) {
            double t = 2 * Math.PI * i / N;
            // The radius ranges from 15 · 0.1 = 1.5 to 15. At t = 0 it is 15 and at t = π/3 it is
            // 1.5, giving three lobes.
            double r = 15 * (0.55 + 0.45 * Math.cos(3 * t));
            xs[i] = (float) (r * Math.cos(t));
            ys[i] = (float) (r * Math.sin(t));
        }
    }

    // ==================== 蝴蝶曲线 ====================
    private static void genButterfly(float[] xs, float[] ys) {
        // The parameter covers 12 full turns, so 256 samples give about 21 points per turn; the
        // sin(t/12) term needs the whole 24π span to repeat.
        double tMax = 24 * Math.PI;
        for (int i = 0; i < N; i++) {
            double t = tMax * i / N;
            double r = Math.exp(Math.cos(t)) - 2 * Math.cos(4 * t)
                    - Math.pow(Math.sin(t / 12), 5);
            xs[i] = (float) (r * Math.sin(t));
            // x uses sin and y uses -cos, which rotates the polar curve relative to the other
            // shapes.
            ys[i] = (float) (-(r * Math.cos(t)));
        }
    }

    // ==================== 五瓣玫瑰 ====================
    private static void genRose5(float[] xs, float[] ys) {
        for (int i = 0; i < N; i++) {
            double t = 2 * Math.PI * i / N;
            // The absolute value keeps r non-negative. r is 15 at every multiple of π/5 and 0
            // halfway between them.
            double r = 15 * Math.abs(Math.cos(5 * t));
            xs[i] = (float) (r * Math.cos(t));
            ys[i] = (float) (r * Math.sin(t));
        }
    }

    // ==================== 四叶草 ====================
    private static void genClover(float[] xs, float[] ys) {
        for (int i = 0; i < N; i++) {
            double t = 2 * Math.PI * i / N;
            // The square root of |cos 2t| widens the lobes. r is 16 at t = 0, π/2, π and 3π/2, and
            // 0 at π/4 plus multiples of π/2.
            double r = 16 * Math.sqrt(Math.abs(Math.cos(2 * t)));
            xs[i] = (float) (r * Math.cos(t));
            ys[i] = (float) (r * Math.sin(t));
        }
    }

    // ==================== 齿轮 ====================
    private static void genGear(float[] xs, float[] ys) {
        int teeth = 8;
        double baseR = 13;
        double toothH = 3.5;
        List<Float> vx = new ArrayList<>();
        List<Float> vy = new ArrayList<>();
        for (int i = 0; i < N; i++) {
            double t = 2 * Math.PI * i / N;
            // 每个周期前半段为三角形齿，后半段为齿根圆
            double phase = (teeth * t) % (2 * Math.PI);
            double r = baseR;
            // Each tooth period spans 45°, which is 32 of the 256 samples. The radius ramps from
            // 13 up to 16.5 at phase π/2 and back down by phase π; for example, phase π/4 gives 13
            // + 1.75 = 14.75.
            if (phase < Math.PI / 2) {
                r = baseR + toothH * (phase / (Math.PI / 2));
            } else if (phase < Math.PI) {
                r = baseR + toothH * ((Math.PI - phase) / (Math.PI / 2));
            }
            vx.add((float) (r * Math.cos(t)));
            vy.add((float) (r * Math.sin(t)));
        }
        // The samples are already evenly spaced in angle, and resampling respaces them by arc
        // length, so the slanted tooth flanks get their share of points.
        resampleClosed(vx, vy, xs, ys);
    }

    // ==================== 太极 ====================
    private static void genYinYang(float[] xs, float[] ys) {
        double bigR = 15;
        double smallR = bigR / 2;
        double eyeR = bigR / 5;
        List<Float> vx = new ArrayList<>();
        List<Float> vy = new ArrayList<>();

        // 大圆右半（顺时针）
        for (int i = 0; i <= N / 4; i++) {
            // Here i/(N/2) = i/128, so t steps by π/64 from π/2 down to -π/2, tracing from (0, 15)
            // to (0, -15) in 65 points.
            double t = Math.PI / 2 - 2 * Math.PI * i / (N / 2);
            vx.add((float) (bigR * Math.cos(t)));
            vy.add((float) (bigR * Math.sin(t)));
        }
        // 小圆半（上方）半圆
        for (int i = 0; i <= N / 8; i++) {
            // This arc is centered at (0, 7.5) and starts at (0, 0). The gap from (0, -15) becomes
            // a straight 15-unit segment, because resampleClosed joins consecutive vertices.
            double t = Math.PI * i / (N / 8) - Math.PI / 2;
            vx.add((float) (smallR * Math.cos(t)));
            vy.add((float) (smallR * Math.sin(t) + smallR));
        }
        // 上半圆眼
        addClosedCircle(vx, vy, 0, smallR, eyeR, N / 16);
        // 小圆半（下方）半圆
        for (int i = 0; i <= N / 8; i++) {
            // This arc is centered at (0, -7.5) and runs from (0, 0) through (-7.5, -7.5) to (0,
            // -15), after the path has left the upper eye circle.
            double t = Math.PI * i / (N / 8) + Math.PI / 2;
            vx.add((float) (smallR * Math.cos(t)));
            vy.add((float) (smallR * Math.sin(t) - smallR));
        }
        // 下半圆眼
        addClosedCircle(vx, vy, 0, -smallR, eyeR, N / 16);
        // 大圆左半
        for (int i = 0; i <= N / 4; i++) {
            // The angle runs from -π/2 to -3π/2, through (-15, 0) and back to (0, 15). That
            // endpoint matches the first vertex, so the closing segment has zero length.
            double t = -Math.PI / 2 - 2 * Math.PI * i / (N / 2);
            vx.add((float) (bigR * Math.cos(t)));
            vy.add((float) (bigR * Math.sin(t)));
        }
        // 196 vertices go in: 65 + 17 + 16 + 17 + 16 + 65.
        resampleClosed(vx, vy, xs, ys);
    }

    /**
     * Adds segs points starting at angle 0 without repeating the first one. The caller's next
     * vertex connects straight from the last point, at angle 2π(segs-1)/segs.
     */
    private static void addClosedCircle(List<Float> vx, List<Float> vy,
                                        double cx, double cy, double r, int segs) {
        for (int i = 0; i < segs; i++) {
            double t = 2 * Math.PI * i / segs;
            vx.add((float) (cx + r * Math.cos(t)));
            vy.add((float) (cy + r * Math.sin(t)));
        }
    }

    // ==================== 螺线 ====================
    private static void genSpiral(float[] xs, float[] ys) {
        List<Float> vx = new ArrayList<>();
        List<Float> vy = new ArrayList<>();
        int turns = 3;
        int segs = 180;
        for (int i = 0; i <= segs; i++) {
            double t = 2 * Math.PI * turns * i / segs;
            // The radius grows linearly from 0 to 16 over three turns, so the last point is (16,
            // 0) at t = 6π.
            double r = 16 * (double) i / segs;
            vx.add((float) (r * Math.cos(t)));
            vy.add((float) (r * Math.sin(t)));
        }
        // 回到中心
        vx.add(0f);
        // The appended origin draws a straight 16-unit return to the center. The closing segment
        // from it to the first vertex, also (0, 0), has zero length.
        vy.add(0f);
        resampleClosed(vx, vy, xs, ys);
    }

    // ==================== 水滴 ====================
    private static void genDrop(float[] xs, float[] ys) {
        List<Float> vx = new ArrayList<>();
        List<Float> vy = new ArrayList<>();
        int segs = 64;
        double r = 14;
        double offset = 4.2;
        // 上部圆
        for (int i = 0; i <= segs; i++) {
            // t runs from π to 2π, so sin t ≤ 0: this is the half circle below y = 4.2, from (-14,
            // 4.2) through (0, -9.8) to (14, 4.2).
            double t = Math.PI + Math.PI * i / segs;
            vx.add((float) (r * Math.cos(t)));
            vy.add((float) (offset + r * Math.sin(t)));
        }
        // 右侧曲线
        for (int i = 1; i < segs / 2; i++) {
            double u = (double) i / (segs / 2);
            double tx = 14 * (1 - u) + 0 * u;
            // Linear interpolation toward (0, -18) plus a sine bulge. At u = 0.5 this gives (7,
            // 2.1 - 9 + 10) = (7, 3.1).
            double ty = offset * (1 - u) + (-18) * u + Math.sin(Math.PI * u) * 10;
            vx.add((float) tx);
            vy.add((float) ty);
        }
        // 左侧曲线
        for (int i = 1; i < segs / 2; i++) {
            // i runs from 1 to 31, so the endpoints u = 0 and u = 1 are skipped and each curve
            // joins its neighbours with a straight segment. At u = 0.5 this side gives (-7,
            // -16.9).
            double u = (double) i / (segs / 2);
            double tx = 0 * (1 - u) + (-14) * u;
            double ty = (-18) * (1 - u) + offset * u - Math.sin(Math.PI * u) * 10;
            vx.add((float) tx);
            vy.add((float) ty);
        }
        resampleClosed(vx, vy, xs, ys);
    }

    // ==================== 房子 ====================
    private static void genHouse(float[] xs, float[] ys) {
        // Corners in order: (-12, 16), (12, 16), (12, 0), (0, -10), (-12, 0). Each addLine
        // includes both of its endpoints, so every corner appears twice.
        float top = 16;
        float widthT = 12;
        float bottom = -10;
        float eaveY = 0;
        List<Float> vx = new ArrayList<>();
        List<Float> vy = new ArrayList<>();
        int seg = 24;
        // 房屋轮廓
        addLine(vx, vy, -widthT, top, widthT, top, seg);
        addLine(vx, vy, widthT, top, widthT, eaveY, seg);
        addLine(vx, vy, widthT, eaveY, 0, bottom, seg);
        addLine(vx, vy, 0, bottom, -widthT, eaveY, seg);
        addLine(vx, vy, -widthT, eaveY, -widthT, top, seg);
        resampleClosed(vx, vy, xs, ys);
    }

    // ==================== 箭头 ====================
    private static void genArrow(float[] xs, float[] ys) {
        float headLen = 12;
        float headW = 7;
        float shaftW = 3;
        List<Float> vx = new ArrayList<>();
        List<Float> vy = new ArrayList<>();
        int seg = 20;
        // 从箭尖开始绘制轮廓
        addLine(vx, vy, 18, 0, 18 - headLen, headW, seg);
        // The tip is at (18, 0), the head's back edge is at x = 6 with half-width 7, and the shaft
        // is 3 wide on each side back to x = -18.
        addLine(vx, vy, 18 - headLen, headW, 18 - headLen, shaftW, seg / 2);
        addLine(vx, vy, 18 - headLen, shaftW, -18, shaftW, 30);
        addLine(vx, vy, -18, shaftW, -18, -shaftW, seg / 2);
        addLine(vx, vy, -18, -shaftW, 18 - headLen, -shaftW, 30);
        addLine(vx, vy, 18 - headLen, -shaftW, 18 - headLen, -headW, seg / 2);
        addLine(vx, vy, 18 - headLen, -headW, 18, 0, seg);
        // Because resampleClosed spaces points by length, the step counts given to addLine do not
        // change the output spacing of these straight edges.
        resampleClosed(vx, vy, xs, ys);
    }

    // ==================== 正多边形 ====================
    private static void genPolygon(float[] xs, float[] ys, int sides, double r) {
        List<Float> vx = new ArrayList<>();
        List<Float> vy = new ArrayList<>();
        // sides + 1 vertices: the last repeats the first at -π/2 + 2π, giving a zero-length
        // closing segment. For the hexagon the first vertex is (0, -16).
        for (int i = 0; i <= sides; i++) {
            double angle = -Math.PI / 2 + 2 * Math.PI * i / sides;
            vx.add((float) (r * Math.cos(angle)));
            vy.add((float) (r * Math.sin(angle)));
        }
        resampleClosed(vx, vy, xs, ys);
    }

    // ==================== 月牙 ====================
    private static void genMoon(float[] xs, float[] ys) {
        List<Float> vx = new ArrayList<>();
        List<Float> vy = new ArrayList<>();
        int seg = 80;
        double R1 = 16;
        double R2 = 7;
        double offset = 5.3999999999999995; // 内圈圆心偏移量，制造月牙效果
        // 外圈右半
        for (int i = 0; i <= seg; i++) {
            // Outer arc, clockwise from (0, 16) to (0, -16).
            double t = Math.PI / 2 - Math.PI * i / seg;
            vx.add((float) (R1 * Math.cos(t)));
            vy.add((float) (R1 * Math.sin(t)));
        }
        // 内圈右半（反向）
        for (int i = 0; i <= seg; i++) {
            // The inner arc runs from (offset, -7) up to (offset, 7). Straight joins link it to
            // the outer arc's ends, including the closing segment back to (0, 16).
            double t = Math.PI * i / seg - Math.PI / 2;
            vx.add((float) (R2 * Math.cos(t) + offset));
            vy.add((float) (R2 * Math.sin(t)));
        }
        resampleClosed(vx, vy, xs, ys);
    }

    // ==================== 十字 ====================
    private static void genCross(float[] xs, float[] ys) {
        float arm = 16;
        float w = 5;
        List<Float> vx = new ArrayList<>();
        List<Float> vy = new ArrayList<>();
        int seg = 12;
        // 顺时针绘制十字
        addLine(vx, vy, -w, -arm, w, -arm, seg);
        addLine(vx, vy, w, -arm, w, -w, seg);
        addLine(vx, vy, w, -w, arm, -w, seg);
        addLine(vx, vy, arm, -w, arm, w, seg);
        addLine(vx, vy, arm, w, w, w, seg);
        addLine(vx, vy, w, w, w, arm, seg);
        addLine(vx, vy, w, arm, -w, arm, seg);
        addLine(vx, vy, -w, arm, -w, w, seg);
        addLine(vx, vy, -w, w, -arm, w, seg);
        addLine(vx, vy, -arm, w, -arm, -w, seg);
        addLine(vx, vy, -arm, -w, -w, -w, seg);
        addLine(vx, vy, -w, -w, -w, -arm, seg);
        // The perimeter is 4 ends of 10 plus 8 sides of 11, which is 128, so the 256 output points
        // fall 0.5 apart.
        resampleClosed(vx, vy, xs, ys);
    }

    // ==================== 盾牌 ====================
    private static void genShield(float[] xs, float[] ys) {
        List<Float> vx = new ArrayList<>();
        List<Float> vy = new ArrayList<>();
        float w = 13;
        float arc = 16;
        float mid = 0;
        float tip = -16;
        int seg = 40;
        // 上弧
        for (int i = 0; i <= seg; i++) {
            double t = (double) i / seg;
            float x = (float) (-w + 2 * w * t);
            // The arc rises from (-13, 0) to (0, 16) and comes back down to (13, 0); the two lines
            // then meet at the tip (0, -16).
            float y = (float) (arc * Math.sin(Math.PI * t));
            vx.add(x);
            vy.add(y);
        }
        // 右下斜边
        addLine(vx, vy, w, mid, 0, tip, 28);
        // 左下斜边
        addLine(vx, vy, 0, tip, -w, mid, 28);
        resampleClosed(vx, vy, xs, ys);
    }

    // ==================== 钻石 ====================
    private static void genDiamond(float[] xs, float[] ys) {
        float h = 18;
        float w = 12;
        float mid = 2;
        List<Float> vx = new ArrayList<>();
        List<Float> vy = new ArrayList<>();
        int seg = 24;
        // Vertices (0, -18), (12, -2), (0, 16), (-12, -2). The widest point sits below the middle,
        // so the top and bottom halves are not the same length.
        addLine(vx, vy, 0, -h, w, -mid, seg);
        addLine(vx, vy, w, -mid, 0, h - 2, seg);
        addLine(vx, vy, 0, h - 2, -w, -mid, seg);
        addLine(vx, vy, -w, -mid, 0, -h, seg);
        resampleClosed(vx, vy, xs, ys);
    }

    // ==================== 波浪环 ====================
    private static void genWaveRing(float[] xs, float[] ys) {
        double baseR = 14;
        double waveAmp = 2.5;
        int waves = 8;
        for (int i = 0; i < N; i++) {
            double t = 2 * Math.PI * i / N;
            // The radius swings between 11.5 and 16.5, with 32 samples per wave at N = 256.
            double r = baseR + waveAmp * Math.sin(waves * t);
            xs[i] = (float) (r * Math.cos(t));
            ys[i] = (float) (r * Math.sin(t));
        }
    }

    // ==================== 树叶 ====================
    private static void genLeaf(float[] xs, float[] ys) {
        List<Float> vx = new ArrayList<>();
        List<Float> vy = new ArrayList<>();
        int seg = 64;
        float len = 18;
        // 左侧边
        for (int i = 0; i <= seg; i++) {
            double t = (double) i / seg;
            // x stays ≤ 0 while y goes from 18 down to -18; at t = 0.5 the point is (-9, 0).
            float x = (float) (-len * (1 - t) * Math.sin(Math.PI * t));
            float y = (float) (len * (1 - 2 * t));
            vx.add(x);
            vy.add(y);
        }
        // 右侧边（镜像）
        for (int i = 0; i <= seg; i++) {
            double t = (double) i / seg;
            // At the same y this side uses t' = 1 - t, so x is the exact negative of the left
            // side. It starts at the left side's end point, (0, -18), and ends at the first
            // vertex, (0, 18).
            float x = (float) (len * t * Math.sin(Math.PI * t));
            float y = (float) (len * (2 * t - 1));
            vx.add(x);
            vy.add(y);
        }
        resampleClosed(vx, vy, xs, ys);
    }

    // ==================== 音符 ====================
    private static void genNote(float[] xs, float[] ys) {
        List<Float> vx = new ArrayList<>();
        List<Float> vy = new ArrayList<>();
        // 符头（半个椭圆）
        float hx = -2, hy = 10;
        float hr = 5;
        float hsx = hr, hsy = hr * 0.7f;
        int seg = 40;
        for (int i = 0; i <= seg; i++) {
            // Lower half of an ellipse with radii 5 and 3.5 centered at (-2, 10), from (-7, 10)
            // through (-2, 6.5) to (3, 10).
            double t = Math.PI * i / seg + Math.PI; // 从180度开始
            float x = (float) (hsx * Math.cos(t) + hx);
            float y = (float) (hsy * Math.sin(t) + hy);
            vx.add(x);
            vy.add(y);
        }
        // 符干（线）
        float sx = 0;
        // The stem runs from y = 10 down to y = -10, and the jump from the head's end at (3, 10)
        // to (0, 10) becomes a straight join.
        float sy = hy - 20;
        addLine(vx, vy, sx, hy, sx, sy, 16);
        // 符尾（波形）
        float tailX = sx + 2.5f;
        int tailSeg = 24;
        for (int i = 0; i <= tailSeg; i++) {
            double t = (double) i / tailSeg;
            // The tail climbs 12 units from (2.5, -10) and bows right by up to 8 as the sine
            // argument goes from 0 to 0.7π.
            float x = (float) (tailX + Math.sin(t * Math.PI * 0.7) * 8);
            float y = (float) (t * 12 + sy);
            vx.add(x);
            vy.add(y);
        }
        // 返回符干
        addLine(vx, vy, (float) (tailX + Math.sin(Math.PI * 0.7) * 8), sy + 12, sx, hy, 16);
        // The closing segment runs from the stem top (0, 10) back to the head's first point (-7,
        // 10).
        resampleClosed(vx, vy, xs, ys);
    }

    // ==================== 工具方法 ====================

    /** 添加直线段采样点 */
    private static void addLine(List<Float> vx, List<Float> vy,
                                float x1, float y1, float x2, float y2, int steps) {
        for (int k = 0; k <= steps; k++) {
            // Emits steps + 1 points including both ends, so steps must be at least 1. With 0,
            // k/steps is 0/0 and every point is NaN.
            float t = (float) k / steps;
            vx.add(x1 + (x2 - x1) * t);
            vy.add(y1 + (y2 - y1) * t);
        }
    }

    /** 将闭合多边形顶点重采样为等弧长点，数量与输出数组长度一致 */
    private static void resampleClosed(List<Float> vx, List<Float> vy, float[] xs, float[] ys) {
        int n = vx.size();
        // With fewer than two vertices the arrays are left as they came in, all zeros from
        // generate.
        if (n < 2) return;
        float[] segLen = new float[n];
        float total = 0;
        for (int i = 0; i < n; i++) {
            // The modulo makes the last segment run from the final vertex back to the first, which
            // closes the outline even when the caller does not repeat the first vertex.
            int j = (i + 1) % n;
            float dx = vx.get(j) - vx.get(i);
            float dy = vy.get(j) - vy.get(i);
            segLen[i] = (float) Math.hypot(dx, dy);
            total += segLen[i];
        }
        // A perimeter shorter than 1 is stretched to 1. Targets past the real end then stay on the
        // closing segment, because of the seg < n - 1 bound and the min clamp on t.
        if (total < 1) total = 1;
        int seg = 0;
        float acc = 0;
        for (int i = 0; i < xs.length; i++) {
            float target = i * total / xs.length;
            // Targets only increase, so seg only moves forward and one pass over the segments
            // serves all output points. Output i = 0 has target 0 and lands exactly on vertex 0.
            while (seg < n - 1 && acc + segLen[seg] < target) {
                acc += segLen[seg];
                seg++;
            }
            float local = target - acc;
            // A zero-length segment, such as a corner repeated by addLine, yields t = 0 and its
            // vertex instead of a division by zero.
            float t = segLen[seg] == 0 ? 0 : Math.min(1f, local / segLen[seg]);
            int next = (seg + 1) % n;
            xs[i] = vx.get(seg) + (vx.get(next) - vx.get(seg)) * t;
            ys[i] = vy.get(seg) + (vy.get(next) - vy.get(seg)) * t;
        }
    }

    private static void center(float[] xs, float[] ys) {
        // Subtracts the mean of the samples rather than the area centroid. For parametric shapes
        // the samples are spaced by parameter, so stretches with dense sampling weigh more in the
        // mean.
        float sumx = 0, sumy = 0;
        for (int i = 0; i < xs.length; i++) {
            sumx += xs[i];
            sumy += ys[i];
        }
        sumx /= xs.length;
        sumy /= ys.length;
        for (int i = 0; i < xs.length; i++) {
            xs[i] -= sumx;
            ys[i] -= sumy;
        }
    }
}
