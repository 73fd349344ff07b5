/*
 * Holds one particle's position, velocity, size, color and remaining life, advanced by update once
 * per time step. update shrinks life and derives alpha from the fraction of life left. It then
 * applies one of nine type-specific rules (types 0 to 8) for velocity, size and color, and moves
 * the particle by its new velocity. A false return means the particle has expired and its position
 * was not advanced.
 */
package com.zenviria.workshop.newui.laboratory.particle;

import android.graphics.Color;

public class Particle {
    float x, y, vx, vy, life, maxLife;
    float size, alpha, rotation, rotSpeed;
    int color;
    int type;

    /**
     * maxLife keeps the starting life so update can compute the fraction remaining.
     */
    public Particle(float x, float y, float vx, float vy, float life, float size, int color, int type) {
        this.x = x; this.y = y; this.vx = vx; this.vy = vy;
        this.life = life; this.maxLife = life; this.size = size;
        this.alpha = 1f; this.color = color; this.type = type;
        this.rotation = 0f; this.rotSpeed = 0f;
    }

    /**
     * t runs from 1 toward 0 as life drains. With maxLife 2 and dt 0.5, the first call leaves life
     * 1.5 and t 0.75, and type 0 gets color alpha 191, green 135 and blue 37; dt is subtracted
     * directly, so it uses the same time unit as life.
     */
    public boolean update(float dt) {
        life -= dt;
        if (life <= 0) return false;
        float t = life / maxLife;
        alpha = t;
        switch (type) {
            case 0: vy -= 120f * dt; vx *= 0.97f; size *= (1f - 0.6f * dt);
                color = Color.argb((int)(t * 255), 255, (int)(180 * t), (int)(50 * t)); break;
            case 1: vy += 200f * dt; vx *= 0.99f; size *= (1f - 0.3f * dt);
                color = Color.argb((int)(t * 255), Color.red(color), Color.green(color), Color.blue(color)); break;
            case 2: vx += (float)(Math.sin(life * 8f) * 30f * dt); vy -= 30f * dt;
                size *= (float)Math.sin(life * 15f) * 0.1f + 0.95f;
                int fl = (int)(alpha * (0.5f + 0.5f * (float)Math.sin(life * 20f)) * 255);
                color = Color.argb(fl, 200, 220, 255); break;
            // Type 3 overwrites vx each step instead of accumulating it, so horizontal motion is a
            // sway tied to life and x.
            case 3: vx = (float)(Math.sin(life * 3f + x * 0.01) * 40f);
                vy += 10f * dt; rotation += rotSpeed * dt;
                color = Color.argb((int)(alpha * 230), 240, 245, 255); break;
            case 4: vy += 600f * dt; size = Math.max(1, size * (1f - dt * 0.1f));
                color = Color.argb((int)(alpha * 180), 150, 200, 255); break;
            case 5: vy -= 60f * dt; vx += (float)(Math.sin(life * 5f) * 20f * dt);
                float pulse = 1f + (float)Math.sin(life * 8f) * 0.15f;
                size *= pulse > 1f ? 1.001f : 0.999f;
                color = Color.argb((int)(alpha * 120), 180 + (int)(50 * Math.sin(life * 3)), 220, 255); break;
            // Squaring t fades this type faster than alpha: at half life the color alpha is 63,
            // not 127.
            case 6: vx *= 0.92f; vy *= 0.92f; color = Color.argb((int)(t * t * 255), 200, 220, 255); break;
            // At t 0.5 and x 100 the hue is (180 + 50) % 360 = 230.
            case 7: float hue = ((1f - t) * 360f + x * 0.5f) % 360f;
                color = Color.HSVToColor((int)(alpha * 255), new float[]{hue, 0.9f, 1f});
                vy -= 40f * dt; vx *= 0.98f; break;
            case 8: vx += (float)(Math.sin(life * 2f + y * 0.005) * 50f * dt); vy -= 15f * dt;
                float bh = 120f + 80f * (float)Math.sin(life * 1.5 + x * 0.01);
                color = Color.HSVToColor((int)(alpha * 160), new float[]{bh % 360f, 0.7f, 1f}); break;
        }
        // Position uses the velocity just updated; a type outside 0 to 8 still moves at constant
        // velocity with fading alpha.
        x += vx * dt; y += vy * dt;
        return true;
    }
}
