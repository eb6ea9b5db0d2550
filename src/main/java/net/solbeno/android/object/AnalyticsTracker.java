package net.solbeno.android.object;

import android.content.Context;
import android.database.SQLException;
import android.util.Log;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;

public class AnalyticsTracker {
	private static boolean analyticsEnabled = false;
	private static int eventCounter = 0;
	private static String installSource = null;
	
	/**
	 * Send analytics data in bulks, once the event counter exceeds 5
	 */
	private static void bulkDispatch() {
		if (eventCounter > 5) {
			dispatchAnalytics();
			eventCounter = 0;
		}
		eventCounter++;
	}
	
	/**
	 * Immediately send the analytics events to Google Analyticts 
	 */
	public static void dispatchAnalytics() {
		if(!isAnalyticsEnabled()) return;
		
		GoogleAnalyticsTracker tracker = GoogleAnalyticsTracker.getInstance();
		tracker.dispatch();
	}
	
	/**
	 * Delete all Google Analytics events in the database
	 * @return number of deleted events, or -1 on error
	 */
	public static int eventCleanup(Context context) {
		int success = -1;
		Log.i("SOLBENO", "SETTING UP AnalyticsDatabase...");
		
    	AnalyticsDB db = new AnalyticsDB(context);
    	try {
    		db.openDataBase();
    		Log.i("SOLBENO", "==> AnalyticsDatabse opened!");
    		success = db.deleteEvents();
    		Log.w("SOLBENO", "==> deleted " + success + " events!");
    	}
		catch (SQLException sqle) {
			Log.e("SOLBENO", "==> AnalyticsDatabase exception! " + sqle);
		}
		catch (Exception e) {
			Log.e("SOLBENO", "==> AnalyticsDatabase exception! " + e);
    	}
    	finally {
    		db.close();
    	}
		Log.i("SOLBENO", "DONE...SETTING UP AnalyticsDatabase...");
    		
		return success;
	}
	
	private static String getAlphaNumeric(String s, String c) { 
		return s.replaceAll("(?i)[^a-z0-9.]", c); 
	} 
	
	/**
	 * is sending analytics data enabled, start() must be called first!
	 * @return
	 */
	public static boolean isAnalyticsEnabled() {
		return analyticsEnabled;
	}
	
	/**
	 * set analytics sending data enabled
	 * @param analyticsEnabled
	 */
	public static void setAnalyticsEnabled(boolean analyticsEnabled) {
		AnalyticsTracker.analyticsEnabled = analyticsEnabled;
	}
	
	/**
	 * Start Google Analytics tracker
	 * @param account
	 * @param context
	 * @param installSource
	 * @throws NullPointerException
	 */
	public static void start(String account, Context context, String installSource) throws NullPointerException {
		setAnalyticsEnabled(false);
		GoogleAnalyticsTracker tracker = GoogleAnalyticsTracker.getInstance();
		
		tracker.startNewSession(account, context);
		
		setAnalyticsEnabled(true);
		
		AnalyticsTracker.installSource = installSource;
        
	}
	
	/**
	 * Stop Google Analytics session
	 */
	public static void stopAnalytics() {
		if(!isAnalyticsEnabled()) return;
		
		GoogleAnalyticsTracker tracker = GoogleAnalyticsTracker.getInstance();
		tracker.stopSession();
	}
	
	/**
	 * send tracked event to analytics, labelled with the install source
	 * @param category
	 * @param action
	 * @param value
	 */
	public static void trackEvent(String category, String action, int value) {
		if(!isAnalyticsEnabled()) return;
		
		GoogleAnalyticsTracker tracker = GoogleAnalyticsTracker.getInstance();
		
		String cat = getAlphaNumeric(category, "_");
		String act = getAlphaNumeric(action, "_");
		
		Log.i("SOLBENO", "trackEvent(\""+cat+"\", \""+act+"\", \""+installSource+"\", "+value+")");
		
		tracker.trackEvent(cat, act, installSource, value);
		bulkDispatch();
	}
	
	public static void trackPageView(String viewName) {
		if(!isAnalyticsEnabled()) return; 
		
		GoogleAnalyticsTracker tracker = GoogleAnalyticsTracker.getInstance();
		Log.i("SOLBENO", "trackPageView("+viewName+")");
		tracker.trackPageView( viewName );
		bulkDispatch();
	}
}
