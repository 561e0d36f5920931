package unnamed;

import android.app.Activity;
import android.text.TextUtils;

import com.zalberio.completetrainerapps.App;
import com.zalberio.completetrainerapps.api.data.UserLicense;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The app's licences: the products sold in the store, the licences in force and whether the app is
 * unlocked (licenseValid). Licences are granted and removed by the store provider (paddle) after
 * it has queried the store's purchases.
 */
public final class LicenseManager {
    public final ArrayList<String> inappSkus = new ArrayList<>(Arrays.asList("full_app_unlock_crt"));
    public final ArrayList<String> subscriptionSkus = new ArrayList<>(Arrays.asList(
            "cloud_sync_and_web_access_crt", "cloud_sync_and_web_access_crt_yearly"));
    public final ArrayList<String> allSkus = new ArrayList<>();

    /**
     * Licences in force. Changes are made under lock, then onLicensesChanged is called.
     */
    public final ArrayList licenses = new ArrayList();
    /**
     * Licences that the store provider has reported in this session.
     */
    public final ArrayList pendingLicenses = new ArrayList();
    public final Object lock = new Object();

    /**
     * True while a full-app licence is in force: the app is unlocked.
     */
    public boolean licenseValid = false;
    /**
     * True once the store has answered, so that store pages and purchases can be offered.
     */
    public boolean enabled = false;
    /**
     * Set when a purchase flow was launched; the next resume refreshes the user session.
     */
    public boolean purchasePending = false;

    public GooglePlayStoreProvider paddle;

    public LicenseManager() {
        allSkus.addAll(inappSkus);
        allSkus.addAll(subscriptionSkus);
        // Every start of the app counts as one session.
        App.cacheInt("sessionCount", getSessionCount() + 1);
    }

    /**
     * Creates the store provider if there is none yet.
     */
    public void initPaddle() {
        if (paddle == null) {
            paddle = new GooglePlayStoreProvider(this);
        }
    }

    public int getSessionCount() {
        return App.getCachedInt("sessionCount", 0);
    }

    /**
     * @return true if the list holds a licence for sku
     */
    public boolean hasActiveLicense(String sku, List list) {
        synchronized (lock) {
            for (Object license : list) {
                if (license != null && TextUtils.equals(((UserLicense) license).sku, sku)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Recomputes whether the app is unlocked. When a licence was added or removed, or the unlocked
     * state changed, the screens and the menu are refreshed.
     */
    public void onLicensesChanged(boolean changed) {
        boolean valid = hasActiveLicense("full_app_unlock_crt", licenses);
        boolean validityChanged = valid != licenseValid;
        licenseValid = valid;
        if (changed || validityChanged) {
            App.postToMain(new Runnable() {
                @Override
                public void run() {
                    if (App.instance.currentActivity != null) {
                        App.instance.currentActivity.invalidateOptionsMenu();
                        App.instance.currentActivity.notifyFragments(0);
                    }
                }
            });
        }
    }

    /**
     * The store's price of sku, or null while its details are not known.
     */
    public String getPrice(String sku) {
        if (paddle == null) {
            return null;
        }
        com.android.billingclient.api.SkuDetails details = paddle.inappSkuDetails.get(sku);
        if (details == null) {
            details = paddle.subscriptionSkuDetails.get(sku);
        }
        return details != null ? details.getPrice() : null;
    }

    /**
     * Starts buying sku from activity through the store provider.
     */
    public void purchase(Activity activity, String sku) {
        initPaddle();
        paddle.purchase(activity, sku);
    }

    /**
     * "x_yearly" gives "x"; any other sku is returned as it is.
     */
    public static String stripYearlySuffix(String sku) {
        return sku != null && sku.endsWith("_yearly") ? sku.substring(0, sku.length() - "_yearly".length()) : sku;
    }
}
