package badge;

import android.content.ComponentName;
import android.content.Context;

import java.util.List;

@SuppressWarnings("WeakerAccess")
public interface BadgeHandler {

    /**
     * Applies value i to the component's badge; failures are reported as BadgeException.
     */
    void setBadge(Context context, ComponentName componentName, int i) throws BadgeException;

    List<String> getPackageNames();
}
