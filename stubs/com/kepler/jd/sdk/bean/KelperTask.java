/*
 * Stand-in for JD Kepler's KelperTask (com.kepler.jd.sdk.bean), which no Maven registry serves;
 * the JD union service is not rebuilt. Written from ui/JDADNewActivity (setCancel) and
 * com.kepler.jd.login.KeplerApiManager, which hands it out.
 */
package com.kepler.jd.sdk.bean;

/** One request to open a JD page; a cancelled task opens nothing. */
public class KelperTask {
    private boolean cancel;

    public void setCancel(boolean cancel) {
        this.cancel = cancel;
    }

    public boolean isCancel() {
        return cancel;
    }
}
