package com.callelin.app;

import agi.app.AgiAppIntent;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import app.client.storage.BroadcastHelper;

/**
 * This is a simple BroadcastReceiver that raises or lowers the shields based on defined broadcast
 * actions. The shield's state (shields either being raised or lowered) is persisted in the default
 * shared preferences.
 * <br/><br/>
 * The action to raise the shields is built from "agi.content.actions.RAISE_SHIELDS"
 * <br/><br/>
 * The action to lower the shields is built from "agi.content.actions.LOWER_SHIELDS"
 */
public class ShieldsReceiver extends BroadcastReceiver {

    public boolean isShieldsRaised(Context ctx) {
        // An unset preference counts as lowered.
        return PreferenceManager.getDefaultSharedPreferences(ctx).getBoolean(raiseShieldsKey(ctx), false);
    }

    public final void setShieldsRaised(Context ctx, boolean raised) {
        final SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(ctx).edit();
        edit.putBoolean(raiseShieldsKey(ctx), raised);
        // commit writes synchronously, so the state is stored before raiseShields opens the
        // shields screen.
        edit.commit();
    }

    public final String raiseShieldsKey(Context ctx) {
        // The key is the built raise action name itself, so it is scoped the same way as the
        // broadcast.
        return BroadcastHelper.buildActionName(ctx, "agi.content.actions.RAISE_SHIELDS");
    }

    public void lowerShields(Context ctx) {
        setShieldsRaised(ctx, false);
    }

    public void raiseShields(Context ctx) {
        setShieldsRaised(ctx, true);
        // The receiver's context is not an activity, so the shields screen starts in a new task.
        ctx.startActivity(new Intent(AgiAppIntent.toIntentAction(AgiAppIntent.Action.VIEW_SHIELDS))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    @Override
    public void onReceive(Context ctx, Intent intent) {
        String raiseAction = BroadcastHelper.buildActionName(ctx, "agi.content.actions.RAISE_SHIELDS");
        String lowerAction = BroadcastHelper.buildActionName(ctx, "agi.content.actions.LOWER_SHIELDS");

        if (intent.getAction().equals(raiseAction)) {
            // Each branch acts only on a real change of state, so a repeated raise broadcast does
            // not reopen the shields screen.
            if (!isShieldsRaised(ctx)) {
                raiseShields(ctx);
            }
        } else if (intent.getAction().equals(lowerAction)) {
            if (isShieldsRaised(ctx)) {
                lowerShields(ctx);
            }
        }
    }
}
