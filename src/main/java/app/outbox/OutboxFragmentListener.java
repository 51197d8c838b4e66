/*
 * Callback told about the outbox fragment once that fragment is ready.
 */
package app.outbox;

import agi.app.outbox.OutboxFragment;

public interface OutboxFragmentListener {
    void onFragmentReady(OutboxFragment fragment);
}
