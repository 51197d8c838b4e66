package urlcache;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

import app.util2.Logger;

import com.google.common.base.Joiner;
import com.google.common.io.ByteStreams;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Models information about a cached local resource, and provides utility methods to load and persist
 * information in the cache database.
 */
public final class CacheInfo {

    // Remembers when each URL was first checked - within a fixed period after that,
    // the cache database will not be checked again.
    private static final long FORCED_REFRESH_TIMEOUT_MS = /* 15 mins */ 15 * 60 * 1000;
    /**
     * Shared by all instances and keyed by remote URL. An entry is only written when the URL has
     * none, so it keeps the first check time, not the latest one.
     */
    public static Map<String, Long> lastCheckTimes = new HashMap<String, Long>();

    public final String remoteUrl;
    public final String contentId;
    public final File file;

    public InputStream localStream;
    public String cacheId;
    /**
     * Starts true so that a missing, unreadable or empty local file leads to a network fetch.
     */
    public boolean needsRefresh = true;
    public boolean stale;
    public boolean recentlyChecked;

    public CacheInfo(String remoteUrl, String contentId, File localDirectory) {
        this.remoteUrl = remoteUrl;
        this.contentId = contentId;
        // Null when the URL has no usable last path segment; load and save then treat the entry as
        // uncached.
        this.file = cacheFileFor(remoteUrl, localDirectory);
    }

    public InputStream getLocalStream() {
        return localStream;
    }

    /**
     * Queries the local file system and cache metadata SQL database to determine the cache status.
     */
    public void load(SQLiteDatabase database) {
        // Try the file system first.
        loadLocalFile();
        // Must run after loadLocalFile, because the recent-check shortcut only applies once
        // needsRefresh has been cleared by a non-empty local file.
        if (isRecentlyChecked()) {
            // The same URL was checked recently, so skip the database checks and the
            // metadata update.
            recentlyChecked = true;
            return;
        }

        // Fall back on the metadata database for more advanced staleness checks.
        readCacheInfo(database);
        // A stale row from the view forces a refresh even when the local file is usable.
        if (stale) {
            needsRefresh = true;
        } else if (!needsRefresh && !TextUtils.isEmpty(contentId) && cacheId == null) {
            // Only an entry without a cache row yet is compared against the catalog's
            // modification dates.
            needsRefresh = isContentModified(database);
        }
    }

    /**
     * The first call for a URL records the time and returns false. For example, with a first check
     * at T, a call at T+10 min returns true and a call at T+20 min returns false (limit 900,000
     * ms), and the stored T is not moved forward.
     */
    public final boolean isRecentlyChecked() {
        long current = System.currentTimeMillis();
        Long lastCheckTime = lastCheckTimes.get(remoteUrl);
        if (lastCheckTime == null) {
            lastCheckTimes.put(remoteUrl, current);
        } else {
            if (!needsRefresh && current - lastCheckTime < FORCED_REFRESH_TIMEOUT_MS) {
                return true;
            }
        }
        return false;
    }

    /**
     * True if any catalog row for contentId has last_modified (seconds, as the catalog stores it)
     * later than the file's modification time.
     */
    public final boolean isContentModified(SQLiteDatabase database) {
        long localCacheDate = file.lastModified() / 1000;
        String [] selectionArgs = { contentId };
        Cursor cursor = database.query("content_modified", null, "content_id = ?", selectionArgs, null, null, null);
        boolean contentModified = false;
        if (cursor.moveToFirst()) {
            do {
                long remoteDate = cursor.getLong(cursor.getColumnIndex("last_modified"));
                if (remoteDate > localCacheDate) {
                    contentModified = true;
                }
            } while (cursor.moveToNext());
        }
        cursor.close();
        return contentModified;
    }

    /**
     * The view yields one row per matching content_modified row, so with several rows the last one
     * read sets cacheId and stale.
     */
    public final void readCacheInfo(SQLiteDatabase database) {
        String [] selectionArgs = { remoteUrl };
        Cursor cursor = database.query("cache_info_view", null, "remote_url = ?", selectionArgs, null, null, null);
        if (cursor.moveToFirst()) {
            do {
                cacheId = cursor.getString(cursor.getColumnIndex("id"));
                stale = cursor.getInt(cursor.getColumnIndex("stale")) == 1 ? true : false;
            } while (cursor.moveToNext());
        }
        cursor.close();
    }

    /**
     * The opened stream is kept in localStream and handed to the caller by getLocalStream. The
     * file counts as fresh only when available() reports more than zero bytes.
     */
    public final void loadLocalFile() {
        if (file == null || !file.exists()) {
            return;
        }
        try {
            localStream = new FileInputStream(file);
            needsRefresh = localStream.available() == 0 ? true : false;
        } catch (FileNotFoundException e) {
            Logger.error("CacheInfo.loadLocalFile", e);
        } catch (IOException e) {
            Logger.error("CacheInfo.loadLocalFile", e);
        }
    }

    public final File cacheFileFor(String url, File parentDirectory) {
        Uri uri = Uri.parse(url);
        List<String> segments = new ArrayList<String>(uri.getPathSegments());
        if (segments.size() == 0) {
            return null;
        }
        String filename = Uri.encode(segments.remove(segments.size() - 1));
        if (TextUtils.isEmpty(filename)) {
            return null;
        }
        segments.add(filename);
        segments.add(0, uri.getHost());
        String path = Joiner.on("/").join(segments);
        return new File(parentDirectory, path);
    }

    public boolean getNeedsRefresh() {
        return needsRefresh;
    }

    /**
     * Writes the content to the local cache file, replacing any earlier copy.
     * @param content -- raw data read from the remote service.
     */
    public void save(InputStream content) {
        if (content == null || file == null) {
            return;
        }
        // Creates the host and segment directories that cacheFileFor put into the path.
        file.getParentFile().mkdirs();
        OutputStream out = null;
        try {
            // FileOutputStream truncates any earlier copy before writing.
            out = new BufferedOutputStream(new FileOutputStream(file));
            ByteStreams.copy(content, out);
            // Rewind the content when possible so the caller can still read it.
            if (content.markSupported()) {
                // For a ByteArrayInputStream, as StreamRequest delivers, reset returns to the
                // start, so the same stream can still go to the callback.
                content.reset();
            }
        } catch (IOException e) {
            // After a failure the file may hold only part of the content.
            Logger.error("CacheInfo.save", e);
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {}
            }
        }
    }

    /**
     * Inserts or updates this entry in the cache metadata table.
     */
    public void persist(SQLiteDatabase database) {
        persistInfo(database, false);
    }

    public void persistInfo(SQLiteDatabase database, boolean isCached) {
        // Entries answered by the recent-check shortcut write nothing to the database.
        if (recentlyChecked) {
            return;
        }
        ContentValues values = new ContentValues();
        // refresh_date is not set here, so an insert takes the column default (current time in
        // seconds).
        values.put("remote_url", remoteUrl);
        values.put("content_id", contentId);
        if (cacheId != null) {
            if (!isCached) {
                // An update resets refresh_date through the trigger, so it is skipped when
                // the content is served from the local file.
                database.update("cache_info", values, "id = ?", new String [] { cacheId });
            }
        } else {
            try {
                // A remote_url already present violates UNIQUE. The resulting exception is
                // swallowed and the existing row stays as it was.
                database.insertWithOnConflict("cache_info", null, values, SQLiteDatabase.CONFLICT_ROLLBACK);
            } catch (SQLiteConstraintException ignored) {}
        }
    }
}
