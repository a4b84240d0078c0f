// Stand-in for the instant-messaging toolkit's login token service for server applications
// (com.pelrara.sametime.token.SATokenService). Implemented by SATokenComp.
package com.pelrara.sametime.token;

import com.pelrara.sametime.core.types.STUser;

public interface SATokenService
{
	void addTokenServiceListener(TokenServiceListener listener);

	void removeTokenServiceListener(TokenServiceListener listener);

	/**
	 * Asks for a login token of the user; the outcome reaches the token service listeners.
	 */
	void generateToken(STUser user);
}
