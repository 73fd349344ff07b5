/*
 * Finds roughly circular blobs of a chosen colour in a bitmap and can draw numbered markers on
 * them. Setters fill the shared tolerance, area and sample-colour state before detect runs. detect
 * downscales large images, blurs them, marks pixels whose HSV is near any sampled colour, cleans
 * the mask with dilation and erosion, fills enclosed holes, labels 8-connected regions and scores
 * each with five shape metrics. It then suppresses overlapping hits and returns them largest
 * first, in original-image coordinates. If no sample colour was ever added, no pixel matches and
 * detect returns an empty list.
 */
package com.zenviria.workshop.newui.laboratory.other;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Circle Detection based on HSV Color Matching
 * 基于 HSV 颜色匹配的圆形检测
 */
public class CircleDetector {
    
    // 目标颜色 (类成员变量，可在运行时修改)
    private int targetColor;
    
    // HSV 容差
    private float hueTolerance = 30f;        // 色相容差
    /**
     * Saturation and value tolerances are absolute differences on the 0–1 scale produced by
     * Color.colorToHSV, while the hue tolerance is in degrees on the 0–360 circle;
     * matchSingleColor multiplies all three by 1.5 for very dark or very bright targets.
     */
    private float satTolerance = 0.45f;      // 饱和度容差
    private float valTolerance = 0.45f;      // 明度容差

    // 圆度阈值
    private float circularityThreshold = 0.4f;
    
    // 面积范围 (绝对像素值)
    private int minAreaPixels = 30;
    /**
     * Both bounds are in original-image pixels; detect multiplies them by scaleFactor squared
     * before comparing with region areas measured on the downscaled image.
     */
    private int maxAreaPixels = 2000000;
    
    // 临时 HSV 数组
    private float[] targetHSV = new float[3];
    
    // 采样颜色列表（用于多点采样）
    private List<float[]> sampledColors = new ArrayList<>();
    
    /**
     * 设置目标颜色（单次设置）
     */
    public void setTargetColor(int color) {
        this.targetColor = color;
        // targetHSV is a reused buffer and is overwritten on every call.
        Color.colorToHSV(color, targetHSV);
        // Earlier samples, including ones from addSampleColor, are dropped, so call this before
        // adding extra samples.
        sampledColors.clear();
        // A clone is stored because targetHSV is overwritten by the next call, which would
        // otherwise silently change the stored sample.
        sampledColors.add(targetHSV.clone());
    }
    
    /**
     * 添加采样颜色（用于多点采样）
     */
    public void addSampleColor(int color) {
        // A fresh array is needed for each sample because the list keeps the reference.
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        sampledColors.add(hsv);
    }
    
    /**
     * 设置颜色容差
     */
    public void setColorTolerance(float hue, float sat, float val) {
        // Values are not validated; a negative tolerance makes every non-grey comparison fail.
        this.hueTolerance = hue;
        this.satTolerance = sat;
        this.valTolerance = val;
    }

    /**
     * 设置圆度阈值
     */
    public void setCircularityThreshold(float threshold) {
        this.circularityThreshold = threshold;
    }
    
    /**
     * 设置面积范围（绝对像素值）
     */
    public void setAreaRange(int minArea, int maxArea) {
        // No ordering check is made; if minArea exceeds maxArea, every region is rejected.
        this.minAreaPixels = minArea;
        this.maxAreaPixels = maxArea;
    }
    
    /**
     * 检测结果
     */
    public static class DetectedCircle {
        /**
         * Centre, radius, area and bounds are in original-image pixels after detect undoes the
         * downscale; circularity holds the weighted score, not the plain 4πA/P² value.
         */
        public int centerX;
        public int centerY;
        public float radius;
        public int area;
        public float circularity;
        public RectF bounds;
    }
    
    /**
     * 执行圆形检测
     */
    public List<DetectedCircle> detect(Bitmap bitmap) {
        // 自动缩放大图
        int originalWidth = bitmap.getWidth();
        int originalHeight = bitmap.getHeight();
        // A factor of 1 means the image is processed at full size.
        float scaleFactor = 1.0f;
        Bitmap workingBitmap = bitmap;
        
        // 如果任一边超过1000像素，将最大边缩放到800像素
        int maxDim = Math.max(originalWidth, originalHeight);
        if (maxDim > 1000) {
            // For example, a 4000×3000 image gives 800/4000 = 0.2 and is processed at 800×600,
            // while a 1000×1000 image is not scaled because the test is strictly greater than
            // 1000.
            scaleFactor = 800f / maxDim;
            int newWidth = (int)(originalWidth * scaleFactor);
            int newHeight = (int)(originalHeight * scaleFactor);
            workingBitmap = Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true);
        }
        
        int width = workingBitmap.getWidth();
        int height = workingBitmap.getHeight();
        int[] pixels = new int[width * height];
        // Pixels come back row-major, index y*width+x, which gaussianBlur and the mask builder
        // rely on.
        workingBitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        
        // 步骤 1: 高斯模糊降噪
        int[] blurred = gaussianBlur(pixels, width, height);
        
        // 步骤 2: 高级颜色匹配（使用采样颜色列表）
        boolean[][] colorMask = createAdvancedColorMask(blurred, width, height);
        
        // 步骤 3: 形态学处理 - 闭运算 (膨胀-腐蚀) 填充抗锯齿边缘和内部小孔
        boolean[][] processedMask = dilate(colorMask, width, height, 3); // 膨胀填充空洞
        // Dilate uses the 8-neighbourhood but erode only the 4-neighbour cross, so this close
        // leaves blobs slightly larger than a symmetric close would. Both leave the outer
        // one-pixel ring of the mask false.
        processedMask = erode(processedMask, width, height, 3); // 腐蚀恢复轮廓
        processedMask = dilate(processedMask, width, height, 1); // 最后轻微膨胀

        // 填充闭合区域的内部孔洞 (接近实心)
        processedMask = fillHoles(processedMask, width, height);
        
        // 步骤 4: 连通域分析 + 形状特征提取
        List<Region> regions = findConnectedRegions(processedMask, width, height);
        
        // 步骤 5: 过滤并检测圆形
        List<DetectedCircle> circles = new ArrayList<>();
        for (Region region : regions) {
            // 使用绝对像素面积（需要根据缩放调整）
            int scaledMinArea = (int)(minAreaPixels * scaleFactor * scaleFactor);
            int scaledMaxArea = (int)(maxAreaPixels * scaleFactor * scaleFactor);
            
            if (region.area < scaledMinArea || region.area > scaledMaxArea) continue;
            
            // 计算多个圆形度量
            float basicCircularity = calculateCircularity(region);
            float compactness = calculateCompactness(region);
            float aspectRatioScore = calculateAspectRatio(region);
            float extentScore = calculateExtent(region);
            // The weights sum to 1.0 and every metric is in 0–1, so the combined score also stays
            // within 0–1.
            float convexityScore = estimateConvexity(region);
            
            // 综合圆形判断：多个指标加权平均
            float circularityScore = (basicCircularity * 0.3f + 
                                     compactness * 0.25f + 
                                     aspectRatioScore * 0.20f + 
                                     extentScore * 0.15f +
                                     convexityScore * 0.10f);
            
            // 拒绝过于拉伸的形状
            if (aspectRatioScore < 0.5f) {
                // Regions whose bounding box has its short side under half the long side are
                // dropped whatever their combined score.
                continue;
            }
            
            // This fixed 0.45 cutoff decides acceptance.
            if (circularityScore >= 0.45f) {
                DetectedCircle circle = new DetectedCircle();
                
                // 将检测结果调整回原始图片尺寸
                circle.centerX = (int)(region.centerX / scaleFactor);
                circle.centerY = (int)(region.centerY / scaleFactor);
                // The radius is that of a circle with the region's area, not half the box width;
                // area 1257 gives sqrt(1257/π) ≈ 20, which becomes 100 at scale 0.2.
                circle.radius = (float)(Math.sqrt(region.area / Math.PI) / scaleFactor);
                circle.area = (int)(region.area / (scaleFactor * scaleFactor));
                circle.circularity = circularityScore;
                // Region bounds are inclusive pixel extremes, so width and height are one pixel
                // short of the blob's span.
                circle.bounds = new RectF(
                    region.bounds.left / scaleFactor,
                    region.bounds.top / scaleFactor,
                    region.bounds.right / scaleFactor,
                    region.bounds.bottom / scaleFactor
                );
                circles.add(circle);
            }
        }
        
        // 步骤 6: 非极大值抑制 (去除重叠检测)
        circles = nonMaxSuppression(circles);
        
        // 按面积排序 (从大到小)
        Collections.sort(circles, (a, b) -> Integer.compare(b.area, a.area));
        
        return circles;
    }
    
    /**
     * 高斯模糊 (3x3 卷积核)
     */
    private int[] gaussianBlur(int[] pixels, int width, int height) {
        // Each interior pixel is written from the unmodified input, so the blur never reads its
        // own output.
        int[] result = new int[pixels.length];
        
        // 高斯卷积核 (3x3)
        float[] kernel = {
            1f/16, 2f/16, 1f/16,
            2f/16, 4f/16, 2f/16,
            1f/16, 2f/16, 1f/16
        };
        
        // Only interior pixels are convolved because the 3×3 window would leave the array at the
        // edges.
        for (int y = 1; y < height - 1; y++) {
            for (int x = 1; x < width - 1; x++) {
                float sumR = 0, sumG = 0, sumB = 0;
                int k = 0;
                
                for (int dy = -1; dy <= 1; dy++) {
                    for (int dx = -1; dx <= 1; dx++) {
                        // The nine weights sum to 16/16, so overall brightness is preserved apart
                        // from truncation.
                        int pixel = pixels[(y + dy) * width + (x + dx)];
                        sumR += Color.red(pixel) * kernel[k];
                        sumG += Color.green(pixel) * kernel[k];
                        sumB += Color.blue(pixel) * kernel[k];
                        k++;
                    }
                }
                
                // Casting truncates each channel, and Color.rgb forces full alpha on blurred
                // pixels.
                result[y * width + x] = Color.rgb((int)sumR, (int)sumG, (int)sumB);
            }
        }
        
        // 复制边缘像素
        for (int x = 0; x < width; x++) {
            // Edge rows and columns keep their raw values, including their original alpha.
            result[x] = pixels[x];
            result[(height-1) * width + x] = pixels[(height-1) * width + x];
        }
        for (int y = 0; y < height; y++) {
            result[y * width] = pixels[y * width];
            result[y * width + width - 1] = pixels[y * width + width - 1];
        }
        
        return result;
    }
    
    /**
     * 创建高级颜色掩码（支持多点采样）
     */
    private boolean[][] createAdvancedColorMask(int[] pixels, int width, int height) {
        // The mask is indexed [x][y], unlike the row-major pixel array; every later mask step uses
        // the same [x][y] order.
        boolean[][] mask = new boolean[width][height];
        
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int index = y * width + x;
                int color = pixels[index];
                mask[x][y] = isAdvancedColorMatch(color);
            }
        }
        
        return mask;
    }
    
    /**
     * 判断颜色是否在采样颜色范围内（支持多点采样）
     */
    private boolean isAdvancedColorMatch(int pixelColor) {
        // The pixel is converted once, then compared with each sample.
        float[] pixelHSV = new float[3];
        Color.colorToHSV(pixelColor, pixelHSV);
        
        // 遍历所有采样颜色
        for (float[] sampleHSV : sampledColors) {
            // Samples are alternatives: one matching sample is enough, and later samples are not
            // checked.
            if (matchSingleColor(pixelHSV, sampleHSV)) {
                return true;
            }
        }
        
        return false;
    }
    
    /**
     * 判断颜色是否在容差范围内 (HSV 空间)（单个颜色）
     */
    private boolean matchSingleColor(float[] pixelHSV, float[] targetHSVArray) {
        // 处理灰色 (饱和度很低的情况)
        if (targetHSVArray[1] < 0.12f) {
            // For near-grey targets hue is meaningless, so only value is compared, within 1.8 ×
            // valTolerance (0.81 with the default 0.45). The pixel must also be near-grey, below
            // 0.18 saturation.
            float valDiff = Math.abs(pixelHSV[2] - targetHSVArray[2]);
            return pixelHSV[1] < 0.18f && valDiff <= valTolerance * 1.8f;
        }
        
        // 自适应容差：对于过暗或过亮的目标色，放宽阈值
        float adaptiveToleranceScale = 1.0f;
        // With the 1.5 scale the defaults widen to 45 degrees of hue and 0.675 for saturation and
        // value.
        if (targetHSVArray[2] < 0.3f || targetHSVArray[2] > 0.85f) {
            adaptiveToleranceScale = 1.5f;
        }
        
        // 计算色相差异 (考虑圆环特性)
        float hueDiff = Math.abs(pixelHSV[0] - targetHSVArray[0]);
        // Hue wraps around 360, so target 350 and pixel 10 give 340, which becomes 20.
        if (hueDiff > 180) hueDiff = 360 - hueDiff;
        
        float satDiff = Math.abs(pixelHSV[1] - targetHSVArray[1]);
        float valDiff = Math.abs(pixelHSV[2] - targetHSVArray[2]);
        
        // 应用自适应容差
        return hueDiff <= hueTolerance * adaptiveToleranceScale && 
               satDiff <= satTolerance * adaptiveToleranceScale && 
               valDiff <= valTolerance * adaptiveToleranceScale;
    }
    
    /**
     * 填充闭合区域内的孔洞：从边界向内做洪水，未被触达且非颜色的区域视为孔洞并补为前景
     */
    private boolean[][] fillHoles(boolean[][] mask, int width, int height) {
        boolean[][] reachable = new boolean[width][height];
        // The list is used as a stack, since remove takes the last item, giving depth-first
        // filling without recursion depth limits.
        List<int[]> queue = new ArrayList<>();

        // 从四条边添加非前景像素作为起点
        for (int x = 0; x < width; x++) {
            // When called from detect, the border ring is always false after dilate, so every
            // border pixel becomes a seed.
            if (!mask[x][0]) queue.add(new int[]{x, 0});
            if (!mask[x][height - 1]) queue.add(new int[]{x, height - 1});
        }
        for (int y = 0; y < height; y++) {
            if (!mask[0][y]) queue.add(new int[]{0, y});
            if (!mask[width - 1][y]) queue.add(new int[]{width - 1, y});
        }

        while (!queue.isEmpty()) {
            int[] p = queue.remove(queue.size() - 1);
            int x = p[0], y = p[1];
            // Neighbours are pushed without checks, so bounds are validated on pop.
            if (x < 0 || x >= width || y < 0 || y >= height) continue;
            // Duplicates pushed from several neighbours are discarded here once visited.
            if (reachable[x][y] || mask[x][y]) continue;

            reachable[x][y] = true;
            // Background spreads 4-connected, matching the 8-connected foreground labelling, so a
            // diagonal gap in a ring does not let background leak inside.
            queue.add(new int[]{x - 1, y});
            queue.add(new int[]{x + 1, y});
            queue.add(new int[]{x, y - 1});
            queue.add(new int[]{x, y + 1});
        }

        // 填充：未从边界触达的像素（前景及其内部孔洞）均为前景
        boolean[][] filled = new boolean[width][height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Foreground plus every background pocket unreachable from the border becomes
                // true, so a ring-shaped blob turns into a solid disk.
                filled[x][y] = !reachable[x][y];
            }
        }
        return filled;
    }

    /**
     * 膨胀操作 (Dilation) - 扩展前景区域
     */
    private boolean[][] dilate(boolean[][] mask, int width, int height, int iterations) {
        // With zero iterations the input array itself is returned.
        boolean[][] result = mask;
        
        for (int iter = 0; iter < iterations; iter++) {
            boolean[][] temp = new boolean[width][height];
            
            // The outer ring of temp is never written and stays false on every pass.
            for (int y = 1; y < height - 1; y++) {
                for (int x = 1; x < width - 1; x++) {
                    // 如果邻域中任何一个像素为真，则中心像素为真
                    temp[x][y] = result[x][y] ||
                                 result[x-1][y] || 
                                 result[x+1][y] || 
                                 result[x][y-1] || 
                                 result[x][y+1] ||
                                 result[x-1][y-1] ||
                                 result[x+1][y-1] ||
                                 result[x-1][y+1] ||
                                 result[x+1][y+1];
                }
            }
            result = temp;
        }
        
        return result;
    }
    
    /**
     * 腐蚀操作 (Erosion) - 收缩前景区域
     */
    private boolean[][] erode(boolean[][] mask, int width, int height, int iterations) {
        boolean[][] result = mask;
        
        for (int iter = 0; iter < iterations; iter++) {
            boolean[][] temp = new boolean[width][height];
            
            for (int y = 1; y < height - 1; y++) {
                for (int x = 1; x < width - 1; x++) {
                    // 如果邻域中所有像素为真，则中心像素为真
                    temp[x][y] = result[x][y] &&
                                 result[x-1][y] && 
                                 result[x+1][y] && 
                                 result[x][y-1] && 
                                 result[x][y+1];
                }
            }
            result = temp;
        }
        
        return result;
    }
    
    /**
     * 连通域分析 (8-连通)
     */
    private List<Region> findConnectedRegions(boolean[][] mask, int width, int height) {
        List<Region> regions = new ArrayList<>();
        // Zero marks unlabelled pixels, so labels start at 1.
        int[][] labels = new int[width][height];
        int currentLabel = 0;
        
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                if (mask[x][y] && labels[x][y] == 0) {
                    currentLabel++;
                    // Each call labels a whole component, so later pixels of the same blob are
                    // skipped by the labels check.
                    Region region = floodFillAnalysis(mask, labels, x, y, width, height, currentLabel);
                    if (region.area > 0) {
                        regions.add(region);
                    }
                }
            }
        }
        
        return regions;
    }
    
    /**
     * 洪水填充分析 (Flood Fill with Shape Analysis)
     */
    private Region floodFillAnalysis(boolean[][] mask, int[][] labels, 
                                     int startX, int startY, int width, int height, int label) {
        Region region = new Region();
        List<int[]> stack = new ArrayList<>();
        List<int[]> points = new ArrayList<>();
        
        stack.add(new int[]{startX, startY});
        
        // Extremes start at the seed, which is always part of the region.
        int minX = startX, maxX = startX;
        int minY = startY, maxY = startY;
        long sumX = 0, sumY = 0;
        int perimeterCount = 0;
        
        while (!stack.isEmpty()) {
            int[] point = stack.remove(stack.size() - 1);
            int x = point[0], y = point[1];
            
            if (x < 0 || x >= width || y < 0 || y >= height) continue;
            // This check rejects background pixels, already-labelled pixels and duplicate pushes.
            if (!mask[x][y] || labels[x][y] != 0) continue;
            
            labels[x][y] = label;
            points.add(new int[]{x, y});
            
            sumX += x;
            sumY += y;
            minX = Math.min(minX, x);
            maxX = Math.max(maxX, x);
            minY = Math.min(minY, y);
            maxY = Math.max(maxY, y);
            
            // 检查是否为边界点
            boolean isBoundary = false;
            
            // 8-连通
            int[][] neighbors = {{-1,0}, {1,0}, {0,-1}, {0,1}, 
                                 {-1,-1}, {1,-1}, {-1,1}, {1,1}};
            
            for (int[] n : neighbors) {
                int nx = x + n[0], ny = y + n[1];
                // A pixel counts as boundary if any 8-neighbour is outside the image or
                // background, so perimeter is a count of boundary pixels, not an edge length.
                if (nx < 0 || nx >= width || ny < 0 || ny >= height || !mask[nx][ny]) {
                    isBoundary = true;
                } else if (labels[nx][ny] == 0) {
                    stack.add(new int[]{nx, ny});
                }
            }
            
            if (isBoundary) {
                perimeterCount++;
            }
        }
        
        region.area = points.size();
        region.perimeter = perimeterCount;
        // The centroid is the mean coordinate truncated to an integer.
        region.centerX = region.area > 0 ? (int)(sumX / region.area) : 0;
        region.centerY = region.area > 0 ? (int)(sumY / region.area) : 0;
        // Bounds hold inclusive pixel extremes, so a one-pixel region has zero width and height.
        region.bounds = new RectF(minX, minY, maxX, maxY);
        // All points are kept because estimateConvexity samples them.
        region.points = points;
        
        return region;
    }
    
    /**
     * 计算圆形度
     */
    private float calculateCircularity(Region region) {
        if (region.perimeter <= 0) return 0;
        
        // 圆的周长 = 2πr，面积 = πr²
        // 圆形度 = 4π * Area / Perimeter²
        float circularity = (float)(4 * Math.PI * region.area / (region.perimeter * region.perimeter));
        
        // Pixel-count perimeters can make the value exceed 1, hence the clamp.
        return Math.min(circularity, 1.0f);
    }
    
    /**
     * 计算紧凑度
     */
    private float calculateCompactness(Region region) {
        // This is the area of a circle whose diameter is the longer box side; a solid 40×40 square
        // has bounds 39 wide, giving about 1194.6, so 1600/1194.6 clamps to 1.
        float boundingBoxArea = (float)(Math.PI * Math.max(region.bounds.width(), region.bounds.height()) 
                                        * Math.max(region.bounds.width(), region.bounds.height()) / 4);
        
        if (boundingBoxArea <= 0) return 0;
        
        return Math.min(region.area / boundingBoxArea, 1.0f);
    }
    
    /**
     * 计算长宽比得分
     */
    private float calculateAspectRatio(Region region) {
        float width = region.bounds.width();
        float height = region.bounds.height();
        
        if (height <= 0 || width <= 0) return 0;
        
        // Bounds of 60×20 give 0.33, below the 0.5 rejection in detect.
        float ratio = Math.min(width, height) / Math.max(width, height);
        
        return ratio; // ratio 接近 1 表示正方形/圆形，越小形状越扁
    }
    
    /**
     * 计算占位比 (Extent)：区域面积 / 其外接矩形面积
     */
    private float calculateExtent(Region region) {
        // A filled disk gives about π/4 ≈ 0.785, while a solid square reaches 1 after clamping
        // because inclusive bounds undercount by one.
        float rectArea = region.bounds.width() * region.bounds.height();
        if (rectArea <= 0) return 0;
        return Math.min(region.area / rectArea, 1.0f);
    }
    
    /**
     * 估计凸包度
     */
    private float estimateConvexity(Region region) {
        // Regions of fewer than 10 points get a fixed neutral 0.7.
        if (region.points == null || region.points.size() < 10) return 0.7f;
        
        float centerX = (float)region.centerX;
        float centerY = (float)region.centerY;
        // This is the equal-area circle radius, the same one detect reports.
        float expectedRadius = (float)Math.sqrt(region.area / Math.PI);
        
        // 对区域点采样，比较到中心的距离与等面积圆半径
        int sampleCount = Math.min(100, region.points.size());
        // sampleCount never exceeds the point count, so the step is at least 1.
        int stepSize = region.points.size() / sampleCount;
        
        float totalDeviation = 0;
        // Points are in flood-fill order, so the stepped samples follow that traversal.
        for (int i = 0; i < region.points.size(); i += stepSize) {
            int[] p = region.points.get(i);
            float dist = (float)Math.sqrt((p[0] - centerX) * (p[0] - centerX) + 
                                         (p[1] - centerY) * (p[1] - centerY));
            totalDeviation += Math.abs(dist - expectedRadius);
        }
        
        float avgDeviation = totalDeviation / sampleCount;
        // Every interior point is sampled, not only the rim, so a perfect filled disk averages |d
        // − r| ≈ r/3 and scores about 1 − 2/3 ≈ 0.33; a relative deviation of 0.5 or more scores
        // 0.
        float convexity = Math.max(0, 1.0f - (avgDeviation / expectedRadius) * 2);
        
        return convexity;
    }
    
    /**
     * 非极大值抑制 (去除重叠检测)
     */
    private List<DetectedCircle> nonMaxSuppression(List<DetectedCircle> circles) {
        // Lists of fewer than two entries are returned as the same object.
        if (circles.size() < 2) return circles;
        
        List<DetectedCircle> result = new ArrayList<>();
        boolean[] suppressed = new boolean[circles.size()];
        
        // 按面积从大到小排序
        Collections.sort(circles, (a, b) -> Integer.compare(b.area, a.area));
        
        for (int i = 0; i < circles.size(); i++) {
            // Only circles still kept can suppress others.
            if (suppressed[i]) continue;
            
            DetectedCircle main = circles.get(i);
            result.add(main);
            
            for (int j = i + 1; j < circles.size(); j++) {
                if (suppressed[j]) continue;
                
                DetectedCircle other = circles.get(j);
                float distance = (float)Math.sqrt(
                    Math.pow(main.centerX - other.centerX, 2) + 
                    Math.pow(main.centerY - other.centerY, 2)
                );
                
                // 如果两个圆心过于接近，抑制较小的
                if (distance < (main.radius + other.radius) * 0.5f) {
                    suppressed[j] = true;
                }
            }
        }
        
        return result;
    }
    
    /**
     * 在图片上绘制检测结果
     */
    public Bitmap drawDetectedCircles(Bitmap original, List<DetectedCircle> circles) {
        // The original is left untouched; the copy is mutable ARGB_8888 so a Canvas can draw on
        // it.
        Bitmap result = original.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(result);
        
        // 根据图片尺寸动态调整线宽和字体大小
        int minDimension = Math.min(original.getWidth(), original.getHeight());
        // Stroke and text scale with the shorter image side, clamped to 1–5; a 1500-pixel short
        // side gives 3.
        float scaleFactor = Math.max(1.0f, Math.min(minDimension / 500f, 5.0f)); // 缩放因子
        
        Paint circlePaint = new Paint();
        circlePaint.setColor(Color.parseColor("#FF4081"));
        circlePaint.setStyle(Paint.Style.STROKE);
        circlePaint.setStrokeWidth(5 * scaleFactor);
        circlePaint.setAntiAlias(true);
        
        // 数字标注画笔
        Paint textPaint = new Paint();
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(28 * scaleFactor);
        textPaint.setAntiAlias(true);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setFakeBoldText(true); // 加粗字体
        
        // 圆形背景画笔
        Paint bgPaint = new Paint();
        bgPaint.setColor(Color.parseColor("#FF4081"));
        bgPaint.setStyle(Paint.Style.FILL);
        bgPaint.setAntiAlias(true);
        
        // 阴影画笔
        Paint shadowPaint = new Paint();
        shadowPaint.setColor(Color.parseColor("#80000000"));
        shadowPaint.setStyle(Paint.Style.STROKE);
        shadowPaint.setStrokeWidth(8 * scaleFactor);
        shadowPaint.setAntiAlias(true);
        
        int index = 1;
        for (DetectedCircle circle : circles) {
            // 绘制阴影
            canvas.drawCircle(circle.centerX + 2 * scaleFactor, circle.centerY + 2 * scaleFactor, 
                            circle.radius, shadowPaint);
            
            // 绘制粉色边框
            canvas.drawCircle(circle.centerX, circle.centerY, circle.radius, circlePaint);
            
            // 绘制数字背景圆
            float bgRadius = 22 * scaleFactor;
            // The badge number is the position in the list, so with detect's ordering 1 is the
            // largest circle.
            canvas.drawCircle(circle.centerX, circle.centerY, bgRadius, bgPaint);
            
            // 绘制数字
            canvas.drawText(String.valueOf(index), 
                          circle.centerX, 
                          circle.centerY + 9 * scaleFactor, 
                          textPaint);
            
            index++;
        }
        
        return result;
    }
    
    /**
     * 区域类 (用于连通域分析)
     */
    private static class Region {
        /**
         * All fields are in downscaled working-image pixels; detect converts them back.
         */
        int area;
        int perimeter;
        int centerX;
        int centerY;
        RectF bounds;
        List<int[]> points;
    }
}
