/*
 * Stand-in for the launcher library's IntentApplication (not served by the registries reached
 * here). It starts the payment app for a transaction or a TPN query with the request JSON in
 * EXTRA_REQUEST, through the given result launcher, and tells the listener whether the app could
 * be started. The app's result comes back through handleResultCallBack: RESULT_OK with the JSON in
 * EXTRA_RESPONSE is a success, anything else a failure.
 */
package com.denovo.app.invokeiposgo.launcher;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;

import com.denovo.app.invokeiposgo.interfaces.GetTPNListener;
import com.denovo.app.invokeiposgo.interfaces.TransactionListener;

import org.json.JSONException;
import org.json.JSONObject;

public class IntentApplication {
    public static final String ACTION_TRANSACTION = "com.denovo.app.invokeiposgo.TRANSACTION";
    public static final String ACTION_GET_TPN = "com.denovo.app.invokeiposgo.GET_TPN";
    public static final String EXTRA_REQUEST = "request";
    public static final String EXTRA_RESPONSE = "response";

    private final Context context;
    private TransactionListener transactionListener;
    private GetTPNListener getTPNListener;
    private String pendingAction;

    public IntentApplication(Context context) {
        this.context = context;
    }

    public void setTransactionListener(TransactionListener listener) {
        this.transactionListener = listener;
    }

    public void setGetTPNListener(GetTPNListener listener) {
        this.getTPNListener = listener;
    }

    public void performTransaction(JSONObject request, ActivityResultLauncher<Intent> launcher) {
        if (launch(ACTION_TRANSACTION, request, launcher)) {
            if (transactionListener != null) transactionListener.onApplicationLaunched(request);
        } else if (transactionListener != null) {
            transactionListener.onApplicationLaunchFailed(message("Payment application not available"));
        }
    }

    public void getTPN(JSONObject request, ActivityResultLauncher<Intent> launcher) {
        if (launch(ACTION_GET_TPN, request, launcher)) {
            if (getTPNListener != null) getTPNListener.onApplicationLaunched(request);
        } else if (getTPNListener != null) {
            getTPNListener.onApplicationLaunchFailed(message("Payment application not available"));
        }
    }

    public void handleResultCallBack(ActivityResult result) {
        String action = pendingAction;
        pendingAction = null;
        Intent data = result.getData();
        String body = data == null ? null : data.getStringExtra(EXTRA_RESPONSE);
        JSONObject response;
        try {
            response = body == null ? new JSONObject() : new JSONObject(body);
        } catch (JSONException e) {
            response = message("Invalid response: " + body);
        }
        boolean success = result.getResultCode() == Activity.RESULT_OK && body != null;
        if (ACTION_GET_TPN.equals(action)) {
            if (getTPNListener == null) return;
            if (success) getTPNListener.onGetTPN(response);
            else getTPNListener.onTPNFailed(response);
        } else if (ACTION_TRANSACTION.equals(action)) {
            if (transactionListener == null) return;
            if (success) transactionListener.onTransactionSuccess(response);
            else transactionListener.onTransactionFailed(response);
        }
    }

    private boolean launch(String action, JSONObject request, ActivityResultLauncher<Intent> launcher) {
        Intent intent = new Intent(action).putExtra(EXTRA_REQUEST, request.toString());
        if (launcher == null || context.getPackageManager().queryIntentActivities(intent, 0).isEmpty()) {
            return false;
        }
        pendingAction = action;
        launcher.launch(intent);
        return true;
    }

    private static JSONObject message(String text) {
        JSONObject json = new JSONObject();
        try {
            json.put("message", text);
        } catch (JSONException ignore) {
        }
        return json;
    }
}
