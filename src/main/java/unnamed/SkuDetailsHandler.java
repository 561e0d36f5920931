/*
 * Handles one SKU details query result for either subscriptions or in-app products, as the
 * subscriptions flag says, and writes the details of known SKUs into the maps held by the billing
 * provider. It then updates the provider's query time and retry counter for that product type.
 * When the result is short or failed, it schedules a delayed re-query through a DeferredTask.
 * Finally it resumes a pending purchase of that type if its details are now cached, or reports the
 * missing details.
 */
package unnamed;

import android.os.Handler;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsResponseListener;

import com.zalberio.completetrainerapps.App;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class SkuDetailsHandler implements SkuDetailsResponseListener {
    public final GooglePlayStoreProvider billing;
    /**
     * Chooses which map, timestamp and retry counter this handler updates.
     */
    public final boolean subscriptions;

    public SkuDetailsHandler(GooglePlayStoreProvider billing, boolean subscriptions) {
        this.billing = billing;
        this.subscriptions = subscriptions;
    }

    @Override
    public final void onSkuDetailsResponse(BillingResult result, List<SkuDetails> responseItems) {
        // Reference to billing variables
        HashMap<String, SkuDetails> inappSkuDetailsHashMap = billing.inappSkuDetails;
        HashMap<String, SkuDetails> subscriptionsSKUDetailsHashMap = billing.subscriptionSkuDetails;
        LicenseManager licenseManager = billing.licenseManager;

        int responseCode = result.getResponseCode();

        // The billing client gives no list on some errors.
        List<SkuDetails> skuDetailsList = responseItems != null ? responseItems : new ArrayList<SkuDetails>();
        // Counts only the SKUs in this response that licenseManager lists in allSkus; null entries
        // and unknown SKUs are skipped.
        int skuDetailsListSize = 0;
        if (!skuDetailsList.isEmpty()) {
            for (SkuDetails skuDetails : skuDetailsList) {
                if (skuDetails == null) {
                    continue;
                }
                String sku = skuDetails.getSku();
                if (licenseManager.allSkus.contains(sku)) {
                    String tag = Constants.TAG;
                    if (subscriptions)
                        subscriptionsSKUDetailsHashMap.put(sku, skuDetails);
                    else
                        inappSkuDetailsHashMap.put(sku, skuDetails);
                    skuDetailsListSize++;
                }
            }
        }
        // This compares one response's count with both lists combined. With 2 subscription and 3
        // in-app SKUs, a single response must hold all 5 known SKUs for the query time to be
        // stored and the counter reset.
        if (
                skuDetailsListSize == (licenseManager.subscriptionSkus.size() + licenseManager.inappSkus.size())
                ) {
            String tag = Constants.TAG;
            if (subscriptions) {
                billing.lastSubscriptionQueryTime = System.currentTimeMillis();
                billing.subscriptionRetryCount = 0;
            }
            else {
                billing.lastInappQueryTime = System.currentTimeMillis();
                billing.inappRetryCount = 0;
            }
        }
        else {
            // Otherwise a retry is considered only on a non-zero response code, or when the raw
            // list, unknown and null entries included, is shorter than this type's SKU list.
            if (responseCode != 0 ||
                    skuDetailsList.size() < (subscriptions ? licenseManager.subscriptionSkus.size() :
                        licenseManager.inappSkus.size())) {
                if (responseCode != 0)
                    DebugLogger.log("GooglePlayStoreProvider: onSkuDetailsResponse(): error. Error code: " + responseCode);
                else
                    DebugLogger.log("GooglePlayStoreProvider: onSkuDetailsResponse(): error. skuDetailsList size is " + skuDetailsList.size());
                // If the query failed, try again after a delay, a limited number of times.
                if ((subscriptions && billing.subscriptionRetryCount < 2) ||
                        (!subscriptions && billing.inappRetryCount < 2)) {
                    // The counter is raised before scheduling, so the first retry waits 1 × 10000
                    // = 10000 ms and the second 20000 ms; a third failure finds the counter at 2
                    // and gives up.
                    if (subscriptions)
                        billing.subscriptionRetryCount++;
                    else
                        billing.inappRetryCount++;
                    DebugLogger.log("GooglePlayStoreProvider: onSkuDetailsResponse(): trying again in a moment");

                    // Query again later
                    Handler backgroundHandler = App.instance.getBackgroundHandler();
                    // With no background handler the counter is still raised, but no query is
                    // scheduled.
                    if (backgroundHandler != null) {
                        backgroundHandler.postDelayed(new DeferredTask(1, billing, subscriptions), (subscriptions ?
                                billing.subscriptionRetryCount :
                                billing.inappRetryCount) * 10000);
                    }
                } else {
                    // Resetting to 0 lets a later query start a fresh round of two retries.
                    if (subscriptions)
                        billing.subscriptionRetryCount = 0;
                    else
                        billing.inappRetryCount = 0;
                    DebugLogger.logError("GooglePlayStoreProvider: onSkuDetailsResponse(): too many retries, giving up.");
                }
            }
        }

        // We might need to continue with a purchase
        if (billing.pendingPurchaseSku != null)
            if ((subscriptions &&
                    licenseManager.subscriptionSkus.contains(
                            LicenseManager.stripYearlySuffix(billing.pendingPurchaseSku))) ||
                    (!subscriptions &&
                            licenseManager.inappSkus.contains(billing.pendingPurchaseSku))
            ) {
                // Reached whatever the query outcome, when the pending SKU belongs to this product
                // type. Subscription SKUs are matched with the yearly suffix stripped, yet
                // continuePurchase receives the unstripped SKU.
                String sku = billing.pendingPurchaseSku;
                SkuDetails details = (subscriptions ? subscriptionsSKUDetailsHashMap.get(
                        LicenseManager.stripYearlySuffix(sku)) :
                        inappSkuDetailsHashMap.get(sku));
                if (details != null) {
                    billing.continuePurchase(sku);
                } else {
                    billing.reportError(
                            "CONTEXT_PURCHASE",
                            "REASON_MISSING_DETAILS",
                            0,
                            sku
                    );
                }
            }
    }
}
