package com.arellomobile.android.push.preference;

/**
 * Stand-in for the push SDK's SoundType (com.arellomobile.android.push.preference; the push SDK on
 * the registry has other package names): PushData only stores it, so no constant is asked for.
 */
public enum SoundType
{
}
