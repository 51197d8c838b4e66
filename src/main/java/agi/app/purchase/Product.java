/*
 * Common type for this package's products; it adds nothing to PurchasableProduct.
 */
package agi.app.purchase;

import agi.account.PurchasableProduct;

public interface Product extends PurchasableProduct {
}
