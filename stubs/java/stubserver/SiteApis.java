// Stand-in for the video sites that the stream getters (com.vd.vshining.video.*StreamUriGetter) read:
// dailymotion oEmbed and embed page, twitter statuses/show, vimeo player config, soundcloud resolve and
// stream JSON, and the watch pages of the html sites with the elements and scripts the getters select.
// Answers from the videos in stubs/data/sites/videos.json; an unknown video gets 404.
package stubserver;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class SiteApis {

    interface Page {
        String render(JSONObject v, Matcher m) throws Exception;
    }

    private static JSONArray videos;

    private SiteApis() {
    }

    public static void install() {
        site("www.dailymotion.com", "/services/oembed", "dailymotion", "url=[^&]*/video/(\\w+)", "application/json", SiteApis::dmOembed);
        site("www.dailymotion.com", "/embed/video/", "dailymotion", "^/embed/video/(\\w+)", "text/html", SiteApis::dmEmbed);
        site("api.twitter.com", "/1.1/statuses/show.json", "twitter", "[?&]id=(\\d+)", "application/json", SiteApis::tweet);
        site("player.vimeo.com", "/video/", "vimeo", "^/video/(\\d+)/config", "application/json", SiteApis::vimeo);
        site("api-mobi.soundcloud.com", "/resolve", "soundcloud", "permalink_url=https:/+soundcloud\\.com/([^&?]+)[&?]client_id=\\w", "application/json", SiteApis::scResolve);
        site("api-mobi.soundcloud.com", "/media/", "soundcloud", "^/media/soundcloud:tracks:(\\d+)/stream/(\\w+)\\?client_id=\\w", "application/json", SiteApis::scStream);
        site("www.pornhub.com", "/view_video.php", "pornhub", "viewkey=(\\w+)", "text/html", SiteApis::pornhub);
        site("www.pornicom.com", "/videos/", "pornicom", "^/videos/(\\d+)", "text/html", SiteApis::pornicom);
        site("m.pornhost.com", "/", "pornhost", "^/(\\d+)", "text/html", SiteApis::pornhost);
        site("www.xvideos.com", "/video", "xvideos", "^/video(\\d+)", "text/html", SiteApis::html5player);
        site("www.xnxx.com", "/video-", "xnxx", "^/video-(\\w+)", "text/html", SiteApis::html5player);
        site("www.tube8.com", "/", "tube8", "/(\\d+)/?(\\?|$)", "text/html", SiteApis::tube8);
        site("m.xhamster.com", "/videos/", "xhamster", "^/videos/\\S*-(\\d+)", "text/html", SiteApis::xhamster);
        site("www.mofosex.com", "/videos/", "mofosex", "^/videos/(\\d+)", "text/html", SiteApis::mofosex);
    }

    /** Routes host+prefix: the video is the one of the site whose id (num for soundcloud streams) is group 1 of regex. */
    private static void site(String host, String prefix, String site, String regex, String type, Page page) {
        Pattern pattern = Pattern.compile(regex);
        StubServer.route(host, prefix, ex -> {
            String uri = URLDecoder.decode(ex.getRequestURI().toString(), "UTF-8");
            if (host.startsWith("api.twitter") && !String.valueOf(ex.getRequestHeaders().getFirst("Authorization")).startsWith("Bearer ")) {
                StubServer.send(ex, 401, "no bearer token");
                return;
            }
            Matcher m = pattern.matcher(uri);
            JSONObject v = m.find() ? find(site, m.group(1)) : null;
            String body;
            try {
                body = v == null ? null : page.render(v, m);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            if (body == null) {
                StubServer.send(ex, 404, "no such video: " + uri);
                return;
            }
            byte[] bytes = body.getBytes("UTF-8");
            ex.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
            ex.sendResponseHeaders(200, bytes.length);
            ex.getResponseBody().write(bytes);
        });
    }

    private static synchronized JSONObject find(String site, String id) {
        try {
            if (videos == null) {
                videos = new JSONArray(new String(Files.readAllBytes(new File("stubs/data/sites/videos.json").toPath()), "UTF-8"));
            }
            for (int i = 0; i < videos.length(); i++) {
                JSONObject v = videos.getJSONObject(i);
                if (site.equals(v.getString("site")) && (id.equals(v.getString("id")) || id.equals(v.optString("num")))) {
                    return v;
                }
            }
            return null;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static JSONArray streams(JSONObject v) {
        return v.optJSONArray("streams");
    }

    private static String mmss(JSONObject v) {
        int d = v.optInt("duration");
        return String.format("%02d:%02d", d / 60, d % 60);
    }

    private static String page(JSONObject v, String body) {
        return "<!DOCTYPE html>\n<html><head><title>" + v.optString("title") + "</title></head>\n<body>\n" + body + "\n</body></html>\n";
    }

    private static String dmOembed(JSONObject v, Matcher m) throws Exception {
        return new JSONObject().put("type", "video").put("version", "1.0").put("provider_name", "Dailymotion")
                .put("title", v.optString("title")).put("thumbnail_url", v.optString("thumb"))
                .put("html", "<iframe frameborder=\"0\" width=\"480\" height=\"270\" src=\"https://www.dailymotion.com/embed/video/"
                        + v.getString("id") + "\" allowfullscreen></iframe>").toString();
    }

    private static String dmEmbed(JSONObject v, Matcher m) throws Exception {
        JSONObject qualities = new JSONObject();
        for (int i = 0; i < streams(v).length(); i++) {
            JSONObject s = streams(v).getJSONObject(i);
            qualities.put(s.getString("q"), new JSONArray().put(new JSONObject().put("type", s.getString("type")).put("url", s.getString("url"))));
        }
        JSONObject config = new JSONObject().put("metadata", new JSONObject().put("id", v.getString("id"))
                .put("title", v.optString("title")).put("duration", v.optInt("duration")).put("qualities", qualities));
        return page(v, "<div id=\"player\"></div>\n<script>\nvar config = " + config + ";\n</script>");
    }

    private static String tweet(JSONObject v, Matcher m) throws Exception {
        JSONArray variants = new JSONArray();
        for (int i = 0; i < streams(v).length(); i++) {
            JSONObject s = streams(v).getJSONObject(i);
            variants.put(new JSONObject().put("bitrate", s.optInt("bitrate")).put("content_type", s.getString("type")).put("url", s.getString("url")));
        }
        JSONObject media = new JSONObject().put("type", "video").put("media_url_https", v.optString("thumb"))
                .put("expanded_url", "https://twitter.com/" + v.optString("user") + "/status/" + v.getString("id") + "/video/1")
                .put("video_info", new JSONObject().put("duration_millis", v.optInt("duration") * 1000L).put("variants", variants));
        return new JSONObject().put("id_str", v.getString("id")).put("full_text", v.optString("title"))
                .put("extended_entities", new JSONObject().put("media", new JSONArray().put(media))).toString();
    }

    private static String vimeo(JSONObject v, Matcher m) throws Exception {
        JSONArray progressive = new JSONArray();
        for (int i = 0; i < streams(v).length(); i++) {
            JSONObject s = streams(v).getJSONObject(i);
            // Each progressive entry reports fps 30 whatever the stream, whereas Vimeo's player
            // config gives each file its own frame rate.
            progressive.put(new JSONObject().put("width", s.optInt("w")).put("height", s.optInt("h")).put("mime", s.getString("type"))
                    .put("fps", 30).put("url", s.getString("url")).put("quality", s.getString("q")));
        }
        JSONObject video = new JSONObject().put("id", Long.parseLong(v.getString("id"))).put("title", v.optString("title"))
                .put("url", "https://vimeo.com/" + v.getString("id")).put("duration", v.optInt("duration"))
                .put("thumbs", new JSONObject().put("base", v.optString("thumb")));
        return new JSONObject().put("video", video)
                .put("request", new JSONObject().put("files", new JSONObject().put("progressive", progressive))).toString();
    }

    private static String scResolve(JSONObject v, Matcher m) throws Exception {
        JSONArray transcodings = new JSONArray();
        for (int i = 0; i < streams(v).length(); i++) {
            JSONObject s = streams(v).getJSONObject(i);
            transcodings.put(new JSONObject().put("url", "https://api-mobi.soundcloud.com/media/soundcloud:tracks:" + v.getString("num") + "/stream/" + s.getString("q"))
                    .put("format", new JSONObject().put("protocol", s.getString("q")).put("mime_type", s.getString("type"))));
        }
        return new JSONObject().put("id", Long.parseLong(v.getString("num"))).put("kind", "track").put("title", v.optString("title"))
                .put("permalink_url", "https://soundcloud.com/" + v.getString("id")).put("artwork_url", v.optString("thumb"))
                .put("duration", v.optInt("duration") * 1000L).put("user", new JSONObject().put("username", v.optString("user")))
                .put("media", new JSONObject().put("transcodings", transcodings)).toString();
    }

    private static String scStream(JSONObject v, Matcher m) throws Exception {
        for (int i = 0; i < streams(v).length(); i++) {
            JSONObject s = streams(v).getJSONObject(i);
            if (s.getString("q").equals(m.group(2))) {
                return new JSONObject().put("url", s.getString("url")).toString();
            }
        }
        return null;
    }

    private static String pornhub(JSONObject v, Matcher m) throws Exception {
        StringBuilder js = new StringBuilder();
        for (int i = 0; i < streams(v).length(); i++) {
            JSONObject s = streams(v).getJSONObject(i);
            js.append("var player_quality_").append(s.getString("q")).append("p = '").append(s.getString("url")).append("';\n");
        }
        return page(v, "<div id=\"player\"></div>\n<script type=\"text/javascript\">\n" + js + "</script>");
    }

    private static String pornicom(JSONObject v, Matcher m) throws Exception {
        JSONObject s = streams(v).getJSONObject(0);
        return page(v, "<video id=\"video_" + v.getString("id") + "\" poster=\"" + v.optString("thumb") + "\" type=\"" + s.getString("type")
                + "\" src=\"" + s.getString("url") + "\" controls></video>\n<div class=\"video_view\">"
                + "<meta itemprop=\"name\" content=\"" + v.optString("title") + "\"><meta itemprop=\"width\" content=\"" + s.optInt("w")
                + "px\"><meta itemprop=\"height\" content=\"" + s.optInt("h") + "px\"><meta itemprop=\"bitrate\" content=\""
                + s.optInt("bitrate") + "\"></div>");
    }

    private static String pornhost(JSONObject v, Matcher m) throws Exception {
        StringBuilder sources = new StringBuilder();
        for (int i = 0; i < streams(v).length(); i++) {
            sources.append("<source src=\"").append(streams(v).getJSONObject(i).getString("url")).append("\" type=\"video/mp4\">");
        }
        return page(v, "<video id=\"ts_videoplayer\" poster=\"" + v.optString("thumb") + "\">" + sources + "</video>\n"
                + "<div id=\"video-details\" data-id=\"" + v.getString("id") + "\"><span>Length: " + mmss(v) + "</span></div>");
    }

    private static String html5player(JSONObject v, Matcher m) throws Exception {
        StringBuilder js = new StringBuilder("var html5player = new HTML5Player('html5video', '" + v.getString("id") + "');\n");
        for (int i = 0; i < streams(v).length(); i++) {
            JSONObject s = streams(v).getJSONObject(i);
            js.append("html5player.setVideoUrl").append(s.getString("q")).append("('").append(s.getString("url")).append("');\n");
        }
        return page(v, "<div id=\"video-player-bg\"><div id=\"html5video\"></div>\n<script>\n" + js + "</script></div>");
    }

    private static JSONObject flashvars(JSONObject v) throws Exception {
        JSONObject vars = new JSONObject().put("video_title", v.optString("title"));
        for (int i = 0; i < streams(v).length(); i++) {
            JSONObject s = streams(v).getJSONObject(i);
            vars.put("quality_" + s.getString("q"), s.getString("url"));
        }
        return vars;
    }

    private static String tube8(JSONObject v, Matcher m) throws Exception {
        JSONObject vars = flashvars(v).put("image_url", v.optString("thumb")).put("video_duration", v.optInt("duration"));
        return page(v, "<div id=\"videoWrapper\"><div id=\"player\"></div>\n<script>\nvar flashvars = " + vars + ";\n</script></div>");
    }

    private static String mofosex(JSONObject v, Matcher m) throws Exception {
        JSONObject vars = flashvars(v).put("video_url", streams(v).getJSONObject(0).getString("url"));
        return page(v, "<div id=\"video-container\"><script>\nvar flashvars = " + vars + ";\n</script><div id=\"player\"></div></div>");
    }

    private static String xhamster(JSONObject v, Matcher m) throws Exception {
        StringBuilder links = new StringBuilder();
        for (int i = 0; i < streams(v).length(); i++) {
            JSONObject s = streams(v).getJSONObject(i);
            links.append("<a class=\"play\" href=\"").append(s.getString("url")).append("\">").append(s.getString("q")).append("p</a>\n");
        }
        return page(v, "<div class=\"other\"><span class=\"time\">" + mmss(v) + "</span></div>\n<a id=\"video_thumb\" href=\"https://m.xhamster.com/movies/"
                + v.getString("id") + ".html\"><img src=\"" + v.optString("thumb") + "\"></a>\n" + links);
    }
}
