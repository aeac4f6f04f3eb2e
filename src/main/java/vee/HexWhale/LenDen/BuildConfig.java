package vee.HexWhale.LenDen;

public final class BuildConfig {
  public final static boolean DEBUG = Boolean.parseBoolean(null);
}
