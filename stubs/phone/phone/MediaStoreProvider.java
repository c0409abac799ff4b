// Stand-in for the phone's media store: a ContentProvider for authority "media" that serves the Audio.Media,
// Albums, Playlists and playlist Members rows of a few audio files it writes to external storage itself, with
// their durations registered for Robolectric's MediaPlayer, which then plays them to their end (once, as a real
// player does). Queries run on an in-memory SQLite database.
package phone;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;

import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

public class MediaStoreProvider extends ContentProvider {
    /** title, artist, album, track number, duration in ms */
    static final Object[][] TRACKS = {
            {"Morning Light", "Anna Berg", "First Light", 1, 185000},
            {"Open Road", "Anna Berg", "First Light", 2, 203000},
            {"Harbour Lights", "The Tide", "Coastline", 1, 241000},
            {"Blue Water", "The Tide", "Coastline", 2, 198000},
    };
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE audio (_id INTEGER PRIMARY KEY, title TEXT, artist TEXT, artist_id INTEGER,"
                + " album TEXT, album_id INTEGER, track INTEGER, duration INTEGER, _display_name TEXT, _data TEXT,"
                + " _size INTEGER, mime_type TEXT)");
        db.execSQL("CREATE TABLE albums (_id INTEGER PRIMARY KEY, album TEXT, album_art TEXT)");
        db.execSQL("CREATE TABLE playlists (_id INTEGER PRIMARY KEY, name TEXT, _data TEXT, date_added INTEGER,"
                + " date_modified INTEGER)");
        db.execSQL("CREATE TABLE members (playlist_id INTEGER, audio_id INTEGER, play_order INTEGER)");
        File dir = new File(Environment.getExternalStorageDirectory(), "Music");
        dir.mkdirs();
        for (int i = 0; i < TRACKS.length; i++) {
            Object[] t = TRACKS[i];
            File file = new File(dir, t[0] + ".mp3");
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(new byte[1024]);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            int duration = (Integer) t[4];
            ShadowMediaPlayer.MediaInfo media = new ShadowMediaPlayer.MediaInfo(duration, 0);
            // A player ends once, when it reaches the end. Robolectric posts the end again at each start(), even of a
            // player already playing (the app starts it after each seek): an end counts while playing, at the end.
            // It is due just past the end, so that a seek to the very end finds it too.
            media.events.remove(duration);
            media.scheduleEventAtOffset(duration + 1, (player, shadow) -> {
                if (shadow.getState() == ShadowMediaPlayer.State.STARTED && shadow.getCurrentPositionRaw() >= duration) {
                    shadow.doStop();
                    shadow.invokeCompletionListener();
                }
            });
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()), media);
            int artistId = t[1].equals(TRACKS[0][1]) ? 1 : 2;
            int albumId = t[2].equals(TRACKS[0][2]) ? 1 : 2;
            db.execSQL("INSERT INTO audio VALUES (?,?,?,?,?,?,?,?,?,?,?,?)", new Object[]{i + 1, t[0], t[1],
                    artistId, t[2], albumId, t[3], t[4], file.getName(), file.getPath(), file.length(), "audio/mpeg"});
            db.execSQL("INSERT OR IGNORE INTO albums VALUES (?,?,NULL)", new Object[]{albumId, t[2]});
        }
        db.execSQL("INSERT INTO playlists VALUES (1, 'Road trip', ?, 0, 0)",
                new Object[]{new File(dir, "Road trip.m3u").getPath()});
        db.execSQL("INSERT INTO members VALUES (1, 2, 1), (1, 3, 2)");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        List<String> path = uri.getPathSegments(); // external/audio/{media|albums|playlists[/ID/members]}
        String table = path.get(2);
        if (table.equals("media")) {
            table = "audio";
        } else if (path.size() == 5 && path.get(4).equals("members")) {
            table = "(SELECT audio.*, audio._id AS audio_id, members.playlist_id, members.play_order"
                    + " FROM members JOIN audio ON audio._id = members.audio_id WHERE members.playlist_id = "
                    + Long.parseLong(path.get(3)) + ")";
        }
        // The selection is put in brackets, as the platform's provider does: the app closes that bracket itself
        // to add a GROUP BY.
        String sql = "SELECT " + (projection == null ? "*" : String.join(", ", projection)) + " FROM " + table
                + (selection == null ? "" : " WHERE (" + selection + ")")
                + (sortOrder == null ? "" : " ORDER BY " + sortOrder);
        return db.rawQuery(sql, selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        // Gives null for every URI, where the platform's media provider gives the MIME type.
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Stores nothing and gives null, where the platform's provider adds the row and gives its
        // URI.
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Always 0: nothing is deleted, unlike the platform's provider.
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Always 0: nothing is updated, unlike the platform's provider.
        return 0;
    }
}
