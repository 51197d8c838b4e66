package com.callelin.send;

import app.send.SendOptionsActivityBase;

/**
 * The delivery method screen (action view_send_options): agi.app.send.SendOptionsActivity's
 * options, injected through its Hilt base.
 */
public class SendOptionsActivity extends SendOptionsActivityBase {
}
