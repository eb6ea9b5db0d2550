/*
 * Caches the child views of one wallpaper cell: thumbnail, title, downloaded icon, progress bar,
 * favorite icon and delete checkbox. The View constructor finds each of them by id within the
 * given view and keeps that view as the parent. The empty constructor leaves every field null
 * until the setters fill them. Reading the fields later needs no further view lookups.
 */
package net.solbeno.android.util;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import net.solbeno.android.R;

public class WallpaperItemView {

    private CheckBox delete;
    private ImageView downloaded;
    private ImageView favorite;
    private View parent;
    private ProgressBar progress;
    private ImageView thumb;
    private TextView title;

    public WallpaperItemView() {
    }

    /**
     * findViewById returns null for any id missing from the layout, so the matching getter then
     * returns null.
     */
    public WallpaperItemView(View view) {
        setParent(view);
        setThumb((ImageView) view.findViewById(R.id.thumb));
        setTitle((TextView) view.findViewById(R.id.title));
        setDownloaded((ImageView) view.findViewById(R.id.downloaded));
        setProgress((ProgressBar) view.findViewById(R.id.progress));
        setFavorite((ImageView) view.findViewById(R.id.favorite_icon));
        // The delete checkbox is the only child cast to CheckBox; the other icons are kept as
        // ImageView.
        setDelete((CheckBox) view.findViewById(R.id.delete));
    }

    public CheckBox getDelete() {
        return delete;
    }

    public ImageView getDownloaded() {
        return downloaded;
    }

    public ImageView getFavorite() {
        return favorite;
    }

    public View getParent() {
        return parent;
    }

    public ProgressBar getProgress() {
        return progress;
    }

    public ImageView getThumb() {
        return thumb;
    }

    public TextView getTitle() {
        return title;
    }

    public void setDelete(CheckBox delete) {
        this.delete = delete;
    }

    public void setDownloaded(ImageView downloaded) {
        this.downloaded = downloaded;
    }

    public void setFavorite(ImageView favorite) {
        this.favorite = favorite;
    }

    public void setParent(View parent) {
        this.parent = parent;
    }

    public void setProgress(ProgressBar progress) {
        this.progress = progress;
    }

    public void setThumb(ImageView thumb) {
        this.thumb = thumb;
    }

    public void setTitle(TextView title) {
        this.title = title;
    }
}
