/*
 * Puts runtime permission requests behind one API that works for an activity or fragment host. The
 * factories choose the subclass by host type: androidx.appcompat.app.d gets
 * AppCompatPermissionHelper, any other activity gets ActivityPermissionHelper, and a fragment gets
 * FragmentPermissionHelper. requestWithRationale shows a rationale when at least one permission is
 * already granted according to hasPermission. Otherwise it requests them at once.
 */
package app.core;

import android.app.Activity;
import android.content.Context;

public abstract class PermissionHelper {
    private Object host;

    public static PermissionHelper forActivity(Activity host) {
        if (host instanceof androidx.appcompat.app.d) {
            return new AppCompatPermissionHelper((androidx.appcompat.app.d) host);
        } else {
            return new ActivityPermissionHelper(host);
        }
    }

    public static PermissionHelper forFragment(androidx.fragment.app.d host) {
        return new FragmentPermissionHelper(host);
    }

    public PermissionHelper(Object host) {
        this.host = host;
    }

    public abstract void requestPermissions(int id, String... permissions);

    public abstract Context getContext();

    public abstract boolean hasPermission(String perm);

    /**
     * Stops at the first granted permission; an empty array yields false.
     */
    private boolean hasAnyPermission(String... perms) {
        for (String perm : perms) {
            if (hasPermission(perm)) {
                return true;
            }
        }
        return false;
    }

    public Object getHost() {
        return host;
    }

    public abstract void showRationale(String pos, String neg, String rationale,
            int requestId, int nextRequestId, String... perms);

    /**
     * requestId reaches only showRationale, while a direct request uses nextRequestId. With no
     * permissions given, requestPermissions is called with an empty list.
     */
    public void requestWithRationale(String pos, String neg, String rationale,
            int requestId, int nextRequestId, String... perms) {
        if (hasAnyPermission(perms)) {
            showRationale(pos, neg, rationale, requestId, nextRequestId, perms);
        } else {
            requestPermissions(nextRequestId, perms);
        }
    }
}
