/*
 * Checks that a downloads document whose id is text rather than a plain number resolves to no file
 * path. A downloads documents provider is first registered in Robolectric's package manager, so
 * the built URI is handled as a documents-provider URI.
 */
package com.jalverix.hearteffectvideomaker.heartphotoeffectvideomaker.Utill;

import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.ProviderInfo;
import android.provider.DocumentsContract;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

@RunWith(RobolectricTestRunner.class)
public class FilePathResolverTest {

    @Test
    public void downloadWithATextIdGivesNoPath() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ProviderInfo downloads = new ProviderInfo();
        downloads.authority = "com.android.providers.downloads.documents";
        downloads.packageName = "com.android.providers.downloads";
        downloads.name = "DownloadStorageProvider";
        // DocumentsContract.isDocumentUri only accepts an authority whose provider answers the
        // PROVIDER_INTERFACE intent. Without this entry and its filter, the URI would never reach
        // the downloads branch of the resolver.
        ShadowPackageManager packageManager = shadowOf(context.getPackageManager());
        packageManager.addOrUpdateProvider(downloads);
        packageManager.addIntentFilterForProvider(new ComponentName(downloads.packageName, downloads.name),
                new IntentFilter(DocumentsContract.PROVIDER_INTERFACE));

        // The id "msf:12" is not a plain number, and the resolver must return null for it rather
        // than a path.
        assertNull(FilePathResolver.getPathFromUri(context,
                DocumentsContract.buildDocumentUri(downloads.authority, "msf:12")));
    }
}
