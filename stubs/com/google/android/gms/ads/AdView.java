package com.google.android.gms.ads;

// Stand-in for the ad SDK's banner view, which isn't served: Mods_Activity only declares a field of it.
public class AdView {
}
