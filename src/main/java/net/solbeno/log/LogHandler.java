package net.solbeno.log;

/**
 * Handler for receiving log data from a Logger object instance.
 * When handleMessage is called, the Logger will expect you to handle the
 * data in whatever manner you deem appropriate to your usage.<br><br>
 * 
 * The data passed to handleMessage is a JSON-encoded string.
 * 
 */
public interface LogHandler {
  /**
   * Handles a log message formatted as a JSON object.
   * @param level The level of the message type
   * @param data The raw data being sent to the log handler.
   * @return success of setting the message in the handler.
   */
  boolean handleMessage(Level level, String data);
}
