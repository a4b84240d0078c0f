// Stand-in for the instant-messaging toolkit's token service callback
// (com.pelrara.sametime.token.TokenServiceListener).
package com.pelrara.sametime.token;

import java.util.EventListener;

public interface TokenServiceListener extends EventListener
{
	void serviceAvailable(TokenEvent event);

	void tokenGenerated(TokenEvent event);

	void generateTokenFailed(TokenEvent event);
}
