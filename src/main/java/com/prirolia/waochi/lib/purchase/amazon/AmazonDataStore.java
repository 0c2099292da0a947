/*
 * Mutable state shared between the Amazon manager and its PurchasingListener. The manager writes
 * the setup values and the current purchase listener. The callbacks write the user id and the
 * initialized flag.
 */
package com.prirolia.waochi.lib.purchase.amazon;

import com.prirolia.waochi.lib.devicebridge.PurchaseListener;
import com.prirolia.waochi.lib.purchase.PurchaseManagerInterface;

import java.util.HashSet;

class AmazonDataStore {
    public HashSet<String> kanriYesSkulist;
    public PurchaseListener purchaseListener;
    public PurchaseManagerInterface exitact;
    public String currentUserID;
    public boolean isInitialized;
}
