package com.dradero.inneractive.banner;

/** Implemented on the Unity side. */
public interface IUnityAdListener {
    void onAdLoaded();
    void onAdFailedToLoad(String error);
}
