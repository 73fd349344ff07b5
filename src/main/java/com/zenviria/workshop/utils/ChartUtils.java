/*
 * Applies one fixed look to a PieChart: percentage values, no description, legend or entry labels,
 * and a white centre hole inside a slightly larger translucent ring.
 */
package com.zenviria.workshop.utils;

import android.graphics.Color;

import com.github.mikephil.charting.charts.PieChart;

public class ChartUtils {

    /**
     * 初始化饼状图
     */
    public static void initPieChart(PieChart pieChart) {
        String des = "暂无数据";
        pieChart.setNoDataText(des);
        // Slices show their share of the total as a percentage rather than raw entry values.
        pieChart.setUsePercentValues(true);
        pieChart.getDescription().setEnabled(false);
        pieChart.setExtraOffsets(5, 10, 5, 5);
        pieChart.setDragDecelerationFrictionCoef(0.95f);
        //设置中间空洞
        pieChart.setDrawHoleEnabled(true);
        //hide the entry labels
        pieChart.setDrawEntryLabels(false);
        // draw hole setting
        pieChart.setHoleColor(Color.WHITE);
        pieChart.setTransparentCircleColor(Color.WHITE);
        // Both radii are percentages of the chart radius, so 58 and 61 leave a 3% translucent ring
        // around the hole.
        pieChart.setHoleRadius(58f);
        pieChart.setTransparentCircleRadius(61f);
        pieChart.setDrawCenterText(true);
        pieChart.setRotationAngle(0);

        pieChart.setRotationEnabled(true);
        pieChart.setHighlightPerTapEnabled(true);
        pieChart.getLegend().setEnabled(false);
    }


}
