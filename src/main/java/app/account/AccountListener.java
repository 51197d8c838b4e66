/*
 * Callbacks for when the user signs in and when they sign out.
 */
package app.account;

public interface AccountListener {
    void onSignedIn();

    void onSignedOut();
}
