/*
 * Stand-in for the launcher library's TransactionListener: hears whether the payment app started
 * and how the transaction it ran ended.
 */
package com.denovo.app.invokeiposgo.interfaces;

import org.json.JSONObject;

public interface TransactionListener {
    void onApplicationLaunched(JSONObject response);

    void onApplicationLaunchFailed(JSONObject response);

    void onTransactionSuccess(JSONObject response);

    void onTransactionFailed(JSONObject response);
}
