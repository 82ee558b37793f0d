/*
 * Value type for one track, plus static helpers that format a millisecond duration as minutes and
 * seconds and trim a track number. Title, path, artist name and duration are fixed at
 * construction, while id and image stay writable; equality compares only the four fixed fields.
 */
package tv.danmaku.ijk.media.player.music;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * Data class for a song
 */
public class Song {

    public final int duration;

    public String id;

    /**
     * Song title
     */
    public final String title;

    /**
     * Song real path
     */
    public final String path;

    /**
     * Artist name
     */
    public final String artistName;

    /**
     * Song image
     */
    public String image;

    /**
     * Placeholder with empty strings, duration -1 and no id.
     */
    static final Song EMPTY_SONG = new Song("", -1, "", "", "");

    public Song(String title, int duration, String path, String artistName, String image) {
        this.title = title;
        this.duration = duration;
        this.path = path;
        this.artistName = artistName;
        this.image = image;
    }

    public Song(String id, String title, int duration, String path, String artistName, String image) {
        this.id = id;
        this.title = title;
        this.duration = duration;
        this.path = path;
        this.artistName = artistName;
        this.image = image;
    }

    /**
     * Minutes are the whole minutes in the value and seconds the remainder, each padded to two
     * digits: 125000 ms gives 2 minutes and 125 - 120 = 5 seconds, so "02:05". Minutes are not
     * capped at 59, so 3725000 ms gives "62:05", and the -1 of EMPTY_SONG gives "00:00".
     */
    public static String formatDuration(final int duration) {
        return String.format(Locale.getDefault(), "%02d:%02d",
                TimeUnit.MILLISECONDS.toMinutes(duration),
                TimeUnit.MILLISECONDS.toSeconds(duration) - TimeUnit.MINUTES.toSeconds(
                        TimeUnit.MILLISECONDS.toMinutes(duration)));
    }

    /**
     * Values of 1000 and above keep only their last three digits, e.g. 2005 becomes 5; smaller and
     * negative values pass through unchanged.
     */
    public static int formatTrack(int track) {
        if (track >= 1000) {
            track = track % 1000;
        }
        return track;
    }

    /**
     * @param obj Another object to compare with
     * @return Whether or not the two objects are the same
     */
    @Override
    public boolean equals(Object obj) {
        // Equal when title, path, artist name and duration all match; id and image are ignored,
        // and a null title, path or artist on the other song makes the result false even if this
        // one's is also null.
        if (obj instanceof Song) {
            Song model = (Song) obj;
            return (model.title != null && model.title.equals(title)) &&
                    (model.path != null && model.path.equals(path)) &&
                    (model.artistName != null && model.artistName.equals(artistName)) &&
                    model.duration == duration;
        }
        return false;
    }
}
