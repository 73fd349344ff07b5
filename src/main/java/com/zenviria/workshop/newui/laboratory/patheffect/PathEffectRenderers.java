/*
 * Maps a theme index to a new EffectRenderer, creating one instance per call. Indices 1 to 15 pick
 * specific renderers, and 0 or any other value, including negatives and numbers at or above COUNT,
 * falls through to BurningRenderer.
 */
package com.zenviria.workshop.newui.laboratory.patheffect;

/**
 * 主题渲染器工厂（顺序与 strings path_effect_theme_* 一致）
 */
public final class PathEffectRenderers {

    private PathEffectRenderers() {
    }

    /**
     * Number of themes. The demo clamps indices to COUNT - 1, and this value matches the length of
     * that activity's theme label array.
     */
    public static final int COUNT = 16;

    public static EffectRenderer create(int index) {
        switch (index) {
            case 1: return new ElectricStrokeRenderer();
            case 2: return new NeonLightRenderer();
            case 3: return new LaserScanRenderer();
            case 4: return new FrostRenderer();
            case 5: return new MoltenMetalRenderer();
            case 6: return new AuroraRenderer();
            case 7: return new RubyPulseRenderer();
            case 8: return new StarlightRenderer();
            case 9: return new ToxicGlowRenderer();
            case 10: return new OceanWaveRenderer();
            case 11: return new SakuraRenderer();
            case 12: return new ThunderStormRenderer();
            case 13: return new GoldenRenderer();
            case 14: return new RainbowRenderer();
            case 15: return new ShadowInkRenderer();
            case 0:
            default: return new BurningRenderer();
        }
    }
}
