/*
 * Wraps an Android runtime permission request for one Permission value and reports each outcome to
 * a PermissionListener: the parent fragment, the hosting activity, or a logging fallback. The
 * factory methods store the permission and display option in the arguments, and onCreate reads
 * them back. A click goes through onPermissionClicked, which executes, disables, shows a rationale
 * snackbar, requests the missing permissions directly, or points the user to the app settings. A
 * request result only records pendingAction; onResume then applies it, or else decides enable or
 * disable from the current grants and a one-time asked flag, and finally resets pendingAction to
 * NONE.
 */
package agi.app.settings;

import agi.app.AGIFragment;
import agi.app.R;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.audio.AudioUtils;
import app.settings.OneTimeFlags;
import app.util2.Logger;

import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.List;

public class PermissionsFragment extends AGIFragment {

    public interface PermissionListener {
        void onEnable(@NonNull Permission forPermission);

        void onDisable(@NonNull Permission forPermission);

        void onExecute(@NonNull Permission forPermission);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // requestMissingPermissions uses the permission's ordinal as the request code, so results
        // for any other code leave pendingAction unchanged.
        if (requestCode == permission.ordinal()) {
            // An empty grantResults array counts as not granted, because the flag starts true only
            // when at least one result exists.
            boolean allPermissionsGranted = grantResults.length > 0;
            for (int result : grantResults) {
                if (result == PackageManager.PERMISSION_DENIED) {
                    allPermissionsGranted = false;
                    break;
                }
            }
            // Only the pending action is recorded here; the listener is called on the next
            // onResume.
            if (allPermissionsGranted) {
                // All permissions were granted, execute as they are ready to be used
                pendingAction = PendingAction.WILL_EXECUTE;
            } else {
                pendingAction = PendingAction.WILL_DISABLE;
            }
        }
    }

    public enum DisplayOption {
        WITHOUT_SNACKBAR, WITH_SNACKBAR
    }

    /**
     * Each constant bundles one or more manifest permission strings, a string resource for the
     * snackbar text, and a shouldBeEnabled rule. The ordinal doubles as the request code, so
     * reordering the constants changes the codes.
     */
    public enum Permission {
        CAMERA(Manifest.permission.CAMERA, R.string.camera_no_permission_message) {
            @Override
            public boolean shouldBeEnabled() {
                return true;
            }
        },
        CAMERA_AND_MEDIA(new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, R.string.camera_and_media_no_permission_message) {
            @Override
            public boolean shouldBeEnabled() {
                return true;
            }
        },
        CONTACTS(Manifest.permission.READ_CONTACTS, R.string.add_contact_no_permission_message) {
            @Override
            public boolean shouldBeEnabled() {
                return true;
            }
        },
        LOCATION(Manifest.permission.ACCESS_COARSE_LOCATION, R.string.add_location_no_permission_message) {
            @Override
            public boolean shouldBeEnabled() {
                return true;
            }
        },
        RECORD_AUDIO(Manifest.permission.RECORD_AUDIO, R.string.add_audio_no_microphone_message) {
            @Override
            public boolean shouldBeEnabled() {
                // Audio is offered only while AudioUtils.isTranscodingEnabled() returns true;
                // otherwise onResume and onPermissionClicked report onDisable.
                return AudioUtils.isTranscodingEnabled();
            }
        },
        SEND_SMS(new String[]{Manifest.permission.SEND_SMS, Manifest.permission.READ_PHONE_STATE}, R.string.send_sms_permission_message) {
            @Override
            public boolean shouldBeEnabled() {
                return true;
            }
        },
        /**
         * The constructor's default. hasPermissions returns false for it and onPermissionClicked
         * returns early, so its message resource is not used by those paths.
         */
        UNDEFINED("", -1) {
            @Override
            public boolean shouldBeEnabled() {
                return false;
            }
        },
        WRITE_EXTERNAL_STORAGE(Manifest.permission.WRITE_EXTERNAL_STORAGE, R.string.add_photo_no_permission_message) {
            @Override
            public boolean shouldBeEnabled() {
                return true;
            }
        };

        /**
         * String resource id that both snackbars pass to getString.
         */
        public final int message;
        public final String[] permissions;

        Permission(@NonNull String key, int message) {
            this(new String[]{key}, message);
        }

        /**
         * key joins all permission strings with no separator. For example, CAMERA_AND_MEDIA gets
         * the camera string followed directly by the storage string. That key names the
         * OneTimeFlags entry, so CAMERA, WRITE_EXTERNAL_STORAGE and CAMERA_AND_MEDIA each keep a
         * separate asked flag.
         */
        Permission(@NonNull String[] keys, int message) {
            this.permissions = keys;
            this.message = message;
            StringBuilder joinedKey = new StringBuilder();
            for (String keyPart : keys) {
                joinedKey.append(keyPart);
            }
            this.key = joinedKey.toString();
        }

        @NonNull
        public final String key;

        public abstract boolean shouldBeEnabled();
    }

    /**
     * Used only when neither the parent fragment nor the activity implements PermissionListener;
     * it just logs each callback.
     */
    public static final class LoggingPermissionListener implements PermissionListener {
        @Override
        public void onEnable(@NonNull Permission forPermission) {
            Logger.info("Enabling " + forPermission);
        }

        @Override
        public void onDisable(@NonNull Permission forPermission) {
            Logger.info("Disabling " + forPermission);
        }

        @Override
        public void onExecute(@NonNull Permission forPermission) {
            Logger.info("Executing " + forPermission);
        }
    }

    // Action to apply on the next resume, set by the result of a permission request
    public enum PendingAction {
        NONE, WILL_DISABLE, WILL_EXECUTE
    }

    /**
     * Set by onRequestPermissionsResult and consumed and cleared by onResume.
     */
    public PendingAction pendingAction;
    public DisplayOption displayOption;
    public PermissionListener listener;
    public Permission permission;

    /**
     * Defaults that stay in place when no arguments are supplied or a key is absent.
     */
    public PermissionsFragment() {
        this.permission = Permission.UNDEFINED;
        this.displayOption = DisplayOption.WITH_SNACKBAR;
        this.pendingAction = PendingAction.NONE;
    }

    /**
     * True from API 23 on. Below that, hasPermissions skips the per-permission check and reports
     * true.
     */
    public static boolean isRuntimePermissionSupported() {
        return Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1;
    }

    public static PermissionsFragment newInstance(@NonNull Permission permission) {
        return newInstanceWithOption(permission, DisplayOption.WITH_SNACKBAR);
    }

    private static final String EXTRA_PERMISSION = "extra_permission";

    private static final String EXTRA_DISPLAY_OPTION = "extra_display_option";

    /**
     * Both enums are stored as Serializable arguments so that onCreate can restore them when the
     * fragment is recreated.
     */
    public static PermissionsFragment newInstanceWithOption(@NonNull Permission permission, @NonNull DisplayOption displayOption) {
        Bundle arguments = new Bundle();
        arguments.putSerializable(EXTRA_PERMISSION, permission);
        arguments.putSerializable(EXTRA_DISPLAY_OPTION, displayOption);
        final PermissionsFragment fragment = new PermissionsFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Fragment parentFragment = getParentFragment();
        final FragmentActivity activity = getActivity();
        // The parent fragment takes precedence over the activity even if both implement the
        // listener.
        if (parentFragment != null && parentFragment instanceof PermissionListener) {
            this.listener = (PermissionListener) parentFragment;
        } else if (getActivity() instanceof PermissionListener) {
            this.listener = (PermissionListener) activity;
        } else {
            this.listener = new LoggingPermissionListener();
        }
        Bundle arguments = getArguments();
        if (arguments != null) {
            if (arguments.containsKey(EXTRA_PERMISSION)) {
                permission = (Permission) arguments.getSerializable(EXTRA_PERMISSION);
            }

            if (arguments.containsKey(EXTRA_DISPLAY_OPTION)) {
                displayOption = (DisplayOption) arguments.getSerializable(EXTRA_DISPLAY_OPTION);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Tracks whether each permission key has been asked before; both onResume and
        // onPermissionClicked read the same flags by key.
        final OneTimeFlags oncePerPermission = new OneTimeFlags(getActivity());

        if (pendingAction == PendingAction.WILL_EXECUTE) {
            listener.onEnable(permission);
            listener.onExecute(permission);
        } else if (pendingAction == PendingAction.WILL_DISABLE) {
            listener.onDisable(permission);
        } else if (permission.shouldBeEnabled() && (hasPermissions() || oncePerPermission.isNotSet(this.permission.key))) {
            listener.onEnable(permission);
        } else {
            listener.onDisable(permission);
        }
        // Reset so that a single permission result is applied only once.
        pendingAction = PendingAction.NONE;
    }

    // Handles a click on the view that needs the permission.
    public void onPermissionClicked(View view) {
        if (permission == null || permission == Permission.UNDEFINED) {
            // Can't check without a permission.
            return;
        }

        final OneTimeFlags oncePerPermission = new OneTimeFlags(getActivity());
        // Captured before the branches below set the flag, so the final check still sees the
        // original state.
        boolean neverBeforeAsked = oncePerPermission.isNotSet(this.permission.key);

        if (!permission.shouldBeEnabled()) {
            // The permission is not meant to be enabled, disable it.
            listener.onDisable(permission);
        } else if (!hasPermissions()) {
            // The rationale check is true for a permission the user has denied before without
            // blocking further prompts. The request path runs when the permission is new or any of
            // its strings still allows prompting. Otherwise the system will not prompt again, so
            // the settings snackbar is shown.
            boolean shouldAskForGrant = false;
            for (String permissionKey : permission.permissions) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), permissionKey)) {
                    shouldAskForGrant = true;
                    break;
                }
            }
            // Reasons to show something that explains why we need this permission.
            if (oncePerPermission.isNotSet(this.permission.key) || shouldAskForGrant) {
                // Mark this permission as not new, no matter what happens after this branches.
                oncePerPermission.markSet(this.permission.key);

                // Undetermined permission, explain why it's needed and request it
                if (displayOption == DisplayOption.WITH_SNACKBAR) {
                    // WITH_SNACKBAR explains first and requests only when the snackbar action is
                    // tapped; WITHOUT_SNACKBAR requests immediately.
                    showPermissionSnackbar(view);
                } else {
                    requestMissingPermissions();
                }
            } else {
                // The system will not ask again, so direct the user to the application settings
                showSettingsSnackbar(view);
            }
        } else { // permission granted.
            // All strings are already granted, so the listener runs the action directly.
            listener.onExecute(this.permission);
        }

        // Marks the flag after every outcome, including execute and disable, so a later onResume
        // no longer treats the permission as never asked.
        if (neverBeforeAsked) {
            oncePerPermission.markSet(this.permission.key);
        }
    }

    /**
     * Returns true only for a defined permission when the API is below 23 or every one of its
     * strings is granted. One denial, such as the storage half of CAMERA_AND_MEDIA, makes it
     * false.
     */
    public boolean hasPermissions() {
        if (permission != Permission.UNDEFINED) {
            if (isRuntimePermissionSupported()) {
                for (String permission : this.permission.permissions) {
                    if (ContextCompat.checkSelfPermission(getActivity(), permission) == PackageManager.PERMISSION_DENIED) {
                        return false;
                    }
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Static entry point used by the rationale snackbar's action.
     */
    public static void retryPermissionRequest(@NonNull PermissionsFragment fragment) {
        fragment.requestMissingPermissions();
    }

    /**
     * The indefinite snackbar stays up until it is dismissed or its action re-requests the
     * permission.
     */
    public final void showPermissionSnackbar(@NonNull View withActionView) {
        final View.OnClickListener retryPermissionRequestListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                retryPermissionRequest(PermissionsFragment.this);
            }
        };
        final Snackbar rationaleBar = Snackbar.make(withActionView, getActivity().getString(permission.message), Snackbar.LENGTH_INDEFINITE);
        rationaleBar.setAction(getActivity().getString(R.string.no_permission_action_button), retryPermissionRequestListener);
        rationaleBar.show();
    }

    /**
     * Opens this package's application details screen, where the user can grant a permission the
     * system no longer prompts for.
     */
    public final void showSettingsSnackbar(@NonNull View withActionView) {
        final View.OnClickListener openSettingsListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent goToSettings = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                goToSettings.setData(Uri.fromParts("package", getActivity().getPackageName(), null));
                startActivity(goToSettings);
            }
        };
        final Snackbar rationaleBar = Snackbar.make(withActionView, getActivity().getString(permission.message), Snackbar.LENGTH_INDEFINITE);
        rationaleBar.setAction(getActivity().getString(R.string.no_permission_settings_button), openSettingsListener);
        rationaleBar.show();
    }

    public final void requestMissingPermissions() {
        final Fragment parentFragment = getParentFragment();
        // The request is issued from the parent fragment when there is one. The result callback
        // goes to whichever fragment issued the request.
        Fragment fragment = parentFragment != null ? parentFragment : PermissionsFragment.this;

        List<String> requestPermissions = new ArrayList<>();
        // Only strings that are still denied are requested. For example, SEND_SMS with SMS already
        // granted asks only for READ_PHONE_STATE. When nothing is missing, no request is made.
        for (String permission : this.permission.permissions) {
            if (ContextCompat.checkSelfPermission(getActivity(), permission) == PackageManager.PERMISSION_DENIED) {
                requestPermissions.add(permission);
            }
        }

        if (requestPermissions.size() > 0) {
            fragment.requestPermissions(requestPermissions.toArray(new String[requestPermissions.size()]), permission.ordinal());
        }
    }
}
