package unnamed;

import android.app.Activity;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.zalberio.completetrainerapps.App;
import com.zalberio.completetrainerapps.api.data.UserLicense;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import stubs.billing.StoreBillingClient;

/**
 * The store provider of LicenseManager: it connects to the store's billing service while an
 * activity is attached, queries the purchases and the products' details, grants the licences of
 * the purchases found, acknowledges new purchases and runs the purchase flow.
 */
public final class GooglePlayStoreProvider implements PurchasesUpdatedListener, BillingClientStateListener {
    public final LicenseManager licenseManager;
    public BillingClient billingClient;
    public boolean connected = false;
    public final ArrayList<Activity> attachedActivities = new ArrayList<>();

    public final HashMap<String, SkuDetails> inappSkuDetails = new HashMap<>();
    public final HashMap<String, SkuDetails> subscriptionSkuDetails = new HashMap<>();
    public long lastInappQueryTime = 0;
    public long lastSubscriptionQueryTime = 0;
    public int inappRetryCount = 0;
    public int subscriptionRetryCount = 0;

    /**
     * The product being bought, until its purchase flow is launched.
     */
    public String pendingPurchaseSku;
    /**
     * Products whose purchase is found but not completed (pending payment).
     */
    public final HashMap<String, Boolean> pendingPurchases = new HashMap<>();
    /**
     * Purchase tokens whose acknowledgement is running.
     */
    public final HashSet<String> pendingAcknowledgements = new HashSet<>();
    /**
     * Set while a purchases query runs.
     */
    public boolean querying = false;

    public GooglePlayStoreProvider(LicenseManager licenseManager) {
        this.licenseManager = licenseManager;
    }

    /**
     * Connects to the store when the first activity is attached.
     */
    public void attach(Activity activity) {
        if (!attachedActivities.contains(activity)) {
            attachedActivities.add(activity);
        }
        if (billingClient == null) {
            billingClient = new StoreBillingClient(this);
            billingClient.startConnection(this);
        }
    }

    /**
     * Closes the connection when no other activity is attached.
     */
    public void detach(Activity activity) {
        attachedActivities.remove(activity);
        if (attachedActivities.isEmpty() && billingClient != null) {
            billingClient.endConnection();
            billingClient = null;
            connected = false;
            querying = false;
        }
    }

    @Override
    public void onBillingSetupFinished(BillingResult billingResult) {
        connected = billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK;
        licenseManager.enabled = connected;
        if (connected) {
            refresh();
            // The screens learn that the store is there (the home screen's info cards wait for it).
            if (App.instance.currentActivity != null) {
                App.instance.currentActivity.notifyFragments(0);
            }
        } else {
            reportError("CONTEXT_CONNECTION", "REASON_UNAVAILABLE", billingResult.getResponseCode(), pendingPurchaseSku);
        }
    }

    @Override
    public void onBillingServiceDisconnected() {
        connected = false;
        querying = false;
    }

    /**
     * Queries the purchases, and the products' details when they are missing or a day old.
     */
    public void refresh() {
        if (billingClient == null || !connected) {
            return;
        }
        queryPurchases();
        long now = System.currentTimeMillis();
        if (inappSkuDetails.isEmpty() || now - lastInappQueryTime > 86400000L) {
            refresh(false);
        }
        if (subscriptionSkuDetails.isEmpty() || now - lastSubscriptionQueryTime > 86400000L) {
            refresh(true);
        }
    }

    /**
     * Queries the details of the subscriptions, or of the in-app products.
     */
    public void refresh(boolean subscriptions) {
        if (billingClient == null || !connected) {
            return;
        }
        SkuDetailsParams params = SkuDetailsParams.newBuilder()
                .setSkusList(new ArrayList<>(subscriptions ? licenseManager.subscriptionSkus : licenseManager.inappSkus))
                .setType(subscriptions ? "subs" : "inapp")
                .build();
        billingClient.querySkuDetailsAsync(params, new SkuDetailsHandler(this, subscriptions));
    }

    /**
     * Queries the in-app purchases, then the subscriptions (PurchaseQueryCallback), and updates the
     * licences from both.
     */
    public void queryPurchases() {
        if (billingClient == null || querying) {
            return;
        }
        querying = true;
        billingClient.queryPurchasesAsync("inapp", new PurchaseQueryCallback(this, new ArrayList(), 0)::onPurchasesQueried);
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        int responseCode = billingResult.getResponseCode();
        if (responseCode == BillingClient.BillingResponseCode.OK) {
            if (purchases != null) {
                for (Purchase purchase : purchases) {
                    handlePurchase(purchase);
                }
            }
            queryPurchases();
        } else if (responseCode == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
            // The store says the product is owned: its purchase is queried again.
            App.cacheLong("full_app_unlock_crt_itemAlreadyOwnedTime", System.currentTimeMillis());
            queryPurchases();
        } else if (responseCode != BillingClient.BillingResponseCode.USER_CANCELED) {
            reportError("CONTEXT_PURCHASE", "REASON_PURCHASE_FAILED", responseCode, null);
        }
        licenseManager.purchasePending = false;
    }

    /**
     * Acknowledges a completed purchase that is not acknowledged yet.
     */
    public void handlePurchase(Purchase purchase) {
        if (billingClient == null || purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED
                || purchase.isAcknowledged()) {
            return;
        }
        String token = purchase.getPurchaseToken();
        if (!pendingAcknowledgements.add(token)) {
            return;
        }
        AcknowledgePurchaseParams params = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(token).build();
        billingClient.acknowledgePurchase(params, new TaskDispatcher(0, this, token));
    }

    /**
     * Puts the licence of sku in force for a completed purchase.
     */
    public void grantLicense(String sku, Purchase purchase) {
        boolean added = false;
        synchronized (licenseManager.lock) {
            if (!licenseManager.hasActiveLicense(sku, licenseManager.licenses)) {
                UserLicense license = new UserLicense();
                license.sku = sku;
                licenseManager.licenses.add(license);
                added = true;
            }
            if (!licenseManager.hasActiveLicense(sku, licenseManager.pendingLicenses)) {
                UserLicense license = new UserLicense();
                license.sku = sku;
                licenseManager.pendingLicenses.add(license);
            }
        }
        licenseManager.onLicensesChanged(added);
    }

    /**
     * Starts buying sku: the purchases are queried first (it may be owned already) and the
     * product's details if they are missing; the purchase flow then continues in
     * continuePurchase.
     */
    public void purchase(Activity activity, String sku) {
        attach(activity);
        pendingPurchaseSku = sku;
        boolean subscription = licenseManager.subscriptionSkus.contains(LicenseManager.stripYearlySuffix(sku));
        if (!connected) {
            return;
        }
        if ((subscription ? subscriptionSkuDetails : inappSkuDetails).isEmpty()) {
            refresh(subscription);
        } else if (querying) {
            // continuePurchase runs when the query ends.
        } else {
            continuePurchase(sku);
        }
    }

    /**
     * Launches the purchase flow of sku from the last attached activity, unless its licence is
     * already in force.
     */
    public void continuePurchase(String sku) {
        pendingPurchaseSku = null;
        if (licenseManager.hasActiveLicense(sku, licenseManager.licenses)) {
            return;
        }
        SkuDetails details = licenseManager.subscriptionSkus.contains(LicenseManager.stripYearlySuffix(sku)) ?
                (subscriptionSkuDetails.containsKey(sku) ? subscriptionSkuDetails.get(sku) :
                        subscriptionSkuDetails.get(LicenseManager.stripYearlySuffix(sku))) :
                inappSkuDetails.get(sku);
        Activity activity = attachedActivities.isEmpty() ? null : attachedActivities.get(attachedActivities.size() - 1);
        if (details == null || activity == null || billingClient == null) {
            reportError("CONTEXT_PURCHASE", "REASON_MISSING_DETAILS", 0, sku);
            return;
        }
        licenseManager.purchasePending = true;
        BillingResult result = billingClient.launchBillingFlow(activity,
                BillingFlowParams.newBuilder().setSkuDetails(details).build());
        if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            licenseManager.purchasePending = false;
            reportError("CONTEXT_PURCHASE", "REASON_UNAVAILABLE", result.getResponseCode(), sku);
        }
    }

    /**
     * Logs a store failure; a failed purchase is also told to the user and is no longer pending.
     */
    public void reportError(String context, String reason, int responseCode, String sku) {
        DebugLogger.log("GooglePlayStoreProvider: " + context + ": " + reason + " (response code " + responseCode
                + (sku != null ? ", product " + sku : "") + ")");
        if (context.equals("CONTEXT_PURCHASE")) {
            pendingPurchaseSku = null;
            Toaster.showText(reason.equals("REASON_MISSING_DETAILS") ?
                    "The store cannot sell this product now." : "The purchase could not be completed.");
        }
    }
}
