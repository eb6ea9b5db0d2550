package net.solbeno.android.log;

import android.util.Log;

import java.util.List;
import java.util.Map;

import net.solbeno.log.ClickInfo;
import net.solbeno.log.Client;
import net.solbeno.log.InstallType;
import net.solbeno.log.Item;
import net.solbeno.log.Layout;
import net.solbeno.log.Level;
import net.solbeno.log.Logger;
import net.solbeno.log.SearchParams;
import net.solbeno.log.User;

/**
 * Logger that writes only a few events to the Android log under the tag "SOLBENO" and ignores the
 * rest. Getters return null, 0 or false.
 */
public class StubLogger implements Logger {
	
	private static StubLogger instance = null;
	
	private StubLogger() {
		super();
	}
	
	/**
	 * Creates the single instance on first call and returns that same object afterwards.
	 */
	public static StubLogger getInstance() {
		if (instance == null) {
			instance = new StubLogger();
		}
		
		return instance;
	}

	@Override
	public void browseEvent(SearchParams params, List<net.solbeno.log.Item> items) {
	}

	@Override
	public void clickEvent(net.solbeno.log.Item item, short position,
			Layout layout, byte columns, SearchParams params) {
		// item must not be null, because its toString() is called. The layout and params arguments
		// are not logged.
		Log.i("SOLBENO", "CLICKEVENT1: "+ "pos:" + position + ", columns:" + columns + ", " + item.toString());
	}

	@Override
	public void count(String message) {
	}

	@Override
	public void count(String event, short count) {
	}

	@Override
	public void custom(Level level, Map<String, String> values) {
	}

	@Override
	public void debug(String format, Object... args) {
		// Only the format string is logged. The args are never substituted into it, so
		// placeholders appear as written.
		Log.d("SOLBENO", "DEBUG: " + format);
	}

	@Override
	public void downloadEvent(net.solbeno.log.Item item, SearchParams params) {
	}

	
	@Override
	public void downloadEvent(Item item, SearchParams params, ClickInfo ci) {
		throw new UnsupportedOperationException("Method not implemented");
	}

	@Override
	public void error(String format, Object... args) {
		Log.e("SOLBENO", "ERROR: " + format);
	}

	@Override
	public Client getClient() {
		return null;
	}

	@Override
	public long getClockAdjustment() {
		return 0;
	}

	@Override
	public Level getLogLevel() {
		return null;
	}

	@Override
	public User getUser() {
		return null;
	}

	@Override
	public void info(String format, Object... args) {
		Log.i("SOLBENO", "INFO: " + format);
	}

	@Override
	public void installEvent(net.solbeno.log.Item item, InstallType installType,
			SearchParams params) {
		// Passes a null ClickInfo, so the logged line has no ", Click: " part.
		installEvent(item, installType, params, null);
	}
	
	@Override
	public void installEvent(net.solbeno.log.Item item, InstallType installType,
			SearchParams params, ClickInfo ci) {
		Log.i("SOLBENO", "INSTALLEVENT: type:"+installType+", "+ item.toString()+(ci != null ? ", Click: "+ci.toString() : ""));
	}

	@Override
	public void inventoryEvent(List<net.solbeno.log.Item> items) {
	}

	@Override
	public void previewEvent(net.solbeno.log.Item item, SearchParams params) {
		previewEvent(item, params, null);
	}
	
	@Override
	public void previewEvent(net.solbeno.log.Item item, SearchParams params, ClickInfo ci) {
	}	
	
	@Override
	public void searchEvent(SearchParams params, List<net.solbeno.log.Item> items) {
	}

	@Override
	public void setClient(Client input) {
	}

	@Override
	public void setClockAdjustment(long adjustment) {
	}

	@Override
	public Level setLogLevel(Level level) {
		return null;
	}

	@Override
	public void setUser(User user) {
	}

	@Override
	public void shareEvent(net.solbeno.log.Item item) {
	}

	@Override
	public void spam(String format, Object... args) {
		Log.i("SOLBENO", "SPAM: " + format);
	}

	@Override
	public void startupEvent(String name, Map<String, String> extras) {
		startupEvent(name, extras, null);
	}
	
	@Override
	public void startupEvent(String name, Map<String, String> extras, Map<String, String> stock) {
	}

	@Override
	public void warning(String format, Object... args) {
		Log.w("SOLBENO", "WARNING: " + format);
	}

	@Override
	public boolean wouldLog(Level level) {
		// Always false, so callers that check this before logging skip their log calls.
		return false;
	}

}
