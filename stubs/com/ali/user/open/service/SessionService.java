/*
 * Stand-in for the Alibaba account SDK's session service (account SDK, not served).
 */
package com.ali.user.open.service;

import com.ali.user.open.session.Session;

public interface SessionService {
    boolean isSessionValid(String site);

    Session getSession(String site);

    /** The session of the last login. */
    Session getSession();
}
