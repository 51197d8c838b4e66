/*
 * Callbacks for whether the user accepted or dismissed a confirmation.
 */
package app.account;

public interface ConfirmationListener {
    void onAccepted();
    void onDismissed();
}
