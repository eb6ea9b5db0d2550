package net.solbeno.android;

import android.content.Context;

import net.solbeno.android.log.AndroidLogger;
import net.solbeno.android.log.QueueLogHandler;
import net.solbeno.log.Logger;

/**
 * Holds one process-wide Logger, built lazily.
 */
public class ServiceRegistry {

	static Logger logger;
    
    public static Logger createLogger(final Context context) {
    	return new AndroidLogger(context, new QueueLogHandler(context.getApplicationContext()));
    }

    /**
     * The first call builds and registers a logger. The context is only used on that call.
     */
    public static Logger getLogger(final Context context) {
    	synchronized (ServiceRegistry.class) {
    		if (logger == null) {
    			registerLogger(createLogger(context));
    		}
    		return logger;
    	}
    }

    public static void registerLogger(Logger logger) {
    	synchronized (ServiceRegistry.class) {
    		ServiceRegistry.logger = logger;
    	}
    }
	
    /**
     * After this, the next getLogger call builds a fresh logger.
     */
    public static void resetAll() {
    	synchronized (ServiceRegistry.class) {
        	logger = null;
        }
    }

}
