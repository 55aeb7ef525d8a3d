package com.Norvidor.Teach;

public final class BuildConfig {
  public static final boolean DEBUG = true;
}
