/*
 * Events the purchase flow reports, from readiness to subscription purchase success or failure.
 */
package agi.app.purchase;

public enum Action {
  READY,
  ON_SUBSCRIPTION_STATUS_LOADED,
  ON_VALIDATE,
  DID_PURCHASE_SUBSCRIPTION,
  ERROR_PURCHASE_SUBSCRIPTION,
}
