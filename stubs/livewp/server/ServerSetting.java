package livewp.server;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * Stand-in plumbing, not the maker's code: the livewp.server setting. When the Java system property
 * livewp.server names a server (e.g. http://127.0.0.1:8080), the stand-in HTTP clients of stubs/ send
 * each request to the same path on it; when it is not set, to the URL as written.
 */
public final class ServerSetting {

    private ServerSetting() {
    }

    public static String url(String url) {
        String server = System.getProperty("livewp.server");
        if (server == null || server.isEmpty() || url == null) {
            return url;
        }
        try {
            return server.replaceAll("/+$", "") + new URL(url).getFile();
        } catch (MalformedURLException e) {
            return url;
        }
    }
}
