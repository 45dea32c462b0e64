/*
 * Stand-in for the Play Billing library (com.android.billingclient, not served): replaces it with
 * a local store that answers unpaid. See StandInStore.
 */
package com.android.billingclient.api;

import android.os.Handler;
import android.os.Looper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The store behind the stand-in BillingClient: a small catalogue of products and the purchases
 * the user owns, which is empty. Only a test's own call to handPurchase adds one.
 */
public final class StandInStore {

    private static final Map<String, SkuDetails> CATALOGUE = new LinkedHashMap<>();
    private static final Map<String, Purchase> OWNED = Collections.synchronizedMap(new LinkedHashMap<String, Purchase>());
    private static final List<WeakReference<BillingClient>> CLIENTS = new ArrayList<>();

    static {
        add("sub_week", "subs", "$1.99", 1990000L, "P1W", "Weekly");
        add("sub_month", "subs", "$4.99", 4990000L, "P1M", "Monthly");
        add("sub_year", "subs", "$29.99", 29990000L, "P1Y", "Yearly");
        add("remove_watermark", "inapp", "$2.99", 2990000L, "", "Remove watermark");
    }

    private StandInStore() {
    }

    private static void add(String sku, String type, String price, long micros, String period, String title) {
        String json = "{\"productId\":\"" + sku + "\",\"type\":\"" + type + "\",\"price\":\"" + price
                + "\",\"price_amount_micros\":" + micros + ",\"price_currency_code\":\"USD\",\"subscriptionPeriod\":\""
                + period + "\",\"title\":\"" + title + "\",\"description\":\"" + title + "\"}";
        try {
            CATALOGUE.put(sku, new SkuDetails(json));
        } catch (org.json.JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    static SkuDetails catalogue(String sku) {
        return CATALOGUE.get(sku);
    }

    static synchronized void register(BillingClient client) {
        CLIENTS.add(new WeakReference<>(client));
    }

    static List<Purchase> ownedPurchases(String skuType) {
        List<Purchase> result = new ArrayList<>();
        synchronized (OWNED) {
            for (Purchase purchase : OWNED.values()) {
                SkuDetails details = CATALOGUE.get(purchase.getSku());
                if (details != null && details.getType().equals(skuType)) {
                    result.add(purchase);
                }
            }
        }
        return result;
    }

    static boolean owns(String purchaseToken) {
        return purchaseToken != null && OWNED.containsKey(purchaseToken);
    }

    static boolean consume(String purchaseToken) {
        return purchaseToken != null && OWNED.remove(purchaseToken) != null;
    }

    /**
     * For tests only: the user bought something outside the app. The store owns the purchase from
     * now on and tells every connected client, on the main thread, as a store would.
     */
    public static Purchase handPurchase(String originalJson, String signature) throws org.json.JSONException {
        final Purchase purchase = new Purchase(originalJson, signature);
        OWNED.put(purchase.getPurchaseToken(), purchase);
        final List<BillingClient> clients = new ArrayList<>();
        synchronized (StandInStore.class) {
            for (WeakReference<BillingClient> ref : CLIENTS) {
                BillingClient client = ref.get();
                if (client != null && client.isReady()) {
                    clients.add(client);
                }
            }
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (BillingClient client : clients) {
                    List<Purchase> list = new ArrayList<>();
                    list.add(purchase);
                    client.listener.onPurchasesUpdated(new BillingResult(BillingClient.BillingResponseCode.OK, ""), list);
                }
            }
        });
        return purchase;
    }

    /**
     * For tests only: the store forgets every purchase.
     */
    public static void clearPurchases() {
        OWNED.clear();
    }
}
