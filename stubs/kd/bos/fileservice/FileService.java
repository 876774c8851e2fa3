/* Stands in for the host's kd.bos.fileservice.FileService: the file store, by path. */
package kd.bos.fileservice;

import java.io.InputStream;

public interface FileService {
    /** Stores the content under the path and returns the path. */
    String upload(String path, InputStream content);

    /** The content stored under the path, or null. */
    InputStream getInputStream(String path);
}
