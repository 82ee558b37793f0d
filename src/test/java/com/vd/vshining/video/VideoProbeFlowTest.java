/*
 * Drives the video-probe flow for each site. probePage resolves a page URL to its site, checks
 * that the site's prober first asks for a retry, lets the page listener load the probe call into a
 * shadow WebView, and returns the bridge registered for that site. Each test then hands that
 * bridge the JSON the site's script would post. All bridges report to one listener, so results
 * fills in call order and the assertions index it by position.
 */
package com.vd.vshining.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.webkit.MimeTypeMap;
import android.webkit.WebView;

import com.briteria.wink.dao.DaoContext;
import com.briteria.wink.dao.DatabaseHelper;
import com.vd.vshining.video.asset.JsInjector;
import com.vd.vshining.video.asset.PageListener;
import com.vd.vshining.video.asset.ProbeResult;
import com.vd.vshining.video.asset.Prober;
import com.vd.vshining.video.asset.ProberRegistry;
import com.vd.vshining.video.asset.ProberFactory;
import com.vd.vshining.video.imdb.ImdbHandler;
import com.vd.vshining.video.imdb.ImdbVideoProber;
import com.vd.vshining.video.tiktok.TikTokJsBridge;
import com.vd.vshining.video.tiktok.TikTokVideoProber;
import com.vd.vshining.video.vk.VkJsBridge;
import com.vd.vshining.video.vk.VkVideoProber;
import com.vd.vshining.video.xhamster.XhamsterJsBridge;
import com.vd.vshining.video.xhamster.XhamsterVideoProber;
import com.vd.vshining.video.youporn.YoupornJsBridge;
import com.vd.vshining.video.youporn.YoupornVideoProber;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * Page URL -> prober -> injected script -> bridge call with the page's JSON -> Video, stored and
 * read back by fresh DAOs (a restart). The WebView runs no script, so the test calls the bridge
 * with what the site's script sends.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoProbeFlowTest {
    private Context context;
    /**
     * Filled by the listener in the order the bridges report. JUnit builds a new instance for each
     * test method, so each test starts with this list empty.
     */
    private final List<Video> results = new ArrayList<>();
    // bridges hold their listener weakly, as the browser holds its own
    private final VideoResultListener listener = (pageUrl, video, a, b, c) -> results.add(video);

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // Robolectric's MimeTypeMap starts with no mappings, so without this line a lookup of the
        // mp4 extension gives null in every test of the class.
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("mp4", "video/mp4");
    }

    /**
     * Registers both factories on a new DaoContext and has the DatabaseHelper singleton prepare
     * them. Returns the MediaResource DAO keyed by String, the type the test collects from
     * getKey(); a second call over the same database imitates a restart.
     */
    private static MediaResourceDao openDaos(Context context) {
        DaoContext daos = new DaoContext(context);
        VideoDao.VideoDaoFactory videos = new VideoDao.VideoDaoFactory(context);
        MediaResourceDao.MediaResourceDaoFactory resources = new MediaResourceDao.MediaResourceDaoFactory(context);
        daos.register(Video.class, videos);
        daos.register(MediaResource.class, resources);
        DatabaseHelper.getInstance().prepare(videos);
        DatabaseHelper.getInstance().prepare(resources);
        return (MediaResourceDao) daos.getDao(String.class, MediaResource.class);
    }

    /** Runs the page steps up to the bridge and returns the bridge the page's script calls. */
    private Object probePage(String url, Class<?> proberType) throws Exception {
        // The site comes from the URL alone. The assertSame below fails if the factory picks a
        // prober of a class other than the one the caller expects.
        VideoSource source = VideoSource.guessSourceFromURLBySuffix(url);
        Prober prober = ProberFactory.getInstance().createProber(context, source);
        assertSame(proberType, prober.getClass());
        ProbeResult result = prober.probe(url);
        // A first probe of the page URL gives no video but a retry, whose retryCount the page
        // listener receives below.
        assertTrue(result.isRetry());

        WebView webView = new WebView(context);
        // A new registry on each call gives each page its own bridge, and all of those bridges
        // report to the shared listener.
        ProberRegistry registry = ProberRegistry.createDefault();
        registry.attachToWebView(webView, listener);
        PageListener injector = ProberFactory.getInstance().createListener(context, source, registry);
        injector.onPageProgress(webView, url, result.retryCount);
        // Checks that the injector's last load was the probe call, not a script file or another
        // page.
        assertEquals("javascript: probe_video();", shadowOf(webView).getLastLoadedUrl());
        // Returns the object attachToWebView registered under the site's bridge name, which the
        // caller casts to that site's bridge class.
        return shadowOf(webView).getJavascriptInterface(registry.getBridgeName(source));
    }

    @Test
    public void pagesOfThreeSitesYieldVideosThatSurviveARestart() throws Exception {
        String vkPage = "https://m.vk.com/video-1_456";
        String vkJson = "{'thumbnail':'https://vk.example/p.jpg','title':'VK clip','vid':'/video-1_456',"
                + "'video_json':[{'url':'https://vk.example/clip.720.mp4'}]}";
        ((VkJsBridge) probePage(vkPage, VkVideoProber.class)).probeVideo(vkPage, vkJson, false);

        String tiktokPage = "https://t.tiktok.com/@user/video/789";
        ((TikTokJsBridge) probePage(tiktokPage, TikTokVideoProber.class)).probeVideo(tiktokPage,
                "{'/i18n/share/video/:id':{'videoData':{'itemInfos':{'text':'TikTok clip','id':'789',"
                        + "'covers':['https://tt.example/c.jpg'],'video':{'urls':['https://tt.example/v.mp4'],"
                        + "'videoMeta':{'width':720,'ratio':1280,'duration':15}}}},'shareMeta':{'title':'t'}}}", false);

        String xhPage = "http://m.xhamster.com/videos/clip-42";
        ((XhamsterJsBridge) probePage(xhPage, XhamsterVideoProber.class)).probeVideo(xhPage,
                "{'id':'42','title':'XH clip','thumb':'https://xh.example/t.jpg','duration':61,"
                        + "'url':{'480p':'https://xh.example/42.mp4'}}", false);

        // One Video per probeVideo call, in call order: index 0 is VK, 1 TikTok and 2 xHamster,
        // which the loops below rely on.
        assertEquals(3, results.size());
        MediaResourceDao dao = openDaos(context);
        List<String> keys = new ArrayList<>();
        for (Video video : results) {
            assertNotNull(video);
            assertEquals(1, video.resources.size());
            MediaResource res = video.resources.get(0);
            // Keys are kept in result order, so keys.get(i) matches results.get(i) after the
            // restart.
            dao.save(res);
            keys.add(res.getKey());
        }
        assertEquals(VideoSource.vk, results.get(0).getSource());
        assertEquals("https://vk.example/clip.720.mp4", results.get(0).resources.get(0).url);

        // restart: new DAOs over the same database, nothing cached
        MediaResourceDao reopened = openDaos(context);
        assertSame(reopened, MediaResourceDao.getInstance());
        for (int i = 0; i < 3; i++) {
            MediaResource stored = reopened.get(keys.get(i));
            assertNotNull(stored);
            assertEquals(results.get(i).resources.get(0).url, stored.url);
            // The owner Video is read back as well, so its title and source must have been stored
            // along with the resource.
            assertEquals(results.get(i).title, stored.getOwner().title);
            assertEquals(results.get(i).getSource(), stored.getOwner().getSource());
        }
        assertEquals(3, reopened.getAll().size());

        // the page probed again gives an unsaved resource, the same as the stored one
        ((VkJsBridge) probePage(vkPage, VkVideoProber.class)).probeVideo(vkPage, vkJson, false);
        // The fourth result is compared through a HashSet, so the freshly probed resource must
        // match a stored one under MediaResource's equals and hashCode.
        assertTrue(new HashSet<>(reopened.getAll()).contains(results.get(3).resources.get(0)));
    }

    @Test
    public void videosWithoutALinkQueryOrADurationAreStillFound() throws Exception {
        // The IMDb bridge takes no trailing flag, and its thumbnail arrives wrapped in CSS
        // url("...") form.
        String imdbPage = "https://m.imdb.com/videoplayer/vi1234567/";
        ((ImdbHandler) probePage(imdbPage, ImdbVideoProber.class)).probeVideo(imdbPage,
                "{'img':'url(\"https://imdb.example/p.jpg\")','title':'Trailer','url':'https://imdb.example/vi1234567.mp4'}");
        String youpornPage = "https://www.youporn.com/watch/16180/sample-clip/";
        ((YoupornJsBridge) probePage(youpornPage, YoupornVideoProber.class)).probeVideo(youpornPage,
                "{'title':'Sample clip','thumbnail':'https://yp.example/t.jpg',"
                        + "'videos':[{'videoUrl':'https://yp.example/16180.mp4','format':'mp4','quality':'720'}]}");

        assertEquals(2, results.size());
        assertEquals("https://imdb.example/vi1234567.mp4", results.get(0).resources.get(0).url);
        assertEquals("https://yp.example/16180.mp4", results.get(1).resources.get(0).url);
    }

    @Test
    public void resourcesWithoutAHostProbeToNothing() throws Exception {
        // a page of the site loads data: images and blank frames, and its prober sees their URLs too
        for (VideoSource source : new VideoSource[]{VideoSource.ninegag, VideoSource.odnok, VideoSource.ted, VideoSource.redtube}) {
            // Each of the four sources gets its own prober. The source name is the failure
            // message, so a failing assertion names the site.
            Prober prober = ProberFactory.getInstance().createProber(context, source);
            // A URL without a host must give null, not the retry result that a page URL gives.
            assertNull(source.name(), prober.probe("about:blank"));
            assertNull(source.name(), prober.probe("data:image/gif;base64,R0lGODlhAQABAAAAACw="));
        }
    }

    @Test
    public void urlOfNoKnownSiteYieldsNothing() throws Exception {
        String url = "https://www.example.org/watch/1";
        VideoSource source = VideoSource.guessSourceFromURLBySuffix(url);
        assertSame(VideoSource.unknown, source);
        // For an unknown source the factory gives null instead of a page listener, while
        // createProber throws IllegalStateException; fail() runs only if it returns.
        assertNull(ProberFactory.getInstance().createListener(context, source, ProberRegistry.createDefault()));
        try {
            ProberFactory.getInstance().createProber(context, source);
            fail();
        } catch (IllegalStateException expected) {
        }
    }

    @Test
    public void everyInjectedScriptDefinesTheFunctionsItsProberCalls() throws Exception {
        // Each name is loaded as name plus .js and must define probe_video. Names in the two lists
        // below must also define their multi-video function.
        String[] single = {"bilibili", "dailymotion", "imdb", "likee", "liveleak", "mofosex", "pornhost",
                "redtube", "ted", "tiktok", "twitter", "vine", "xhamster", "xtube", "youporn"};
        String[] multiVideos = {"facebook", "ninegag", "pornhub", "pornicom", "toutiao", "tube", "vimeo",
                "xnxx", "xvideos"};
        String[] multiVideo = {"instagram", "odnok", "vk"};
        for (String name : single) assertScript(name, null);
        for (String name : multiVideos) assertScript(name, "function probe_multi_videos(");
        // The match includes the opening parenthesis, so a script that defines only
        // probe_multi_videos does not pass for probe_multi_video.
        for (String name : multiVideo) assertScript(name, "function probe_multi_video(");
        assertTrue(JsInjector.loadJs(context, "search.js").contains("parseSearchHtml"));
    }

    private void assertScript(String name, String multi) throws Exception {
        String js = JsInjector.loadJs(context, name + ".js");
        assertNotNull(name, js);
        assertTrue(name, js.contains("function probe_video("));
        assertTrue(name, multi == null || js.contains(multi));
        // pasted unescaped into a quoted string of one javascript: URL
        assertTrue(name, js.indexOf('"') < 0 && js.indexOf('\\') < 0 && js.indexOf('\n') < 0);
    }
}
