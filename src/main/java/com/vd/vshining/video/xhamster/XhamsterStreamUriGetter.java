/*
 * Fills a Video from the HTML of a fetched watch page. The title is always taken from the
 * document. Duration, thumbnail and vid are filled only while still empty. Then one MediaResource
 * is added per usable link with class "play". Every lookup that finds nothing throws IOException
 * and aborts the whole parse. The element with id "video_thumb" is required even when thumbnail
 * and vid are already known. Resource names come from an "=NNNk" fragment in the link when one is
 * present, and otherwise from a short fallback list.
 */
package com.vd.vshining.video.xhamster;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import app.media.MimeExtMap;

import com.vd.vshining.video.AbstractStreamUriGetter;
import com.vd.vshining.video.MediaResource;
import com.vd.vshining.video.Video;
import com.vd.vshining.video.VideoQuality;
import com.vd.vshining.video.VideoSource;

import java.io.IOException;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.util.Logger;

import okhttp3.MediaType;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

public class XhamsterStreamUriGetter extends AbstractStreamUriGetter {
    public XhamsterStreamUriGetter( Context ctx )
    {
        super( ctx );
    }

    @Override
    protected void parseContent( String content, MediaType mediaType, Video video ) throws IOException
    {
        // The second argument is the base URI Jsoup uses for relative links. attr() below returns
        // raw attribute values, not resolved ones.
        Document doc = Jsoup.parse( content, VideoSource.xhamster.getDomainAuthority() );

        video.title = doc.title();
        if ( TextUtils.isEmpty( video.resInfoUrl ) ) {
            video.resInfoUrl = video.watchLink;
        }

        if ( TextUtils.isEmpty( video.duration ) ) {
            // A page with no "other" elements throws. If such elements exist but none has a child
            // whose class is exactly "time", duration simply stays empty. The break exits only the
            // inner loop, so a later matching element overwrites an earlier one.
            ArrayList<Element> divList = doc.getElementsByClass( "other" );
            if ( divList == null || divList.isEmpty() ) {
                throw new IOException( "cannot find duration" );
            }

            for ( int i = 0; i < divList.size(); ++i ) {
                Element divNode = divList.get( i );
                ArrayList<Element> nodeList = divNode.children();
                for ( int j = 0; j < nodeList.size(); ++j ) {
                    Element node = nodeList.get( j );
                    if ( "time".equals( node.className() ) ) {
                        video.duration = node.text();
                        break;
                    }
                }
            }
        }

        Element divMeta = doc.getElementById( "video_thumb" );
        if ( divMeta == null ) {
            throw new IOException( "cannot find thumbnail" );
        }

        // The first child with a non-empty src wins.
        if ( TextUtils.isEmpty( video.thumbnailUrl ) ) {
            ArrayList<Element> nodeList = divMeta.children();
            for ( int i = 0; i < nodeList.size(); ++i ) {
                Element node = nodeList.get( i );
                String thumbSrc = node.attr( "src" );
                if ( !TextUtils.isEmpty( thumbSrc ) ) {
                    video.thumbnailUrl = thumbSrc;
                    break;
                }
            }
        }

        if ( TextUtils.isEmpty( video.vid ) ) {
            if ( TextUtils.isEmpty( divMeta.attr( "href" ) ) ) {
                throw new IOException( "cannot find vid" );
            }
            String infoUrl = divMeta.attr( "href" );
            try {
                // The vid is the text between the last '/' and the last '.'. For example,
                // "/videos/clip-42.html" gives "clip-42". When there is no '.', or the last '.'
                // comes before the last '/', substring throws and the error becomes IOException.
                video.vid = infoUrl.substring( infoUrl.lastIndexOf( '/' ) + 1, infoUrl.lastIndexOf( '.' ) );
            } catch ( Exception ex ) {
                throw new IOException( "cannot find vid" );
            }
        }

        ArrayList<Element> aNodeList = doc.getElementsByClass( "play" );
        if ( aNodeList == null || aNodeList.isEmpty() ) {
            throw new IOException( "cannot find download url" );
        }

        int i = 0;
        // Links without a size fragment take these names in the order they are met. After three
        // such links, name and quality keep whatever MediaResource sets by default.
        String[] res = new String[ ] { "Low", "High", "Mid" };
        for ( int j = 0; j < aNodeList.size(); ++j ) {
            Element aNode = aNodeList.get( j );

            String urlVal = aNode.attr( "href" );
            if ( TextUtils.isEmpty( urlVal ) ) {
                continue;
            }

            String urlClass = aNode.className();
            // filter thumbnail node
            if ( !TextUtils.isEmpty( urlClass ) && urlClass.contains( "thumb" ) ) {
                continue;
            }

            // The extension is read from the link and defaults to "mp4". The MIME type is looked
            // up in MimeExtMap first, then in Android's MimeTypeMap.
            String type = MimeTypeMap.getFileExtensionFromUrl( urlVal );
            if ( TextUtils.isEmpty( type ) ) {
                type = "mp4";
            }

            MediaResource resource = new MediaResource( video );
            resource.ext = type;
            String mimeType = MimeExtMap.getMimeType( resource.ext );
            if ( TextUtils.isEmpty( mimeType ) ) {
                mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension( resource.ext );
            }
            resource.setMimeType( mimeType );

            resource.url = urlVal;

            try {
                boolean bFound = false;
                // For a link containing "=480k", group() is "=480k". Stripping '=' and 'k' leaves
                // "480", which gives the name "480p" and a quality from
                // preferQualityForScreen(480, 0).
                Pattern p = Pattern.compile( "=(\\d+)k" );
                Matcher m = p.matcher( urlVal );
                if ( m.find() ) {
                    String found = m.group();
                    found = found.replace( "=", "" );
                    found = found.replace( "k", "" );
                    resource.name = found + "p";
                    resource.quality = VideoQuality.preferQualityForScreen( Integer.parseInt( found ), 0 );
                    bFound = true;
                }

                if ( !bFound && i < res.length ) {
                    resource.name = res[ i++ ];
                    resource.quality = VideoQuality.auto;
                }
            } catch ( Exception ex ) {
                Logger.logException( ex );
                resource.name = res[ 0 ];
                resource.quality = VideoQuality.auto;
            }

            video.addResource( resource );
        }
    }
}
