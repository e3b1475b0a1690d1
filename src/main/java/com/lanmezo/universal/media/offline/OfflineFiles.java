package com.lanmezo.universal.media.offline;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLConnection;
import java.util.Locale;

import net.midanex.sdk.util.IOUtils;

import okio.BufferedSink;
import okio.Okio;
import okio.Source;

/**
 * File helpers for offline uploads.
 */
final class OfflineFiles {

	private static final String DEFAULT_MIME_TYPE = "application/octet-stream";

	private OfflineFiles() {
	}

	/**
	 * The file behind a URI. A file URI (or one without a scheme) names the file itself. A content
	 * URI is copied into the cache folder "offline_uploads" under its display name, so it can be
	 * posted like a file.
	 *
	 * @throws IllegalArgumentException when a content URI cannot be read
	 */
	static File fromUri(Context context, Uri uri) {
		final String scheme = uri.getScheme();
		if (scheme == null || ContentResolver.SCHEME_FILE.equals(scheme)) {
			return new File(uri.getPath());
		}
		final ContentResolver resolver = context.getContentResolver();
		final File folder = new File(context.getCacheDir(), "offline_uploads");
		folder.mkdirs();
		final File file = new File(folder, displayName(resolver, uri));
		Source source = null;
		BufferedSink sink = null;
		try {
			final InputStream input = resolver.openInputStream(uri);
			if (input == null) {
				throw new IOException("No content for " + uri);
			}
			source = Okio.source(input);
			sink = Okio.buffer(Okio.sink(file));
			sink.writeAll(source);
		} catch (IOException e) {
			throw new IllegalArgumentException("Cannot read " + uri, e);
		} finally {
			IOUtils.closeQuietly(sink);
			IOUtils.closeQuietly(source);
		}
		return file;
	}

	/**
	 * The MIME type for the file's extension, for example "image/jpeg" for "a.jpg";
	 * "application/octet-stream" when it is not known.
	 */
	static String mimeTypeOf(File file) {
		final String name = file.getName();
		final int dot = name.lastIndexOf('.');
		String type = null;
		if (dot >= 0) {
			final String extension = name.substring(dot + 1).toLowerCase(Locale.US);
			type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
		}
		if (type == null) {
			type = URLConnection.guessContentTypeFromName(name);
		}
		return type != null ? type : DEFAULT_MIME_TYPE;
	}

	/**
	 * The provider's display name, or the last path segment when it gives none.
	 */
	private static String displayName(ContentResolver resolver, Uri uri) {
		String name = null;
		final Cursor cursor = resolver.query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null);
		if (cursor != null) {
			try {
				if (cursor.moveToFirst() && !cursor.isNull(0)) {
					name = cursor.getString(0);
				}
			} finally {
				cursor.close();
			}
		}
		if (name == null) {
			name = uri.getLastPathSegment();
		}
		// A name is used as one file name, never as a path.
		return name != null ? new File(name).getName() : "upload";
	}
}
