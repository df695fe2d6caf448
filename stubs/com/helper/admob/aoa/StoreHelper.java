package com.helper.admob.aoa;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/** Replacement for the ad helper's store helper: store names and the intents to share and open pages. */
public class StoreHelper {

    public static final String MAIN_STORE = "google";
    public static final String NO_BILLING_STORE = "nobilling";
    public static final String RESTRICTED_STORE = "restricted";
    public static final String NO_PROMO_STORE = "nopromo";
    public static final String AMAZON_STORE = "amazon";
    public static final String HUAWEI_STORE = "huawei";

    public static void shareApp(Activity activity, String packageName) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + packageName);
        activity.startActivity(Intent.createChooser(intent, null));
    }

    public static void rateApp(Activity activity, String store, String packageName) {
        if (HUAWEI_STORE.equals(store)) {
            openUrl(activity, "appmarket://details?id=" + packageName);
        } else if (AMAZON_STORE.equals(store)) {
            openUrl(activity, "amzn://apps/android?p=" + packageName);
        } else {
            openUrl(activity, "market://details?id=" + packageName);
        }
    }

    public static void openDeveloperPage(Activity activity, String developerId) {
        openUrl(activity, "https://play.google.com/store/apps/developer?id=" + Uri.encode(developerId));
    }

    public static void openUrl(Activity activity, String url) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }
}
