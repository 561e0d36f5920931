/*
 * Collects the user's Play Billing purchases in two chained queries and turns them into license
 * changes. A callback in mode 0 takes the first query's result and appends it to the shared
 * purchases list. It then issues a "subs" query whose callback is a new instance in mode 1 holding
 * that same list. Any other mode runs the final pass over the combined list: it rebuilds the
 * owner's pending-purchase map, passes each purchase to handlePurchase, grants or revokes the
 * full-app license, grants the cloud license, resumes a waiting purchase and clears the owner's
 * querying flag.
 */
package unnamed;

import android.text.TextUtils;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.zalberio.completetrainerapps.App;
import com.zalberio.completetrainerapps.api.data.UserLicense;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

public final class PurchaseQueryCallback {
   public final GooglePlayStoreProvider owner;
   /**
    * Filled across both passes; the mode 0 instance and the mode 1 instance it creates hold the
    * same list object.
    */
   public final ArrayList purchases;
   /**
    * 0 selects the first pass; every other value selects the final pass.
    */
   public final int mode;

   public PurchaseQueryCallback(final GooglePlayStoreProvider owner, final ArrayList purchases, final int mode) {
      super();
      this.mode = mode;
      this.owner = owner;
      this.purchases = purchases;
   }

   public final void onPurchasesQueried(final BillingResult billingResult, final List list) {
      switch (this.mode) {
         case 0: {
            final GooglePlayStoreProvider owner = this.owner;
            final ArrayList purchases = this.purchases;
            // Without a billing client the callback returns at once, touching neither the list nor
            // the owner.
            if (owner.billingClient == null) {
               return;
            }
            // Any code but 0 (OK) reports a license-check error and ends the chain, so neither the
            // subs query nor the final pass runs. Codes -1, 2 and 12 (service disconnected,
            // service unavailable, network error) are reported as a disconnect; any other code,
            // e.g. 3, is reported as REASON_UNAVAILABLE.
            if (billingResult.getResponseCode() != 0) {
               DebugLogger.log("GooglePlayStoreProvider: Failed to query inventory: " +
                     billingResult.getResponseCode());
               ((GooglePlayStoreProvider)owner).reportError("CONTEXT_LICENSE_CHECK",
                     (billingResult.getResponseCode() == -1 || billingResult.getResponseCode() == 2 || billingResult.getResponseCode() ==
                            12) ? "REASON_DISCONNECTED" : "REASON_UNAVAILABLE",
                     billingResult.getResponseCode(),
                     owner.pendingPurchaseSku);
               return;
            }
            String tag = Constants.TAG;
            purchases.addAll(list);
            final BillingClient client = owner.billingClient;
            // The next callback shares this list, so the final pass sees in-app and subscription
            // purchases together.
            final PurchaseQueryCallback purchaseQueryCallback = new PurchaseQueryCallback(owner, purchases, 1);
            // The billing client answers the "subs" query with an error result and an empty list
            // when it cannot run it, so the final pass still runs.
            client.queryPurchasesAsync("subs", purchaseQueryCallback::onPurchasesQueried);
         }
         break;
         default: {
            final GooglePlayStoreProvider owner = this.owner;
            final ArrayList purchases = this.purchases;
            if (owner.billingClient == null) {
               return;
            }
            // Unlike the first pass, a failed subscription query is only logged, and the final
            // pass still runs on the purchases already collected.
            if (billingResult.getResponseCode() == 0) {
               String tag = Constants.TAG;
               purchases.addAll(list);
            }
            else {
               DebugLogger.log("GooglePlayStoreProvider: Failed to query inventory: " +
                     billingResult.getResponseCode());
            }
            ((GooglePlayStoreProvider)owner).pendingPurchases.clear();
            // The pending map was cleared just before and is rebuilt here: each purchase not in
            // state 1 (PURCHASED) is marked pending under its SKU. Only the first SKU of each
            // purchase is read.
            final Iterator iterator = purchases.iterator();
            Purchase fullAppPurchase = null;
            Purchase cloudPurchase = null;
            while (iterator.hasNext()) {
               final Purchase item = (Purchase) iterator.next();
               final String sku = (String)item.getSkus().get(0);
               if (item.getPurchaseState() != 1) {
                  ((GooglePlayStoreProvider)owner).pendingPurchases.put(sku, true);
               }
               ((GooglePlayStoreProvider)owner).handlePurchase(item);
               // If several purchases match, the last one in list order wins, for both the
               // full-app slot and the cloud slot.
               if (sku.equals("full_app_unlock_crt")) {
                  fullAppPurchase = item;
               }
               else {
                  // Either subscription, monthly or yearly, is the cloud purchase.
                  if (!owner.licenseManager.subscriptionSkus.contains(sku)) {
                     continue;
                  }
                  cloudPurchase = item;
               }
            }
            // The full-app item has three outcomes: owned (state 1), present but not owned (for
            // example pending), or absent when fullAppPurchase is null. When it is absent, both
            // flags are false.
            final boolean fullAppPurchased = fullAppPurchase != null && fullAppPurchase.getPurchaseState() == 1;
            final boolean fullAppNotPurchased = fullAppPurchase != null && fullAppPurchase.getPurchaseState() != 1;
            final boolean cloudPurchased = cloudPurchase != null && cloudPurchase.getPurchaseState() == 1;
            if (fullAppPurchased || fullAppNotPurchased) {
               final LicenseManager licenseManager = owner.licenseManager;
               // When the item is present in any state and a positive already-owned time is
               // cached, the cached time is dropped and license listeners are notified with false.
               if (App.getCachedLong("full_app_unlock_crt_itemAlreadyOwnedTime", -1L) > 0L) {
                  String tag = Constants.TAG;
                  App.removeCachedPreference("full_app_unlock_crt_itemAlreadyOwnedTime");
                  licenseManager.onLicensesChanged(false);
               }
            }
            if (fullAppPurchased) {
               String tag = Constants.TAG;
            }
            else if (fullAppNotPurchased) {
               String tag = Constants.TAG;
            }
            else {
               String tag = Constants.TAG;
            }
            // A present but unowned full-app purchase neither grants nor revokes, so the existing
            // licenses stay as they are; only an absent one revokes.
            if (fullAppPurchased) {
               owner.grantLicense("full_app_unlock_crt", fullAppPurchase);
            }
            else if (!fullAppNotPurchased) {
               final LicenseManager licenseManager = owner.licenseManager;
               boolean removed = false;
               // Removal runs under the license manager's lock. Every entry with the full-app SKU
               // is removed, and the flag passed on says whether any was.
               synchronized (licenseManager.lock) {
                  final ListIterator<Object> iterator2 = (ListIterator<Object>)licenseManager.licenses.listIterator();
                  while (iterator2.hasNext()) {
                     if (TextUtils.equals((CharSequence)((UserLicense) iterator2.next()).sku, (CharSequence)
                           "full_app_unlock_crt")) {
                        final String tag = Constants.TAG;
                        iterator2.remove();
                        removed = true;
                     }
                  }
               }
               licenseManager.onLicensesChanged(removed);
            }
            // The cloud license is only granted here; nothing in this pass removes it when the
            // subscription is absent.
            if (cloudPurchased) {
               owner.grantLicense("cloud_sync_and_web_access_crt", cloudPurchase);
            }
            // A purchase that is waiting is resumed only after the licenses are settled.
            if (owner.pendingPurchaseSku != null) {
               ((GooglePlayStoreProvider)owner).continuePurchase(owner.pendingPurchaseSku);
            }
            owner.querying = false;
         }
         break;
      }
   }
}
