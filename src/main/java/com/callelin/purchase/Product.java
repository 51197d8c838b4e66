package com.callelin.purchase;

import agi.account.PurchasableProduct;

/**
 * Product that can be purchased.
 */
public interface Product extends PurchasableProduct {
}
