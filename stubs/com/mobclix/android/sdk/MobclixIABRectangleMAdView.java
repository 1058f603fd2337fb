// Stand-in for the Mobclix SDK's rectangle ad view, which no registry here serves. The game
// only declares a field of this type, so the stand-in is the type alone.
package com.mobclix.android.sdk;

public class MobclixIABRectangleMAdView {
}
