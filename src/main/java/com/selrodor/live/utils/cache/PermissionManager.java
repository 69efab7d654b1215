/*
 * Works out which runtime permissions to request and how to group them for display, and keeps
 * related flags in the private "settings" preferences. The constructor reads two boolean
 * resources, the microphone-screen and BLE-notification switches, and builds three things from
 * them: which permissions count as enabled, the system permissions to request, and the ordered UI
 * groups. getPendingPermissions adds the broadcast lifecycle's permissions when BLE is on and
 * drops those the user skipped. groupPermissions then maps any requested list onto the UI groups.
 */
package com.selrodor.live.utils.cache;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.selrodor.live.R;
import com.selrodor.live.broadcast.CUEBroadcastLifecycle;
import com.selrodor.live.utils.StringArrayUtils;
import com.selrodor.live.utils.SupportFragmentUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Keeps track of runtime permissions required in the given app.
 */
public class PermissionManager
{
    /** Set of special permissions, which are not managed by the system. **/
    public static final HashSet<String> ALWAYS_ENABLED = new HashSet<>(1);


    static {
        // "event" is not a system permission; groupPermissions adds any group that holds it,
        // whatever the requested list.
        ALWAYS_ENABLED.add("event");
    }

    /**
     * Whether each known permission counts as enabled. A group is enabled when any member maps to
     * true, and names missing from the map count as false.
     */
    private final Map<String, Boolean> permissionEnabled = new HashMap<>();

    private final List<String[]> permissionGroups;

    private final Context context;
    private final SharedPreferences prefs;

    private final String[] permissions;



    private PermissionManager(@NonNull final Context context) {
        this.context = context;
        this.prefs = context.getSharedPreferences("settings",Context.MODE_PRIVATE);

        //Modules per permissions
        final Resources resources = context.getResources();
        boolean microphoneScreen = resources.getBoolean(R.bool.cue_show_microphone_screen);

        boolean bleNotifications = resources.getBoolean(R.bool.cue_ble_notifications);


        // Set general permissions
        permissionEnabled.put("event",true);
        permissionEnabled.put(Manifest.permission.RECORD_AUDIO, microphoneScreen);
        permissionEnabled.put(Manifest.permission.CAMERA,true);
        permissionEnabled.put(Manifest.permission.WRITE_EXTERNAL_STORAGE,true);
        // Location is marked disabled even when BLE adds it to the request list, so its group
        // reports enabled as false.
        permissionEnabled.put(Manifest.permission.ACCESS_FINE_LOCATION, false);


        // Collect system permissions
        final List<String> permissionList = new ArrayList<>();
        if (microphoneScreen) {
            permissionList.add(Manifest.permission.RECORD_AUDIO);
        }
        permissionList.add(Manifest.permission.CAMERA);
        permissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (bleNotifications) { // Bluetooth
            permissionList.add(Manifest.permission.ACCESS_FINE_LOCATION);
        }



        this.permissions = new String[permissionList.size()];
        permissionList.toArray(permissions);

        // Compose UI groups
        this.permissionGroups = new ArrayList<>();
        // Groups are kept in display order. The "event" group is always first, so the list is
        // never empty.
        this.permissionGroups.add(new String[]{"event"});
        if (microphoneScreen) {
            this.permissionGroups.add(new String[]{Manifest.permission.RECORD_AUDIO});
        }
        this.permissionGroups.add(new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE});
        if (bleNotifications) {
            this.permissionGroups.add(new String[]{Manifest.permission.ACCESS_FINE_LOCATION});

        }
    }

    /**
     * Returns the required permissions which have not been skipped.
     */
    public String[] getPendingPermissions(@NonNull final Context context) {
        final boolean bluetooth = context.getResources().getBoolean(
                R.bool.cue_ble_notifications
        );
        // The broadcast lifecycle's permissions are appended only when the BLE resource flag is
        // true.
        final String[] permissions = (bluetooth) ?
                new CUEBroadcastLifecycle(context).getRequiredPermissions() :
                new String[0];
        final String[] requiredPermissions = StringArrayUtils.concat(this.permissions, permissions);
        final Set<String> skippedPermissions = getSkippedPermissions();
        // An empty skip set returns the combined array as is. Otherwise order is kept and each
        // skipped name is filtered out.
        if (skippedPermissions.isEmpty()) {
            return requiredPermissions;
        }

        final List<String> pendingPermissions = new ArrayList<>(requiredPermissions.length);
        for (String permission : requiredPermissions) {
            if (!skippedPermissions.contains(permission)) {
                pendingPermissions.add(permission);
            }
        }
        final String[] pendingPermissionsArray = new String[pendingPermissions.size()];
        pendingPermissions.toArray(pendingPermissionsArray);
        return pendingPermissionsArray;
    }

    public boolean needsPermissions() {
        final String[] permissions = getPendingPermissions(context);
        // True when SupportFragmentUtils.checkPermissions returns non-null for the pending list.
        return SupportFragmentUtils.checkPermissions(context, permissions) != null;
    }

    public boolean hasAcceptedTerms() {
        return prefs.getBoolean("pref:terms", false);
    }

    public void setAcceptedTerms() {
        prefs.edit().putBoolean("pref:terms", true).apply();
    }

    public static PermissionManager create(@NonNull final Context context) {
        return new PermissionManager(context);
    }

    private boolean anyEnabled(@NonNull final String[] permissions) {
        for (String permission : permissions) {
            if (Boolean.TRUE.equals(permissionEnabled.get(permission))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Replaces the whole stored set rather than adding to it. Duplicates in the array collapse
     * into one entry.
     */
    public void setSkippedPermissions(@NonNull final String[] permissions) {
        prefs.edit()
                .putStringSet("pref:skipped_permissions", new HashSet<>(Arrays.asList(permissions)))
                .apply();
    }

    public void setSection(@Nullable final String section) {
        // Null or empty clears both the section and its timestamp. Otherwise both are written with
        // the current time.
        if (TextUtils.isEmpty(section)) {
            prefs.edit()
                    .remove("pref:section")
                    .remove("pref:section_timestamp")
                    .apply();
        } else {
            prefs.edit()
                    .putString("pref:section", section)
                    .putLong("pref:section_timestamp", System.currentTimeMillis())
                    .apply();
        }
    }

    @Nullable
    public String getSection() {
        return prefs.getString("pref:section", null);
    }

    /**
     * Maps a requested list onto the configured groups in their order. A group is added once when
     * any member is requested, and the "event" group is always added. With microphone and BLE off,
     * {CAMERA, X}, where X is in no group, gives [event] and [CAMERA, WRITE_EXTERNAL_STORAGE, X],
     * because the leftover X is merged into the last group.
     */
    public PermissionGroup[] groupPermissions(@Nullable final String[] permissions) {
        if (permissions == null || permissions.length == 0) {
            return new PermissionGroup[0];
        }

        final Set<String> permissionSet = new HashSet<>(Arrays.asList(permissions));
        final List<PermissionGroup> permissionGroups = new ArrayList<>(this.permissionGroups.size());
        for (String[] group : this.permissionGroups) {
            boolean groupCreated = false;

            for (String permission : group) {
                // Always-enabled entries add their group without checking the request list.
                if (ALWAYS_ENABLED.contains(permission)) {
                    permissionGroups.add(new PermissionGroup(group));
                    continue;
                }
                if (!groupCreated && permissionSet.contains(permission)) {
                    permissionGroups.add(new PermissionGroup(group));
                    groupCreated = true;
                }
                // Each other member of a configured group is removed, so mostly names outside all
                // groups remain afterwards.
                permissionSet.remove(permission);
            }
        }

        // Prepare the remaining permissions
        if (!permissionSet.isEmpty()) {
            // The list is non-empty here because the "event" group is always added. The merged
            // group's enabled flag is recomputed over the combined array.
            final PermissionGroup lastGroup = permissionGroups.remove(permissionGroups.size() - 1);
            final String[] remainingPermissions = new String[permissionSet.size()];
            permissionSet.toArray(remainingPermissions);
            final String[] mergedPermissions = StringArrayUtils.concat(
                    lastGroup.permissions,
                    remainingPermissions
            );
            permissionGroups.add(new PermissionGroup(mergedPermissions));
        }

        final PermissionGroup[] groups = new PermissionGroup[permissionGroups.size()];
        permissionGroups.toArray(groups);
        return groups;
    }

    @NonNull
    private Set<String> getSkippedPermissions() {
        // Defaults to an empty set when nothing was ever skipped.
        return prefs.getStringSet("pref:skipped_permissions", Collections.emptySet());
    }


    /**
     * An inner class, so its constructor can read the manager's permissionEnabled map; enabled is
     * fixed at construction.
     */
    public class PermissionGroup {

        public final boolean enabled;

        @NonNull
        public final String[] permissions;

        private PermissionGroup(@NonNull final String[] permissions) {
            this.enabled = anyEnabled(permissions);
            this.permissions = permissions;
        }
    }
}
