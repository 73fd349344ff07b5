package com.zenviria.workshop.ui.fragment.data.wenzishibie;

/**
 * The picker screens make one but hand it to no picker: cropping (uCrop) is not in the build.
 */
public class ImageFileCropEngine {
}
