package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashSet;
import java.util.Set;

/**
 * Plain stand-in for the Play billing library (not served here), reduced to a purchase and an
 * owned-products query. It answers unpaid, on the main looper: only a test's own call to
 * setOwnedForTest makes a product owned.
 */
public class BillingClient {

    public interface ResultListener {
        void onResult(boolean owned);
    }

    private static final Set<String> owned = new HashSet<>();

    public BillingClient(Context context) {
    }

    public static void setOwnedForTest(String productId, boolean isOwned) {
        if (isOwned) {
            owned.add(productId);
        } else {
            owned.remove(productId);
        }
    }

    public void queryOwned(String productId, ResultListener listener) {
        boolean result = owned.contains(productId);
        new Handler(Looper.getMainLooper()).post(() -> listener.onResult(result));
    }

    /**
     * Opens no purchase screen, unlike Play billing; only reports stored ownership.
     */
    public void launchPurchase(Activity activity, String productId, ResultListener listener) {
        queryOwned(productId, listener);
    }
}
