/*
 * Holds two integer identifiers as public static constants for shared use.
 */
package com.zenviria.workshop.newui.laboratory;

public class FunctionConstants {
    public static final int newTestAD = 42000;
    public static final int JiLiShiPingAD = 42001;
}
