/* Stands in for the host's kd.bos.entity.datamodel.events.BeforeImportEntryEventArgs: the rows about to be imported into an entry. */
package kd.bos.entity.datamodel.events;

import java.util.List;
import java.util.Map;

public class BeforeImportEntryEventArgs {
    private final Map<String, List<Object>> entryDataMap;

    public BeforeImportEntryEventArgs(Map<String, List<Object>> entryDataMap) {
        this.entryDataMap = entryDataMap;
    }

    public Map<String, List<Object>> getEntryDataMap() {
        return entryDataMap;
    }
}
