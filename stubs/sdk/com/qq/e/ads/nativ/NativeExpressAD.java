package com.qq.e.ads.nativ;

import android.content.Context;

import com.qq.e.comm.util.AdError;

import java.util.List;

/** Stand-in for the ad SDK (not served here): loading a native ad always answers "no ad". */
public class NativeExpressAD {
    private final NativeExpressADListener listener;

    public NativeExpressAD(Context context, String posId, NativeExpressADListener listener) {
        this.listener = listener;
    }

    public void loadAD(int count) {
        AdError.postNoAd(listener);
    }

    public interface NativeExpressADListener extends AdError.Callback {
        void onADLoaded(List<NativeExpressADView> adViews);
    }
}
