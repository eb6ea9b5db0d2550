package net.solbeno.android.object;

import android.graphics.Bitmap;

import net.solbeno.android.net.C;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Adds display-only state on top of the item metadata: a thumbnail bitmap, its URL and filtered
 * tags.
 */
public class SolbenoItem extends SolbenoItemMeta {
    private String filteredTags;
    /**
     * This field is separate from the parent's favoriteId. The getFavoriteId override returns this
     * one, and the setFavoriteId override below writes it. The default is -1.
     */
    private long favoriteId = -1;
    /**
     * Starts empty rather than null, so toString prints an empty value until a URL is set.
     */
    private String thumbUrl = "";
    private Bitmap thumb;

    public SolbenoItem(){
    }

    /**
     * Unlike the parent parser, this reads preview_url for every ctype and reads no length or
     * thumb URLs. If a required key is missing, the exception is printed and the fields set before
     * it are kept.
     */
    public SolbenoItem(int ctype, JSONObject json){
        try {
            setCtype(ctype);
            setId(json.getInt("id"));
            setTitle(json.getString("title"));
            setUsername(json.getString("username"));
            setSize(json.getInt("size"));
            setDownloads(json.getInt("downloads"));
            setGrade(Float.parseFloat(json.getString("grade")));
            setTags(json.getString("tags"));
            setCategory(json.getInt("category"));
            setDescription(json.getString("description"));
            // Without a zcode, ctype and id are joined as text, e.g. ctype 4 and id 123 give
            // "4123".
            setZcode(json.optString("zcode", Integer.toString(ctype) + Integer.toString(json.getInt("id"))));
            
            setAvatarUrl(json.optString("avatar_url"));
            setDownloadUrl(json.optString("download_url"));
            setPreviewUrl(json.optString("preview_url"));
            setCategoryName(C.categories.get(ctype).get(getCategory()));
        } catch (JSONException e){
            e.printStackTrace();
        }
    }

    @Override
    public long getFavoriteId() {
        return favoriteId;
    }
    public String getFilteredTags() {
        return filteredTags;
    }
    public Bitmap getThumb() {
        return thumb;
    }
    public String getThumbUrl() {
        return thumbUrl;
    }

    /**
     * Overrides the parent's setter, so an int or a long id, such as a database row id, lands in
     * this class's field, which getFavoriteId returns.
     */
    @Override
    public void setFavoriteId(long favoriteId) {
        this.favoriteId = favoriteId;
    }

    public void setFilteredTags(String filteredTags) {
        this.filteredTags = filteredTags;
    }

    public void setThumb(Bitmap thumb) {
        this.thumb = thumb;
    }

    public void setThumbUrl(String thumbUrl) {
        this.thumbUrl = thumbUrl;
    }

    @Override
    public String toString(){
        StringBuilder sb = new StringBuilder();

        sb.append("SolbenoItem -> itemId : ").append(getId()).append("\n");
        sb.append("title : ").append(getTitle()).append("\n");
        sb.append("username : ").append(getUsername()).append("\n");
        sb.append("downloadUrl : ").append(getDownloadUrl()).append("\n");
        sb.append("size : ").append(getSize()).append("\n");
        sb.append("favoriteId : ").append(favoriteId).append("\n");
        sb.append("ctype : ").append(getCtype()).append("\n");
        sb.append("grade : ").append(getGrade()).append("\n");
        sb.append("thumbUrl : ").append(thumbUrl).append("\n");
        sb.append("downloads : ").append(getDownloads()).append("\n");
        sb.append("downloadId : ").append(getDownloadId()).append("\n");
        sb.append("tags : ").append(getTags()).append("\n");
        sb.append("zcode : ").append(getZcode()).append("\n");
        sb.append("previewUrl : ").append(getPreviewUrl()).append("\n");

        return sb.toString();
    }
}
