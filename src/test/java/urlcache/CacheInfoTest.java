/*
 * Writes a three-byte file at the path a CacheInfo gives for this URL and content id. A helper
 * then seeds content_modified with a card time relative to that file's modification time, loads a
 * CacheInfo and reads needsRefresh: once with the card 100 seconds older and once 100 seconds
 * newer.
 */
package urlcache;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.nio.file.Files;

import host.AppRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** A cached catalog image is fetched again only when the catalog changed its card after the file was stored. */
@RunWith(AppRunner.class)
@Config(application = android.app.Application.class)
public class CacheInfoTest {

    private static final String URL = "http://127.0.0.1:8765/proxy/imgag/product/1001/thumb/0";

    private boolean needsRefreshWhenCardChanged(SQLiteDatabase db, File dir, long secondsAfterFile) {
        // Clears the shared static map first, so each check starts from the same state however the
        // earlier check left it.
        CacheInfo.lastCheckTimes.clear();
        CacheInfo info = new CacheInfo(URL, "1001", dir);
        db.execSQL("DELETE FROM content_modified");
        // last_modified is in seconds: a file time of 5000500 ms gives 5000, and adding 100 gives
        // 5100, so the card is newer than the file.
        db.execSQL("INSERT INTO content_modified (content_id, last_modified) VALUES (?, ?)",
                new Object[] {"1001", info.file.lastModified() / 1000 + secondsAfterFile});
        info.load(db);
        return info.needsRefresh;
    }

    @Test
    public void aCardChangedAfterTheFileIsFetchedAgain() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        SQLiteDatabase db = new CacheDatabase(context, 1).getWritableDatabase();
        File dir = new File(context.getCacheDir(), "AGIURLCache");
        File file = new CacheInfo(URL, "1001", dir).file;
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), new byte[] {1, 2, 3});

        assertFalse(needsRefreshWhenCardChanged(db, dir, -100));
        assertTrue(needsRefreshWhenCardChanged(db, dir, 100));
    }
}
