/*
 * Receives the result or error code of each provisioning attempt.
 */
package com.hf.manager;

public interface ISmartLinked {
	
	void onSmartLinked(int res);
}
