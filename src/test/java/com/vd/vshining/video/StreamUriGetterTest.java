/*
 * Checks the per-source stream getters that fill a Video's resources. Videos are built by probers
 * or a JS bridge from a page URL. resolve() then looks up the getter for the video's source in
 * VideoStreamUriGetterRegistry and returns the int from fetchVideoStreams, which is 0 on success
 * and a negative code otherwise. assertResources checks the count, the quality and MIME type of
 * each resource, and that each URL points at files.stub.example. Later tests refresh a resource
 * URL through the MediaResource downloader's fetcher and run a full download, whose file length is
 * compared with a local sample.
 */
package com.vd.vshining.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.webkit.MimeTypeMap;

import com.briteria.wink.AppConfig;
import com.briteria.wink.loader.DownloadHelperContext;
import com.briteria.wink.request.DownloadInfo;
import com.briteria.wink.request.DownloadState;
import com.vd.vshining.video.asset.ProberFactory;
import com.briteria.wink.loader.UrlFetcher;
import com.vd.vshining.video.dailymotion.DailyMotionVideoProber;
import com.vd.vshining.video.pornhub.PornhubUrlMatcher;
import com.vd.vshining.video.soundcloud.SoundCloudVideoProber;
import com.vd.vshining.video.twitter.TwitterJsBridge;
import com.vd.vshining.video.xvideos.XvideosVideoProber;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

/** The stream getters resolve videos found without resources against the site stand-ins (stubs/java/stubserver/SiteApis). */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF) // the stand-in's TLS handshake stalls when Conscrypt is the provider
public class StreamUriGetterTest {

    /**
     * Set anew in setUp before each test.
     */
    private Context app;

    @BeforeClass
    public static void startStubs() {
        // Runs once, before any test in this class, through JUnit's @BeforeClass.
        StubServer.start();
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Robolectric's MimeTypeMap has no extension mappings until some are added. The MIME types
        // compared in assertResources are therefore registered before each test.
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("mp4", "video/mp4");
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("mp3", "audio/mpeg");
    }

    private int resolve(Video video) throws Exception {
        // Picks the getter registered for the video's source and returns its status code, such as
        // 0, -1, -3 or -4.
        return VideoStreamUriGetterRegistry.getInstance().createGetter(app, video.getSource()).fetchVideoStreams(video);
    }

    private static void assertResources(Video video, int count, String mime) {
        // The failure messages name the source, so a broken getter is identified in the report.
        assertNotNull(video.getSource() + " has no resources", video.resources);
        assertEquals(video.getSource().name(), count, video.resources.size());
        for (MediaResource r : video.resources) {
            assertTrue(r.url, r.url.startsWith("http://files.stub.example/"));
            assertNotNull(r.quality);
            assertEquals(mime, r.getMimeType());
        }
    }

    @Test
    public void resolvesVideosFoundWithoutResources() throws Exception {
        Video dm = VideoMeta.toVideo(new DailyMotionVideoProber().probe("https://www.dailymotion.com/video/x7tgad0").meta);
        // The getter fills in the title as well as the resources, and the first resource is
        // expected at hd720.
        assertEquals(0, resolve(dm));
        assertEquals("Harbour at dawn", dm.title);
        assertResources(dm, 2, "video/mp4"); // "auto" (HLS) is skipped
        assertEquals(VideoQuality.hd720, dm.resources.get(0).quality);

        final List<Video> found = new ArrayList<>();
        // Collects each video the bridge reports; the bridge builds it from the JSON title and
        // vid.
        VideoResultListener listener = (tag, v, resolved, showDialog, pinned) -> found.add(v);
        TwitterJsBridge bridge = new TwitterJsBridge();
        bridge.setListener(listener);
        bridge.probeVideo("https://mobile.twitter.com/kites/status/1210987654321098752",
                "{\"title\":\"Kite festival\",\"vid\":\"/kites/status/1210987654321098752\"}", false);
        Video tw = found.get(0);
        assertEquals(0, resolve(tw));
        assertResources(tw, 2, "video/mp4");
        // The duration is filled in as a "mm:ss" string.
        assertEquals(VideoQuality.hd720, tw.resources.get(0).quality); // 1280x720
        assertEquals("00:12", tw.duration);

        // A video made with only resInfoUrl set. The getter must fill vid with the id segment of
        // that config path, "76979871".
        Video vimeo = new Video(VideoSource.vimeo);
        vimeo.resInfoUrl = "https://player.vimeo.com/video/76979871/config";
        assertEquals(0, resolve(vimeo));
        assertResources(vimeo, 2, "video/mp4");
        assertEquals("76979871", vimeo.vid);

        SoundCloudVideoProber sc = new SoundCloudVideoProber();
        // The same prober probes this play-history URL before the track page; the failure test
        // keeps the same order.
        sc.probe("https://api-v2.soundcloud.com/me/play-history?client_id=Ab12Cd34");
        Video track = VideoMeta.toVideo(sc.probe("https://m.soundcloud.com/nightowls/slow-river").meta);
        assertEquals(0, resolve(track));
        assertResources(track, 1, "audio/mpeg");
        // The announcer is expected to equal the first path segment of the track URL.
        assertEquals("nightowls", track.announcer);

        Video ph = VideoMeta.toVideo(new PornhubUrlMatcher().probe("http://www.pornhub.com/view_video.php?viewkey=ph5e1a2b3c4d").meta);
        assertEquals(0, resolve(ph));
        assertResources(ph, 2, "video/mp4"); // the m3u8 quality is skipped

        Video xv = VideoMeta.toVideo(new XvideosVideoProber().probe("http://www.xvideos.com/video51234567/sample_clip").meta);
        assertEquals(0, resolve(xv));
        assertResources(xv, 2, "video/mp4");
    }

    @Test
    public void missingVideoGivesTheGettersFailureCode() throws Exception {
        Video dm = VideoMeta.toVideo(new DailyMotionVideoProber().probe("https://www.dailymotion.com/video/x0none0").meta);
        // Different sources report a missing video with different codes: -1 here and -4 below. In
        // the -4 cases resources stay null rather than becoming empty.
        assertEquals(-1, resolve(dm));
        Video ph = VideoMeta.toVideo(new PornhubUrlMatcher().probe("http://www.pornhub.com/view_video.php?viewkey=ph0000000000").meta);
        assertEquals(-4, resolve(ph));
        assertTrue(ph.resources == null);

        SoundCloudVideoProber sc = new SoundCloudVideoProber();
        sc.probe("https://api-v2.soundcloud.com/me/play-history?client_id=Ab12Cd34");
        Video streamed = VideoMeta.toVideo(sc.probe("https://m.soundcloud.com/nightowls/late-stream").meta); // no progressive file
        assertEquals(-4, resolve(streamed));
        assertTrue(streamed.resources == null);
    }

    @Test
    public void refreshesAResourceUrlBeforeItsDownload() throws Exception {
        Video xv = VideoMeta.toVideo(new XvideosVideoProber().probe("http://www.xvideos.com/video51234567/sample_clip").meta);
        assertEquals(0, resolve(xv));
        // The second resource; its URL is cleared, so the fetcher has to look it up again.
        MediaResource high = xv.resources.get(1);
        String url = high.url;
        high.url = null; // the signed URL has expired

        UrlFetcher<MediaResource> fetcher = new MediaResourceDownloader.MediaResourceDownloaderFactory()
                .createLoader(app, new DownloadHelperContext(app)).getFetcher(high);
        // The fetch must return 0 and restore the same URL that resolve() produced.
        assertEquals(0, fetcher.fetch(high, false));
        assertEquals(url, high.url);

        // A quality name that the resolved video does not offer must fail with -3 and leave url
        // null.
        MediaResource dropped = new MediaResource(xv); // a quality the page no longer offers
        dropped.name = "Medium";
        assertEquals(-3, fetcher.fetch(dropped, true));
        assertEquals(null, dropped.url);
    }

    private Video probe(String url) throws Exception {
        // The source is guessed from the URL, and ProberFactory supplies that source's prober.
        VideoSource source = VideoSource.guessSourceFromURLBySuffix(url);
        return VideoMeta.toVideo(ProberFactory.getInstance().createProber(app, source).probe(url).meta);
    }

    @Test
    public void tubeSitesResolveThroughTheirOwnGettersAndTheStreamDownloadsWhole() throws Exception {
        Video tube8 = probe("http://www.tube8.com/amateur/sample-clip/3344556/");
        // The guessed source is checked too, so the right getter is exercised by resolve().
        assertEquals(VideoSource.tube8, tube8.getSource());
        assertEquals(0, resolve(tube8));
        assertResources(tube8, 2, "video/mp4");

        Video xnxx = probe("http://www.xnxx.com/video-1a2b3c4/sample_clip");
        assertEquals(VideoSource.xnxx, xnxx.getSource());
        assertEquals(0, resolve(xnxx));
        assertResources(xnxx, 2, "video/mp4");

        Video pornicom = probe("https://www.pornicom.com/videos/48213/sample-clip/");
        assertEquals(0, resolve(pornicom));
        assertEquals(VideoQuality.hd720, pornicom.resources.get(0).quality); // 1280x720

        // Downloads the second resource of the second video. The loop polls for up to 400 × 50 ms
        // = 20 s, idling the main looper each round, until an entry with the same key reports the
        // completed state.
        MediaResource high = xnxx.resources.get(1);
        assertEquals(0, AppConfig.getDownloader().download(high));
        DownloadInfo done = null;
        for (int i = 0; i < 400 && done == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            for (DownloadInfo info : AppConfig.getInstance().getAllDownloads()) {
                if (high.getKey().equals(info.getKey()) && info.getDownloadState() == DownloadState.completed.value()) done = info;
            }
        }
        assertNotNull(done);
        // Equal lengths show that the whole stream was written to the local file; the sample path
        // is relative to the working directory.
        assertEquals(new File("stubs/data/sample.mp4").length(), new File(done.getLocalFilePath()).length());
    }
}
