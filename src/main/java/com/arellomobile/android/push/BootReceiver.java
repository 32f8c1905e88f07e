/*
 * Hands the context to LocalScheduledUtils.restoreLocalPushes on every broadcast it receives,
 * without checking the intent's action.
 */
package com.arellomobile.android.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.arellomobile.android.push.utils.LocalScheduledUtils;

public class BootReceiver extends BroadcastReceiver
{
  @Override
  public void onReceive(Context context, Intent intent)
  {
    LocalScheduledUtils.restoreLocalPushes(context);
  }
}
