/* Stands in for the host's kd.bos.fileservice.FileServiceFactory: the attachment file store, kept as rows of bos_file (path, content) in the stand-in store. */
package kd.bos.fileservice;

import kd.bos.cache.StoredFiles;

public class FileServiceFactory {
    private static final StoredFiles FILES = new StoredFiles("bos_file");

    private FileServiceFactory() {
    }

    public static FileService getAttachmentFileService() {
        return new FileService() {
            @Override
            public String upload(String path, java.io.InputStream content) {
                FILES.put(path, content);
                return path;
            }

            @Override
            public java.io.InputStream getInputStream(String path) {
                return FILES.get(path);
            }
        };
    }
}
