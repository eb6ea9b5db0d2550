// Stand-in for the AdMob SDK's com.google.ads.AdSize: the width and height of a banner in dp.
package com.google.ads;

public final class AdSize {
  public static final AdSize BANNER = new AdSize(320, 50);

  private final int width;
  private final int height;

  public AdSize(int width, int height) {
    this.width = width;
    this.height = height;
  }

  @Override
  public String toString() {
    return width + "x" + height;
  }
}
