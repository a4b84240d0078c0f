// Stand-in for the instant-messaging toolkit's login callback (com.pelrara.sametime.community.LoginListener).
package com.pelrara.sametime.community;

import java.util.EventListener;

public interface LoginListener extends EventListener
{
	void loggedIn(LoginEvent event);

	void loggedOut(LoginEvent event);
}
