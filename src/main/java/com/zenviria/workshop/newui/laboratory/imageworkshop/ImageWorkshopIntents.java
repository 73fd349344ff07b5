/*
 * Holds the intent extra key used for a list of URIs.
 */
package com.zenviria.workshop.newui.laboratory.imageworkshop;

public final class ImageWorkshopIntents {
    private ImageWorkshopIntents() {}

    public static final String EXTRA_URI_LIST = "iw_uri_list";
}
