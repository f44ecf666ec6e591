// Stand-in for the umeng push library, which no registry here serves; only the members this
// project calls.
package com.umeng.message;

import android.content.Context;

public class UmengRegistrar {

	/** The device token the push agent registered with, "" before it was first enabled. */
	public static String getRegistrationId(Context context) {
		String token = PushAgent.getInstance(context).deviceToken;
		return token == null ? "" : token;
	}
}
