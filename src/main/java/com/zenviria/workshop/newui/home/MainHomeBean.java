/*
 * Plain data holder for one home entry: title, id, an image resource ID, and the resFatherName and
 * resName strings.
 */
package com.zenviria.workshop.newui.home;

public class MainHomeBean {

    public String title;
    public int id;
    public int resID;
    public String resName;
    public String resFatherName;

    public MainHomeBean(int id, String title, int resID, String resFatherName, String resName) {
        this.title = title;
        this.id = id;
        this.resID = resID;
        this.resFatherName = resFatherName;
        this.resName = resName;

    }
}
