/*
 * The boolean says whether login succeeded, and the map carries the channel's values by name.
 */
package com.sydelix.alliance;

import java.util.HashMap;

/**
 * Receives the login parameters of a channel (redirectUrl, token, uid, https, from).
 */
public interface MobageAllianceLoginCompleteListener {

    void onLoginComplete(boolean success, HashMap<String, String> params);
}
