/*
 * Not built. The lines of PurchaseQueryCallback (mode 0) that were the library's
 * com.android.billingclient.api.BillingClientImpl.queryPurchasesAsync("subs", listener), inlined
 * in the first commit (nj is BillingClientImpl, h its executor with a 30 s timeout, u/g its
 * handler and executor, x the service-unavailable result, B its logging, pj BillingResult,
 * QueryPurchasesTask/TimeoutRunnable its tasks, BillingConstants/PurchaseLists the empty result).
 * PurchaseQueryCallback now calls that library method. The lines are kept here as they were.
 */
            final nj client = owner.billingClient;
            // The second stage receives the same list, so its results are appended after these.
            final PurchaseQueryCallback purchaseQueryCallback = new PurchaseQueryCallback(owner, purchases, 1);
            // The timeout is 30000 ms, i.e. 30 s. On a null return the second stage is called
            // directly with an error result and an empty list, so the final pass still runs.
            if (nj.h(new QueryPurchasesTask(client, purchaseQueryCallback, "subs"), 30000L, new TimeoutRunnable(14, (Object)
                  client, (Object)purchaseQueryCallback), client.u(), client.g()) == null) {
               final pj result = client.x();
               client.B(25, 9, result);
               BillingValue defaultValue = BillingConstants.DEFAULT;
               purchaseQueryCallback.onPurchasesQueried(result, PurchaseLists.EMPTY);
            }
