/*
 * Concrete contacts activity whose behaviour all comes from its parent.
 */
package com.callelin.send;

public final class DeviceContactsActivity extends Hilt_DeviceContactsActivity {}
