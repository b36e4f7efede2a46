package badge;

import android.content.ComponentName;
import android.content.Context;

import java.util.List;

@SuppressWarnings("WeakerAccess")
public interface BadgeHandler {

    /**
     * Applies badgeCount to the component's badge; failures are reported as BadgeException.
     */
    void setBadge(Context context, ComponentName componentName, int badgeCount) throws BadgeException;

    List<String> getPackageNames();
}
