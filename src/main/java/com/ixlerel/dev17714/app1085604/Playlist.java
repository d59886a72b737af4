/*
 * Keeps an ordered track list with a current index and moves through it by shuffle and repeat
 * rules, and provides the two ways such a list is made. PlaylistExpander gathers tracks from a
 * screen's resource arrays, fetching RSS feeds for source tracks and adding their episodes, and
 * build() turns what it gathered into a Playlist. PlaylistLoader writes a Playlist to an
 * app-private JSON file and reads it back. The constructor is private, so every Playlist comes
 * from one of these two. Expander and loader keep volatile flags or states so another thread can
 * cancel them or ask how far they got.
 */
package com.ixlerel.dev17714.app1085604;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * An ordered list of tracks with a current index and the shuffle and repeat modes of its screen.
 * Its id is the class name of the screen that owns it; its name is the asset folder its tracks
 * lie in.
 */
public class Playlist {

    /**
     * SHUFFLE only matters when next() wraps past the last track under ALL_TRACKS; shuffle()
     * reorders whatever the mode.
     */
    public enum ShuffleMode {SEQUENTIAL, SHUFFLE}

    public enum RepeatMode {OFF, ONE_TRACK, ALL_TRACKS}

    public enum BuildMode {AUTOMATIC}

    /**
     * MANUAL is a press of next; COMPLETED is the end of a track, which repeats one track when
     * asked to.
     */
    public enum AdvanceReason {MANUAL, COMPLETED}

    public final String id;
    public final String name;
    /** The asset folder of the playlist's tracks: its name. */
    public final String folder;

    public String title;
    public String author;
    public String description;
    public String category;
    public String artwork;
    public String copyright;
    public String language;
    public String link;

    /**
     * Defaults that build() keeps when the expander has no mode set, and that a loaded file always
     * replaces.
     */
    public ShuffleMode shuffleMode = ShuffleMode.SEQUENTIAL;
    public RepeatMode repeatMode = RepeatMode.OFF;
    /** The service's playback state, copied in by a screen that hands this playlist over. */
    public AudioService.PlaybackState state = AudioService.PlaybackState.Stopped;

    /**
     * Owned by this playlist: build() and fromJson hand in fresh lists, and next() and shuffle()
     * reorder it in place.
     */
    private final List<AudioItem> items;
    /**
     * -1 means no current track; setCurrentIndex stores any value unchecked, and an index outside
     * the list reads as no item.
     */
    private int currentIndex = -1;

    private Playlist(String id, String name, List<AudioItem> items) {
        this.id = id;
        this.name = name;
        this.folder = name;
        this.items = items;
    }

    public int size() {
        return items.size();
    }

    /**
     * Null for an index outside the list.
     */
    public AudioItem getItem(int index) {
        return isValidIndex(index) ? items.get(index) : null;
    }

    public AudioItem getCurrentItem() {
        return getItem(currentIndex);
    }

    /**
     * -1 when no track is current.
     */
    public int getCurrentIndex() {
        return currentIndex;
    }

    public void setCurrentIndex(int index) {
        currentIndex = index;
    }

    public boolean isValidIndex(int index) {
        return index >= 0 && index < items.size();
    }

    /**
     * The range check keeps -1 from counting as current when no track is.
     */
    public boolean isCurrentIndex(int index) {
        return index == currentIndex && isValidIndex(index);
    }

    public String getUri(int index) {
        AudioItem item = getItem(index);
        return item != null ? item.uri : null;
    }

    /**
     * Compares with isSameTrack, so a different object for the same track still matches; the first
     * match wins and -1 means none.
     */
    public int indexOf(AudioItem item) {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).isSameTrack(item)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * TextUtils.equals treats two nulls as equal, so a null uri finds the first item without one.
     */
    public int indexOfUri(String uri) {
        for (int i = 0; i < items.size(); i++) {
            if (TextUtils.equals(items.get(i).uri, uri)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Moves to the next track. A completed track is played again under ONE_TRACK. Past the last
     * track the list starts over under ALL_TRACKS, in a new order when shuffling; otherwise the
     * index stays and false is returned: the list has ended.
     */
    public boolean next(AdvanceReason reason) {
        if (items.isEmpty()) {
            return false;
        }
        // Only a track that finished on its own repeats under ONE_TRACK; a MANUAL advance moves on
        // as usual. The index is left as is and true tells the caller to play the same track
        // again.
        if (reason == AdvanceReason.COMPLETED && repeatMode == RepeatMode.ONE_TRACK && isValidIndex(currentIndex)) {
            return true;
        }
        // From -1 this lands on the first track. With three tracks, index 1 goes to 2, while index
        // 2 falls through to the wrap rules below.
        if (currentIndex + 1 < items.size()) {
            currentIndex++;
            return true;
        }
        if (repeatMode != RepeatMode.ALL_TRACKS) {
            return false;
        }
        // The whole list is reshuffled before restarting at 0, so the old current track is not
        // kept in place, unlike in shuffle().
        if (shuffleMode == ShuffleMode.SHUFFLE) {
            Collections.shuffle(items);
        }
        currentIndex = 0;
        return true;
    }

    /**
     * Moves to the previous track; before the first one it goes to the last under ALL_TRACKS and
     * otherwise stays on the first, returning false.
     */
    public boolean previous() {
        if (items.isEmpty()) {
            return false;
        }
        if (currentIndex > 0) {
            currentIndex--;
            return true;
        }
        // Both 0 and -1 reach here: under ALL_TRACKS they go to the last track, otherwise to 0
        // with false, so from no current track previous() still selects the first.
        if (repeatMode == RepeatMode.ALL_TRACKS) {
            currentIndex = items.size() - 1;
            return true;
        }
        currentIndex = 0;
        return false;
    }

    /**
     * Puts the tracks in a random order; the current track stays current.
     */
    public void shuffle() {
        // Taken before the shuffle and looked up again afterwards with List.indexOf, so the index
        // follows the track to its new place; with no current track it stays -1.
        AudioItem current = getCurrentItem();
        Collections.shuffle(items);
        if (current != null) {
            currentIndex = items.indexOf(current);
        }
    }

    /**
     * True when the other list holds the same tracks in the same order.
     */
    public boolean hasSameOrder(Playlist other) {
        // Equal sizes are checked first so other.items.get(i) can't run past the other list's end.
        if (other == null || other.size() != size()) {
            return false;
        }
        for (int i = 0; i < items.size(); i++) {
            if (!items.get(i).isSameTrack(other.items.get(i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * True when the other list is the same screen's playlist, however it was built.
     */
    public boolean isSamePlaylist(Playlist other) {
        // Only id and name count, each compared null-safe; hasSameOrder is the check that compares
        // tracks.
        return other != null && TextUtils.equals(id, other.id) && TextUtils.equals(name, other.name);
    }

    /**
     * The screens call this before they compare playlists; calling it is all it takes to have the
     * class initialised first.
     */
    public static void prepare() {
    }

    /**
     * Reads until the stream ends, with no size limit, and leaves closing the stream to the
     * caller.
     */
    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /**
     * True when the track arrays hold a source track, which a PlaylistManager must expand.
     */
    public static boolean isExpandable(Context context, int trackTypesResId, int trackFilesResId) {
        Resources res = context.getResources();
        String[] types = res.getStringArray(trackTypesResId);
        String[] files = res.getStringArray(trackFilesResId);
        // Walks only as far as the shorter array, so a type with no file entry is ignored; a
        // PODCAST type marks a source track.
        for (int i = 0; i < types.length && i < files.length; i++) {
            if (AudioItem.TrackType.fromName(types[i]) == AudioItem.TrackType.PODCAST) {
                return true;
            }
        }
        return false;
    }

    /**
     * Builds a playlist from the track arrays of a screen. Source tracks are fetched and replaced
     * by their episodes; this blocks, so a screen leaves lists with source tracks to its
     * PlaylistManager, which may cancel the expander from another thread.
     */
    public static class PlaylistExpander {

        /**
         * Word boundaries make it take the first run of exactly four digits standing alone; five
         * or more digits in a row don't match.
         */
        private static final Pattern YEAR = Pattern.compile("\\b(\\d{4})\\b");

        public String id;
        public String name;
        public BuildMode buildMode;
        public ShuffleMode shuffleMode;
        public RepeatMode repeatMode;

        public String title;
        public String author;
        public String description;
        public String category;
        public String artwork;
        public String copyright;
        public String language;
        public String link;

        private final List<AudioItem> items = new ArrayList<>();
        /**
         * started and finished are written by the expanding thread, cancelled by whichever thread
         * calls cancel(); all three are read across threads, hence volatile.
         */
        private volatile boolean started;
        private volatile boolean finished;
        private volatile boolean cancelled;
        /**
         * Set when a source can't be fetched or parsed; it stops the loop in expand and makes
         * build() return null.
         */
        private boolean failed;

        /**
         * Leaves id and name null; the public fields have to be set before build() for the
         * playlist to carry them.
         */
        public PlaylistExpander(Context context) {
        }

        public PlaylistExpander(String id, String name) {
            this.id = id;
            this.name = name;
        }

        /**
         * Reads the four resource arrays and passes them to expand in its own order: files,
         * titles, descriptions, then types.
         */
        public PlaylistExpander addTracks(Context context, int filesResId, int titlesResId, int descriptionsResId, int trackTypesResId) {
            Resources res = context.getResources();
            return expand(res.getStringArray(filesResId), res.getStringArray(titlesResId),
                    res.getStringArray(descriptionsResId), res.getStringArray(trackTypesResId));
        }

        /**
         * Adds a track for each entry, or a source's episodes. A source that can't be fetched or
         * read makes build() return null.
         */
        public PlaylistExpander expand(String[] files, String[] titles, String[] descriptions, String[] trackTypes) {
            // Set before any work so isPending() turns false; finished is set in the finally block
            // so isRunning() turns false even if an entry throws.
            started = true;
            try {
                // The shorter of files and trackTypes bounds the walk; titles and descriptions may
                // be shorter, entry() filling in "". cancelled and failed are tested before each
                // entry, so the walk stops at the next entry after either is set.
                for (int i = 0; i < files.length && i < trackTypes.length && !cancelled && !failed; i++) {
                    AudioItem.TrackType type = AudioItem.TrackType.fromName(trackTypes[i]);
                    if (type == AudioItem.TrackType.PODCAST) {
                        addEpisodes(files[i]);
                    } else {
                        items.add(new AudioItem(files[i], entry(titles, i), entry(descriptions, i), type));
                    }
                }
            } finally {
                finished = true;
            }
            return this;
        }

        /**
         * An empty string, not null, stands for a missing title or description.
         */
        private static String entry(String[] values, int index) {
            return index < values.length ? values[index] : "";
        }

        /**
         * Turns fetch and parse errors into the failed flag, so one bad source discards the whole
         * build rather than throwing out of expand.
         */
        private void addEpisodes(String feedUrl) {
            try {
                parseFeed(fetch(feedUrl));
            } catch (IOException | XmlPullParserException e) {
                failed = true;
            }
        }

        private static byte[] fetch(String url) throws IOException {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            try {
                // Any status other than 200 becomes an IOException, which addEpisodes records as
                // failed.
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    throw new IOException("HTTP " + connection.getResponseCode() + " for " + url);
                }
                return readAll(connection.getInputStream());
            } finally {
                connection.disconnect();
            }
        }

        /**
         * Reads an RSS feed: each item with an enclosure becomes a remote track, and the channel's
         * title, author and the like fill the metadata that is not set yet.
         */
        private void parseFeed(byte[] feed) throws IOException, XmlPullParserException {
            XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
            // A null encoding lets the parser work it out from the document itself.
            parser.setInput(new ByteArrayInputStream(feed), null);
            String channelTitle = null, channelAuthor = null, channelImage = null;
            String channelDescription = null, channelCategory = null;
            String channelCopyright = null, channelLanguage = null, channelLink = null;
            List<AudioItem> episodes = new ArrayList<>();
            AudioItem episode = null;
            String episodeUri = null;
            boolean inImage = false;
            // A cancel ends the walk early; the episodes read so far are still merged below, but
            // build() returns null for a cancelled expander anyway.
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT && !cancelled; event = parser.next()) {
                // With the factory's default of no namespace processing, names keep their prefix,
                // which is why tags are matched as "itunes:image" and the like.
                String tag = parser.getName();
                if (event == XmlPullParser.START_TAG) {
                    if ("item".equals(tag)) {
                        // Each item starts a fresh episode with no uri yet, typed URL; its uri is
                        // only set at the item's end tag if an enclosure gave one.
                        episode = new AudioItem(null, "", "", AudioItem.TrackType.URL);
                        episodeUri = null;
                    } else if ("image".equals(tag)) {
                        inImage = true;
                    } else if ("enclosure".equals(tag) && episode != null) {
                        // Only inside an item; with several enclosures the last one's url is kept.
                        episodeUri = parser.getAttributeValue(null, "url");
                    } else if ("itunes:image".equals(tag) && episode == null) {
                        // Only outside items; a later image url overwrites it, so whichever comes
                        // last in the feed becomes the artwork.
                        channelImage = parser.getAttributeValue(null, "href");
                    } else if ("itunes:category".equals(tag) && channelCategory == null) {
                        // Tested before the episode branch, so the first itunes:category anywhere,
                        // even inside an item, is taken; a later plain category element outside
                        // items still overwrites it.
                        channelCategory = parser.getAttributeValue(null, "text");
                    } else if (episode != null) {
                        switch (tag) {
                            // nextText() leaves the parser on the element's end tag and the loop's
                            // next() moves past it, so end tags such as title's never reach the
                            // END_TAG branch; only item and image are handled there.
                            case "title": episode.title = parser.nextText().trim(); break;
                            case "description": episode.description = parser.nextText().trim(); break;
                            case "itunes:author": episode.artist = parser.nextText().trim(); break;
                            case "pubDate":
                                Matcher year = YEAR.matcher(parser.nextText());
                                // Only the year is kept from the publication date; without a
                                // four-digit run the field stays as it was.
                                if (year.find()) episode.year = year.group(1);
                                break;
                        }
                    } else if (inImage) {
                        if ("url".equals(tag)) channelImage = parser.nextText().trim();
                    } else {
                        switch (tag) {
                            case "title": channelTitle = parser.nextText().trim(); break;
                            case "description": channelDescription = parser.nextText().trim(); break;
                            case "itunes:author": channelAuthor = parser.nextText().trim(); break;
                            case "category": channelCategory = parser.nextText().trim(); break;
                            case "copyright": channelCopyright = parser.nextText().trim(); break;
                            case "language": channelLanguage = parser.nextText().trim(); break;
                            case "link": channelLink = parser.nextText().trim(); break;
                        }
                    }
                } else if (event == XmlPullParser.END_TAG) {
                    if ("item".equals(tag)) {
                        // Items without an enclosure url, or with an empty one, are dropped rather
                        // than added with no uri.
                        if (episodeUri != null && episodeUri.length() > 0) {
                            episode.uri = episodeUri;
                            episodes.add(episode);
                        }
                        episode = null;
                    } else if ("image".equals(tag)) {
                        inImage = false;
                    }
                }
            }
            // An episode's own itunes:author wins; otherwise the channel's author fills in, and
            // the album is always the channel title.
            for (AudioItem item : episodes) {
                if (item.artist == null) item.artist = channelAuthor;
                item.album = channelTitle;
            }
            items.addAll(episodes);
            // Only unset fields are filled, so values set on the expander beforehand, or by an
            // earlier source in the same expansion, are kept.
            if (title == null) title = channelTitle;
            if (author == null) author = channelAuthor;
            if (description == null) description = channelDescription;
            if (category == null) category = channelCategory;
            if (artwork == null) artwork = channelImage;
            if (copyright == null) copyright = channelCopyright;
            if (language == null) language = channelLanguage;
            if (link == null) link = channelLink;
        }

        /**
         * The playlist, or null when the expander was cancelled or a source failed.
         */
        public Playlist build() {
            // A failed source voids the whole list, not just its own episodes.
            if (cancelled || failed) {
                return null;
            }
            // A copy, so a later expand on this expander does not change a playlist already built,
            // and the playlist's own reordering does not reach the expander.
            Playlist playlist = new Playlist(id, name, new ArrayList<>(items));
            playlist.title = title;
            playlist.author = author;
            playlist.description = description;
            playlist.category = category;
            playlist.artwork = artwork;
            playlist.copyright = copyright;
            playlist.language = language;
            playlist.link = link;
            // Modes left null keep the Playlist defaults, SEQUENTIAL and OFF.
            if (shuffleMode != null) playlist.shuffleMode = shuffleMode;
            if (repeatMode != null) playlist.repeatMode = repeatMode;
            return playlist;
        }

        public void cancel() {
            cancelled = true;
        }

        public boolean isCancelled() {
            return cancelled;
        }

        public boolean isPending() {
            return !started && !cancelled;
        }

        /**
         * True between the start of expand and its finally block; false both before and after.
         */
        public boolean isRunning() {
            return started && !finished;
        }
    }

    /**
     * Saves a playlist as JSON in the app's files, with the time it was saved, and loads it again.
     * Another thread may set state to CANCELLED while it works.
     */
    public static class PlaylistLoader {

        /**
         * CANCELLED is only set from outside this class, and finish() leaves it in place.
         */
        public enum LoadState {IDLE, LOADING, SAVING, DONE, FAILED, CANCELLED}

        /**
         * Volatile so a cancel from another thread is seen by finish() and by the state queries.
         */
        public volatile LoadState state = LoadState.IDLE;
        /** When the loaded file was saved, in milliseconds since 1970. */
        public long timestamp;

        private Playlist playlist;

        public PlaylistLoader() {
        }

        public PlaylistLoader(Playlist playlist) {
            this.playlist = playlist;
        }

        /**
         * @throws java.io.FileNotFoundException when there is no such file
         * @throws IOException when it can't be read or is not a saved playlist
         */
        public void load(Context context, String filename) throws IOException {
            state = LoadState.LOADING;
            // openFileInput's FileNotFoundException is an IOException, so it takes the last catch:
            // state FAILED, then rethrown as is.
            try (InputStream in = context.openFileInput(filename)) {
                JSONObject json = new JSONObject(new String(readAll(in), StandardCharsets.UTF_8));
                // The timestamp is required; a file without it fails as not a saved playlist.
                timestamp = json.getLong("timestamp");
                playlist = fromJson(json);
                // After a cancel the parsed playlist is still stored, but the state stays
                // CANCELLED.
                finish(LoadState.DONE);
            } catch (JSONException | IllegalArgumentException e) {
                finish(LoadState.FAILED);
                throw new IOException("Not a saved playlist: " + filename, e);
            } catch (IOException e) {
                finish(LoadState.FAILED);
                throw e;
            }
        }

        /**
         * The loaded playlist.
         */
        public Playlist getPlaylist(Context context) {
            // Null until a load succeeds, unless a playlist was given to the constructor; a failed
            // load leaves the previous one in place.
            return playlist;
        }

        /**
         * Needs a playlist, from the constructor or an earlier load. MODE_PRIVATE replaces any
         * file of that name.
         */
        public void save(Context context, String filename) throws IOException {
            state = LoadState.SAVING;
            try (OutputStream out = context.openFileOutput(filename, Context.MODE_PRIVATE)) {
                JSONObject json = toJson(playlist);
                // Stored next to the playlist's own keys; load reads it back into timestamp.
                json.put("timestamp", System.currentTimeMillis());
                out.write(json.toString().getBytes(StandardCharsets.UTF_8));
                finish(LoadState.DONE);
            } catch (JSONException e) {
                finish(LoadState.FAILED);
                throw new IOException(e);
            } catch (IOException e) {
                finish(LoadState.FAILED);
                throw e;
            }
        }

        private void finish(LoadState end) {
            if (state != LoadState.CANCELLED) {
                state = end;
            }
        }

        public boolean isCancelled() {
            return state == LoadState.CANCELLED;
        }

        public boolean hasFailed() {
            return state == LoadState.FAILED;
        }

        /** True until load or save starts. */
        public boolean isPending() {
            return state == LoadState.IDLE;
        }

        public boolean isRunning() {
            return state == LoadState.LOADING || state == LoadState.SAVING;
        }

        /**
         * org.json's put drops a key whose value is null, so unset fields are simply absent and
         * fromJson's optString with a null fallback turns them back into null.
         */
        private static JSONObject toJson(Playlist playlist) throws JSONException {
            JSONObject json = new JSONObject();
            json.put("id", playlist.id);
            json.put("name", playlist.name);
            json.put("title", playlist.title);
            json.put("author", playlist.author);
            json.put("description", playlist.description);
            json.put("category", playlist.category);
            json.put("artwork", playlist.artwork);
            json.put("copyright", playlist.copyright);
            json.put("language", playlist.language);
            json.put("link", playlist.link);
            json.put("shuffleMode", playlist.shuffleMode.name());
            json.put("repeatMode", playlist.repeatMode.name());
            // The current index goes with the list; a file without it loads with -1.
            json.put("currentIndex", playlist.currentIndex);
            JSONArray items = new JSONArray();
            for (AudioItem item : playlist.items) {
                JSONObject entry = new JSONObject();
                // uri and type must be present for fromJson to read the entry back; the other item
                // fields are optional.
                entry.put("uri", item.uri);
                entry.put("title", item.title);
                entry.put("description", item.description);
                entry.put("artist", item.artist);
                entry.put("album", item.album);
                entry.put("year", item.year);
                entry.put("type", item.type.name());
                items.put(entry);
            }
            json.put("items", items);
            return json;
        }

        private static Playlist fromJson(JSONObject json) throws JSONException {
            JSONArray entries = json.getJSONArray("items");
            List<AudioItem> items = new ArrayList<>();
            for (int i = 0; i < entries.length(); i++) {
                JSONObject entry = entries.getJSONObject(i);
                AudioItem item = new AudioItem(entry.getString("uri"), entry.optString("title", null),
                        entry.optString("description", null), AudioItem.TrackType.valueOf(entry.getString("type")));
                item.artist = entry.optString("artist", null);
                item.album = entry.optString("album", null);
                item.year = entry.optString("year", null);
                items.add(item);
            }
            Playlist playlist = new Playlist(json.optString("id", null), json.optString("name", null), items);
            playlist.title = json.optString("title", null);
            playlist.author = json.optString("author", null);
            playlist.description = json.optString("description", null);
            playlist.category = json.optString("category", null);
            playlist.artwork = json.optString("artwork", null);
            playlist.copyright = json.optString("copyright", null);
            playlist.language = json.optString("language", null);
            playlist.link = json.optString("link", null);
            // Unlike the text fields, both modes are required and must name an existing constant.
            playlist.shuffleMode = ShuffleMode.valueOf(json.getString("shuffleMode"));
            playlist.repeatMode = RepeatMode.valueOf(json.getString("repeatMode"));
            playlist.currentIndex = json.optInt("currentIndex", -1);
            return playlist;
        }
    }
}
