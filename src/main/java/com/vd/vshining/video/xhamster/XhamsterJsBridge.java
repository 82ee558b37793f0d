/*
 * Turns JSON that an injected page script reports back through a JavaScript interface (registered
 * under the name given to the parent constructor) into a Video, then passes it to the inherited
 * notifyResult callback. probeVideo is the entry point the page calls. parseVideo does the
 * decoding and throws on malformed JSON or a missing "url" object. When parsing or notifying
 * throws, probeVideo logs the exception and calls notifyResult again with a null video and multi
 * set to false.
 */
package com.vd.vshining.video.xhamster;

import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.vd.base.utils.DurationFormatter;
import com.vd.vshining.video.MediaResource;
import com.vd.vshining.video.Video;
import com.vd.vshining.video.VideoSource;
import com.vd.vshining.video.asset.JsBridge;

import java.util.Iterator;

import app.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class XhamsterJsBridge extends JsBridge {
    public XhamsterJsBridge()
    {
        super( "xhamster_handler" );
    }

    /**
     * optString returns an empty string for absent keys, so id, title and thumb come out empty
     * rather than null, and a missing duration is formatted from 0. getJSONObject throws when
     * "url" is absent or not an object, so a Video is returned only when that object exists.
     */
    private Video parseVideo( String watchLink,
                              String jsonData ) throws JSONException
    {
        JSONObject json = new JSONObject( jsonData );

        String title = json.optString( "title" );
        if ( !TextUtils.isEmpty( title ) ) {
            title = title.trim();
        }

        String thumb = json.optString( "thumb" );

        Video video = new Video( VideoSource.xhamster );
        video.vid = json.optString( "id" );
        video.title = title;
        video.thumbnailUrl = thumb;
        video.duration = DurationFormatter.formatDuration( json.optInt( "duration" ) );

        Logger.info( "XhamsterJSBridger", "probeVideo urlInfo: %s", json.optString( "url" ) );
        JSONObject urlInfo = json.getJSONObject( "url" );
        Iterator<String> iter = urlInfo.keys();
        // Each key of the "url" object becomes one MP4 resource named by that key. For example,
        // {"480p": link} yields one resource named "480p". An empty object yields a Video with no
        // resources.
        while ( iter.hasNext() ) {
            String key = iter.next();
            String urlVal = urlInfo.getString( key );

            MediaResource resource = new MediaResource( video );
            resource.setMimeType( "video/mp4" );
            resource.name = key;
            resource.url = urlVal;
            video.addResource( resource );
        }

        return video;
    }

    /**
     * WebView calls JavascriptInterface methods on a background thread rather than the UI thread,
     * so notifyResult runs on that thread too.
     */
    @JavascriptInterface
    public void probeVideo( String watchLink,
                            String data,
                            boolean multi )
    {
        Logger.info( "XhamsterJSBridger", "probeVideo data: %s", data );
        if ( Logger.isDebug() ) {
            saveJson( VideoSource.xhamster, data );
        }

        boolean rc = false;
        // The loop body runs once. rc is true only when parsing and the success notification both
        // finished without throwing.
        do {
            try {
                Video video = parseVideo( watchLink, data );

                // parseVideo never sets watchLink, so the page link given by the script becomes
                // the video's watch link here.
                if ( video != null && TextUtils.isEmpty( video.watchLink ) ) {
                    video.watchLink = watchLink;
                }
                notifyResult( watchLink, video, multi );
                rc = true;
            } catch ( Exception ex ) {
                Logger.logException( ex );
            }
        } while ( false );

        if ( !rc ) {
            notifyResult( watchLink, null, false );
        }
    }
}
