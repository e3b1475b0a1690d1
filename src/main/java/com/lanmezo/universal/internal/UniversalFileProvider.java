/*
 * Builds the FileProvider authority from the app's package name and grants or revokes read and
 * write access to a content URI. Grants go to each package whose activity resolves the given
 * intent under MATCH_DEFAULT_ONLY, so the intent must be fully set up first. Revoking drops both
 * flags for the URI in one call.
 */
package com.lanmezo.universal.internal;

import androidx.core.content.FileProvider;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import androidx.annotation.Keep;

import java.util.List;

@Keep
public class UniversalFileProvider extends FileProvider {

    public static String getAuthority(Context context) {
        return context.getPackageName() + ".universalfileprovider";
    }

    public static void grantReadWritePermission(Context context, Intent intent, Uri uri) {
        List<ResolveInfo> resInfoList = context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        for (ResolveInfo resolveInfo : resInfoList) {
            String packageName = resolveInfo.activityInfo.packageName;
            context.grantUriPermission(packageName, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        }
    }

    public static void revokeReadWritePermission(Context context, Uri uri){
        if(uri != null){
            context.revokeUriPermission(uri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        }
    }
}
