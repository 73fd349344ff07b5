package com.zenviria.workshop.newui.laboratory.arruler;

/**
 * 焦距-深度估计器
 *
 * 数据流: 屏幕像素 → 传感器像素
 *        → 世界距离 (× focal / depth)
 */
public class DepthEstimator {

    /**
     * 屏幕像素 → 传感器像素
     * screenToCamera: 一次映射
     * factor: 补偿值 (按 max(1, factor) 相除)
     */
    public static float screenToSensorPixel(float pixelDist, float screenDiag,
            float sensorDiag, float screenToCamera, float factor) {
        // A non-positive screen diagonal, sensor diagonal or mapping returns pixelDist unchanged,
        // so callers get screen pixels back rather than an error value.
        if (screenDiag <= 0 || sensorDiag <= 0 || screenToCamera <= 0) return pixelDist;
        float sensorPixels = pixelDist * sensorDiag / screenDiag;
        // A factor below 1 is treated as 1, so this step can only shrink the value, never enlarge
        // it.
        sensorPixels = sensorPixels * (screenToCamera / Math.max(1f, factor));
        sensorPixels = sensorPixels / sensorDiag;
        return sensorPixels;
    }

    /**
     * 焦距 → 世界距离
     * 世界距离 = sensorPixels × focal / depth
     */
    public static float byFocalLength(float sensorPixels, float focalLength, float currentDepth) {
        // -1 means no estimate; callers must check for it before using the distance.
        if (currentDepth <= 0 || focalLength <= 0) return -1;
        return sensorPixels * focalLength / currentDepth;
    }

    /**
     * 校准焦距: focal = refMeters × refDepth / sensorPixels
     */
    public static float calibrateFocalLength(float refSensorPixels, float refMeters, float refDepth) {
        // Returns -1 when the reference pixels or depth are not positive. A refMeters of zero
        // yields a focal length of zero.
        if (refSensorPixels <= 0 || refDepth <= 0) return -1;
        return refMeters * refDepth / refSensorPixels;
    }

    /**
     * 屏幕像素 → 传感器像素 (图片模式, 无补偿)
     */
    public static float screenToSensorPixelDirect(float pixelDist, float screenDiag, float sensorDiag) {
        if (screenDiag <= 0 || sensorDiag <= 0) return pixelDist;
        // Example: 100 px on a 2000 px screen diagonal with a 4000 px sensor diagonal gives 200
        // sensor pixels.
        return pixelDist * sensorDiag / screenDiag;
    }
}
