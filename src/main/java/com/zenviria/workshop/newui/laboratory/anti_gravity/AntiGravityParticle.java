/*
 * Holds the state of one particle in the anti-gravity lab: position, velocity, color, size, mass,
 * type, life, rotation and a short trail. The constructor randomizes everything except the
 * position and skin passed in, and uses assignSkin to pick a color. The owning simulation is
 * expected to call updateTrail to record positions and isDead once per step to age spark
 * particles.
 */
package com.zenviria.workshop.newui.laboratory.anti_gravity;

import java.util.Random;

/**
 * 反引力实验中的单个粒子：位置、速度、颜色皮肤与拖尾历史。
 */
public class AntiGravityParticle {
    // ── 颜色集 ────────────────────────────────────────────────────────────────
    // VIP 粒子皮肤集（ARGB）
    public static final int SKIN_CLASSIC     = 0;
    public static final int SKIN_CYBERPUNK   = 1;
    public static final int SKIN_SUPERNOVA   = 2;
    public static final int SKIN_QUANTUM     = 3;
    public static final int SKIN_VOID        = 4;
    public static final int SKIN_PLASMA      = 5;

    // ── 粒子类型常量 ──────────────────────────────────────────────────────────
    static final int MAX_TRAIL = 6;

    public static final int TYPE_NORMAL = 0;
    public static final int TYPE_GLOW = 1;
    public static final int TYPE_TRAIL = 2;
    public static final int TYPE_SPARK = 3;
    /**
     * One generator shared by all particles, used for every random property.
     */
    private static final Random rng = new Random();
    // 位置 / 速度
    float x, y, vx, vy;
    // 粒子颜色（ARGB）
    int color;
    int glowColor; // 外发光半透明层
    // 大小（像素半径）
    float radius;
    // 质量（影响惯性，越大越难移动）
    float mass;
    // 粒子类型
    int type;
    // 寿命（火花粒子用）
    float life = 1f;
    float maxLife;
    // 拖尾历史坐标
    float[] trailX = new float[MAX_TRAIL];
    float[] trailY = new float[MAX_TRAIL];
    int trailHead = 0;
    int trailCount = 0;
    // 旋转角
    float rotation;
    float rotationSpeed;
    // Skin 皮肤
    int skin;

    public AntiGravityParticle(float x, float y, int skin) {
        this.x = x;
        this.y = y;
        this.skin = skin;
        // Mass lies in [0.5, 2.0).
        mass = rng.nextFloat() * 1.5f + 0.5f;
        // Radius lies in [4, 14) pixels. Sparks replace it below.
        radius = rng.nextFloat() * 10f + 4f;
        rotation = rng.nextFloat() * 360f;
        // Spin lies in [−90, 90), so particles turn either way.
        rotationSpeed = (rng.nextFloat() - 0.5f) * 180f;
        assignSkin(skin);

        // 初速度：随机方向 + 基础速度
        float angle = rng.nextFloat() * (float) (Math.PI * 2);
        // Speed lies in [30, 110), split into vx and vy along a random angle.
        float speed = rng.nextFloat() * 80f + 30f;
        vx = (float) Math.cos(angle) * speed;
        vy = (float) Math.sin(angle) * speed;

        // Each of the four types is equally likely. Only sparks get a finite life, between 0.5 and
        // 2.0, and a smaller radius between 2 and 6.
        type = rng.nextInt(4);
        if (type == TYPE_SPARK) {
            life = maxLife = rng.nextFloat() * 1.5f + 0.5f;
            radius = rng.nextFloat() * 4f + 2f; // 火花更小
        }
    }

    private void assignSkin(int skin) {
        switch (skin) {
            case SKIN_CYBERPUNK:
                color = randomBetween(0xFFFF00FF, 0xFFFF0088);
                glowColor = 0x88FF00FF;
                break;
            case SKIN_SUPERNOVA:
                color = randomBetween(0xFFFFAA00, 0xFFFF6600);
                glowColor = 0x88FFAA00;
                break;
            case SKIN_QUANTUM:
                color = randomBetween(0xFF00FFCC, 0xFF00AACC);
                glowColor = 0x8800FFCC;
                break;
            case SKIN_VOID:
                color = randomBetween(0xFF8833CC, 0xFF4422AA);
                glowColor = 0x888833CC;
                break;
            case SKIN_PLASMA:
                color = randomBetween(0xFF76FF03, 0xFFCCFF90);
                glowColor = 0x8876FF03;
                break;
            // Unknown skin values fall through to the classic colors.
            case SKIN_CLASSIC:
            default:
                color = randomBetween(0xFF00E5FF, 0xFF4488FF);
                glowColor = 0x8800E5FF;
                break;
        }
    }

    /**
     * Blends the red, green and blue channels of the two colors with one shared random t. Every
     * caller passes two colors with the same alpha byte, so only the hue varies. For example, a
     * red of 0x00 against 0x44 at t = 0.5 gives 34.
     */
    private static int randomBetween(int c1, int c2) {
        float t = rng.nextFloat();
        int r = (int) (((c1 >> 16) & 0xFF) * (1 - t) + ((c2 >> 16) & 0xFF) * t);
        int g = (int) (((c1 >> 8) & 0xFF) * (1 - t) + ((c2 >> 8) & 0xFF) * t);
        int b = (int) ((c1 & 0xFF) * (1 - t) + (c2 & 0xFF) * t);
        int a = (int) ((c1 >> 24) * (1 - t) + (c2 >> 24) * t);
        return (a << 24) | (r << 16) | (g << 8) | b;
    }

    /** 更新拖尾历史 */
    public void updateTrail() {
        // Writes at the head and then advances it modulo MAX_TRAIL, so the oldest point is
        // overwritten. After 7 calls the head is 1 and the count stays capped at 6.
        trailX[trailHead] = x;
        trailY[trailHead] = y;
        trailHead = (trailHead + 1) % MAX_TRAIL;
        if (trailCount < MAX_TRAIL) trailCount++;
    }

    /** 火花衰减 */
    public boolean isDead(float dt) {
        // Short-circuiting means only sparks lose life, and only they can report dead. Each call
        // subtracts dt, so calling it more than once per step ages a spark faster.
        return type == TYPE_SPARK && (life -= dt) <= 0f;
    }
}
