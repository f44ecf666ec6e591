// Stand-in for the umeng push library, which no registry here serves; only the members this
// project calls.
package com.umeng.message;

/** The handler run when a push notification is clicked, kept by {@link PushAgent}. */
public class UmengNotificationClickHandler implements UHandler {
}
