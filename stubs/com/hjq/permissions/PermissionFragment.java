/*
 * Stand-in for XXPermissions' PermissionFragment, which no registry serves: just the platform
 * Fragment through which the compat outlines ask for permissions.
 */
package com.hjq.permissions;

import android.app.Fragment;

public final class PermissionFragment extends Fragment {
}
