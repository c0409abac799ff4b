package com.dravovex.KEF_Remote.UPNPServer;

import com.dravovex.KEF_Remote.Http.HTTPServerData;
import com.dravovex.KEF_Remote.System.mLog;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;

public class Utility {
    private static final String TAG = Utility.class.getSimpleName();

    // Converts an int IPv4 address (lowest byte first) to dotted notation
    public static String intToIp(int i) {
        return (i & 0xFF) + "." + ((i >> 8) & 0xFF) + "." + ((i >> 16) & 0xFF) + "." + ((i >> 24) & 0xFF);
    }

    /**
     * URI Format: http://host:port/KEFMEDIA/<URL-encoded absolute path>
     */
    public static String createLink(File file)
    {
        String link = null;
        try
        {
            String curi = file.getAbsolutePath();
            // The whole path is encoded as one component, so / becomes %2F; for example, /sdcard/a
            // b.mp3 becomes %2Fsdcard%2Fa+b.mp3.
            String bpath = URLEncoder.encode(curi, "UTF-8");

            // The URI is built with the raw path only to produce the scheme and authority; a
            // URISyntaxException returns null, while an encoding failure leaves link null.
            URI uri = new URI("http", HTTPServerData.HOST + ":" + HTTPServerData.PORT, curi, null, null);
            String s = uri.toString();
            String p = "" + HTTPServerData.PORT;
            s = s.substring(0, s.indexOf(p) + p.length());

            link = s + "/KEFMEDIA/" + bpath;
        } catch (URISyntaxException e1)
        {
            e1.printStackTrace();
            return null;
        } catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
        }
        return link;
    }

    public static String createLink(String cp, String filename)
    {
        String link = null;
        try
        {
            if (cp == null || cp.length() == 0)
            {
                return null;
            }

            File item = new File(cp);

            String path = null;

            // Only an existing regular file gets a link; directories and missing paths return
            // null.
            if (item.isFile())
            {
                // Example: cp /s/a.mp3, filename a.mp3 and a 1000-byte file give
                // /s/a.mp3/BfytfDFDaad/a.mp3/BfytfDFDaad/1000 before encoding.
                path = cp + "/BfytfDFDaad/" + filename + "/BfytfDFDaad/" + item.length();
            } else
            {
                return null;
            }

            String bpath = URLEncoder.encode(path, "UTF-8");

            URI uri = new URI("http", HTTPServerData.HOST + ":" + HTTPServerData.PORT, null, null, null);
            String s = uri.toString();
            link = s + "/KEFMEDIA/" + bpath;
        } catch (Exception e1)
        {
            e1.printStackTrace();
        }
        return link;
    }

    public static String createRadioLink(String cp,String channel_name)
    {
        String link = null;
        try
        {

            String path = "";
            if (cp == null || cp.length() == 0)
            {
                return null;
            }

            // channel_name is not checked, and a null name is appended as the text null.
            path = cp + "/BfytfDFDaad/" + channel_name  ;


            String bpath = URLEncoder.encode(path, "UTF-8");

            URI uri = new URI("http", HTTPServerData.HOST + ":" + HTTPServerData.PORT, null, null, null);
            String s = uri.toString();
            link = s + "/KEFMEDIA/" + bpath;
        } catch (Exception e1)
        {
            e1.printStackTrace();
        }
        return link;
    }

    public static String createAlbumArtLink(String id_reverse)
    {
        String link = null;
        try
        {
            if (id_reverse == null || id_reverse.length() == 0)
            {
                return null;
            }
            String bpath = URLEncoder.encode(id_reverse, "UTF-8");

            // Any failure here is logged and null is returned. The encoded id forms the path.
            URI uri = new URI("http", HTTPServerData.HOST + ":" + HTTPServerData.PORT, null, null, null);
            String s = uri.toString();
            String p = "" + HTTPServerData.PORT;
            // With a null path the string already ends at the port, so this cut keeps it whole.
            s = s.substring(0, s.indexOf(p) + p.length());

            link = s + "/KEFMEDIA/" + bpath;
        } catch (Exception e1)
        {
            mLog.e(TAG, "createAlbumArtLink error "+e1);
            return null;
        }
        return link;
    }
}
