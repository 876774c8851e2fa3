/* Stands in for the host's kd.bos.cache.TempFileCache: temporary uploads by url ("tempfile/download.do?id=..."). */
package kd.bos.cache;

import java.io.InputStream;

public interface TempFileCache {
    String saveAsUrl(String name, InputStream content, int timeoutSeconds);

    InputStream getInputStream(String url);
}
