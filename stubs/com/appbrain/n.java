package com.appbrain;

/** Stand-in for the AppBrain ad id (the AppBrain SDK is not served here). */
public enum n {
    n
}
