/*
 * Receives a yes or no answer; PairingDialog reports its button choice here.
 */
package com.privino.connector;

public interface AuthorizationListener {
	public void onAuthorizationResult(boolean value);
}
