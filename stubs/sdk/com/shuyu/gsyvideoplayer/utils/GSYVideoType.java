package com.shuyu.gsyvideoplayer.utils;

/** Stand-in for the video player library (not served here): how a video fills its view. */
public class GSYVideoType {
    public static final int SCREEN_MATCH_FULL = -4;

    private static int showType;

    public static void setShowType(int type) {
        showType = type;
    }
}
