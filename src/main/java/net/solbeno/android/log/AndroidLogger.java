package net.solbeno.android.log;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import java.util.List;
import java.util.Map;

import net.solbeno.log.ClickInfo;
import net.solbeno.log.Client;
import net.solbeno.log.Counter;
import net.solbeno.log.Device;
import net.solbeno.log.Event;
import net.solbeno.log.EventType;
import net.solbeno.log.InstallType;
import net.solbeno.log.Item;
import net.solbeno.log.Layout;
import net.solbeno.log.Level;
import net.solbeno.log.Logger;
import net.solbeno.log.Message;
import net.solbeno.log.OsClass;
import net.solbeno.log.SearchParams;
import net.solbeno.log.StartupInfo;
import net.solbeno.log.User;
import net.solbeno.thrift.Platform;

/**
 * Logger that stamps every event, counter and message with the stored ZID, the shared Client and a
 * clock-corrected timestamp, then passes the Thrift payload to the LogHandler.
 */
public class AndroidLogger implements Logger {
	private Client client;
	private long clockAdjustment = 0L;

	private LogHandler handler;

	private int logLevel;

	private SharedPreferences settings;

	private User user;

	private String zid;

	/**
	 * Builds the Client once from this context: device fingerprint, SDK level, MCC/MNC and display
	 * size. The level starts at EVENT, so only levels whose value is at least EVENT's pass
	 * wouldLog.
	 */
	public AndroidLogger(Context ctx, LogHandler handler) {
		this.handler = handler;
		this.settings = PreferenceManager.getDefaultSharedPreferences(ctx);
		// The ZID may not be stored yet; getZid reads the preferences again later.
		this.zid = this.settings.getString("ZID", null);

		Configuration configuration = ctx.getResources().getConfiguration();
		this.logLevel = Level.EVENT.getValue();

		DisplayMetrics metrics = new DisplayMetrics();
		WindowManager mgr = (WindowManager) ctx
				.getSystemService(Context.WINDOW_SERVICE);
		mgr.getDefaultDisplay().getMetrics(metrics);

		Device device = new Device();
		// The (short) casts keep only the low 16 bits. MCC/MNC and pixel sizes fit in that range.
		device.setFingerprint(android.os.Build.FINGERPRINT)
				.setOsClass(OsClass.ANDROID)
				.setOsVersion(Integer.toString(android.os.Build.VERSION.SDK_INT))
				.setMcc((short) configuration.mcc).setMnc((short) configuration.mnc)
				.setDisplayX((short) metrics.widthPixels)
				.setDisplayY((short) metrics.heightPixels)
				.setDisplayDensity((short) metrics.densityDpi);
		// "-" is reported as the client version if the package lookup fails.
		String version = "-";
		try {
			version = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		this.client = new Client();
		this.client.setDevice(device)
				.setClientName(ctx.getPackageName())
				.setClientVersion(version);
	}

	/**
	 * Common header for every event. The timestamp is local time plus clockAdjustment, e.g.
	 * now=1000 and adjustment=-250 give 750. rawtimestamp is set only when an adjustment applies,
	 * because otherwise it would equal the timestamp.
	 */
	private Event buildEventStub(EventType eventType) {
		Event ev = new Event();
		long now = System.currentTimeMillis();
		ev.setType((byte) eventType.getValue())
				.setZid(getZid())
				.setTimestamp(now + this.clockAdjustment)
				.setUser(this.user)
				.setPlatform((byte) Platform.ANDROID.getValue())
				.setClient(this.client);
		if (this.clockAdjustment != 0) {
			ev.setRawtimestamp(now);
		}
		return ev;
	}

	/**
	 * The message is formatted only when args are given. A message containing a literal '%' and no
	 * args therefore passes through as is instead of making String.format throw.
	 */
	private Message buildMessage(Level level, String message, Object... args) {
		if (args.length > 0) {
			message = String.format(message, args);
		}
		Message res = new Message();
		long now = System.currentTimeMillis();
		res.setLevel((byte) level.getValue())
				.setMessage(message)
				.setZid(getZid())
				.setTimestamp(now + this.clockAdjustment)
				.setPlatform((byte) Platform.ANDROID.getValue())
				.setClient(this.client);
		if (this.clockAdjustment != 0) {
			res.setRawtimestamp(now);
		}
		return res;
	}

	/**
	 * Rereads the preferences on each call until a ZID appears, then keeps it. Returns "" rather
	 * than null while none is stored.
	 */
	private String getZid() {
		if (this.zid == null) {
			this.zid = this.settings.getString("ZID", null);
		}
		if (this.zid == null) {
			return "";
		} else {
			return this.zid;
		}
	}

	@Override
	public void browseEvent(SearchParams params, List<Item> shown) {
		if (!wouldLog(Level.EVENT)) {
			return;
		}
		Event ev = this.buildEventStub(EventType.BROWSE).setParams(params)
				.setShown(shown);
		this.submit(ev);
	}

	@Override
	public void clickEvent(Item item, short position, Layout l, byte columns,
			SearchParams params) {
		if (!wouldLog(Level.EVENT)) {
			return;
		}
		ClickInfo click = new ClickInfo();
		// A position of -1, a null layout and non-positive columns mean unknown, so those
		// ClickInfo fields stay unset.
		if (position != -1) {
			click.setPosition(position);
		}
		if (l != null) {
			click.setLayout((byte) l.getValue());
		}
		if (columns > 0) {
			click.setColumns(columns);
		}
		Event ev = this.buildEventStub(EventType.CLICK).setItem(item)
				.setClick(click);
		if (params != null) {
			ev.setParams(params);
		}
		this.submit(ev);
	}

	@Override
	public void count(String name) {
		// The single-argument form counts one.
		this.count(name, (short) 1);
	}

	@Override
	public void count(String name, short amount) {
		// Counters are gated by COUNT, not by EVENT.
		if (!wouldLog(Level.COUNT)) {
			return;
		}
		long now = System.currentTimeMillis();
		Counter cnt = new Counter();
		cnt.setName(name).setAmount(amount).setTimestamp(now+this.clockAdjustment)
				.setClient(this.client);
		if (this.clockAdjustment != 0) {
			cnt.setRawtimestamp(now);
		}
		this.submit(cnt);
	}

	/**
	 * Always throws, so custom data cannot go through this logger.
	 */
	@Override
	public void custom(Level level, Map<String, String> data) {
		throw new UnsupportedOperationException("Method not implemented");
	}

	@Override
	public void debug(String message, Object... args) {
		if (!wouldLog(Level.DEBUG)) {
			return;
		}
		Message m = this.buildMessage(Level.DEBUG, message, args);
		this.submit(m);
	}

	@Override
	public void downloadEvent(Item item, SearchParams params) {
		this.downloadEvent(item, params, null);
	}

	@Override
	public void downloadEvent(Item item, SearchParams params, ClickInfo click) {
		if (!wouldLog(Level.EVENT)) {
			return;
		}
		Event ev = this.buildEventStub(EventType.DOWNLOAD).setItem(item)
				.setParams(params);
		if (click != null) {
			ev.setClick(click);
		}
		this.submit(ev);
	}

	@Override
	public void error(String message, Object... args) {
		if (!wouldLog(Level.ERROR)) {
			return;
		}
		Message m = this.buildMessage(Level.ERROR, message, args);
		this.submit(m);
	}

	@Override
	public Client getClient() {
		return this.client;
	}

	@Override
	public long getClockAdjustment() {
		return this.clockAdjustment;
	}

	@Override
	public Level getLogLevel() {
		// The level is stored as its int value and mapped back to a Level here.
		return Level.findByValue(this.logLevel);
	}

	@Override
	public User getUser() {
		return this.user;
	}

	@Override
	public void info(String message, Object... args) {
		if (!wouldLog(Level.INFO)) {
			return;
		}
		Message m = this.buildMessage(Level.INFO, message, args);
		this.submit(m);
	}

	@Override
	public void installEvent(Item item, InstallType type, SearchParams params) {
		this.installEvent(item, type, params, null);
	}

	@Override
	public void installEvent(Item item, InstallType type, SearchParams params,
			ClickInfo click) {
		if (!wouldLog(Level.EVENT)) {
			return;
		}
		Event ev = this.buildEventStub(EventType.INSTALL).setItem(item)
				.setSubtype((byte) type.getValue()).setParams(params);
		if (click != null) {
			ev.setClick(click);
		}
		this.submit(ev);
	}

	@Override
	public void inventoryEvent(List<Item> items) {
		if (!wouldLog(Level.EVENT)) {
			return;
		}
		Event ev = this.buildEventStub(EventType.INVENTORY).setShown(items);
		this.submit(ev);
	}

	@Override
	public void previewEvent(Item item, SearchParams params) {
		this.previewEvent(item, params, null);
	}

	@Override
	public void previewEvent(Item item, SearchParams params, ClickInfo click) {
		if (!wouldLog(Level.EVENT)) {
			return;
		}
		Event ev = this.buildEventStub(EventType.PREVIEW).setItem(item)
				.setParams(params);
		if (click != null) {
			ev.setClick(click);
		}
		this.submit(ev);
	}

	@Override
	public void searchEvent(SearchParams params, List<Item> shown) {
		if (!wouldLog(Level.EVENT)) {
			return;
		}
		Event ev = this.buildEventStub(EventType.SEARCH).setParams(params)
				.setShown(shown);
		this.submit(ev);
	}

	@Override
	public void setClient(Client client) {
		this.client = client;
	}

	@Override
	public void setClockAdjustment(long offset) {
		this.clockAdjustment = offset;
	}

	/**
	 * Returns the previous level so a caller can restore it afterwards.
	 */
	@Override
	public Level setLogLevel(Level level) {
		int prevLevel = this.logLevel;
		this.logLevel = level.getValue();
		return Level.findByValue(prevLevel);
	}

	@Override
	public void setUser(User user) {
		this.user = user;
	}

	@Override
	public void shareEvent(Item item) {
		if (!wouldLog(Level.EVENT)) {
			return;
		}
		Event ev = this.buildEventStub(EventType.SHARE).setItem(item);
		this.submit(ev);
	}

	@Override
	public void spam(String message, Object... args) {
		if (!wouldLog(Level.SPAM)) {
			return;
		}
		Message m = this.buildMessage(Level.SPAM, message, args);
		this.submit(m);
	}

	@Override
	public void startupEvent(String application, Map<String, String> parameters) {
		this.startupEvent(application, parameters, null);
	}

	@Override
	public void startupEvent(String application,
			Map<String, String> parameters, Map<String, String> stats) {
		if (!wouldLog(Level.EVENT)) {
			return;
		}
		StartupInfo info = new StartupInfo().setApplication(application).setParameters(parameters);
		if (stats != null) {
			info.setStats(stats);
		}
		Event ev = this.buildEventStub(EventType.STARTUP).setStartup(info);
		this.submit(ev);
	}
	
	/**
	 * Counters and events are echoed to logcat at debug level before sending. Messages are echoed
	 * at their own level instead.
	 */
	void submit(Counter counter) {
		Log.d("SOLBENO", "Counter: " + counter.toString());
		this.handler.handleMessage(LogUtils.toPayload(counter));
	}

	void submit(Event event) {
		Log.d("SOLBENO", "Event: " + event.toString());
		this.handler.handleMessage(LogUtils.toPayload(event));
	}

	/**
	 * The handler gets the payload first. Level values without a case below, such as 3 or anything
	 * above 6, are sent but not echoed.
	 */
	void submit(Message message) {
		this.handler.handleMessage(LogUtils.toPayload(message));
		// Mirror the message to logcat according to its numeric level
		switch(message.getLevel()) {
		case 1:
			Log.v("SOLBENO", message.toString());
			break;
		case 2:
			Log.d("SOLBENO", message.toString());
			break;
		case 4:
			Log.i("SOLBENO", message.toString());
			break;
		case 5:
			Log.w("SOLBENO", message.toString());
			break;
		case 6:
			Log.e("SOLBENO", message.toString());
			break;
		default:
			break;
		}
	}
	
	@Override
	public void warning(String message, Object... args) {
		if (!wouldLog(Level.WARNING)) {
			return;
		}
		Message m = this.buildMessage(Level.WARNING, message, args);
		this.submit(m);
	}

	/**
	 * A level passes when its value is not below the configured one, so a higher setting filters
	 * more. For example, a setting of 4 lets 4 to 6 through and drops 1 and 2.
	 */
	@Override
	public boolean wouldLog(Level level) {
		if (this.logLevel <= level.getValue()) {
			return true;
		}
		return false;
	}
}
