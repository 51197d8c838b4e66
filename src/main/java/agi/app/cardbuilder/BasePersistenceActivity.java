/*
 * Lets screens read, forward and remove a fixed set of named extras in an Intent, so that state
 * can travel from one activity to the next. hasExtraKey and removeIntentExtra work on this
 * activity's own Intent, removeExtraFrom works on any given Intent, and copyExtras copies known
 * extras from this activity's Intent into a new one. Each method checks keys through its own list,
 * and the lists are not identical. A removal made with removeIntentExtra changes what later calls
 * to hasExtraKey and copyExtras see, since they all read getIntent().
 */
package agi.app.cardbuilder;

import agi.app.AGIActivity;

import android.content.Intent;
import android.os.Bundle;

/**
 * Base {@code Activity} which manages persistence of {@code Bundle}.
 * Known extras of its {@code Intent} are treated as state variables.
 */
public class BasePersistenceActivity extends AGIActivity {

    /**
     * Returns null when the launching Intent carried no extras; every caller here checks for that
     * before use.
     */
    public Bundle getIntentExtras() {
        return getIntent().getExtras();
    }

    /**
     * The answer is true only when the key is one of the names checked below and the bundle holds
     * it.
     */
    public boolean hasExtraKey(final String key) {
        Bundle bundle = getIntentExtras();
        // An Intent with no extras has no keys at all, so the answer is false for any key.
        if (bundle == null) {
            return false;
        }
        // Each branch checks the bundle for exactly the name it just matched, so a key that is
        // present gives true only if it appears in this chain.
        if (key.equals("agi.app.extras.thumb")) {
            return bundle.containsKey("agi.app.extras.thumb");
        } else if (key.equals("agi.app.extras.draft_id")) {
            return bundle.containsKey("agi.app.extras.draft_id");
        } else if (key.equals("agi.app.extras.homepage_categories_state")) {
            return bundle.containsKey("agi.app.extras.homepage_categories_state");
        } else if (key.equals("agi.app.extras.homepage_products_state")) {
            return bundle.containsKey("agi.app.extras.homepage_products_state");
        } else if (key.equals("agi.app.extras.homepage_carousel_state")) {
            return bundle.containsKey("agi.app.extras.homepage_carousel_state");
        } else if (key.equals("agi.app.extras.homepage_no_splash")) {
            return bundle.containsKey("agi.app.extras.homepage_no_splash");
        } else if (key.equals("agi.app.extras.homepage_scroll_state")) {
            return bundle.containsKey("agi.app.extras.homepage_scroll_state");
        } else if (key.equals("agi.app.extras.homepage_preview_state")) {
            return bundle.containsKey("agi.app.extras.homepage_preview_state");
        } else if (key.equals("agi.app.extras.photo_valid")) {
            return bundle.containsKey("agi.app.extras.photo_valid");
        } else if (key.equals("agi.app.extras.message_validation")) {
            return bundle.containsKey("agi.app.extras.message_validation");
        } else if (key.equals("agi.util.PurchaseManager.extra_purchase_sku")) {
            return bundle.containsKey("agi.util.PurchaseManager.extra_purchase_sku");
        }
        // Any other key gives false, even when the bundle holds it; for example,
        // hasExtraKey("agi.app.extras.page_index") is false here although copyExtras forwards that
        // extra.
        return false;
    }

    /**
     * This performs a blind-copy of any extras that are recognized by the Activities in
     * the card creation flow to the specified Intent parameter. Generally, this is used
     * to pass along Intent data between activities that will be performing a startActivity().
     *
     * @param intent Intent to which extras that exist in the current Activity should be
     *               copied into.
     */
    public void copyExtras(Intent intent) {
        // A null target is ignored instead of failing.
        if (intent == null) {
            return;
        }
        // With no extras in this activity's Intent nothing is copied and the target keeps its own
        // extras.
        Bundle extras = getIntentExtras();
        if (extras != null) {
            // Each extra is read with a typed getter and written back with the same type. If an
            // extra was stored under another type, Android's Bundle getter returns its default, so
            // the target gets 0, false or null instead; for example, a draft id put as an int is
            // copied as 0L.
            if (extras.containsKey("agi.app.extras.draft_id")) {
                intent.putExtra("agi.app.extras.draft_id",
                        extras.getLong("agi.app.extras.draft_id"));
            }

            // Keys are copied one at a time and only when present, so an absent key never
            // overwrites an extra already on the target.
            if (extras.containsKey("agi.app.extras.thumb")) {
                intent.putExtra("agi.app.extras.thumb",
                        extras.getString("agi.app.extras.thumb"));
            }

            if (extras.containsKey("agi.app.extras.homepage_no_splash")) {
                intent.putExtra("agi.app.extras.homepage_no_splash",
                        extras.getBoolean("agi.app.extras.homepage_no_splash"));
            }

            // The category state is an int array and is copied as one.
            if (extras.containsKey("agi.app.extras.homepage_categories_state")) {
                intent.putExtra("agi.app.extras.homepage_categories_state",
                        extras.getIntArray("agi.app.extras.homepage_categories_state"));
            }

            // The products, carousel and scroll states are each copied as a single int.
            if (extras.containsKey("agi.app.extras.homepage_products_state")) {
                intent.putExtra("agi.app.extras.homepage_products_state",
                        extras.getInt("agi.app.extras.homepage_products_state"));
            }

            if (extras.containsKey("agi.app.extras.homepage_carousel_state")) {
                intent.putExtra("agi.app.extras.homepage_carousel_state",
                        extras.getInt("agi.app.extras.homepage_carousel_state"));
            }

            if (extras.containsKey("agi.app.extras.homepage_scroll_state")) {
                intent.putExtra("agi.app.extras.homepage_scroll_state",
                        extras.getInt("agi.app.extras.homepage_scroll_state"));
            }

            // The preview state travels as a String, unlike the other homepage states.
            if (extras.containsKey("agi.app.extras.homepage_preview_state")) {
                intent.putExtra("agi.app.extras.homepage_preview_state",
                        extras.getString("agi.app.extras.homepage_preview_state"));
            }

            if (extras.containsKey("agi.app.extras.photo_valid")) {
                intent.putExtra("agi.app.extras.photo_valid",
                        extras.getInt("agi.app.extras.photo_valid"));
            }

            if (extras.containsKey("agi.app.extras.message_validation")) {
                intent.putExtra("agi.app.extras.message_validation",
                        extras.getBoolean("agi.app.extras.message_validation"));
            }

            // The page index is forwarded here although hasExtraKey and both removal methods have
            // no branch for it.
            if (extras.containsKey("agi.app.extras.page_index")) {
                intent.putExtra("agi.app.extras.page_index",
                        extras.getInt("agi.app.extras.page_index"));
            }

            // The purchase SKU uses a key outside the agi.app.extras names and is copied as a
            // String.
            if (extras.containsKey("agi.util.PurchaseManager.extra_purchase_sku")) {
                intent.putExtra("agi.util.PurchaseManager.extra_purchase_sku",
                        extras.getString("agi.util.PurchaseManager.extra_purchase_sku"));
            }
        }
    }

    /**
     * Changes this activity's own Intent, so hasExtraKey, copyExtras and getIntentExtras all stop
     * seeing the key afterwards. A key not named below, or an Intent with no extras, leaves it
     * unchanged.
     */
    public void removeIntentExtra(final String key) {
        Bundle extras = getIntentExtras();
        // At most one branch matches, so each call removes at most one extra.
        if (extras != null) {
            if (key.equals("agi.app.extras.homepage_categories_state")
                    && extras.containsKey(
                    "agi.app.extras.homepage_categories_state")) {
                getIntent().removeExtra("agi.app.extras.homepage_categories_state");
            } else if (key.equals("agi.app.extras.draft_id")
                    && extras.containsKey(
                    "agi.app.extras.draft_id")) {
                getIntent().removeExtra("agi.app.extras.draft_id");
            } else if (key.equals("agi.app.extras.thumb")
                    && extras.containsKey(
                    "agi.app.extras.thumb")) {
                getIntent().removeExtra("agi.app.extras.thumb");
            } else if (key.equals("agi.app.extras.homepage_products_state")
                    && extras.containsKey(
                    "agi.app.extras.homepage_products_state")) {
                getIntent().removeExtra("agi.app.extras.homepage_products_state");
            } else if (key.equals("agi.app.extras.homepage_carousel_state")
                    && extras.containsKey(
                    "agi.app.extras.homepage_carousel_state")) {
                getIntent().removeExtra("agi.app.extras.homepage_carousel_state");
            } else if (key.equals("agi.app.extras.homepage_no_splash")
                    && extras.containsKey(
                    "agi.app.extras.homepage_no_splash")) {
                getIntent().removeExtra("agi.app.extras.homepage_no_splash");
            } else if (key.equals("agi.app.extras.homepage_scroll_state")
                    && extras.containsKey(
                    "agi.app.extras.homepage_scroll_state")) {
                getIntent().removeExtra("agi.app.extras.homepage_scroll_state");
            } else if (key.equals("agi.app.extras.homepage_preview_state")
                    && extras.containsKey(
                    "agi.app.extras.homepage_preview_state")) {
                getIntent().removeExtra("agi.app.extras.homepage_preview_state");
            } else if (key.equals("agi.app.extras.message_validation")) {
                getIntent().removeExtra("agi.app.extras.message_validation");
            } else if (key.equals("agi.app.extras.photo_valid")
                    && extras.containsKey(
                    "agi.app.extras.photo_valid")) {
                getIntent().removeExtra("agi.app.extras.photo_valid");
            } else if (key.equals("agi.util.PurchaseManager.extra_purchase_sku")) {
                getIntent().removeExtra("agi.util.PurchaseManager.extra_purchase_sku");
            }
        }
    }

    /**
     * Does the same as removeIntentExtra but on the Intent passed in, for example one just filled
     * by copyExtras, before it is started. A null Intent is ignored.
     */
    public void removeExtraFrom(final String key, Intent intent) {
        if (intent == null) {
            return;
        }
        // The check reads the given Intent's own extras, not this activity's.
        Bundle extras = intent.getExtras();
        if (extras != null) {
            // Here every branch checks that the extra is present before removing it, and a key not
            // named in the chain changes nothing.
            if (key.equals("agi.app.extras.homepage_categories_state")
                    && extras.containsKey(
                    "agi.app.extras.homepage_categories_state")) {
                intent.removeExtra("agi.app.extras.homepage_categories_state");
            } else if (key.equals("agi.app.extras.draft_id")
                    && extras.containsKey(
                    "agi.app.extras.draft_id")) {
                intent.removeExtra("agi.app.extras.draft_id");
            } else if (key.equals("agi.app.extras.thumb")
                    && extras.containsKey(
                    "agi.app.extras.thumb")) {
                intent.removeExtra("agi.app.extras.thumb");
            } else if (key.equals("agi.app.extras.homepage_products_state")
                    && extras.containsKey(
                    "agi.app.extras.homepage_products_state")) {
                intent.removeExtra("agi.app.extras.homepage_products_state");
            } else if (key.equals("agi.app.extras.homepage_carousel_state")
                    && extras.containsKey(
                    "agi.app.extras.homepage_carousel_state")) {
                intent.removeExtra("agi.app.extras.homepage_carousel_state");
            } else if (key.equals("agi.app.extras.homepage_no_splash")
                    && extras.containsKey(
                    "agi.app.extras.homepage_no_splash")) {
                intent.removeExtra("agi.app.extras.homepage_no_splash");
            } else if (key.equals("agi.app.extras.homepage_scroll_state")
                    && extras.containsKey(
                    "agi.app.extras.homepage_scroll_state")) {
                intent.removeExtra("agi.app.extras.homepage_scroll_state");
            } else if (key.equals("agi.app.extras.homepage_preview_state")
                    && extras.containsKey(
                    "agi.app.extras.homepage_preview_state")) {
                intent.removeExtra("agi.app.extras.homepage_preview_state");
            } else if (key.equals("agi.app.extras.message_validation")
                    && extras.containsKey(
                    "agi.app.extras.message_validation")) {
                intent.removeExtra("agi.app.extras.message_validation");
            } else if (key.equals("agi.app.extras.photo_valid")
                    && extras.containsKey(
                    "agi.app.extras.photo_valid")) {
                intent.removeExtra("agi.app.extras.photo_valid");
            } else if (key.equals("agi.util.PurchaseManager.extra_purchase_sku")
                    && extras.containsKey(
                    "agi.util.PurchaseManager.extra_purchase_sku")) {
                intent.removeExtra("agi.util.PurchaseManager.extra_purchase_sku");
            }
        }
    }
}
