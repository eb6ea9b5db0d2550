package net.solbeno.log;

import java.util.List;
import java.util.Map;

/**
 * Levelled logging plus structured events. Implementations may reject event methods with
 * UnsupportedOperationException.
 */
public interface Logger {
	public void browseEvent(SearchParams searchParams, List<Item> items);
	
	public void clickEvent(Item item, short position, Layout layout, byte columns, SearchParams searchParams);
	
	public void count(String key);
	public void count(String key, short amount);

	/**
	 * The map may be modified, since JsonLogger adds metadata keys to it.
	 */
	public void custom(Level level, Map<String, String> data);
	public void debug(String message, Object... args);

	public void downloadEvent(Item item, SearchParams searchParams);
	public void downloadEvent(Item item, SearchParams searchParams, ClickInfo clickInfo);
	
	public void error(String message, Object... args);
	
	public Client getClient();
	
	public long getClockAdjustment();
	
	public Level getLogLevel();
	
	public User getUser();
	
	public void info(String message, Object... args);
	
	public void inventoryEvent(List<Item> installedItems);

	public void installEvent(Item item, InstallType installType, SearchParams searchParams);
	public void installEvent(Item item, InstallType installType, SearchParams searchParams, ClickInfo clickInfo);
	
	public void previewEvent(Item item, SearchParams searchParams);
	public void previewEvent(Item item, SearchParams searchParams, ClickInfo clickInfo);

	public void searchEvent(SearchParams searchParams, List<Item> items);

	public void setClient(Client client);
	
	/**
	 * Offset in milliseconds added to message timestamps.
	 */
	public void setClockAdjustment(long offset);
	
	/**
	 * Returns the level that was in effect before the call.
	 */
	public Level setLogLevel(Level logLevel);

	public void setUser(User user);

	
	public void shareEvent(Item item);
	
	public void spam(String message, Object... args);

	public void startupEvent(String client, Map<String, String> clientParams);
	public void startupEvent(String client, Map<String, String> clientParams, Map<String, String> extras);
	
	public void warning(String message, Object... args) ;
	/**
	 * True when a message at this level passes the current threshold.
	 */
	public boolean wouldLog(Level level);
}
