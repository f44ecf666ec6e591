// Stand-in for the umeng push library, which no registry here serves; only the members this
// project calls.
package com.umeng.message;

/** A handler for pushed messages, kept by {@link PushAgent}. */
public interface UHandler {
}
