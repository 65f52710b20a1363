// Small working replacement of XXPermissions' callback, which no registry here serves.
package com.hjq.permissions;

import java.util.List;

public interface OnPermissionCallback {
    /** all is true when every permission asked for is granted. */
    void onGranted(List<String> permissions, boolean all);

    /** never is true when the user refused for good: only the settings page can grant them. */
    void onDenied(List<String> permissions, boolean never);
}
