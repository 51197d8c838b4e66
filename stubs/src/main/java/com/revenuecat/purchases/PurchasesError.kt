// Stands in for com.revenuecat.purchases.PurchasesError, PurchasesErrorCode and Store (the RevenueCat
// SDK, which no registry serves): why a call failed, and the stores the SDK knows.
package com.revenuecat.purchases

/**
 * Unlike this stub, the SDK's PurchasesErrorCode has more codes, PaymentPendingError among them,
 * and other description texts.
 */
class PurchasesError(val code: PurchasesErrorCode, val underlyingErrorMessage: String? = null) {
    val message: String = code.description
}

enum class PurchasesErrorCode(val description: String) {
    UnknownError("Something went wrong."),
    PurchaseCancelledError("The user cancelled the purchase."),
    StoreProblemError("The store could not be reached."),
    PurchaseNotAllowedError("Purchases are not allowed here."),
    PurchaseInvalidError("The purchase request is not valid."),
    ProductNotAvailableForPurchaseError("The product cannot be bought."),
    ProductAlreadyPurchasedError("The user already owns the product."),
    ReceiptAlreadyInUseError("The receipt belongs to another user."),
    InvalidCredentialsError("The API key is not valid."),
    UnexpectedBackendResponseError("The server answered in an unexpected form."),
    InvalidAppUserIdError("The app user id is not valid."),
    OperationAlreadyInProgressError("Another operation is still running."),
    UnknownBackendError("The server failed."),
    InsufficientPermissionsError("The app lacks a permission it needs to buy."),
    NetworkError("The network request failed."),
    IneligibleError("The user cannot do this."),
    InvalidSubscriberAttributesError("Some subscriber attributes are not valid."),
}

/**
 * The SDK's Store also has APP_STORE, STRIPE and other values.
 */
enum class Store { PLAY_STORE, AMAZON }
