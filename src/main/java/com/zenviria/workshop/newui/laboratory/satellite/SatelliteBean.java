/*
 * Holds one satellite's measurements in public, mutable fields and turns them into display values.
 * The caller fills the fields; the getters derive a clamped signal ratio, MHz text and
 * constellation labels. Each getter handles a null constellation and a non-positive frequency with
 * its own fallback instead of throwing.
 */
package com.zenviria.workshop.newui.laboratory.satellite;

import java.util.Locale;

public class SatelliteBean {

    /**
     * UNKNOWN and null take the same fallback branch in every switch below.
     */
    public enum Constellation {
        BEIDOU, GPS, GLONASS, GALILEO, QZSS, IRNSS, SBAS, UNKNOWN
    }

    public int           svid;
    public Constellation constellation;
    public float         azimuth;
    public float         elevation;
    public float         cn0DbHz;
    /**
     * Starts as NaN rather than zero, so an unset value can be told apart from a real one; every
     * numeric comparison with NaN is false.
     */
    public float         basebandCn0DbHz = Float.NaN;
    /** Carrier frequency in Hz; treated as unavailable when not positive. */
    public float         carrierFreqHz;
    public boolean       usedInFix;

    /** C/N0 ratio normalised to 0–1 (reference = 45 dB-Hz). */
    public float getCn0Ratio() {
        // Values at or above 45 clamp to 1, and negative values clamp to 0. For example, 22.5
        // dB-Hz gives 0.5.
        return Math.min(1f, Math.max(0f, cn0DbHz / 45f));
    }

    /** Carrier frequency in MHz for display. Returns "--" if unavailable. */
    public String getFrequencyMHzShort() {
        if (carrierFreqHz <= 0) return "--";
        // Values of 100 MHz and above get two decimals and smaller ones get three. For example,
        // 1575420000 Hz gives "1575.42". Locale.US keeps the decimal separator a dot.
        double mhz = carrierFreqHz / 1_000_000.0;
        return String.format(Locale.US, mhz >= 100 ? "%.2f" : "%.3f", mhz);
    }

    /** Full frequency string in MHz, or "--" if unavailable. */
    public String getFrequencyMHzFull() {
        if (carrierFreqHz <= 0) return "--";
        // Unlike the short form, this always uses three decimals and appends the unit itself.
        return String.format(Locale.US, "%.3f MHz", carrierFreqHz / 1_000_000.0);
    }

    /** Full constellation name. */
    public String getConstellationLabel() {
        if (constellation == null) return "未知";
        switch (constellation) {
            case GPS:     return "GPS";
            case GLONASS: return "GLONASS";
            case GALILEO: return "Galileo";
            case BEIDOU:  return "北斗 (BDS)";
            case QZSS:    return "QZSS (准天顶)";
            case IRNSS:   return "NavIC (IRNSS)";
            case SBAS:    return "SBAS";
            default:      return "未知";
        }
    }

    /** Country flag emoji based on constellation. */
    public String getFlagEmoji() {
        // Each branch returns a surrogate-pair string, and null and UNKNOWN share one fallback
        // value.
        if (constellation == null) return "\uD83D\uDEF0";
        switch (constellation) {
            case GPS:     return "\uD83C\uDDFA\uD83C\uDDF8";
            case GLONASS: return "\uD83C\uDDF7\uD83C\uDDFA";
            case GALILEO: return "\uD83C\uDDEA\uD83C\uDDFA";
            case BEIDOU:  return "\uD83C\uDDE8\uD83C\uDDF3";
            case QZSS:    return "\uD83C\uDDEF\uD83C\uDDF5";
            case IRNSS:   return "\uD83C\uDDEE\uD83C\uDDF3";
            case SBAS:    return "\uD83D\uDCE1";
            default:      return "\uD83D\uDEF0";
        }
    }

    /**
     * Gives the short tag the adapter shows beside the color chip, with "?" for null or UNKNOWN.
     */
    public String getConstellationShort() {
        if (constellation == null) return "?";
        switch (constellation) {
            case GPS:     return "GPS";
            case GLONASS: return "俄";
            case GALILEO: return "欧";
            case BEIDOU:  return "中";
            case QZSS:    return "日";
            case IRNSS:   return "印";
            case SBAS:    return "SBAS";
            default:      return "?";
        }
    }

    public String getCountryName() {
        if (constellation == null) return "";
        switch (constellation) {
            case GPS:     return "";
            case GLONASS: return "";
            case GALILEO: return "";
            case BEIDOU:  return "";
            case QZSS:    return "";
            case IRNSS:   return "";
            case SBAS:    return "";
            default:      return "";
        }
    }
}
