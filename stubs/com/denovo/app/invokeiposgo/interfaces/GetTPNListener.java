/*
 * Stand-in for the launcher library's GetTPNListener: hears whether the payment app started and
 * the TPN it answered with.
 */
package com.denovo.app.invokeiposgo.interfaces;

import org.json.JSONObject;

public interface GetTPNListener {
    void onApplicationLaunched(JSONObject response);

    void onApplicationLaunchFailed(JSONObject response);

    void onGetTPN(JSONObject response);

    void onTPNFailed(JSONObject response);
}
