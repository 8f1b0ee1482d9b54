package com.qq.e.comm.util;

/** Stand-in for the ad SDK (not served here): why no ad came. */
public class AdError {
    private final int errorCode;
    private final String errorMsg;

    public AdError(int errorCode, String errorMsg) {
        this.errorCode = errorCode;
        this.errorMsg = errorMsg;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    @Override
    public String toString() {
        return errorCode + " " + errorMsg;
    }

    /** Tells the caller on the main thread that there is no ad; the stand-in has none to give. */
    public static void postNoAd(final Callback callback) {
        new android.os.Handler(android.os.Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onNoAD(new AdError(5004, "no ad (stand-in ad SDK)"));
            }
        });
    }

    public interface Callback {
        void onNoAD(AdError adError);
    }
}
