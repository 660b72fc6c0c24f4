package com.dradero.aerserv_wrapper;

/** Implemented on the Unity side. */
public interface IAdListener {
    void onAdLoaded();
    void onAdFailedToLoad();
    void onReward();
    void onOtherEvent(String event);
}
