/*
 * Builds one ApiSession and the service objects that share it, and exposes each server call as a
 * method that answers through Callback. Calls that need more than one request chain them with Step
 * subclasses. Each Step's onSuccess starts the next request, and its inherited onError passes a
 * failure straight to the caller, so a chain stops at its first error. postDraft reloads the
 * configuration when the e-card link is still missing.
 */
package app.client;

import agi.account.PurchasableProduct;
import agi.apiclient.content.Draft;
import agi.apiclient.content.ECard;
import agi.client.types.ContactRecordList;
import agi.client.types.MailboxItemList;
import agi.client.types.User;
import agi.client.types.outbox.Status;
import agi.util.Environment;

import android.content.Context;
import android.net.Uri;

import app.api.ApiSession;
import app.api.AuthApi;
import app.api.ConfigApi;
import app.api.ContactsApi;
import app.api.EcardApi;
import app.api.MediaApi;
import app.api.PurchaseApi;
import app.api.RegistrationApi;
import app.api.UserService;

import java.util.List;
import java.util.Map;

/**
 * The app's one API client: sign-in, account, outbox, contacts, drafts, uploads and purchases, over
 * the services of app/api. One instance per process, made on first use (the application makes it
 * at start), when it loads the server's configuration.
 */
public class ApiClient {

    /**
     * The answer of every call: onSuccess with the value, or onError with the HTTP status (0 when
     * no response came), the server's error type and its message.
     */
    public interface Callback<T> {
        void onSuccess(T result);

        void onError(int status, String type, String message);
    }

    /**
     * One step of a call: its onSuccess goes on with the call, and its error ends the call with
     * the caller's callback.
     */
    private abstract static class Step<T> implements Callback<T> {
        /**
         * Typed Callback<?> because a step's result type differs from the caller's; only onError
         * is forwarded, and it carries no result.
         */
        private final Callback<?> callback;

        Step(Callback<?> callback) {
            this.callback = callback;
        }

        @Override
        public void onError(int status, String type, String message) {
            callback.onError(status, type, message);
        }
    }

    /**
     * Set once by getInstance and never cleared, not even by reset.
     */
    public static ApiClient instance;

    public final ApiSession session;
    public final AuthApi authApi;
    public final UserService userService;
    public final RegistrationApi registrationApi;
    public final ConfigApi configApi;
    public final ContactsApi contactsApi;
    public final EcardApi ecardApi;
    public final MediaApi mediaApi;
    public final PurchaseApi purchaseApi;

    /**
     * Every service gets the same session object; UserService also needs authApi, so authApi is
     * built first.
     */
    public ApiClient(Context context) {
        this.session = new ApiSession(context);
        this.authApi = new AuthApi(session);
        this.userService = new UserService(authApi, session);
        this.registrationApi = new RegistrationApi(session);
        this.configApi = new ConfigApi(session);
        this.contactsApi = new ContactsApi(session);
        this.ecardApi = new EcardApi(session);
        this.mediaApi = new MediaApi(session);
        this.purchaseApi = new PurchaseApi(session);

        // The server's flags (feature switches, minimum version, token cut-off) and links, which
        // ConfigApi stores itself.
        load(CONFIG_LOADED);
    }

    /** The answer of the configuration loads nothing waits for. */
    private static final Callback<Void> CONFIG_LOADED = new Callback<Void>() {
        @Override
        public void onSuccess(Void result) { }

        @Override
        public void onError(int status, String type, String message) { }
    };

    /**
     * synchronized, so two threads cannot both build an instance. Keeping the application context
     * means the client holds no activity.
     */
    public static synchronized ApiClient getInstance(Context context) {
        if (instance == null) {
            instance = new ApiClient(context.getApplicationContext());
        }

        return instance;
    }

    /**
     * Loads the server's configuration: feature flags and endpoint links.
     */
    public void load(Callback<Void> callback) {
        configApi.loadConfig(callback);
    }

    public boolean isLoggedIn() {
        // Signed in means only that a token is cached; refreshSession is what checks it against
        // the server.
        return session.getCache().getToken() != null;
    }

    public String getAccessToken() {
        return session.getCache().getToken();
    }

    public String getSessionId() {
        return session.getSessionId();
    }

    /**
     * The stored user, without a request; null when signed out.
     */
    public User getCurrentUser() {
        return userService.getCurrentUser();
    }

    /**
     * The stored user, or the server's when none is stored.
     */
    public void loadUser(Callback<User> callback) {
        userService.getUser(callback);
    }

    /**
     * refresh is passed through unchanged; signIn and refreshSession both pass true.
     */
    public void fetchUser(Callback<User> callback, boolean refresh) {
        userService.fetchUserFromServer(callback, refresh);
    }

    /**
     * Checks the session against the server: a token the server no longer takes signs the user
     * out.
     */
    public void refreshSession() {
        // The callback drops both answers, so the caller learns nothing of the outcome.
        userService.fetchUserFromServer(new Callback<User>() {
            @Override
            public void onSuccess(User result) { }

            @Override
            public void onError(int status, String type, String message) { }
        }, true);
    }

    public void signIn(String email, String password, String provider, final Callback<User> callback) {
        // The token is not used here. The user is fetched next, and that fetch's success or
        // failure is what the caller sees.
        authApi.authenticate(email, password, provider, new Step<String>(callback) {
            @Override
            public void onSuccess(String token) {
                userService.fetchUserFromServer(callback, true);
            }
        });
    }

    /**
     * Signs in again with the given address and password; a wrong password fails.
     */
    public void verifyPassword(String email, String password, Callback<User> callback) {
        // Runs a full sign-in, so the caller is answered exactly as by signIn.
        signIn(email, password, null, callback);
    }

    public void signOut() {
        authApi.logout();
    }

    /**
     * Forgets what belongs to the host in use: the signed-in session, the environment read from
     * the settings and the links its configuration gave, then loads the configuration of the host
     * the settings now name, so the next request goes there.
     */
    public void reset() {
        // Sign-out comes before the endpoints are cleared and rebuilt, and the configuration loads
        // last, once registerEndpoints has refilled the links.
        signOut();
        Environment.clearCurrent();
        session.endpoints.clear();
        session.registerEndpoints();
        load(CONFIG_LOADED);
    }

    /**
     * Creates the account, then signs it in.
     */
    public void register(final User user, final String password, boolean optIn,
            final Callback<User> callback) {
        // On success it signs in with the same e-mail and password, so the caller receives the
        // user from that sign-in; a failure at either step reaches the caller too.
        registrationApi.register(user, password, optIn, new Step<Void>(callback) {
            @Override
            public void onSuccess(Void result) {
                signIn(user.getEmail(), password, null, callback);
            }
        });
    }

    public void requestPasswordReset(String email, Callback<Void> callback) {
        userService.requestPasswordReset(email, callback);
    }

    public void updateUser(User user, Callback<User> callback) {
        userService.saveUserProfile(user, callback);
    }

    public void changePassword(String password, final Callback<User> callback) {
        // Answers with the stored user from getCurrentUser, without fetching it from the server
        // again.
        userService.saveUserField(password, new Step<Void>(callback) {
            @Override
            public void onSuccess(Void result) {
                callback.onSuccess(getCurrentUser());
            }
        });
    }

    /**
     * The first page of the signed-in user's outbox for the given status.
     */
    public void fetchMailbox(final Callback<MailboxItemList> callback, final Status status) {
        // The outbox needs the user, so the user is loaded first, stored or fetched; a failure
        // there ends the call before any outbox request.
        userService.getUser(new Step<User>(callback) {
            @Override
            public void onSuccess(User user) {
                userService.loadOutboxPage(user, callback, status);
            }
        });
    }

    /**
     * The sent cards.
     */
    public void fetchMailbox(Callback<MailboxItemList> callback) {
        fetchMailbox(callback, Status.SENT);
    }

    /**
     * The same two-step chain as fetchMailbox: the user first, then that user's contacts.
     */
    public void fetchContacts(final Callback<ContactRecordList> callback) {
        userService.getUser(new Step<User>(callback) {
            @Override
            public void onSuccess(User user) {
                contactsApi.loadContacts(user, callback);
            }
        });
    }

    /**
     * Sends the draft as an e-card to the server's "ecard" link, loading the configuration first
     * when that link is not known yet.
     */
    public void postDraft(final Draft draft, final Callback<ECard> callback) {
        // The link is looked up on every call rather than kept, and it is checked again after the
        // configuration load.
        if (session.getEndpoint("ecard") != null) {
            ecardApi.submitEcard(draft, session.getEndpoint("ecard"), callback);
            return;
        }

        configApi.loadConfig(new Step<Void>(callback) {
            @Override
            public void onSuccess(Void result) {
                if (session.getEndpoint("ecard") != null) {
                    ecardApi.submitEcard(draft, session.getEndpoint("ecard"), callback);
                } else {
                    // Status 0 follows Callback's rule for no response, because no e-card request
                    // was made.
                    callback.onError(0, "EcardLoadFailure", "The server gave no e-card link");
                }
            }
        });
    }

    /**
     * A sent card, by id or by its link.
     */
    public void fetchCard(String cardId, Callback<ECard> callback) {
        // cardId is passed on unchanged, whether it is an id or a link.
        ecardApi.loadEcardByUri(cardId, callback);
    }

    /**
     * Uploads the draft's local images and records their remote links in the draft.
     */
    public void uploadFiles(Draft draft, List<Uri> images, Callback<Void> callback) {
        // The images are handed over together with the draft, in which mediaApi records the remote
        // links.
        mediaApi.attachImages(draft, images, callback);
    }

    /**
     * Renders and uploads the draft's personalised pages (and its audio) for its product.
     */
    public void uploadMetadata(Draft draft, Map<Integer, List<Integer>> pages, List<Integer> thumbs,
            Callback<Void> callback) {
        mediaApi.submitWithProduct(draft, pages, thumbs, callback);
    }

    /**
     * Sends a store purchase to the server, which records what the user owns.
     */
    public void validatePurchase(PurchasableProduct product, Callback<Void> callback) {
        purchaseApi.submitPurchase(product, userService, callback);
    }
}
