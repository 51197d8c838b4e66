/*
 * Concrete shields screen; all its behavior and injection come from Hilt_CalleLinShieldsActivity.
 */
package com.callelin.app;

public final class CalleLinShieldsActivity extends Hilt_CalleLinShieldsActivity { }
