/*
 * Reports whether at least one broadcast receiver matches the intent, asking the package manager
 * with no flags; a null result counts as none.
 */
package intent;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import java.util.List;

public final class IntentUtils {

    public static boolean hasBroadcastReceiver(Context context, Intent intent) {
        final List<ResolveInfo> receiverInfos = context.getPackageManager()
            .queryBroadcastReceivers(intent, 0);
        return receiverInfos != null && receiverInfos.size() > 0;
    }
}
