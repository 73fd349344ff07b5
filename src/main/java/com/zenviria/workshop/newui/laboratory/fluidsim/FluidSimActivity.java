/*
 * Runs a fluid-simulation screen: sliders set viscosity, hue and diffusion, preset buttons fire
 * effects, toggle buttons cycle the view's modes, and the current frame can be saved to the
 * gallery or shared. onCreate binds views, wires the controls, then posts one spiral effect. Most
 * advanced controls go through isFeatureUnlocked, which combines the user's VIP status with the
 * in-memory adUnlocked flag. applyVipLimits swaps lock labels and dims the sliders on every resume
 * and after an ad unlock. After each toggle, the matching update*Btn method restyles its button
 * from state read back from fluidView.
 */
package com.zenviria.workshop.newui.laboratory.fluidsim;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.zenviria.workshop.R;
import com.zenviria.workshop.ad.MediationRewardActivity;
import com.zenviria.workshop.model.UserManager;
import com.zenviria.workshop.newui.BaseToolBarActivity;
import com.zenviria.workshop.ui.membership.MembershipBenefitsActivity;
import com.zenviria.workshop.utils.DialogUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class FluidSimActivity extends BaseToolBarActivity {

    private FluidSimView fluidView;
    private SeekBar seekbarViscosity;
    private SeekBar seekbarHue;
    private SeekBar seekbarDiffusion;
    private TextView tvViscosityValue;
    private TextView tvDiffusionValue;
    private TextView tvFps;
    private View tvHint;
    private TextView btnPalette;
    private TextView btnGravity;
    private TextView btnSymmetry;
    private TextView btnBrush;
    private View viewColorPreview;
    /**
     * Starts false and is only set to true by the reward callback in showVipOrAdDialog; nothing in
     * this class clears it again.
     */
    private boolean adUnlocked = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fluid_sim);

        findViewById(R.id.iv_back).setOnClickListener(v -> finish());
        findViewById(R.id.iv_help).setOnClickListener(v -> showHelpDialog());

        bindViews();
        setupControls();
        setupPresetButtons();
        setupToggles();

        // Each frame report replaces the label text, so a value of 60 shows as "60 FPS".
        fluidView.setFrameCallback(fps -> tvFps.setText(fps + " FPS"));

        // 延迟 600ms 后自动触发一次螺旋，然后隐藏提示
        fluidView.postDelayed(() -> {
            // The guard skips the effect when the user has already left within the 600 ms delay.
            // This automatic spiral runs whether or not the feature is unlocked, unlike the spiral
            // button.
            if (!isFinishing()) {
                fluidView.triggerSpiral();
                hideHint();
            }
        }, 600);
    }

    private void bindViews() {
        fluidView = findViewById(R.id.fluid_view);
        seekbarViscosity = findViewById(R.id.seekbar_viscosity);
        seekbarHue = findViewById(R.id.seekbar_hue);
        seekbarDiffusion = findViewById(R.id.seekbar_diffusion);
        tvViscosityValue = findViewById(R.id.tv_viscosity_value);
        tvDiffusionValue = findViewById(R.id.tv_diffusion_value);
        viewColorPreview = findViewById(R.id.view_color_preview);
        tvFps = findViewById(R.id.tv_fps);
        tvHint = findViewById(R.id.tv_hint);
        btnPalette = findViewById(R.id.btn_rainbow);
        btnGravity = findViewById(R.id.btn_gravity);
        btnSymmetry = findViewById(R.id.btn_symmetry);
        btnBrush = findViewById(R.id.btn_brush);

        findViewById(R.id.btn_reset).setOnClickListener(v -> fluidView.resetFluid());

        // 画面任意点击时隐藏提示
        fluidView.setOnTouchListener((v, event) -> {
            if (tvHint != null && tvHint.getVisibility() == View.VISIBLE) {
                // The hint stays VISIBLE until the 400 ms fade ends, so touches during the fade
                // start the animation again.
                tvHint.animate().alpha(0f).setDuration(400)
                        .withEndAction(() -> tvHint.setVisibility(View.GONE));
            }
            return false; // 不拦截，让 view 自己处理
        });
    }

    private void setupControls() {
        // --- 粘度 SeekBar (进度 / 100 × 0.005) ---
        int initialVisc = seekbarViscosity.getProgress();
        // The starting progress is pushed into the view before the listener is attached, so the
        // simulation matches the layout's slider value even while the feature is locked.
        updateViscosity(initialVisc);
        seekbarViscosity.setOnSeekBarChangeListener(new SimpleSeekListener() {
            // When locked, touching the thumb snaps it back to 10 and opens the unlock dialog. The
            // setProgress call still fires onProgressChanged, which the early return below
            // ignores.
            @Override public void onStartTrackingTouch(SeekBar seekBar) {
                if (!isFeatureUnlocked()) {
                    seekBar.setProgress(10);
                    showVipOrAdDialog();
                }
            }

            @Override
            public void onProgressChanged(SeekBar sb, int progress, boolean fromUser) {
                // While locked, every change is dropped, so the fluid keeps its last applied
                // viscosity whatever the thumb shows.
                if (!isFeatureUnlocked()) {
                    return;
                }
                updateViscosity(progress);
            }
        });

        // --- 色相 SeekBar ---
        int initialHue = seekbarHue.getProgress();
        updateHue(initialHue);
        seekbarHue.setOnSeekBarChangeListener(new SimpleSeekListener() {
            @Override public void onStartTrackingTouch(SeekBar seekBar) {
                if (!isFeatureUnlocked()) {
                    // The reset value 200 is used directly as the HSV hue in degrees, a blue tone.
                    seekBar.setProgress(200);
                    showVipOrAdDialog();
                }
            }

            @Override
            public void onProgressChanged(SeekBar sb, int progress, boolean fromUser) {
                if (!isFeatureUnlocked()) {
                    return;
                }
                updateHue(progress);
            }
        });

        // --- 扩散 SeekBar (进度 / 100 × 0.001) ---
        updateDiffusion(seekbarDiffusion.getProgress());
        seekbarDiffusion.setOnSeekBarChangeListener(new SimpleSeekListener() {
            @Override public void onStartTrackingTouch(SeekBar seekBar) {
                if (!isFeatureUnlocked()) {
                    // Progress 5 maps through updateDiffusion to 5 / 100 × 0.001 = 0.00005.
                    seekBar.setProgress(5);
                    showVipOrAdDialog();
                }
            }

            @Override
            public void onProgressChanged(SeekBar sb, int progress, boolean fromUser) {
                if (!isFeatureUnlocked()) {
                    return;
                }
                updateDiffusion(progress);
            }
        });
    }

    private void updateViscosity(int progress) {
        // Worked example: progress 50 gives 50 / 100 × 0.005 = 0.0025, shown as "粘度 0.0025".
        // String.format uses the default locale, so the decimal separator can differ by device.
        float visc = progress / 100f * 0.005f;
        fluidView.setViscosity(visc);
        tvViscosityValue.setText("粘度 " + String.format("%.4f", visc));
    }

    private void updateHue(int hue) {
        fluidView.setColorHue(hue);
        // The preview uses full saturation and full brightness, so only the hue changes. Progress
        // 0 and 360 both give pure red.
        int color = Color.HSVToColor(new float[]{hue, 1f, 1f});
        viewColorPreview.setBackgroundTintList(ColorStateList.valueOf(color));
    }

    private void updateDiffusion(int progress) {
        // Worked example: progress 20 gives 20 / 100 × 0.001 = 0.0002, shown with five decimals as
        // "扩散 0.00020".
        float diff = progress / 100f * 0.001f;
        fluidView.setDiffusion(diff);
        tvDiffusionValue.setText("扩散 " + String.format("%.5f", diff));
    }

    private void setupPresetButtons() {
        // Vortex, fountain and rain are free. Firework, spiral, tide and chaos each check
        // isFeatureUnlocked first and open the unlock dialog instead when it fails.
        findViewById(R.id.btn_vortex).setOnClickListener(v -> { fluidView.triggerVortex(); hideHint(); });
        findViewById(R.id.btn_fountain).setOnClickListener(v -> { fluidView.triggerFountain(); hideHint(); });
        findViewById(R.id.btn_rain).setOnClickListener(v -> { fluidView.triggerRain(); hideHint(); });
        findViewById(R.id.btn_firework).setOnClickListener(v -> {
            if (!isFeatureUnlocked()) {
                showVipOrAdDialog();
                return;
            }
            fluidView.triggerFirework();
            hideHint();
        });
        findViewById(R.id.btn_spiral).setOnClickListener(v -> {
            if (!isFeatureUnlocked()) {
                showVipOrAdDialog();
                return;
            }
            fluidView.triggerSpiral();
            hideHint();
        });
        findViewById(R.id.btn_tide).setOnClickListener(v -> {
            if (!isFeatureUnlocked()) {
                showVipOrAdDialog();
                return;
            }
            fluidView.triggerTide();
            hideHint();
        });
        findViewById(R.id.btn_chaos).setOnClickListener(v -> {
            if (!isFeatureUnlocked()) {
                showVipOrAdDialog();
                return;
            }
            fluidView.triggerChaos();
            hideHint();
        });
    }

    // ---- Toggle 按钮事件 ----

    private void setupToggles() {
        // 配色主题（循环切换）
        fluidView.setColorTheme(0); // 默认彩虹
        // Only the palette and brush buttons are styled at setup. The gravity and symmetry buttons
        // get their look only after a toggle, and applyVipLimits sets their text.
        updatePaletteBtn();
        updateBrushBtn();
        btnPalette.setOnClickListener(v -> {
            fluidView.cycleColorTheme();
            updatePaletteBtn();
        });

        // 重力模式（VIP 功能）
        btnGravity.setOnClickListener(v -> {
            if (!isFeatureUnlocked()) {
                showVipOrAdDialog();
                return;
            }
            // The toggle reads the view's current state, so the view stays the single source of
            // truth for gravity.
            fluidView.setGravityEnabled(!fluidView.isGravityEnabled());
            updateGravityBtn();
        });

        // 对称绘制（VIP 功能）
        btnSymmetry.setOnClickListener(v -> {
            if (!isFeatureUnlocked()) {
                showVipOrAdDialog();
                return;
            }
            fluidView.cycleSymmetry();
            updateSymmetryBtn();
        });

        // 笔触大小
        btnBrush.setOnClickListener(v -> {
            fluidView.cycleBrushSize();
            updateBrushBtn();
        });

        // 保存 / 导出
        findViewById(R.id.btn_save).setOnClickListener(v -> saveFluidArt());
        findViewById(R.id.btn_share).setOnClickListener(v -> shareFluidArt());
    }

    private void updatePaletteBtn() {
        int theme = fluidView.getColorTheme();
        // A non-negative theme indexes this array, so the view must keep themes within 0–4. A
        // negative theme means single-colour mode.
        String[] names = {"彩虹", "火焰", "海洋", "极光", "樱花"};
        // 跟随主题色变化
        if (theme < 0) {
            // 单色模式
            btnPalette.setText("🎨 单色");
            btnPalette.setBackgroundColor(0x1AFFFFFF);
            btnPalette.setTextColor(0xFF886688);
        } else {
            btnPalette.setText("🎨 " + names[theme]);
            btnPalette.setBackgroundColor(0x33CE93D8);
            btnPalette.setTextColor(0xFFCE93D8);
        }
    }

    private void updateGravityBtn() {
        boolean on = fluidView.isGravityEnabled();
        btnGravity.setBackgroundColor(on ? 0x33FFD54F : 0x1AFFFFFF);
        btnGravity.setTextColor(on ? 0xFFFFD54F : 0x66FFFFFF);
    }

    private void updateSymmetryBtn() {
        int sym = fluidView.getSymmetry();
        // Zero means symmetry is off. A count of 6, for example, is highlighted and labelled "✺
        // 6路".
        boolean on = sym > 0;
        btnSymmetry.setBackgroundColor(on ? 0x3326C6DA : 0x1AFFFFFF);
        btnSymmetry.setTextColor(on ? 0xFF26C6DA : 0x66FFFFFF);
        btnSymmetry.setText(on ? "✺ " + sym + "路" : "✺ 对称");
    }

    private void updateBrushBtn() {
        int size = fluidView.getBrushSize();
        String label;
        // Sizes 1–4 get their own labels. Any other value, including 0 or anything above 4, falls
        // to the default "巨".
        switch (size) {
            case 1: label = "微"; break;
            case 2: label = "小"; break;
            case 3: label = "中"; break;
            case 4: label = "大"; break;
            default: label = "巨"; break;
        }
        btnBrush.setText("🖌 " + label);
        // Highlighting is based on the number, not the label, so a size of 5 or more is
        // highlighted but a size of 0 or less would show "巨" dimmed.
        boolean punchy = size >= 3;
        btnBrush.setBackgroundColor(punchy ? 0x33B5C9D7 : 0x1AFFFFFF);
        btnBrush.setTextColor(punchy ? 0xFFB5C9D7 : 0x66FFFFFF);
    }

    private void hideHint() {
        if (tvHint != null && tvHint.getVisibility() == View.VISIBLE) {
            // This fade is 300 ms, shorter than the 400 ms touch fade. Both end by setting the
            // hint to GONE, which stops later calls from animating it again.
            tvHint.animate().alpha(0f).setDuration(300)
                    .withEndAction(() -> tvHint.setVisibility(View.GONE));
        }
    }

    // ---- 保存 / 分享 ----

    private void saveFluidArt() {
        Bitmap bmp = fluidView.captureBitmap(1080);
        // A null bitmap means the view has no frame to capture yet, so the method warns and writes
        // nothing.
        if (bmp == null) {
            Toast.makeText(this, "画面未就绪，请稍后重试", Toast.LENGTH_SHORT).show();
            return;
        }

        // The name has one-second resolution. Two saves in the same second share a name, and on
        // the legacy branch the second FileOutputStream overwrites the first file.
        String filename = "流体_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.CHINA)
                .format(new Date()) + ".png";

        try {
            // Android 10 and above insert a MediaStore row with RELATIVE_PATH under Pictures.
            // Older versions write straight into the public Pictures folder.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                ContentValues cv = new ContentValues();
                cv.put(MediaStore.Images.Media.DISPLAY_NAME, filename);
                cv.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
                cv.put(MediaStore.Images.Media.RELATIVE_PATH,
                        Environment.DIRECTORY_PICTURES + "/流体艺术");
                Uri uri = getContentResolver().insert(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cv);
                if (uri != null) {
                    OutputStream out = getContentResolver().openOutputStream(uri);
                    if (out != null) {
                        bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
                        out.close();
                    }
                }
            } else {
                File dir = new File(Environment.getExternalStoragePublicDirectory(
                        Environment.DIRECTORY_PICTURES), "流体艺术");
                // The mkdirs result is not checked. If the folder cannot be created, the
                // FileOutputStream below throws and the catch reports it.
                if (!dir.exists()) dir.mkdirs();
                File file = new File(dir, filename);
                FileOutputStream out = new FileOutputStream(file);
                bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
                out.close();
            }
            Toast.makeText(this, "已保存到相册「流体艺术」", Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, "保存失败: " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    private void shareFluidArt() {
        Bitmap bmp = fluidView.captureBitmap(1080);
        if (bmp == null) {
            Toast.makeText(this, "画面未就绪，请稍后重试", Toast.LENGTH_SHORT).show();
            return;
        }

        try {
            // Every share writes to the same cached file name, so each share replaces the previous
            // image.
            File cacheDir = new File(getCacheDir(), "fluid_share");
            if (!cacheDir.exists()) cacheDir.mkdirs();
            File file = new File(cacheDir, "fluid_art.png");
            FileOutputStream out = new FileOutputStream(file);
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();

            // The authority is the package name plus ".fileprovider". A provider with that
            // authority, covering the fluid_share cache folder, must be declared for getUriForFile
            // to succeed; otherwise it throws into the catch below.
            Uri uri = FileProvider.getUriForFile(this,
                    getPackageName() + ".fileprovider", file);
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("image/png");
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            // Without this flag, the receiving app could not read the content URI handed over in
            // EXTRA_STREAM.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(Intent.createChooser(intent, "分享流体艺术"));
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, "分享失败: " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    private void showHelpDialog() {
        View dialogView = LayoutInflater.from(this)
                .inflate(R.layout.dialog_fluid_help, null);
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setView(dialogView)
                .create();
        // The transparent window background lets the inflated layout draw its own shape. The
        // window is null-checked before it is styled.
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(
                    new ColorDrawable(Color.TRANSPARENT));
            dialog.getWindow().setGravity(Gravity.CENTER);
        }
        View btnClose = dialogView.findViewById(R.id.btn_close_fluid_help);
        // Both close ids are optional in the layout, so each listener is attached only if that
        // view exists.
        if (btnClose != null) btnClose.setOnClickListener(v -> dialog.dismiss());
        View btnClose2 = dialogView.findViewById(R.id.btn_close_fluid_help_dialog);
        if (btnClose2 != null) btnClose2.setOnClickListener(v -> dialog.dismiss());
        dialog.show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Running this on every resume refreshes the lock state after the user returns from the
        // membership or reward screens.
        applyVipLimits();
    }

    private boolean isFeatureUnlocked() {
        // VIP status is read fresh on each call, so it can change between calls. The ad unlock
        // lasts only as long as this activity instance.
        return UserManager.getInstance().isVip() || adUnlocked;
    }

    private void showVipOrAdDialog() {
        DialogUtils.showRewardVideoDialog(
                this,
                "高级功能为会员专属",
                "烟花、螺旋、浪潮、混沌特效、重力模式、对称万花筒、参数调节为会员专属功能\n观看广告可临时解锁使用",
                v -> startActivity(new Intent(this, MediationRewardActivity.class)),
                () -> {
                    // Reapplying the limits here removes the lock icons and slider dimming at
                    // once, without waiting for the next resume.
                    adUnlocked = true;
                    applyVipLimits();
                },
                () -> startActivity(new Intent(this, MembershipBenefitsActivity.class))
        );
    }

    private void applyVipLimits() {
        boolean unlocked = isFeatureUnlocked();
        // These four buttons are not kept as fields, so they are looked up on each call and
        // null-checked.
        TextView btnFirework = findViewById(R.id.btn_firework);
        TextView btnSpiral = findViewById(R.id.btn_spiral);
        TextView btnTide = findViewById(R.id.btn_tide);
        TextView btnChaos = findViewById(R.id.btn_chaos);
        TextView btnGravity = this.btnGravity;
        if (btnFirework != null) btnFirework.setText(unlocked ? "🎇 烟花" : "🔒 烟花");
        if (btnSpiral != null) btnSpiral.setText(unlocked ? "🌌 螺旋" : "🔒 螺旋");
        if (btnTide != null) btnTide.setText(unlocked ? "🌊 浪潮" : "🔒 浪潮");
        if (btnChaos != null) btnChaos.setText(unlocked ? "⚡ 混沌" : "🔒 混沌");
        if (btnGravity != null) btnGravity.setText(unlocked ? "⬇ 重力" : "🔒 重力");
        if (btnSymmetry != null) {
            // Once unlocked, the symmetry label is rebuilt from the view's current count rather
            // than a fixed string.
            if (unlocked) updateSymmetryBtn();
            else btnSymmetry.setText("🔒 对称");
        }

        // The sliders are only dimmed, not disabled. The lock itself is enforced by the listeners
        // in setupControls.
        float alpha = unlocked ? 1f : 0.45f;
        if (seekbarViscosity != null) seekbarViscosity.setAlpha(alpha);
        if (seekbarHue != null) seekbarHue.setAlpha(alpha);
        if (seekbarDiffusion != null) seekbarDiffusion.setAlpha(alpha);
    }

    // ---- 工具类 ----

    private abstract static class SimpleSeekListener implements SeekBar.OnSeekBarChangeListener {
        /**
         * Empty defaults mean each slider only overrides onProgressChanged, plus
         * onStartTrackingTouch for the lock check. The class stays abstract because
         * onProgressChanged is left unimplemented.
         */
        @Override public void onStartTrackingTouch(SeekBar seekBar) {}
        @Override public void onStopTrackingTouch(SeekBar seekBar) {}
    }
}
