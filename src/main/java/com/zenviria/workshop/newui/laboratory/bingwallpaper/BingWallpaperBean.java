/*
 * Carries the fields of one wallpaper archive entry and builds full-size download links by joining
 * HOST, urlbase and a per-quality suffix; HOST is read once from a system property when the class
 * loads, with a fixed fallback.
 */
package com.zenviria.workshop.newui.laboratory.bingwallpaper;

/**
 * One day of the Bing wallpaper archive (HPImageArchive): paths are site-relative; url and
 * thumbUrl already carry the host.
 */
public class BingWallpaperBean {

    /** Where the archive lives: system property workshop.bing.base_url points it elsewhere (e.g. a local stand-in). */
    public static final String HOST = System.getProperty("workshop.bing.base_url", "https://www.bing.com");

    private static final String[] SUFFIXES = {"_1920x1080.jpg", "_UHD.jpg&w=3840&h=2160", "_UHD.jpg&w=7680&h=4320"};
    /**
     * Parallel to SUFFIXES: the same quality index picks both a suffix and its label.
     */
    private static final String[] LABELS = {"1080P", "4K", "8K"};

    public String url;
    public String urlbase;
    public String copyright;
    public String title;
    public String startdate;
    public String thumbUrl;

    /** quality 0 = 1080P, 1 = 4K, 2 = 8K. */
    public String getDownloadUrl(int quality) {
        // quality must be 0 to 2, e.g. 1 appends the second suffix; any other value throws
        // ArrayIndexOutOfBoundsException.
        return HOST + urlbase + SUFFIXES[quality];
    }

    public static String getResolutionLabel(int quality) {
        return LABELS[quality];
    }
}
