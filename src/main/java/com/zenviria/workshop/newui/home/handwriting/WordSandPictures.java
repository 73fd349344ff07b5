/*
 * Serializable record of two int bounds, two path strings, a type and a face index. The strings
 * start empty and type starts at -1, and toString prints every field, allPath first.
 */
package com.zenviria.workshop.newui.home.handwriting;

import java.io.Serializable;

/**
 * 汉字手写沙画
 */
public class WordSandPictures implements Serializable {
    public int start;
    public int end;
    public String path = "";
    public String allPath = "";
    public int type = -1;
    public int faceIndex;

    @Override
    public String toString() {
        return "WordSandPictures{" +
                "allPath='" + allPath + '\'' +
                ", start=" + start +
                ", end=" + end +
                ", path='" + path + '\'' +
                ", type=" + type +
                ", faceIndex=" + faceIndex +
                '}';
    }
}
