/*
 * Stands in for the host's kd.bos.entity.datamodel.events.QueryImportBasedataEventArgs: the
 * base-data ids an import found, per base-data item (its entity number); a plug-in may replace
 * the ids in place.
 */
package kd.bos.entity.datamodel.events;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class QueryImportBasedataEventArgs {
    private final Map<BasedataItem, List<Object>> searchResult = new LinkedHashMap<>();

    public Map<BasedataItem, List<Object>> getSearchResult() {
        return searchResult;
    }

    /** A base-data item of an import, by the entity it refers to. */
    public static class BasedataItem {
        private final String entityNumber;

        public BasedataItem(String entityNumber) {
            this.entityNumber = entityNumber;
        }

        public String getEntityNumber() {
            return entityNumber;
        }
    }
}
