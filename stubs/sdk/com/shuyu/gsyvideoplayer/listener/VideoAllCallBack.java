package com.shuyu.gsyvideoplayer.listener;

/** Stand-in for the video player library (not served here): the player's callbacks. */
public interface VideoAllCallBack {
}
