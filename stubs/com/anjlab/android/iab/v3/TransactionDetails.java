/*
 * Billing stand-in (see BillingProcessor): a purchase's details. The stand-in never makes one;
 * only a test builds it, to hand it to onProductPurchased itself.
 */
package com.anjlab.android.iab.v3;

public class TransactionDetails {

    public final PurchaseInfo purchaseInfo;

    public TransactionDetails(String purchaseToken) {
        purchaseInfo = new PurchaseInfo(purchaseToken);
    }

    public static class PurchaseInfo {
        public final PurchaseData purchaseData;

        PurchaseInfo(String purchaseToken) {
            purchaseData = new PurchaseData(purchaseToken);
        }
    }

    public static class PurchaseData {
        public final String purchaseToken;

        PurchaseData(String purchaseToken) {
            this.purchaseToken = purchaseToken;
        }
    }
}
