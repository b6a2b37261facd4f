package com.selvivex.kroneimmo;

public final class BuildConfig {
  public final static boolean DEBUG = false;
}
