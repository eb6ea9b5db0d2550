package net.solbeno.log;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONObject;
import net.solbeno.thrift.Platform;

public class JsonLogger
  implements Logger
{
  /**
   * Added to System.currentTimeMillis() for the "timestamp" field; while nonzero, the unadjusted
   * time also goes out as "rawtimestamp".
   */
  protected long clockAdjustment    = 0L;           // In ms
  protected LogHandler  handler;                        // Message dispatcher

  protected String hostname;  // Host generating log messages
  protected Level logLevel; 
  protected Platform platform;

  /**
   * Creates a new JsonLogger instance
   * 
   * @param handler LogHandler which will handle the produced JSON messages
   * @param platform Platform name to use in log messages (if not specified 
   *                 in the log arguments passed to a log method)
   */
  public JsonLogger(LogHandler handler, Platform platform) {
    this.handler = handler;
    this.platform = platform;
    
    // Attempt to obtain the canonical host name or use some default value
    try {
      // Resolved once here and sent as "node" with every message, so later host name changes are
      // not picked up.
      hostname = InetAddress.getLocalHost().getCanonicalHostName();
    } catch (UnknownHostException e) {
      hostname = "unknown.host";
    }
    
    // Use a default log level
    setLogLevel(Level.INFO);
  }

  // Sets default values for a log message
  protected void appendMetaData(Level level, Map<String, String> args) {
    if (!args.containsKey("level")) {
      args.put("level", level.toString().toLowerCase());
    }
    long timestamp = System.currentTimeMillis();
    if (!args.containsKey("timestamp")) {
      // Example: now 1000 and clockAdjustment -200 give timestamp "800" and rawtimestamp "1000".
      args.put("timestamp", Long.toString(timestamp + clockAdjustment));
    }
    if (clockAdjustment != 0) {
      args.put("rawtimestamp", Long.toString(timestamp));
    }
    if (!args.containsKey("platform")) {
      args.put("platform", platform.toString().toLowerCase());
    }
  }

  
  @Override
  public void browseEvent(SearchParams searchParams, List<Item> items) {
    throw new UnsupportedOperationException("Method not implemented");
  }

  /**
   * Builds a new message
   * @param level Log level
   * @param message Log message (or message format in case args is non-empty)
   * @param args Format string arguments
   */
  protected JSONObject buildJsonMessage(Level level, String message, Object... args) {
    // Formatting only happens when args are given, so a lone message containing "%" is sent as-is.
    // With args, a bad format throws from String.format.
    if (args.length > 0) {
      message = String.format(message, args);
    }
    Map<String, String> params = new HashMap<String, String>();
    params.put("message", message);
    appendMetaData(level, params);
    return JSONObject.fromObject(params);
  }
  
  @Override
  public void clickEvent(Item item, short position, Layout layout,
      byte columns, SearchParams searchParams) {
    throw new UnsupportedOperationException("Method not implemented");
  }

  @Override
  public void count(String key) {
    count(key, (short)1);
  }

  @Override
  public void count(String key, short amount) {
    // Checked before the map is built so filtered counts cost nothing. custom repeats the check.
    if (!wouldLog(Level.COUNT)) return;
    Map<String, String> params = new HashMap<String, String>(5);
    params.put("name", key);
    params.put("amount", Short.toString(amount));
    // The map handed to custom gains level, timestamp and platform keys before it is serialized.
    custom(Level.COUNT, params);
  }

  @Override
  public void custom(Level level, Map<String, String> args) {
    if (!wouldLog(level)) return;
    // Metadata must be added before serializing, because the JSONObject is built from the map as
    // it stands.
    appendMetaData(level, args);
    JSONObject message = JSONObject.fromObject(args);
    submit(level, message);
  }

  @Override
  public void debug(String format, Object... args) {
    if (!wouldLog(Level.DEBUG)) return;
    submit(Level.DEBUG, buildJsonMessage(Level.DEBUG, format, args));
  }

  @Override
  public void downloadEvent(Item item, SearchParams searchParams) {
    downloadEvent(item, searchParams, null);
  }
  
  @Override
  public void downloadEvent(Item item, SearchParams searchParams, ClickInfo clickInfo) {
    throw new UnsupportedOperationException("Method not implemented");
  }

  @Override
  public void error(String format, Object... args) {
    if (!wouldLog(Level.ERROR)) return;
    submit(Level.ERROR, buildJsonMessage(Level.ERROR, format, args));
  }

  @Override
  public Client getClient() {
    throw new UnsupportedOperationException("Method not implemented");
  }

  @Override
  public long getClockAdjustment() {
    return clockAdjustment;
  }

  @Override
  public Level getLogLevel() {
    return logLevel;
  }

  @Override
  public User getUser() {
    throw new UnsupportedOperationException("Method not implemented");
  }

  @Override
  public void info(String format, Object... args) {
    if (!wouldLog(Level.INFO)) return;
    submit(Level.INFO, buildJsonMessage(Level.INFO, format, args));
  }

  @Override
  public void installEvent(Item item, InstallType installType,
      SearchParams searchParams) {
  installEvent(item, installType, searchParams, null);
  }
  
  @Override
  public void installEvent(Item item, InstallType installType,
      SearchParams searchParams, ClickInfo clickInfo) {
    throw new UnsupportedOperationException("Method not implemented");
  }

  @Override
  public void inventoryEvent(List<Item> items) {
    throw new UnsupportedOperationException("Method not implemented");
  }

  @Override
  public void previewEvent(Item item, SearchParams searchParams) {
    previewEvent(item, searchParams, null);
  }
  
  @Override
  public void previewEvent(Item item, SearchParams searchParams, ClickInfo clickInfo) {
    throw new UnsupportedOperationException("Method not implemented");
  }

  @Override
  public void searchEvent(SearchParams searchParams, List<Item> items) {
    throw new UnsupportedOperationException("Method not implemented");
  }

  @Override
  public void setClient(Client client) {
    throw new UnsupportedOperationException("Method not implemented");
  }

  @Override
  public void setClockAdjustment(long offset) {
    clockAdjustment = offset;
  }

  @Override
  public Level setLogLevel(Level level) {
    // The constructor's first call returns null, since logLevel is unset at that point.
    Level oldLevel = logLevel;
    logLevel = level;
    return oldLevel;
  }

  @Override
  public void setUser(User user) {
    throw new UnsupportedOperationException("Method not implemented");
  }

  @Override
  public void shareEvent(Item item) {
    throw new UnsupportedOperationException("Method not implemented");
  }

  @Override
  public void spam(String format, Object... args) {
    if (!wouldLog(Level.SPAM)) return;
    submit(Level.SPAM, buildJsonMessage(Level.SPAM, format, args));
  }

  @Override
  public void startupEvent(String client, Map<String, String> clientParams) {
    startupEvent(client, clientParams, null);
  }

  @Override
  public void startupEvent(String client, Map<String, String> clientParams, Map<String, String> extras) {
    throw new UnsupportedOperationException("Method not implemented");
  }

  /**
   * Submits a log event to the destination handler. 
   * @param level Log level
   * @param data Data payload
   */
  protected void submit(Level level, JSONObject data) {
    // A "level" already in the payload must equal the lowercase name of the level argument,
    // otherwise this throws. Payloads built through appendMetaData always match.
    if (data.has("level")) {
      if (!data.get("level").equals(level.toString().toLowerCase())) {
        throw new IllegalArgumentException("level and payload do not agree");
      }
    } else {
      data.put("level", logLevel);
    }
    // Overwrites any "node" key the caller supplied.
    data.put("node", hostname);
    handler.handleMessage(level, data.toString());    
  }

  @Override
  public void warning(String format, Object... args) {
    if (!wouldLog(Level.WARNING)) return;
    submit(Level.WARNING, buildJsonMessage(Level.WARNING, format, args));
  }

  @Override
  public boolean wouldLog(Level level) {
    // Enum compareTo follows declaration order, so a message logs when it is at or after the
    // threshold. With INFO, WARNING logs and DEBUG does not. COUNT is declared last, so counts log
    // at every threshold.
    if (logLevel.compareTo(level) <= 0) {
      return true;
    }
    return false;
  }
}
