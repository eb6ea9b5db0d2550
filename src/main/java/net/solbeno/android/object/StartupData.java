/*
 * Plain mutable holder for startup values: every setter stores its argument as given and every
 * getter returns it, with no checks or conversion. Until set, int fields read 0, boolean fields
 * false, and String and List fields null, so callers must handle null for any value never filled
 * in. The List setters keep the caller's own list object, so later changes to that list show
 * through the getters.
 */
package net.solbeno.android.object;

import java.util.List;

public class StartupData {
	private String adCode;
	private int adRefreshClickInterval;
	private String adSystem;
	private String adWords;
	/**
	 * The three boolean fields are read through is-prefixed getters: isAnalytics, isDmcaEnabled
	 * and isSiteEnabled.
	 */
	private boolean analytics;
	private int bottomAdRefresh;
	private String counts;
	private boolean dmcaEnabled;
	private String motdHtml;
	private int motdId;
	private String msg;
	/**
	 * rtCats and wpCats are separate lists of the same element type; setting one leaves the other
	 * unchanged.
	 */
	private List<Category> rtCats;
	private int showItemAdRefreshClickInterval;
	private boolean siteEnabled;
	private String totalUploads;
	private String totalUsers;
	private int upgrade;
	private String ver;
	private int wallpaperClass;
	private String whatsNew;
	private List<Category> wpCats;
	private String zid;

	public String getAdCode() {
		return adCode;
	}

	public int getAdRefreshClickInterval() {
		return adRefreshClickInterval;
	}

	public String getAdSystem() {
		return adSystem;
	}

	public String getAdWords() {
		return adWords;
	}

	public int getBottomAdRefresh() {
		return bottomAdRefresh;
	}

	public String getCounts() {
		return counts;
	}

	public String getMotdHtml() {
		return motdHtml;
	}

	public int getMotdId() {
		return motdId;
	}

	public String getMsg() {
		return msg;
	}

	public List<Category> getRtCats() {
		return rtCats;
	}

	public int getShowItemAdRefreshClickInterval() {
		return showItemAdRefreshClickInterval;
	}

	public String getTotalUploads() {
		return totalUploads;
	}

	public String getTotalUsers() {
		return totalUsers;
	}

	public int getUpgrade() {
		return upgrade;
	}

	public String getVer() {
		return ver;
	}

	public int getWallpaperClass() {
		return wallpaperClass;
	}

	public String getWhatsNew() {
		return whatsNew;
	}

	public List<Category> getWpCats() {
		return wpCats;
	}

	public String getZid() {
		return zid;
	}

	public boolean isAnalytics() {
		return analytics;
	}

	public boolean isDmcaEnabled() {
		return dmcaEnabled;
	}

	public boolean isSiteEnabled() {
		return siteEnabled;
	}

	public void setAdCode(String adCode) {
		this.adCode = adCode;
	}

	public void setAdRefreshClickInterval(int adRefreshClickInterval) {
		this.adRefreshClickInterval = adRefreshClickInterval;
	}

	public void setAdSystem(String adSystem) {
		this.adSystem = adSystem;
	}

	public void setAdWords(String adWords) {
		this.adWords = adWords;
	}

	public void setAnalytics(boolean analytics) {
		this.analytics = analytics;
	}

	public void setBottomAdRefresh(int bottomAdRefresh) {
		this.bottomAdRefresh = bottomAdRefresh;
	}

	public void setCounts(String counts) {
		this.counts = counts;
	}

	public void setDmcaEnabled(boolean dmcaEnabled) {
		this.dmcaEnabled = dmcaEnabled;
	}

	public void setMotdHtml(String motdHtml) {
		this.motdHtml = motdHtml;
	}

	public void setMotdId(int motdId) {
		this.motdId = motdId;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public void setRtCats(List<Category> rtCats) {
		this.rtCats = rtCats;
	}

	public void setSiteEnabled(boolean siteEnabled) {
		this.siteEnabled = siteEnabled;
	}

	public void setTotalUploads(String totalUploads) {
		this.totalUploads = totalUploads;
	}

	public void setTotalUsers(String totalUsers) {
		this.totalUsers = totalUsers;
	}

	public void setUpgrade(int upgrade) {
		this.upgrade = upgrade;
	}

	public void setVer(String ver) {
		this.ver = ver;
	}

	public void setWallpaperClass(int wallpaperClass) {
		this.wallpaperClass = wallpaperClass;
	}

	public void setWhatsNew(String whatsNew) {
		this.whatsNew = whatsNew;
	}

	public void setWpCats(List<Category> wpCats) {
		this.wpCats = wpCats;
	}

	public void setZid(String zid) {
		this.zid = zid;
	}

}
