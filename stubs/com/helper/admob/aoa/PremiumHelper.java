package com.helper.admob.aoa;

/**
 * Stand-in for the ad helper's premium-code check. The check stays in force: no code that could
 * be checked is known here, so it accepts none.
 */
public class PremiumHelper {

    public static boolean isPremium(String code) {
        return false;
    }
}
