/* The query of a card's rows: its filters, the fields to select, the entity and the order. */
package kd.sdk.hr.hspm.common.vo;

import java.util.List;

import kd.bos.orm.query.QFilter;

/**
 * Carries one card query into queryAndAssDataFromDb, which joins the fields with commas and passes
 * the filters and order to HRBaseServiceHelper.query on entityNumber.
 */
public class QueryDbVo {
    private final QFilter[] filters;
    /**
     * The only field that is not final, so the selected list can be replaced after the query is
     * built; drawCards also draws only the content fields this list contains.
     */
    private List<String> fields;
    private final String entityNumber;
    private final String orderBy;

    public QueryDbVo(QFilter[] filters, List<String> fields, String entityNumber, String orderBy) {
        this.filters = filters;
        this.fields = fields;
        this.entityNumber = entityNumber;
        this.orderBy = orderBy;
    }

    public QFilter[] getFilters() {
        return filters;
    }

    public List<String> getFields() {
        return fields;
    }

    public void setFields(List<String> fields) {
        this.fields = fields;
    }

    public String getEntityNumber() {
        return entityNumber;
    }

    public String getOrderBy() {
        return orderBy;
    }
}
