package org.belrito.iris.util;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Process-wide login flags: the first HomeScreenActivity to flip the flag does the fast login.
 */
public final class LoginFlags {

    /** Set once the fast login has been started in this process. */
    public static final AtomicBoolean fastLoginStarted = new AtomicBoolean(false);

    /** The same flag: whoever starts the fast login also registers the content observer. */
    public static final AtomicBoolean contentObserverFlag = fastLoginStarted;

    private LoginFlags() {
    }
}
