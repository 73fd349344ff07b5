/*
 * Shows a list of satellite records as RecyclerView rows, one row per entry, and passes row taps
 * to an optional listener. onCreateViewHolder inflates the row layout and VH looks up its child
 * views once. onBindViewHolder then reads the record at the given position and fills each view,
 * taking one color from the constellation and another from signal strength. The list is kept by
 * reference, not copied, so the caller must notify the adapter after changing it.
 */
package com.zenviria.workshop.newui.laboratory.satellite;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zenviria.workshop.R;

import java.util.List;

public class SatelliteAdapter extends RecyclerView.Adapter<SatelliteAdapter.VH> {

    public interface OnSatelliteClickListener {
        void onSatelliteClick(SatelliteBean satellite);
    }

    /**
     * Used only to get a LayoutInflater for new rows.
     */
    private final Context                 context;
    /**
     * getItemCount and onBindViewHolder read this same list directly, so its size and contents
     * must not change between notifications.
     */
    private final List<SatelliteBean>     list;
    /**
     * May be null; it is checked at tap time, so a null listener just makes rows ignore taps.
     */
    private final OnSatelliteClickListener clickListener;

    public SatelliteAdapter(Context context,
                             List<SatelliteBean> list,
                             OnSatelliteClickListener clickListener) {
        this.context       = context;
        this.list          = list;
        this.clickListener = clickListener;
    }

    @NonNull
    @Override
    public VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The parent is passed so the row's layout params resolve, but attachToRoot is false
        // because RecyclerView attaches the row itself.
        View v = LayoutInflater.from(context)
                .inflate(R.layout.item_satellite_row, parent, false);
        return new VH(v);
    }

    @Override
    public void onBindViewHolder(@NonNull VH vh, int position) {
        // Position is always within 0 to getItemCount() - 1 for the current list.
        SatelliteBean sat = list.get(position);

        // Flag emoji as identifier
        vh.tvFlag.setText(sat.getFlagEmoji());

        // Color chip
        int color = getConstellationColor(sat.constellation);
        vh.vConstellationColor.setBackgroundTintList(ColorStateList.valueOf(color));
        vh.tvConstellation.setText(sat.getConstellationShort());
        vh.tvConstellation.setTextColor(color);

        vh.tvSvid.setText(String.valueOf(sat.svid));
        // The default locale applies here, and "%.0f" rounds, so an azimuth of 123.6 shows as
        // "124°".
        vh.tvAzimuth.setText(String.format("%.0f°", sat.azimuth));
        vh.tvElevation.setText(String.format("%.0f°", sat.elevation));

        // Signal bar (cn0 ratio 0-1, scale = 100)
        int ratioInt = (int)(sat.getCn0Ratio() * 100);
        vh.pbCarrier.setProgress(ratioInt);
        vh.pbCarrier.setProgressTintList(ColorStateList.valueOf(getSignalColor(ratioInt)));
        vh.tvCn0.setText(String.format("%.1f", sat.cn0DbHz));

        // Frequency
        String freq = sat.carrierFreqHz > 0
                ? sat.getFrequencyMHzShort() + " MHz"
                : "--";
        vh.tvFrequency.setText(freq);

        // Fix status
        if (sat.usedInFix) {
            vh.tvFixStatus.setText("✓ 定位");
            vh.tvFixStatus.setTextColor(0xFF4CAF50);
        } else {
            vh.tvFixStatus.setText("未用");
            vh.tvFixStatus.setTextColor(0xFFBDBDBD);
        }

        // The listener is set again on each bind, and the lambda captures this bind's record, so a
        // recycled row reports the record it now shows.
        vh.itemView.setOnClickListener(v -> {
            if (clickListener != null) clickListener.onSatelliteClick(sat);
        });
    }

    // =========================================================================
    // Color
    // =========================================================================

    private int getConstellationColor(SatelliteBean.Constellation c) {
        // Null, UNKNOWN and any later enum value all get the same fallback color.
        if (c == null) return 0xFF9E9E9E;
        switch (c) {
            case BEIDOU:  return 0xFFE53935;
            case GPS:     return 0xFF1565C0;
            case GLONASS: return 0xFFFF8A65;
            case GALILEO: return 0xFF7C4DFF;
            case QZSS:    return 0xFFE53935;
            case IRNSS:   return 0xFF43A047;
            case SBAS:    return 0xFF78909C;
            default:      return 0xFF9E9E9E;
        }
    }

    /**
     * Takes a ratio on the 0–100 scale: 70 and above is the top band, 40 to 69 the middle band,
     * and everything below 40 the last band. For example, 55 gets the middle color.
     */
    private int getSignalColor(int ratio) {
        if (ratio >= 70) return 0xFF4CAF50;
        if (ratio >= 40) return 0xFFFFA726;
        return 0xFFEF5350;
    }

    @Override
    public int getItemCount() { return list.size(); }

    // =========================================================================
    // ViewHolder
    // =========================================================================

    static class VH extends RecyclerView.ViewHolder {
        final TextView    tvFlag;
        final View        vConstellationColor;
        final TextView    tvConstellation;
        final TextView    tvSvid;
        final TextView    tvAzimuth;
        final TextView    tvElevation;
        final ProgressBar pbCarrier;
        final TextView    tvCn0;
        final TextView    tvFrequency;
        final TextView    tvFixStatus;

        VH(View v) {
            super(v);
            tvFlag              = v.findViewById(R.id.tv_sat_flag);
            vConstellationColor = v.findViewById(R.id.v_constellation_color);
            tvConstellation     = v.findViewById(R.id.tv_sat_constellation);
            tvSvid              = v.findViewById(R.id.tv_sat_svid);
            tvAzimuth           = v.findViewById(R.id.tv_sat_azimuth);
            tvElevation         = v.findViewById(R.id.tv_sat_elevation);
            pbCarrier           = v.findViewById(R.id.pb_carrier_ratio);
            tvCn0               = v.findViewById(R.id.tv_sat_cn0);
            tvFrequency         = v.findViewById(R.id.tv_sat_frequency);
            tvFixStatus         = v.findViewById(R.id.tv_sat_fix_status);
        }
    }
}
