package com.drasano.shinningview;

public final class BuildConfig {

}
