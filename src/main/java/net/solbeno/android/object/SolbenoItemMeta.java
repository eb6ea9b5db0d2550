package net.solbeno.android.object;

import android.content.ContentValues;
import android.util.Log;

import java.io.Serializable;
import java.util.Arrays;

import net.solbeno.android.net.C;
import net.solbeno.log.Item;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serializable, so changing fields affects whether stored or passed instances still deserialize.
 */
public class SolbenoItemMeta implements Serializable{

	/**
	 * Fixed so instances written with this class definition keep deserializing after compatible
	 * changes.
	 */
	private static final long serialVersionUID = -501694054546939843L;
	private String title;
    private String username;
    private int size;
    private String mediaUrl;
    private String downloadUrl;
    private int downloads;
    private boolean downloading;
    private float grade;
    private int id;
    private String tags;
    private int category;
    private String categoryName;
    private String description;
    private String zcode;
    private String avatarUrl;
    private String previewUrl;
    private long downloadId;
    private String localPath;
    
    private int ctype;
    private long favoriteId;
    private String largeThumbUrl;
    private String smallThumbUrl;
    private int length;

	public SolbenoItemMeta(){
    }

    /**
     * The getX calls require their keys. A missing key throws JSONException, which is logged, and
     * the remaining fields keep their defaults, including categoryName. The grade arrives as a
     * string; a non-numeric value throws NumberFormatException, which is not caught here.
     */
    public SolbenoItemMeta(int ctype, JSONObject json){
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
            // The id is read again even when zcode is present, because the default is built before
            // optString runs. Example: ctype 1 and id 55 give "155".
            setZcode(json.optString("zcode", Integer.toString(getCtype()) + Integer.toString(json.getInt("id"))));
            setAvatarUrl(json.optString("avatar_url"));
            setDownloadUrl(json.optString("download_url"));

            // Only ctype 4 requires length and reads preview_url. Only ctype 1 reads the thumb
            // URLs. Other ctypes leave all four unset.
            if (ctype == 4) {
                setPreviewUrl(json.optString("preview_url"));
                setLength(json.getInt("length"));

	        } else if (ctype == 1) {
	            setSmallThumbUrl(json.optString("small_thumb_url"));
	            setLargeThumbUrl(json.optString("large_thumb_url"));
	        }
		    setCategoryName(C.categories.get(getCtype()).get(getCategory()));
		} catch (JSONException je) {
			Log.d("SOLBENO", "JSONException: "+je.getMessage());
		}
    }

    /**
     * Builds a row for the favorites or downloads tables. _id, thumb_url and media_url are never
     * put, and neither are the downloading flag, local path or download id.
     */
    public ContentValues asContentValues() {
        ContentValues cv = new ContentValues();
        cv.put(SolbenoDB.KEY_CTYPE, getCtype());
        cv.put(SolbenoDB.KEY_ITEM_ID, getId());
        cv.put(SolbenoDB.KEY_TITLE, getTitle());
        cv.put(SolbenoDB.KEY_USER, getUsername());
        cv.put(SolbenoDB.KEY_SIZE, getSize());
        cv.put(SolbenoDB.KEY_DOWNLOADS, getDownloads());
        cv.put(SolbenoDB.KEY_GRADE, getGrade());
        cv.put(SolbenoDB.KEY_TAGS, getTags());
        cv.put(SolbenoDB.KEY_CATEGORY, getCategory());
        cv.put(SolbenoDB.KEY_DESCRIPTION, getDescription());
        cv.put(SolbenoDB.KEY_ZCODE, getZcode());
        cv.put(SolbenoDB.KEY_AVATAR_URL, getAvatarUrl());
        cv.put(SolbenoDB.KEY_DOWNLOAD_URL, getDownloadUrl());
        // Mirrors the JSON constructor's branching, so type-specific columns are written only for
        // ctype 4 or 1. For other ctypes they are left for the table to fill with null.
        if (getCtype() == 4) {
            cv.put(SolbenoDB.KEY_LENGTH, getLength());
            cv.put(SolbenoDB.KEY_PREVIEW_URL, getPreviewUrl());
        } else if (getCtype() == 1) {
            cv.put(SolbenoDB.KEY_SMALL_THUMB_URL, getSmallThumbUrl());
            cv.put(SolbenoDB.KEY_LARGE_THUMB_URL, getLargeThumbUrl());
        }

        return cv;
    }

    /**
     * ctype and category are narrowed to byte, so values above 127 wrap, e.g. 200 becomes -56.
     * tags must be non-null. It is split on commas, so "a,b" gives [a, b] and an empty string
     * gives [""].
     */
    public Item asLogItem(short subType) {
        return new Item()
                .setCtype((byte)ctype)
                .setId(Integer.toString(id))
                .setTitle(title)
                .setTags(Arrays.asList(tags.split(",")))
                .setCategory((byte)category)
                .setSubtype(subType);
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }
    public int getCategory() {
        return category;
    }
    public String getCategoryName() {
        return categoryName;
    }
    public int getCtype() {
        return ctype;
    }
    public String getDescription() {
        return description;
    }
    public long getDownloadId() {
        return downloadId;
    }
    public String getDownloadUrl() {
        return downloadUrl;
    }
    public int getDownloads() {
        return downloads;
    }
    public long getFavoriteId() {
        return favoriteId;
    }
    public float getGrade() {
        return grade;
    }
    public int getId() {
        return id;
    }
    public String getLargeThumbUrl() {
        return largeThumbUrl;
    }
    public int getLength() {
        return length;
    }
    public String getLocalPath() {
        return localPath;
    }
    public String getMediaUrl() {
        return mediaUrl;
    }
    public String getPreviewUrl() {
        return previewUrl;
    }
    public int getSize() {
        return size;
    }
    public String getSmallThumbUrl() {
        return smallThumbUrl;
    }
    public String getTags() {
        return tags;
    }
    public String getTitle() {
        return title;
    }
    public String getUsername() {
        return username;
    }
    public String getZcode() {
        return zcode;
    }
    public boolean isDownloading() {
        return downloading;
    }
    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }
    public void setCategory(int category) {
        this.category = category;
    }
    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }
    public void setCtype(int ctype) {
        this.ctype = ctype;
    }
    public void setDescription(String description) {
        this.description = description;
    }
    public void setDownloadId(long downloadId) {
        this.downloadId = downloadId;
    }
    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }
    public void setDownloading(boolean downloading) {
        this.downloading = downloading;
    }
    public void setDownloads(int downloads) {
        this.downloads = downloads;
    }
    public void setFavoriteId(long favoriteId) {
        this.favoriteId = favoriteId;
    }
    public void setGrade(float grade) {
        this.grade = grade;
    }
    public void setId(int id) {
        this.id = id;
    }
    public void setLargeThumbUrl(String largeThumbUrl) {
        this.largeThumbUrl = largeThumbUrl;
    }
    public void setLength(int length) {
        this.length = length;
    }
    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }
    public void setMediaUrl(String mediaUrl) {
        this.mediaUrl = mediaUrl;
    }
    public void setPreviewUrl(String previewUrl) {
        this.previewUrl = previewUrl;
    }
    public void setSize(int size) {
        this.size = size;
    }
    public void setSmallThumbUrl(String smallThumbUrl) {
        this.smallThumbUrl = smallThumbUrl;
    }
    public void setTags(String tags) {
        this.tags = tags;
    }
    public void setTitle(String title) {
        this.title = title;
    }
    public void setUsername(String username) {
        this.username = username;
    }
    public void setZcode(String zcode) {
        this.zcode = zcode;
    }
}
