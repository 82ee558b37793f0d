/*
 * Supplies a page script from the app assets and injects it into a WebView page. A static,
 * process-wide mode chosen on first use decides where the script text is read from: 0 means no
 * source has been chosen yet, 1 reads plain files under the assets js folder, and 2 reads files
 * unpacked from the data.dat archive into a private jscache directory. That directory is unpacked
 * again only when the archive's digest differs from the one saved in preferences. Each instance
 * caches the loaded script, keeps the nonce given at page start and an optional bridge name, and
 * builds a javascript: URL that adds the script to the page.
 */
package com.vd.vshining.video.asset;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.WebView;

import com.vd.base.utils.AssetFileUtils;
import com.briteria.wink.util.IoUtils;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import lib.common.util.crypto.DigestUtils;
import app.util.Logger;
import lib.common.util.misc.FileUtils;
import lib.common.util.misc.HexUtils;
import app.common.base.util.PreferenceUtils;
import lib.common.util.misc.StreamUtils;

public class JsInjector implements PageListener {
    private String nonce;
    private String bridgeName;
    private String jsCode = null;
    /**
     * Shared by all instances. It stays 0 when neither the js folder nor data.dat exists, or when
     * unpacking fails, so every later load repeats the check and returns null.
     */
    private static volatile int cacheMode = 0;

    public JsInjector() {
        this.bridgeName = null;
    }

    /**
     * Returns null when no source could be chosen; injectJs treats null or empty as nothing to
     * inject.
     */
    public static String loadJs(Context context, String jsName) throws IOException {
        initJsSource(context);
        if (cacheMode == 1) {
            return AssetFileUtils.readText(context, "js" + File.separator + jsName, "utf-8");
        } else if (cacheMode == 2) {
            return readCachedJs(context, jsName, "utf-8");
        }
        return null;
    }

    private static String readCachedJs(Context context, String name, String charset) throws IOException {
        // Same private directory that unzipJsCache writes into, so a script name here is the
        // entry's path inside the archive.
        File root = context.getDir("jscache", Context.MODE_PRIVATE);
        FileInputStream is = null;
        try {
            is = new FileInputStream(new File(root, name));
            return StreamUtils.readString(is, charset);
        } finally {
            IoUtils.close(is);
        }
    }

    private static void initJsSource(Context context) {
        if (isJsReady()) {
            return;
        }
        // The plain js folder takes precedence over the archive when both exist.
        boolean dirExists = AssetFileUtils.hasDirectory(context, "js");
        if (dirExists) {
            cacheMode = 1;
            return;
        }
        boolean zipExists = AssetFileUtils.hasFile(context, "data.dat");
        if (zipExists) {
            try {
                // The mode becomes 2 only after a successful unpack; an IOException is logged and
                // leaves the mode at 0.
                updateJsCache(context);
                cacheMode = 2;
            } catch (IOException ex) {
                Logger.logException(ex);
            }
        }
    }

    /**
     * Writes each entry under jscache, creating parent folders first and overwriting existing
     * files, and reuses one 8192-byte buffer across entries. The inner read loop ends at -1, which
     * ZipInputStream returns at the end of the current entry rather than at the end of the whole
     * archive.
     */
    static void unzipJsCache(Context context, byte[] data) throws IOException {
        byte[] buf = new byte[8192];
        BufferedOutputStream dest;
        File root = context.getDir("jscache", Context.MODE_PRIVATE);
        ZipInputStream zis = null;
        try {
            zis = new ZipInputStream(new ByteArrayInputStream(data));
            ZipEntry entry;
            while ((entry = zis.getNextEntry()) != null) {
                if (entry.isDirectory()) {
                    File file = new File(root, entry.getName());
                    FileUtils.mkdirs(file);
                } else {
                    File file = new File(root, entry.getName());
                    FileUtils.mkdirs(file.getParentFile());
                    FileOutputStream fos = null;
                    dest = null;
                    try {
                        fos = new FileOutputStream(file, false);
                        dest = new BufferedOutputStream(fos, buf.length);
                        int count;
                        while ((count = zis.read(buf, 0, buf.length)) != -1) {
                            dest.write(buf, 0, count);
                        }
                    } catch (IOException ex) {
                        Logger.logException(ex);
                        // Rethrown after logging so that updateJsCache does not save the new
                        // digest and the mode stays unset.
                        throw ex;
                    } finally {
                        IoUtils.close(dest);
                        IoUtils.close(fos);
                    }
                }
            }
        } finally {
            IoUtils.close(zis);
        }
    }

    private static void updateJsCache(Context context) throws IOException {
        String oldDigest = PreferenceUtils.getString(context, "zip_cache_hash");
        byte[] data = AssetFileUtils.readBytes(context, "data.dat");
        // Hex form of the archive's digest. If it matches the saved value, the cache is taken as
        // current and unpacking is skipped.
        String newDigest = HexUtils.toHex(DigestUtils.digest(data));
        if (newDigest.equals(oldDigest)) {
            return;
        }
        unzipJsCache(context, data);
        // Saved only after unzipJsCache returns, so a failed unpack is tried again on the next
        // load.
        PreferenceUtils.putString(context, "zip_cache_hash", newDigest);
    }

    private static boolean isJsReady() {
        return (cacheMode != 0);
    }

    public String getBridgeName() {
        return this.bridgeName;
    }

    @Override
    public void onPageStarted(String scriptNonce) {
        // Kept for the next injection, where it is set on the created script element.
        this.nonce = scriptNonce;
    }

    @Override
    public void onPageProgress(WebView webView, String url, int progress) {

    }

    public void setBridgeName(String bridgeName) {
        this.bridgeName = bridgeName;
    }

    /**
     * Loads the script once per instance and reuses it, so later calls with a different asset name
     * still inject the first script. Nothing is sent when the load gives null or empty text.
     */
    protected void injectJs(final Context context, WebView webView, final String assetFileName) throws IOException {
        Logger.e("JsProber", "injectJs->start");
        String jsCode = this.jsCode;
        if (TextUtils.isEmpty(jsCode)) {
            jsCode = loadJs(context, assetFileName);
            if (TextUtils.isEmpty(jsCode)) {
                return;
            }
            this.jsCode = jsCode;
        }
        StringBuilder jsBuilder = new StringBuilder("");
        if (!TextUtils.isEmpty(this.nonce)) {
            jsBuilder.append("var newscript = document.getElementById('tcl_inject_script');");
            // Inserts the script only when no element with this id exists or probe_video is not
            // yet a function, so repeated calls on a prepared page add nothing.
            jsBuilder.append("if (newscript == null || newscript == undefined || typeof probe_video  !== 'function') {");
            jsBuilder.append("var newscript = document.createElement('script');");
            jsBuilder.append("newscript.nonce='").append(this.nonce).append("';");
        } else {
            jsBuilder.append("var newscript = document.getElementById('tcl_inject_script');");
            jsBuilder.append("if (newscript == null || newscript == undefined || typeof probe_video  !== 'function') {");
            jsBuilder.append("var newscript = document.createElement('script');");
        }
        jsBuilder.append("newscript.id='tcl_inject_script';");
        // The script text is placed between double quotes unchanged, so the generated statement
        // parses only if the text has no unescaped double quotes or line breaks.
        jsBuilder.append("newscript.text=\"").append(jsCode).append("\";");
        jsBuilder.append("document.body.appendChild(newscript);");
        if (!TextUtils.isEmpty(getBridgeName())) {
            // Calls injectSuccess with the page URL on the object registered under the bridge
            // name; this happens only when a name was set.
            jsBuilder.append("window.").append(getBridgeName()).append(".injectSuccess(window.location.href);");
        }
        jsBuilder.append("} else {");
        jsBuilder.append("console.log('sdfsdf');");
        jsBuilder.append("}");
        webView.loadUrl("javascript: " + jsBuilder.toString());
        Logger.e("WebView", "injectJs->end");
    }
}
