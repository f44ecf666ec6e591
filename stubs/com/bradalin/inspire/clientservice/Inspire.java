// Stand-in for the analytics client library, which no registry here serves; only the members this
// project calls. It keeps the tracked events in memory and sends nothing.
package com.bradalin.inspire.clientservice;

import android.content.Context;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class Inspire {
	private static Inspire instance;

	/** Tracked events, each as {name, properties}. */
	public final List<Object[]> events = new ArrayList<Object[]>();

	public static synchronized Inspire getInstance(Context context) {
		if (instance == null) {
			instance = new Inspire();
		}
		return instance;
	}

	public synchronized void track(String event, JSONObject properties) {
		events.add(new Object[] { event, properties });
	}
}
