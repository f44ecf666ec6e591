// Stand-in for the umeng push library, which no registry here serves; only the members this
// project calls. In memory: it registers on first enable with a locally made device token and
// keeps the enabled flag, the aliases and the handlers. Nothing is sent.
package com.umeng.message;

import android.content.Context;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class PushAgent {
	private static PushAgent instance;

	volatile String deviceToken;
	private boolean enabled;
	private boolean debugMode;
	private UHandler messageHandler;
	private UmengNotificationClickHandler clickHandler;
	private final Map<String, Set<String>> aliases = new HashMap<String, Set<String>>();

	public static synchronized PushAgent getInstance(Context context) {
		if (instance == null) {
			instance = new PushAgent();
		}
		return instance;
	}

	public void setDebugMode(boolean debugMode) {
		this.debugMode = debugMode;
	}

	public synchronized void enable() {
		enabled = true;
		if (deviceToken == null) {
			deviceToken = UUID.randomUUID().toString().replace("-", "");
		}
	}

	public synchronized void disable() {
		enabled = false;
	}

	public synchronized boolean isEnabled() {
		return enabled;
	}

	public boolean isRegistered() {
		return deviceToken != null;
	}

	/** Marks an app start; the real agent counts it for statistics. */
	public void onAppStart() {
	}

	/** Adds alias under type; false when the agent is not enabled. */
	public synchronized boolean addAlias(String alias, String type) {
		if (!enabled) {
			return false;
		}
		Set<String> set = aliases.get(type);
		if (set == null) {
			set = new HashSet<String>();
			aliases.put(type, set);
		}
		set.add(alias);
		return true;
	}

	/** Removes alias from type; false when the agent is not enabled. */
	public synchronized boolean removeAlias(String alias, String type) {
		if (!enabled) {
			return false;
		}
		Set<String> set = aliases.get(type);
		if (set != null) {
			set.remove(alias);
		}
		return true;
	}

	/** The aliases currently set, of every type. */
	public synchronized Set<String> getAliases() {
		Set<String> all = new HashSet<String>();
		for (Set<String> set : aliases.values()) {
			all.addAll(set);
		}
		return all;
	}

	public void setMessageHandler(UHandler handler) {
		messageHandler = handler;
	}

	public UHandler getMessageHandler() {
		return messageHandler;
	}

	public void setNotificationClickHandler(UmengNotificationClickHandler handler) {
		clickHandler = handler;
	}

	public UmengNotificationClickHandler getNotificationClickHandler() {
		return clickHandler;
	}
}
