/*
 * STAND-IN for the connection to Google Play's billing service, which cannot be had here.
 * The app's store provider (unnamed.GooglePlayStoreProvider) talks to this client instead of the
 * one BillingClient.newBuilder builds. It answers at once, on the main thread: the connection
 * succeeds, the store lists no product details, no purchase exists and the purchase flow is
 * unavailable. Only a test's own call to addPurchase puts a purchase in it; nothing in the app
 * calls addPurchase.
 */
package stubs.billing;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.PriceChangeConfirmationListener;
import com.android.billingclient.api.PriceChangeFlowParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public final class StoreBillingClient extends BillingClient {
    /**
     * Purchases set by tests, each with its product type ("inapp" or "subs").
     */
    private static final ArrayList<Purchase> purchases = new ArrayList<>();
    private static final ArrayList<String> purchaseTypes = new ArrayList<>();

    /**
     * The listener is kept but never called in this stub, whereas the Play Billing library calls
     * it with the result of each purchase flow.
     */
    private final PurchasesUpdatedListener purchasesUpdatedListener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private int connectionState = ConnectionState.DISCONNECTED;

    public StoreBillingClient(PurchasesUpdatedListener purchasesUpdatedListener) {
        this.purchasesUpdatedListener = purchasesUpdatedListener;
    }

    /**
     * For tests only: adds a completed, not yet acknowledged purchase of sku ("inapp" product, or
     * "subs" for a subscription) that later purchase queries return.
     */
    public static synchronized Purchase addPurchase(String sku, String type) {
        try {
            JSONObject json = new JSONObject();
            json.put("orderId", "order." + UUID.randomUUID());
            json.put("productId", sku);
            json.put("purchaseTime", System.currentTimeMillis());
            json.put("purchaseState", 0);
            json.put("purchaseToken", UUID.randomUUID().toString());
            json.put("acknowledged", false);
            Purchase purchase = new Purchase(json.toString(), "");
            purchases.add(purchase);
            purchaseTypes.add(type);
            return purchase;
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * For tests only: removes every purchase added by addPurchase.
     */
    public static synchronized void clearPurchases() {
        purchases.clear();
        purchaseTypes.clear();
    }

    private static synchronized List<Purchase> purchasesOfType(String type) {
        ArrayList<Purchase> list = new ArrayList<>();
        for (int i = 0; i < purchases.size(); i++) {
            if (purchaseTypes.get(i).equals(type)) {
                list.add(purchases.get(i));
            }
        }
        return list;
    }

    private static synchronized void markAcknowledged(String token) {
        for (int i = 0; i < purchases.size(); i++) {
            Purchase purchase = purchases.get(i);
            if (purchase.getPurchaseToken().equals(token)) {
                try {
                    JSONObject json = new JSONObject(purchase.getOriginalJson());
                    json.put("acknowledged", true);
                    purchases.set(i, new Purchase(json.toString(), ""));
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
    }

    private static BillingResult result(int responseCode, String message) {
        return BillingResult.newBuilder().setResponseCode(responseCode).setDebugMessage(message).build();
    }

    @Override
    public int getConnectionState() {
        return connectionState;
    }

    @Override
    public boolean isReady() {
        return connectionState == ConnectionState.CONNECTED;
    }

    @Override
    public void startConnection(final BillingClientStateListener listener) {
        connectionState = ConnectionState.CONNECTED;
        // Setup always reports OK here, whereas the library can report failures such as
        // BILLING_UNAVAILABLE.
        mainHandler.post(() -> listener.onBillingSetupFinished(result(BillingResponseCode.OK, "")));
    }

    @Override
    public void endConnection() {
        connectionState = ConnectionState.CLOSED;
    }

    @Override
    public BillingResult isFeatureSupported(String feature) {
        // Every feature is reported unsupported here, whatever is asked, whereas the library
        // answers per feature.
        return result(BillingResponseCode.FEATURE_NOT_SUPPORTED, "Not supported by the stand-in store");
    }

    @Override
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        // No purchase screen opens and no purchase ever results here, whereas the library shows
        // Google Play's purchase flow.
        return result(BillingResponseCode.BILLING_UNAVAILABLE, "The stand-in store sells nothing");
    }

    @Override
    public void launchPriceChangeConfirmationFlow(Activity activity, PriceChangeFlowParams params,
                                                  final PriceChangeConfirmationListener listener) {
        mainHandler.post(() -> listener.onPriceChangeConfirmationResult(
                result(BillingResponseCode.FEATURE_NOT_SUPPORTED, "Not supported by the stand-in store")));
    }

    @Override
    public Purchase.PurchasesResult queryPurchases(String skuType) {
        if (!isReady()) {
            return new Purchase.PurchasesResult(result(BillingResponseCode.SERVICE_DISCONNECTED, "Not connected"), null);
        }
        return new Purchase.PurchasesResult(result(BillingResponseCode.OK, ""), purchasesOfType(skuType));
    }

    @Override
    public void queryPurchasesAsync(final String skuType, final PurchasesResponseListener listener) {
        final Purchase.PurchasesResult purchasesResult = queryPurchases(skuType);
        final List<Purchase> list = purchasesResult.getPurchasesList() != null ?
                purchasesResult.getPurchasesList() : new ArrayList<Purchase>();
        mainHandler.post(() -> listener.onQueryPurchasesResponse(purchasesResult.getBillingResult(), list));
    }

    @Override
    public void queryPurchaseHistoryAsync(String skuType, final PurchaseHistoryResponseListener listener) {
        // History is always empty here, even after addPurchase and without a connection, whereas
        // the library returns the account's past purchases.
        mainHandler.post(() -> listener.onPurchaseHistoryResponse(result(BillingResponseCode.OK, ""), new ArrayList<>()));
    }

    @Override
    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener listener) {
        mainHandler.post(() -> listener.onSkuDetailsResponse(
                result(isReady() ? BillingResponseCode.OK : BillingResponseCode.SERVICE_DISCONNECTED, ""),
                new ArrayList<SkuDetails>()));
    }

    @Override
    public void acknowledgePurchase(final AcknowledgePurchaseParams params, final AcknowledgePurchaseResponseListener listener) {
        markAcknowledged(params.getPurchaseToken());
        mainHandler.post(() -> listener.onAcknowledgePurchaseResponse(result(BillingResponseCode.OK, "")));
    }

    @Override
    public void consumeAsync(final ConsumeParams params, final ConsumeResponseListener listener) {
        // Nothing is ever consumed here, not even a purchase added with addPurchase, whereas the
        // library consumes an owned purchase and answers OK.
        mainHandler.post(() -> listener.onConsumeResponse(
                result(BillingResponseCode.ITEM_NOT_OWNED, "Nothing to consume"), params.getPurchaseToken()));
    }
}
