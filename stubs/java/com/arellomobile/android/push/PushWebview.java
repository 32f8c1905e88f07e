package com.arellomobile.android.push;

import android.app.Activity;

/**
 * Stand-in for the push SDK's PushWebview (com.arellomobile.android.push; the push SDK on the
 * registry has other package names): the activity a rich push page is shown in.
 */
public class PushWebview extends Activity
{
}
