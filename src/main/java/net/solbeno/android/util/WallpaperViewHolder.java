/*
 * Holds two WallpaperItemView objects behind plain getters and setters; both stay null until they
 * are set.
 */
package net.solbeno.android.util;

public class WallpaperViewHolder {

    private WallpaperItemView view1;
    private WallpaperItemView view2;

    public WallpaperItemView getView1() {
        return view1;
    }

    public WallpaperItemView getView2() {
        return view2;
    }

    public void setView1(WallpaperItemView view1) {
        this.view1 = view1;
    }

    public void setView2(WallpaperItemView view2) {
        this.view2 = view2;
    }
}
