/*
 * Logs one table of build metadata from three readers when the provider is created. onCreate calls
 * logVersions, which builds a BuildConfigReader for each component and reads the same keys from
 * each one. The values are shaped by stringOrNull, formatVersion and prefixHash, then a header and
 * rows go to TableFormatter, and the resulting text is logged under the tag Versions. The data
 * methods return null or 0.
 */
package com.lanmezo.extras.versions;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.lanmezo.universal.util.BuildConfigReader;

import net.midanex.sdk.camera.Platform;
import net.midanex.sdk.camera.TableFormatter;

public class UniversalVersionsProvider extends ContentProvider {


    private void logVersions() {

        Context context = getContext();
        // Without a Context neither the third reader nor Platform.describe can be built, so
        // nothing is logged.
        if (null == context) return;

        BuildConfigReader sdkVersions = new BuildConfigReader(net.midanex.sdk.BuildConfig.class.getPackage().getName());
        BuildConfigReader universalVersions = new BuildConfigReader(com.lanmezo.universal.BuildConfig.class.getPackage().getName());
        // The two readers above are built from a package name string, but this one takes the
        // Context and this provider's class.
        BuildConfigReader extrasVersions = new BuildConfigReader(context, UniversalVersionsProvider.class);

        final String[] header = new String[]{"© 2017 Example Vendor", "Rtcc", "Universal", String.valueOf(Platform.describe(context))};

        // Every cell passes through String.valueOf, so a null value prints as the text null. Each
        // row has four cells, matching the header.
        final String[][] rows = new String[][]{
                {"Type (BUILD_TYPE)", String.valueOf(sdkVersions.get("BUILD_TYPE")), String.valueOf(universalVersions.get("BUILD_TYPE")), String.valueOf(extrasVersions.get("BUILD_TYPE"))},
                {"Version (VERSION_NAME)", String.valueOf(formatVersion(stringOrNull(sdkVersions.get("VERSION_NAME")), stringOrNull(sdkVersions.get("VERSION_BUILD")))), String.valueOf(formatVersion(stringOrNull(universalVersions.get("VERSION_NAME")), stringOrNull(universalVersions.get("VERSION_BUILD")))), String.valueOf(formatVersion(stringOrNull(extrasVersions.get("VERSION_NAME")), stringOrNull(extrasVersions.get("VERSION_BUILD"))))},
                {"Code (VERSION_CODE)", String.valueOf(sdkVersions.get("VERSION_CODE")), String.valueOf(universalVersions.get("VERSION_CODE")), String.valueOf(extrasVersions.get("VERSION_CODE"))},
                {"Date (BUILD_DATE)", String.valueOf(sdkVersions.get("BUILD_DATE")), String.valueOf(universalVersions.get("BUILD_DATE")), String.valueOf(extrasVersions.get("BUILD_DATE"))},
                {"Git (GIT_SHA)", String.valueOf(prefixHash(stringOrNull(sdkVersions.get("GIT_SHA")))), String.valueOf(prefixHash(stringOrNull(universalVersions.get("GIT_SHA")))), String.valueOf(prefixHash(stringOrNull(extrasVersions.get("GIT_SHA"))))},

        };

        final String table = TableFormatter.format(header, rows);

        Log.i("Versions", "\n" + table);

    }

    /**
     * Keeps null as null, whereas String.valueOf would turn it into the text null and defeat the
     * null checks in the helpers below.
     */
    private String stringOrNull(Object object) {
        if (null == object) return null;
        return String.valueOf(object);
    }

    /**
     * A build of "0" or an empty build is dropped: name "2.2.0" with code "0" gives "2.2.0", and
     * with code "3" gives "2.2.0 (3)". A null name gives null.
     */
    private static String formatVersion(String name, String code) {
        return null == name ? null : (TextUtils.isEmpty(code) || "0".equals(code)) ? name : (name + " (" + code + ")");
    }

    /**
     * Only a non-empty value gets the marker, so "7065105" becomes "#7065105", while empty and
     * null values pass through unchanged.
     */
    private static String prefixHash(String value) {
        return null == value ? null : TextUtils.isEmpty(value) ? "" : "#" + value;
    }

    @Override
    public boolean onCreate() {

        logVersions();// hook log versions

        return true;// true to indicate that the provider was successfully loaded, false otherwise.
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
