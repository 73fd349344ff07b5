/*
 * Turns the device's ambient light sensor into a lux readout with a gauge and advice tailored to a
 * chosen setting, and can export the screen as an image. Sensor events land in onSensorChanged,
 * which stores the reading in currentLux and passes it to updateUI, which sizes the gauge and
 * calls updateAdvice. Picking a scenario stores its id in currentScenarioId and re-runs
 * updateAdvice on the stored reading, so the two paths share that pair of fields. Sharing draws
 * the laid-out container into a bitmap, shows a preview dialog, and then saves it to the gallery
 * or hands it to another app.
 */
package com.zenviria.workshop.newui.laboratory.device;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.content.FileProvider;

import com.zenviria.workshop.R;
import com.zenviria.workshop.newui.laboratory.device.view.LuxGaugeView;
import com.zenviria.workshop.newui.laboratory.device.view.ScenarioItem;
import com.zenviria.workshop.newui.laboratory.device.view.ScenarioSelectionView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Listens to the light sensor itself, so the same instance is registered in onResume and removed
 * in onPause, and receives readings on the main thread where it updates views directly.
 */
public class LuxMeterActivity extends AppCompatActivity implements SensorEventListener {

    private LuxGaugeView gaugeLux;
    private ScenarioSelectionView viewScenarioSelection;
    private TextView tvLuxValue;
    private TextView tvAdviceTitle;
    private TextView tvAdviceContent;
    private TextView tvStatusPill;
    private CardView cardAdvice;

    /**
     * Set once in initSensor; onPause checks it for null before unregistering.
     */
    private SensorManager sensorManager;
    /**
     * Null when the device has no light sensor; onResume uses that null as the signal to skip
     * registration, so no readings ever arrive.
     */
    private Sensor lightSensor;

    // 状态
    private int currentScenarioId = R.id.chip_general;
    /**
     * Last raw reading, kept so a scenario change can re-evaluate advice without waiting for the
     * next sensor event; it stays 0 until the first event.
     */
    private float currentLux = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lux_meter);

        // Views must be bound before initSensor runs, because that method writes the fallback text
        // into them when there is no sensor.
        initToolbar();
        initView();
        initSensor();
    }

    /**
     * The title is only applied after setSupportActionBar, since getSupportActionBar returns null
     * until the toolbar is installed.
     */
    private void initToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle("光强分析仪 (Lux Meter)");
        }
    }

    private void initView() {
        tvLuxValue = findViewById(R.id.tv_lux_value);
        gaugeLux = findViewById(R.id.gauge_lux);
        viewScenarioSelection = findViewById(R.id.view_scenario_selection);

        tvAdviceTitle = findViewById(R.id.tv_advice_title);
        tvAdviceContent = findViewById(R.id.tv_advice_content);
        tvStatusPill = findViewById(R.id.tv_status_pill);
        cardAdvice = findViewById(R.id.card_advice);

        // 设置当前日期
        TextView tvDate = findViewById(R.id.tv_date);
        // The timestamp is formatted once when the screen is created and is not refreshed, so a
        // shared image shows when the screen opened rather than when it was shared.
        tvDate.setText("Light Quality Report  |  " + new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date()));

        // 分享
        findViewById(R.id.btn_share).setOnClickListener(v -> shareResult());

        // 初始化场景选择视图
        List<ScenarioItem> scenarios = new ArrayList<>();
        // --- 通用 ---
        scenarios.add(new ScenarioItem(R.id.chip_general, "通用", "N/A", Color.parseColor("#607D8B")));

        // --- 居家 ---
        scenarios.add(new ScenarioItem(R.id.chip_desk, "书桌", "300~750 Lux", Color.parseColor("#1976D2")));
        // Each ScenarioItem uses an R.id.chip_* value as its scenario id, and updateAdvice
        // compares currentScenarioId against those same ids, so a new entry also needs a matching
        // branch there or it falls into the final else.
        scenarios.add(new ScenarioItem(R.id.chip_living_room, "客厅", "100~500 Lux", Color.parseColor("#FF9800")));
        scenarios.add(new ScenarioItem(R.id.chip_bedroom, "卧室", "10~150 Lux", Color.parseColor("#673AB7")));

        scenarios.add(new ScenarioItem(R.id.chip_classroom, "教室/精细", "300~1000 Lux", Color.parseColor("#009688")));

        // --- 植物 ---
        scenarios.add(new ScenarioItem(R.id.chip_plant_low, "耐阴植物", "500~2000 Lux", Color.parseColor("#4CAF50")));
        // The range strings here are display text only; updateAdvice keeps its own numeric
        // thresholds, so editing a label changes nothing in the evaluation.
        scenarios.add(new ScenarioItem(R.id.chip_plant_high, "喜阳植物", "> 2000 Lux", Color.parseColor("#FFC107")));

        scenarios.add(new ScenarioItem(R.id.chip_makeup, "化妆", "400~1000 Lux", Color.parseColor("#E91E63")));
        scenarios.add(new ScenarioItem(R.id.chip_supermarket, "超市", "750~1000 Lux", Color.parseColor("#00BCD4")));
        scenarios.add(new ScenarioItem(R.id.chip_mall, "商场/卖场", "300~750 Lux", Color.parseColor("#FF5722")));
        scenarios.add(new ScenarioItem(R.id.chip_library, "图书馆", "300~500 Lux", Color.parseColor("#795548")));
        scenarios.add(new ScenarioItem(R.id.chip_office, "办公室", "300~750 Lux", Color.parseColor("#3F51B5")));
        scenarios.add(new ScenarioItem(R.id.chip_hospital, "医院/诊室", "300~1000 Lux", Color.parseColor("#F44336")));
        scenarios.add(new ScenarioItem(R.id.chip_warehouse, "仓库/储藏", "100~300 Lux", Color.parseColor("#607D8B")));
        scenarios.add(new ScenarioItem(R.id.chip_art_studio, "画室/设计", "500~2000 Lux", Color.parseColor("#673AB7")));
        scenarios.add(new ScenarioItem(R.id.chip_gym, "健身房", "200~750 Lux", Color.parseColor("#03A9F4")));
        scenarios.add(new ScenarioItem(R.id.chip_dining, "餐厅/用餐", "200~500 Lux", Color.parseColor("#FF5722")));

        scenarios.add(new ScenarioItem(R.id.chip_night_street, "夜间/路灯", "10~50 Lux", Color.parseColor("#212121")));

        // The list order given here is the order passed to the selection view.
        viewScenarioSelection.setScenarios(scenarios);
        // Re-evaluates with the stored reading right away; with no sensor, currentLux is still 0,
        // so a selection evaluates 0 lux and replaces the unsupported-device text.
        viewScenarioSelection.setOnScenarioSelectedListener(scenarioId -> {
            currentScenarioId = scenarioId;
            updateAdvice(currentLux);
        });
    }

    private void initSensor() {
        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        lightSensor = sensorManager.getDefaultSensor(Sensor.TYPE_LIGHT);

        // Without a sensor the screen stays usable but static: the value shows N/A and no listener
        // is ever registered.
        if (lightSensor == null) {
            Toast.makeText(this, "您的设备不支持光线传感器", Toast.LENGTH_LONG).show();
            tvLuxValue.setText("N/A");
            tvAdviceTitle.setText("设备不支持");
            tvAdviceContent.setText("无法获取光照数据。");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (lightSensor != null) {
            sensorManager.registerListener(this, lightSensor, SensorManager.SENSOR_DELAY_UI);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (sensorManager != null) {
            sensorManager.unregisterListener(this);
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() == Sensor.TYPE_LIGHT) {
            float lux = event.values[0];
            currentLux = lux;
            updateUI(lux);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    /**
     * Drives the three visible outputs from one reading: number, gauge, advice.
     */
    private void updateUI(float lux) {
        // 更新大数字
        tvLuxValue.setText(String.format("%.0f", lux));

        // 动态调整表盘最大值
        int newMax = 2000;
        // Steps the gauge scale up so the needle stays on the dial: 7500 lux is above 5000 but not
        // above 10000, giving a max of 10000, while exactly 2000 keeps the default 2000 and
        // exactly 10000 stays at 10000 because each test is strictly greater.
        if (lux > 10000) newMax = 50000;
        else if (lux > 5000) newMax = 10000;
        else if (lux > 2000) newMax = 5000;

        // The max is set before the value, so the gauge already has the new scale when it receives
        // a reading above the old one.
        gaugeLux.setMax(newMax);
        gaugeLux.setLux(lux);

        // 更新建议
        updateAdvice(lux);
    }

    /**
     * Chooses a title, description, pill label and three colors from the current scenario and the
     * given reading, then applies them all at once; it reads currentScenarioId, so it must be
     * called again whenever that changes.
     */
    private void updateAdvice(float lux) {
        String title = "";
        String content = "";
        String statusText = "";
        // Default palette used by any branch that sets only text; statusColor tints the title,
        // textColor tints the body, and badgeBg fills the advice card.
        String statusColor = "#137333";
        String badgeBg = "#E6F4EA";
        String textColor = "#0D652D";

        // 基于选定的场景来评估
        if (currentScenarioId == R.id.chip_general) {
            // 通用逻辑
            if (lux < 50) {
                title = "环境昏暗";
                content = "光线较暗，适合休息，不宜长时间阅读或工作。";
                statusText = "昏暗";
                statusColor = "#F9A825";
                badgeBg = "#FFF8E1";
                textColor = "#E65100";
            } else if (lux < 1000) {
                title = "光照适中";
                content = "环境光照适中，适合一般活动。";
                statusText = "舒适";
            } else {
                title = "光照充足";
                content = "环境明亮，视野清晰。";
                statusText = "明亮";
                statusColor = "#EA8600";
                badgeBg = "#FEF7E0";
                textColor = "#B06000";
            }
        } else if (currentScenarioId == R.id.chip_desk || currentScenarioId == R.id.chip_classroom) {
            // 书桌/学习
            if (lux < 300) {
                title = "光线不足";
                content = "为了保护视力，建议开启台灯，提升至 300-750 Lux。";
                statusText = "需补光";
                statusColor = "#C5221F"; // Red
                badgeBg = "#FCE8E6";
                textColor = "#B31412";
            } else if (lux > 1000) {
                title = "可能眩光";
                content = "光线过强，注意避免纸面或屏幕反光。";
                statusText = "过强";
                statusColor = "#EA8600";
                badgeBg = "#FEF7E0";
                textColor = "#B06000";
            } else {
                title = "专注高效";
                content = "光照充足均匀，非常适合学习和精密工作。";
                statusText = "完美";
            }
        } else if (currentScenarioId == R.id.chip_bedroom) {
            // 卧室
            if (lux < 10) {
                title = "助眠光线";
                content = "极低光照，非常适合入睡。";
                statusText = "完美";
                statusColor = "#5F6368";
                badgeBg = "#E8EAED";
                textColor = "#202124";
            } else if (lux <= 150) {
                title = "放松/阅读";
                content = "适合睡前放松或床头阅读。";
                statusText = "舒适";
                statusColor = "#E65100";
                badgeBg = "#FFF3E0";
                textColor = "#BF360C";
            } else {
                title = "可能影响睡眠";
                content = "光线过亮，睡前建议调暗灯光以促进褪黑素分泌。";
                statusText = "过亮";
                statusColor = "#EA8600";
                badgeBg = "#FEF7E0";
                textColor = "#B06000";
            }
        } else if (currentScenarioId == R.id.chip_living_room) {
            // 客厅
            if (lux < 100) {
                title = "光线偏暗";
                content = "客厅光线偏暗，可能会影响活动安全。";
                statusText = "偏暗";
                statusColor = "#C5221F";
                badgeBg = "#FCE8E6";
                textColor = "#B31412";
            } else if (lux <= 500) {
                title = "温馨舒适";
                content = "光照舒适，营造了很好的居家氛围。";
                statusText = "舒适";
            } else {
                title = "明亮通透";
                content = "光线充足，适合招待客人或家庭娱乐。";
                statusText = "明亮";
                statusColor = "#1967D2";
                badgeBg = "#E8F0FE";
                textColor = "#185ABC";
            }
        } else if (currentScenarioId == R.id.chip_plant_low) {
            // 耐阴植物
            if (lux < 500) {
                title = "生长缓慢";
                content = "光照不足，植物可能停止生长或徒长。";
                statusText = "不足";
                statusColor = "#C5221F";
                badgeBg = "#FCE8E6";
                textColor = "#B31412";
            } else if (lux <= 2000) {
                title = "适宜生长";
                content = "环境适宜绿萝、吊兰等耐阴植物生长。";
                statusText = "适宜";
            } else {
                title = "需防晒";
                content = "耐阴植物不宜直射阳光，建议移到散射光处。";
                statusText = "过强";
                statusColor = "#EA8600";
                badgeBg = "#FEF7E0";
                textColor = "#B06000";
            }
        } else if (currentScenarioId == R.id.chip_plant_high) {
            // 喜阳植物
            if (lux < 2000) {
                title = "光照不足";
                content = "喜阳植物(多肉、月季等)需要直射阳光(>2000 Lux)。";
                statusText = "不足";
                statusColor = "#C5221F";
                badgeBg = "#FCE8E6";
                textColor = "#B31412";
            } else {
                title = "阳光盛宴";
                content = "阳光充足，植物会进行高效的光合作用！";
                statusText = "极佳";
                statusColor = "#137333";
                badgeBg = "#E6F4EA";
                textColor = "#0D652D";
            }
        } else if (currentScenarioId == R.id.chip_makeup) {
            // 化妆
            if (lux < 400) {
                title = "易吃妆";
                content = "光线不足，化妆容易下手过重，建议增加化妆镜灯光。";
                statusText = "不足";
                statusColor = "#C5221F";
                badgeBg = "#FCE8E6";
                textColor = "#B31412";
            } else if (lux <= 1000) {
                title = "自然妆效";
                content = "光线理想，能呈现最真实的妆容效果。";
                statusText = "完美";
                statusColor = "#C2185B";
                badgeBg = "#FCE4EC";
                textColor = "#880E4F";
            } else {
                title = "过度曝光";
                content = "光线太强，可能看不清面部阴影细节。";
                statusText = "过亮";
                statusColor = "#EA8600";
                badgeBg = "#FEF7E0";
                textColor = "#B06000";
            }
        } else if (currentScenarioId == R.id.chip_supermarket || currentScenarioId == R.id.chip_mall) {
            // 卖场
            if (lux < 300) {
                title = "略显冷清";
                content = "光线偏暗，可能不够吸引顾客或影响商品展示效果。";
                statusText = "偏暗";
                statusColor = "#C5221F";
                badgeBg = "#FCE8E6";
                textColor = "#B31412";
            } else if (lux <= 1000) {
                title = "明亮舒适";
                content = "光照充足，商品展示清晰，购物体验良好。";
                statusText = "适宜";
            } else {
                title = "非常明亮";
                content = "光线非常充足，营造了充满活力的商业氛围。";
                statusText = "明亮";
                statusColor = "#EA8600";
                badgeBg = "#FEF7E0";
                textColor = "#B06000";
            }
        } else if (currentScenarioId == R.id.chip_library || currentScenarioId == R.id.chip_office) {
            // 图书馆/办公室
            if (lux < 300) {
                title = "容易疲劳";
                content = "光线不足，长期阅读或办公容易导致视疲劳，建议补充照明。";
                statusText = "不足";
                statusColor = "#C5221F";
                badgeBg = "#FCE8E6";
                textColor = "#B31412";
            } else if (lux <= 750) {
                title = "高效办公/阅读";
                content = "光照标准，非常适合长时间的阅读和文档处理工作。";
                statusText = "完美";
                statusColor = "#137333";
                badgeBg = "#E6F4EA";
                textColor = "#0D652D";
            } else {
                title = "可能眩光";
                content = "光线较强，请留意是否有屏幕反光干扰工作。";
                statusText = "过亮";
                statusColor = "#EA8600";
                badgeBg = "#FEF7E0";
                textColor = "#B06000";
            }
        } else if (currentScenarioId == R.id.chip_hospital) {
            // 医院
            if (lux < 300) {
                title = "候诊/病房区";
                content = "较为柔和的光线，适合休息或一般性活动。";
                statusText = "柔和";
                statusColor = "#1967D2";
                badgeBg = "#E8F0FE";
                textColor = "#185ABC";
            } else if (lux <= 1000) {
                title = "诊疗标准";
                content = "符合一般检查和治疗室的光照标准，视野清晰。";
                statusText = "达标";
                statusColor = "#137333";
                badgeBg = "#E6F4EA";
                textColor = "#0D652D";
            } else {
                title = "精密检查";
                content = "高强度光照，适合进行精细的医学检查或手术操作。";
                statusText = "高亮";
                statusColor = "#EA8600";
                badgeBg = "#FEF7E0";
                textColor = "#B06000";
            }
        } else if (currentScenarioId == R.id.chip_warehouse) {
            // 仓库
            if (lux < 100) {
                title = "光线昏暗";
                content = "光照不足，可能会导致找货困难或操作安全隐患。";
                statusText = "不安全";
                statusColor = "#C5221F";
                badgeBg = "#FCE8E6";
                textColor = "#B31412";
            } else if (lux <= 300) {
                title = "符合仓储标准";
                content = "光照适中，足以辨识大件标签和安全通道。";
                statusText = "达标";
            } else {
                title = "非常明亮";
                content = "光照非常充足，适合进行精细的分拣或盘点工作。";
                statusText = "高亮";
                statusColor = "#1967D2";
                badgeBg = "#E8F0FE";
                textColor = "#185ABC";
            }
        } else if (currentScenarioId == R.id.chip_art_studio) {
            // 画室
            if (lux < 500) {
                title = "细节不清";
                content = "光线不足，可能会影响色彩判断和细节描绘。";
                statusText = "不足";
                statusColor = "#5F6368";
                badgeBg = "#E8EAED";
                textColor = "#202124";
            } else if (lux <= 2000) {
                title = "色彩真实";
                content = "光线充足且显色性好，非常适合创作。";
                statusText = "理想";
                statusColor = "#137333";
                badgeBg = "#E6F4EA";
                textColor = "#0D652D";
            } else {
                title = "注意反光";
                content = "光照极强，请注意画布或纸张的反光。";
                statusText = "极亮";
                statusColor = "#EA8600";
                badgeBg = "#FEF7E0";
                textColor = "#B06000";
            }
        } else if (currentScenarioId == R.id.chip_gym) {
            // 健身房
            if (lux < 200) {
                title = "活力不足";
                content = "光线偏暗，可能会让人感到困倦，不利于提升运动状态。";
                statusText = "偏弱";
                statusColor = "#E65100";
                badgeBg = "#FFF3E0";
                textColor = "#BF360C";
            } else if (lux <= 750) {
                title = "动感活力";
                content = "光照环境充满活力，适合进行各种强度的训练。";
                statusText = "完美";
                statusColor = "#137333";
                badgeBg = "#E6F4EA";
                textColor = "#0D652D";
            } else {
                title = "过亮";
                content = "光线过强，做仰卧动作时可能会晃眼。";
                statusText = "过强";
                statusColor = "#EA8600";
                badgeBg = "#FEF7E0";
                textColor = "#B06000";
            }
        } else if (currentScenarioId == R.id.chip_dining) {
            // 餐厅
            if (lux < 100) {
                title = "烛光晚餐";
                content = "非常昏暗，适合营造私密浪漫的氛围，但看不清菜色。";
                statusText = "浪漫";
                statusColor = "#1967D2";
                badgeBg = "#E8F0FE";
                textColor = "#185ABC";
            } else if (lux <= 500) {
                title = "温馨愉悦";
                content = "光线柔和，食物看起来更有食欲。";
                statusText = "舒适";
            } else {
                title = "快餐风格";
                content = "光照过于明亮，类似于快餐厅的节奏，翻台率高。";
                statusText = "明亮";
                statusColor = "#EA8600";
                badgeBg = "#FEF7E0";
                textColor = "#B06000";
            }
        } else if (currentScenarioId == R.id.chip_night_street) {
            // 夜间
            if (lux < 10) {
                title = "漆黑一片";
                content = "注意脚下安全，最好开启手电筒。";
                statusText = "危险";
                statusColor = "#FFFFFF";
                badgeBg = "#212121";
                textColor = "#BDBDBD";
            } else if (lux <= 50) {
                title = "正常夜间";
                content = "符合一般道路照明标准，可行走。";
                statusText = "正常";
                statusColor = "#006064";
                badgeBg = "#E0F7FA";
                textColor = "#006064";
            } else {
                title = "亮如白昼";
                content = "对于夜间街道来说非常明亮，非常有安全感。";
                // Only the text changes here, so this band keeps the default palette from the top
                // of the method.
                statusText = "明亮";
            }
        } else {
            // 未知场景：清空文字，使用蓝色样式
            statusColor = "#1967D2";
            badgeBg = "#E8F0FE";
            textColor = "#185ABC";
        }

        // All five view updates happen together at the end, so every branch only has to pick
        // values and cannot leave the card half-updated.
        tvAdviceTitle.setText(title);
        tvAdviceContent.setText(content);
        tvAdviceTitle.setTextColor(Color.parseColor(statusColor));
        tvAdviceContent.setTextColor(Color.parseColor(textColor));
        cardAdvice.setCardBackgroundColor(Color.parseColor(badgeBg));
        // The pill gets only its text; its colors are not changed here.
        tvStatusPill.setText(statusText);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow arrives as android.R.id.home; finishing returns to the previous
        // screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void shareResult() {
        showShareDialog();
    }

    /**
     * The preview bitmap is built before the dialog so the same instance is shown, saved or shared
     * by whichever button is pressed.
     */
    private void showShareDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        Bitmap bitmap = generateShareBitmap();
        if (bitmap == null) return;

        // 复用分贝仪的分享预览布局
        View dialogView = getLayoutInflater().inflate(R.layout.dialog_share_preview_decibel, null);
        // The layout is inflated with no parent, so the root's layout parameters are not applied;
        // the dialog view must contain iv_preview, btn_close, btn_save and btn_share_action or the
        // lookups below return null.
        builder.setView(dialogView);
        AlertDialog dialog = builder.create();

        ImageView ivPreview = dialogView.findViewById(R.id.iv_preview);
        ivPreview.setImageBitmap(bitmap);

        dialogView.findViewById(R.id.btn_close).setOnClickListener(v -> dialog.dismiss());
        // Each action button closes the dialog after its action starts, so at most one of save or
        // share runs per dialog.
        dialogView.findViewById(R.id.btn_save).setOnClickListener(v -> {
            saveToGallery(bitmap);
            dialog.dismiss();
        });
        dialogView.findViewById(R.id.btn_share_action).setOnClickListener(v -> {
             shareBitmapToApp(bitmap);
             dialog.dismiss();
        });

        // A transparent window background lets the inflated layout's own background and shape show
        // instead of the default dialog frame.
        if (dialog.getWindow() != null) dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.show();
    }

    /**
     * Snapshots the container as currently drawn and adds a strip below it for the source line.
     */
    private Bitmap generateShareBitmap() {
        View content = findViewById(R.id.container_all);
        // These sizes are only nonzero after layout, and createBitmap rejects a zero width or
        // height, so this works only once the screen has been measured and shown.
        int totalWidth = content.getWidth();
        int totalHeight = content.getHeight();

        // The extra 100 pixels form the footer strip, e.g. a 1080 by 2000 container gives a 1080
        // by 2100 bitmap.
        Bitmap longBitmap = Bitmap.createBitmap(totalWidth, totalHeight + 100, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(longBitmap);
        // Filling white first matters because the view may have transparent areas, which would
        // otherwise turn black when saved as JPEG.
        canvas.drawColor(Color.WHITE);
        content.draw(canvas);

        // Watermark
        android.graphics.Paint paint = new android.graphics.Paint();
        paint.setColor(Color.LTGRAY);
        paint.setTextSize(32f);
        paint.setAntiAlias(true);
        paint.setTextAlign(android.graphics.Paint.Align.RIGHT);
        // Right alignment makes the x value the text's right edge: 40 pixels in from the right
        // side, with the baseline 60 pixels into the 100-pixel strip, e.g. ending at x 1040 on
        // baseline 2060 for the example size.
        canvas.drawText("来源于 - 一个工坊App", totalWidth - 40, totalHeight + 60, paint);
        return longBitmap;
    }

    // 保存到相册
    private void saveToGallery(Bitmap bitmap) {
        // The millisecond timestamp gives each save its own display name, so repeated saves add
        // images instead of reusing one.
        String filename = "LuxMeter_" + System.currentTimeMillis() + ".jpg";
        try {
            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.DISPLAY_NAME, filename);
            values.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");
            // MediaStore files into this Pictures subfolder by relative path, a column available
            // from Android 10 (API 29).
            values.put(MediaStore.MediaColumns.RELATIVE_PATH, android.os.Environment.DIRECTORY_PICTURES + "/AWorkShop");
            // Inserting the row first returns a content URI that the image bytes are then written
            // to.
            android.net.Uri uri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            if (uri != null) {
                // Try-with-resources closes the stream even if compression throws; if insert
                // returned null, nothing is written and no toast is shown.
                try (OutputStream out = getContentResolver().openOutputStream(uri)) {
                    // JPEG at quality 100 drops the alpha channel, which the white fill above
                    // accounts for.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                    Toast.makeText(this, "已保存到相册", Toast.LENGTH_SHORT).show();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(this, "保存失败", Toast.LENGTH_SHORT).show();
        }
    }

    private void shareBitmapToApp(Bitmap bitmap) {
        try {
            // Writes into the app's external cache under images, a folder that must also be
            // covered by the FileProvider path configuration for getUriForFile to accept the file.
            File cachePath = new File(getExternalCacheDir(), "images");
            cachePath.mkdirs();
            // A fixed file name means each share overwrites the previous temporary image instead
            // of piling up copies.
            File newFile = new File(cachePath, "share_temp.png");
            FileOutputStream fileOutputStream = new FileOutputStream(newFile);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
            fileOutputStream.close();
            // The authority must equal the package name plus .fileprovider as declared for the
            // provider, otherwise getUriForFile throws and the catch shows the failure toast.
            android.net.Uri contentUri = FileProvider.getUriForFile(this, getApplicationContext().getPackageName() + ".fileprovider", newFile);
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            // Grants the receiving app temporary read access to the content URI, since it cannot
            // open the app's cache directly.
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            shareIntent.setDataAndType(contentUri, getContentResolver().getType(contentUri));
            shareIntent.putExtra(Intent.EXTRA_STREAM, contentUri);
            shareIntent.setType("image/png");
            // Wrapping in a chooser lets the user pick the target app each time.
            startActivity(Intent.createChooser(shareIntent, "分享光照分析结果"));
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, "分享失败", Toast.LENGTH_SHORT).show();
        }
    }
}
