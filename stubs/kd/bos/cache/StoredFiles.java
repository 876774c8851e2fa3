/* Part of the host stand-in (no host class): file contents by name, kept as rows (name, content) of an entity in the stand-in store. */
package kd.bos.cache;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;

public class StoredFiles {
    private final String entity;

    public StoredFiles(String entity) {
        this.entity = entity;
    }

    public void put(String name, InputStream content) {
        ORM.delete(entity, new QFilter[] {new QFilter("name", "=", name)});
        DynamicObject row = new DynamicObject(EntityMetadataCache.getDataEntityType(entity));
        row.set("name", name);
        row.set("content", read(content));
        ORM.save(row);
    }

    public InputStream get(String name) {
        List<DynamicObject> rows = ORM.select(entity, new QFilter[] {new QFilter("name", "=", name)}, null);
        return rows.isEmpty() ? null : new ByteArrayInputStream((byte[]) rows.get(0).get("content"));
    }

    private static byte[] read(InputStream content) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        if (content != null) {
            try {
                byte[] buffer = new byte[4096];
                for (int n; (n = content.read(buffer)) > 0; ) {
                    bytes.write(buffer, 0, n);
                }
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return bytes.toByteArray();
    }
}
