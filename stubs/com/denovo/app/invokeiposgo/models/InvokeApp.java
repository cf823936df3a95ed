/*
 * Stand-in for the launcher library's InvokeApp: the process-wide launcher and result launcher
 * that the screens share.
 */
package com.denovo.app.invokeiposgo.models;

import android.content.Intent;

import androidx.activity.result.ActivityResultLauncher;

import com.denovo.app.invokeiposgo.launcher.IntentApplication;

public class InvokeApp {
    public static IntentApplication intentApplication;
    public static ActivityResultLauncher<Intent> activityResultLauncher;
}
