/*
 * Names the phases of an outbox load or cancel: the error, about to start, and finished phases.
 */
package agi.app.outbox;

public enum Action
{
    ERROR_LOAD,
    WILL_LOAD,
    DID_LOAD,

    ERROR_CANCEL,
    WILL_CANCEL,
    DID_CANCEL
}
