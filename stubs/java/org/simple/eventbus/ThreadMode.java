// Stand-in for AndroidEventBus (org.simple.eventbus): the thread a subscriber is called on.
package org.simple.eventbus;

public enum ThreadMode {
    /** posted to the main Looper */
    MAIN,
    /** called on the posting thread */
    POST,
    /** called on a new background thread */
    ASYNC
}
