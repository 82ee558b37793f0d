/*
 * Receives results from a page script through a JavaScript interface. probeVideo gets a JSON
 * payload and notFoundAnyVideo gets only the page URL. parseVideo maps "url_low" and "url_high" to
 * resources named Low and High, marks High as preferred, and returns null when neither link is
 * present. probeVideo passes that null to notifyResult like any other result. When
 * Logger.isDebug() is true, the raw JSON is first written to a file on external storage, provided
 * write permission is granted.
 */
package com.vd.vshining.video.xnxx;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.MimeTypeMap;

import com.vd.vshining.video.MediaResource;
import com.vd.vshining.video.Video;
import com.vd.vshining.video.VideoQuality;
import com.vd.vshining.video.VideoSource;
import com.vd.vshining.video.asset.JsBridge;
import com.briteria.common.core.AppContextHolder;
import com.briteria.wink.util.IoUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import app.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class XnxxJsBridge extends JsBridge {
    public XnxxJsBridge()
    {
        super( "xnxx_handler" );
    }

    /**
     * The extension comes from the URL only while the new resource has none.
     * getMimeTypeFromExtension returns null for an unknown or empty extension, and that null goes
     * straight to setMimeType. Quality is always auto.
     */
    private MediaResource createResource( Video video,
                                          String url,
                                          String name )
    {
        MediaResource resource = new MediaResource( video );
        if ( TextUtils.isEmpty( resource.ext ) && !TextUtils.isEmpty( url ) ) {
            resource.ext = MimeTypeMap.getFileExtensionFromUrl( url );
        }
        resource.setMimeType( MimeTypeMap.getSingleton().getMimeTypeFromExtension( resource.ext ) );
        resource.name = name;
        resource.url = url;
        resource.quality = VideoQuality.auto;

        return resource;
    }

    /**
     * Returns without writing when the JSON is empty, when permission is missing, or when the
     * folder cannot be created. Each call overwrites the same file (append is false), so only the
     * latest payload is kept. The stream is closed in finally even when the write fails.
     */
    private void saveJsonToFile( String json )
    {
        if ( TextUtils.isEmpty( json ) ) {
            return;
        }

        Context ctx = AppContextHolder.getContext();
        int permResult = ContextCompat.checkSelfPermission( ctx, Manifest.permission.WRITE_EXTERNAL_STORAGE );
        if ( permResult != PackageManager.PERMISSION_GRANTED ) {
            // Permission is not granted
            return;
        }

        File extStorageDir = Environment.getExternalStorageDirectory();
        File dataDir = new File( extStorageDir, "Video Downloader" );
        // mkdir creates only the last folder level, directly under the external storage root.
        if ( !dataDir.exists() && !dataDir.mkdir() ) {
            Logger.error( "XnxxJsBrider", "DEBUGGER > failed to mkdir" );
            return;
        }

        File destFile = new File( dataDir, "xnxx_data.json" );
        FileOutputStream fos = null;
        try {
            try {
                fos = new FileOutputStream( destFile, false );
                fos.write( json.getBytes( "utf-8" ) );

                Logger.info( "XnxxJsBrider", "DEBUGGER > write json result to %s", destFile );
            } catch ( IOException ex ) {
                Logger.logException( ex );
            }
        } finally {
            IoUtils.closeQuietly( fos );
        }
    }

    private Video parseVideo( String data ) throws JSONException
    {
        JSONObject json = new JSONObject( data );
        Video video = new Video( VideoSource.xnxx );
        video.vid = json.optString( "id" );
        video.title = json.optString( "title" );
        video.thumbnailUrl = json.optString( "thumb" );

        String low = json.optString( "url_low" );
        if ( !TextUtils.isEmpty( low ) ) {
            MediaResource resource = createResource( video, low, "Low" );
            video.addResource( resource );
        }

        // Low is added before High. preferred is set only when a High link exists; otherwise it
        // keeps whatever the Video constructor gives it.
        String high = json.optString( "url_high" );
        if ( !TextUtils.isEmpty( high ) ) {
            MediaResource resource = createResource( video, high, "High" );
            video.addResource( resource );
            video.preferred = resource;
        }

        // Returning null instead of an empty Video tells probeVideo that neither link was present.
        return video.resources.isEmpty() ? null : video;
    }

    /**
     * Hands the page URL to the inherited probeVideoFail when the script finds no video.
     */
    @JavascriptInterface
    public void notFoundAnyVideo( String url )
    {
        Logger.info( "XnxxJsBrider", "notFoundAnyVideo url: %s", url );
        probeVideoFail( url );
    }

    @JavascriptInterface
    public void probeVideo( String watchLink,
                            String jsonVal,
                            boolean bMulti )
    {
        Logger.debug( "XnxxJsBrider", "probeVideo json: " + jsonVal );
        if ( Logger.isDebug() ) {
            saveJsonToFile( jsonVal );
        }

        boolean rc = false;
        do {
            try {
                Video video = parseVideo( jsonVal );

                // watchLink and resInfoUrl are both set to the page link, but only for a non-null
                // video. A null video still counts as handled: rc becomes true and the fallback
                // call below is skipped.
                if ( video != null && TextUtils.isEmpty( video.watchLink ) ) {
                    video.watchLink = watchLink;
                    video.resInfoUrl = watchLink;
                }
                notifyResult( watchLink, video, bMulti );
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
