/*
 * Reports the end of a purchase as success or error, with no details.
 */
package app.purchase2;

public interface PurchaseCallback {

    void onSuccess();

    void onError();
}
