/* Stands in for the host's kd.bos.cache.CacheFactory: the common caches; the temporary file cache keeps its files as rows of bos_tempfile in the stand-in store. */
package kd.bos.cache;

import java.io.InputStream;

import kd.bos.orm.ORM;

public class CacheFactory {
    private static final CacheFactory COMMON = new CacheFactory();
    private static final StoredFiles FILES = new StoredFiles("bos_tempfile");

    public static CacheFactory getCommonCacheFactory() {
        return COMMON;
    }

    public TempFileCache getTempFileCache() {
        return new TempFileCache() {
            @Override
            public String saveAsUrl(String name, InputStream content, int timeoutSeconds) {
                String url = "tempfile/download.do?id=" + ORM.genLongId("bos_tempfile") + "&name=" + name;
                FILES.put(url, content);
                return url;
            }

            @Override
            public InputStream getInputStream(String url) {
                return FILES.get(url);
            }
        };
    }
}
