/*
 * Reads stream links from a fetched watch page. It takes the last script inside the element with
 * id "video-player-bg" and extracts the quoted arguments of its setVideoUrlLow and setVideoUrlHigh
 * calls, adding Low and then High resources. A missing container, a missing script or empty script
 * text throws IOException. Missing calls or arguments only add nothing, so the parse can finish
 * with no resources.
 */
package com.vd.vshining.video.xnxx;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.vd.vshining.video.AbstractStreamUriGetter;
import com.vd.vshining.video.MediaResource;
import com.vd.vshining.video.Video;
import com.vd.vshining.video.VideoQuality;
import com.vd.vshining.video.VideoSource;

import java.io.IOException;

import okhttp3.MediaType;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class XnxxStreamUriGetter extends AbstractStreamUriGetter {
    public XnxxStreamUriGetter( Context ctx )
    {
        super( ctx );
    }

    /**
     * Returns the text after the first occurrence of keyWord, up to the next "');". It returns ""
     * when either marker is missing or nothing lies between them. For example,
     * "setVideoUrlLow('abc.mp4');" with keyWord "setVideoUrlLow('" gives "abc.mp4".
     */
    private String extractBetween( String content,
                                   String keyWord )
    {
        int idx = content.indexOf( keyWord );
        if ( idx < 0 ) {
            return "";
        }

        idx += keyWord.length();
        int endIdx = content.indexOf( "');", idx );
        if ( endIdx < 0 ) {
            return "";
        }

        String extract = content.substring( idx, endIdx );
        if ( TextUtils.isEmpty( extract ) ) {
            return "";
        }

        return extract;
    }

    private void addUrlResource( String url,
                                 Video video,
                                 String name )
    {
        // An empty URL, including the "" from extractBetween, adds no resource.
        if ( TextUtils.isEmpty( url ) ) {
            return;
        }

        MediaResource resource = new MediaResource( video );
        resource.quality = VideoQuality.auto;
        resource.url = url;
        resource.name = name;
        if ( TextUtils.isEmpty( resource.ext ) && !TextUtils.isEmpty( url ) ) {
            resource.ext = MimeTypeMap.getFileExtensionFromUrl( url );
        }
        // For an unknown extension, getMimeTypeFromExtension returns null, and that null is what
        // setMimeType receives.
        resource.setMimeType( MimeTypeMap.getSingleton().getMimeTypeFromExtension( resource.ext ) );
        video.addResource( resource );
    }

    @Override
    protected void parseContent( String content,
                                 MediaType mediaType,
                                 Video video ) throws IOException
    {
        Document doc = Jsoup.parse( content, VideoSource.xvideos.getDomainAuthority() );

        Element contentNode = doc.getElementById( "video-player-bg" );
        if ( contentNode == null ) {
            throw new IOException( "not found any video tags" );
        }

        Elements aNodeList = contentNode.getElementsByTag( "script" );
        if ( aNodeList == null || aNodeList.size() == 0 ) {
            throw new IOException( "not found any video_view class node" );
        }

        // Only the last script tag in the container is searched for the two setter calls.
        String strVideoUrlFrag = aNodeList.last().html();
        if ( TextUtils.isEmpty( strVideoUrlFrag ) ) {
            throw new IOException( "not found any video url" );
        }

        String extractValue;
        // The contains checks omit the "('" suffix that extractBetween needs. A match without it
        // yields "" and adds no resource.
        if ( strVideoUrlFrag.contains( "setVideoUrlLow" ) ) {
            extractValue = extractBetween( strVideoUrlFrag, "setVideoUrlLow('" );
            addUrlResource( extractValue, video, "Low" );
        }

        if ( strVideoUrlFrag.contains( "setVideoUrlHigh" ) ) {
            extractValue = extractBetween( strVideoUrlFrag, "setVideoUrlHigh('" );
            addUrlResource( extractValue, video, "High" );
        }
    }
}
