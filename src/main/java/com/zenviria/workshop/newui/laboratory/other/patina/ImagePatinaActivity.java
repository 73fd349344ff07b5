/*
 * Lets the user pick a photo, decodes it downsampled by MAX_SIDE, and shows a sepia-and-grain
 * version whose strength comes from the seek bar. The picker callback stores the decoded bitmap in
 * source and renders it once. After that, every release of the slider renders again from that same
 * source, so passes never build on each other. The latest rendering is kept in result, and the
 * save button writes that bitmap out as a JPEG.
 */
package com.zenviria.workshop.newui.laboratory.other.patina;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import com.zenviria.transmission.ToastNativeLayoutUtils;
import com.zenviria.workshop.R;
import com.zenviria.workshop.newui.BaseTooBarUIActivity;
import com.zenviria.workshop.newui.laboratory.imageworkshop.util.BitmapIoUtils;
import com.zenviria.workshop.newui.laboratory.imageworkshop.util.ImageExportHelper;

import java.util.Random;

/** Picks a photo and gives it an aged look, sepia toning and film grain at the chosen strength. */
public class ImagePatinaActivity extends BaseTooBarUIActivity {
    /**
     * Long-side limit handed to BitmapIoUtils.decodeSampledFromUri when a photo is picked.
     */
    private static final int MAX_SIDE = 1600;
    /** The grain is the same for every pass, so moving the slider only changes its strength. */
    private static final long GRAIN_SEED = 37;

    private ImageView ivPreview;
    private TextView tvStrength;
    private SeekBar sbStrength;
    /**
     * The decoded photo. It stays null until a pick succeeds, and showPatina does nothing while it
     * is null.
     */
    private Bitmap source;
    /**
     * Last aged bitmap shown in the preview. save refuses with a toast while it is null.
     */
    private Bitmap result;
    /**
     * Registered as a field initializer, because the activity result API needs registration before
     * the activity starts. GetContent hands back the chosen Uri, or null when the user backs out.
     */
    private final ActivityResultLauncher<String> picker =
            registerForActivityResult(new ActivityResultContracts.GetContent(), this::onPicked);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_patina);
        needToolbar(getIntent().getStringExtra("unitDataBeanTitle"));
        ivPreview = findViewById(R.id.iv_patina_preview);
        tvStrength = findViewById(R.id.tv_patina_strength);
        sbStrength = findViewById(R.id.sb_patina_strength);
        // Shows the label for the progress set in the layout, because no change event fires for
        // that starting value.
        tvStrength.setText(getString(R.string.patina_strength, sbStrength.getProgress()));
        sbStrength.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // While dragging, only the label follows the thumb; the full-image pass waits for
                // the thumb to be released.
                tvStrength.setText(getString(R.string.patina_strength, progress));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Renders once on release, using the bar's current progress.
                showPatina();
            }
        });
        findViewById(R.id.btn_patina_pick).setOnClickListener(v -> picker.launch("image/*"));
        findViewById(R.id.btn_patina_save).setOnClickListener(v -> save());
    }

    private void onPicked(Uri uri) {
        // A null Uri means the picker was cancelled, so there is no toast and nothing changes.
        if (uri == null) {
            return;
        }
        // A decode that throws is folded into the null case, so both end in the same failure toast
        // and source never keeps a stale photo.
        try {
            source = BitmapIoUtils.decodeSampledFromUri(this, uri, MAX_SIDE);
        } catch (Exception e) {
            source = null;
        }
        if (source == null) {
            ToastNativeLayoutUtils.toast(this, getString(R.string.photo_editor_select_fail));
            return;
        }
        showPatina();
    }

    private void showPatina() {
        if (source == null) {
            return;
        }
        // Always ages the untouched source, so moving from strength 30 to 60 gives the 60 look and
        // not 30 applied twice.
        result = age(source, sbStrength.getProgress());
        ivPreview.setImageBitmap(result);
    }

    /**
     * Blends each pixel toward its sepia tone by strength (0 to 100) and adds grain that grows
     * with it; at 0 the photo stays as it is.
     */
    static Bitmap age(Bitmap src, int strength) {
        int w = src.getWidth();
        int h = src.getHeight();
        int[] pixels = new int[w * h];
        src.getPixels(pixels, 0, w, 0, 0, w, h);
        // Maps slider 0..100 to a blend factor 0..1; for example, strength 50 gives t = 0.5.
        float t = strength / 100f;
        // Built on every call rather than kept in a field, so the sequence restarts at the first
        // pixel each time.
        Random grain = new Random(GRAIN_SEED);
        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i];
            int r = Color.red(p);
            int g = Color.green(p);
            int b = Color.blue(p);
            // Gaussian noise with standard deviation 20·t. One value is shared by all three
            // channels, so the grain has no colour, and at t = 0 it is exactly zero.
            float noise = (float) grain.nextGaussian() * 20 * t;
            // Classic sepia weights. For white input the sums reach about 345 red, 307 green and
            // 239 blue, and clamp absorbs the overshoot.
            float sr = 0.393f * r + 0.769f * g + 0.189f * b;
            float sg = 0.349f * r + 0.686f * g + 0.168f * b;
            float sb = 0.272f * r + 0.534f * g + 0.131f * b;
            // Linear blend from the original to sepia by t, plus noise, keeping the source alpha.
            // For example, r = 100, sr = 180, t = 0.5 and noise 0 give 140.
            pixels[i] = Color.argb(Color.alpha(p), clamp(r + (sr - r) * t + noise),
                    clamp(g + (sg - g) * t + noise), clamp(b + (sb - b) * t + noise));
        }
        // Returns a new ARGB_8888 bitmap; src is only read.
        return Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888);
    }

    private static int clamp(float v) {
        // Rounds, then limits to 0..255; for example, 344.5 becomes 255 and -3.2 becomes 0.
        return Math.max(0, Math.min(255, Math.round(v)));
    }

    private void save() {
        if (result == null) {
            ToastNativeLayoutUtils.toast(this, getString(R.string.image_pick_first));
            return;
        }
        try {
            // Quality 95 with the name hint "patina". Any exception from the export ends in the
            // msg1 toast instead of propagating.
            ImageExportHelper.saveJpeg(this, result, 95, "patina");
            ToastNativeLayoutUtils.toast(this, getString(R.string.baocunchenggong));
        } catch (Exception e) {
            ToastNativeLayoutUtils.toast(this, getString(R.string.msg1));
        }
    }
}
