/*
 * Receives the single outcome of a DraftLoader load: the draft, or failure.
 */
package app.client.storage;

import agi.apiclient.content.Draft;

public interface DraftLoaderCallback {
    void onFailed();

    void onDraftLoaded(Draft draft);
}
