package com.hjq.permissions;

import android.app.Fragment;

/**
 * Stand-in for XXPermissions' PermissionFragment, which no registry serves: just the platform
 * Fragment through which the compat outlines ask for permissions.
 */
public final class PermissionFragment extends Fragment {
}
