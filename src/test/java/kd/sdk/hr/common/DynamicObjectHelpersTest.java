/*
 * Tests three helpers. HisDynamicUtils.isHisModel tells history entities by a boid property and
 * keeps its answer per entity name. DefaultValueUtil reads a field's defaults, returning a
 * reference default as the loaded object. HRDynamicObjectUtil reads base-data ids, the entity
 * number and properties of a collection, and string booleans.
 */
package kd.sdk.hr.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.FormDataModel;
import kd.bos.entity.property.FieldDefValue;
import kd.bos.entity.property.FieldProp;
import kd.bos.orm.ORM;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.sdk.hr.HostTestBase;
import kd.sdk.hr.common.util.HisDynamicUtils;
import kd.sdk.hr.common.utils.DefaultValueUtil;
import kd.sdk.hr.common.utils.HRDynamicObjectUtil;

public class DynamicObjectHelpersTest extends HostTestBase {

    @Test
    public void historyModelIsDetectedByBoidAndCached() {
        EntityMetadataCache.declare("hrpi_empentrel", "boid:long", "name");
        EntityMetadataCache.declare("hbss_plain", "name");
        assertTrue(HisDynamicUtils.isHisModel("hrpi_empentrel"));
        assertFalse(HisDynamicUtils.isHisModel("hbss_plain"));
        // The answer is kept per entity name: a later boid on the same name is not seen.
        EntityMetadataCache.declare("hbss_plain", "name", "boid:long");
        // Still false although boid is now declared, because the earlier answer for this name is
        // reused.
        assertFalse(HisDynamicUtils.isHisModel("hbss_plain"));
    }

    @Test
    public void fieldDefaultValueOfAFormModel() {
        // "count:int" gives count an int type, and "org>bos_org" makes org a reference to bos_org.
        MainEntityType type = EntityMetadataCache.declare("hrpi_person", "name", "count:int", "org>bos_org");
        ((FieldProp) type.getProperty("count")).setDefValue("3");
        ((FieldProp) type.getProperty("count")).setDefValue2(new FieldDefValue("5"));
        DynamicObject org = new HRBaseServiceHelper("bos_org").generateEmptyDynamicObject();
        org.set("name", "HQ");
        // The org is saved so that the id used as org's default below points at a stored row.
        ORM.save(org);
        ((FieldProp) type.getProperty("org")).setDefValue(org.getPkValue());
        FormDataModel model = new FormDataModel(new DynamicObject(type));
        // getDefaultValue reads the first default, "3", as the int 3; getDyDefaultValue reads the
        // second default, "5", as 5.
        assertEquals(3, DefaultValueUtil.getDefaultValue(model, "count"));
        assertEquals(5, DefaultValueUtil.getDyDefaultValue(model, "count"));
        // The reference default comes back as the loaded org, so its name "HQ" can be read; name
        // has no default and gives null.
        assertEquals("HQ", ((DynamicObject) DefaultValueUtil.getDefaultValue(model, "org")).getString("name"));
        assertNull(DefaultValueUtil.getDefaultValue(model, "name"));
    }

    @Test
    public void entityNumberPropertiesAndBaseDataIds() {
        MainEntityType type = EntityMetadataCache.declare("hrpi_employee", "number", "count:long", "person>hrpi_person");
        DynamicObject person = new DynamicObject(EntityMetadataCache.getDataEntityType("hrpi_person"), 9L);
        DynamicObject employee = new DynamicObject(type);
        employee.set("person", person);
        employee.set("count", 4L);
        // A reference holding an object (pk 9) yields its id; a plain long (4) is returned as is.
        assertEquals(9L, HRDynamicObjectUtil.getBasicDataValue(employee, "person"));
        assertEquals(4L, HRDynamicObjectUtil.getBasicDataValue(employee, "count"));
        employee.set("person", 12L);
        // A reference set to a raw id (12) yields that id.
        assertEquals(12L, HRDynamicObjectUtil.getBasicDataValue(employee, "person"));

        DynamicObjectCollection typed = new DynamicObjectCollection(type, null);
        // A typed collection takes its entity number from its type; the untyped one gets the same
        // number and properties from the employee row it holds.
        assertEquals("hrpi_employee", HRDynamicObjectUtil.getEntityNumber(typed));
        DynamicObjectCollection untyped = new DynamicObjectCollection();
        untyped.add(employee);
        assertEquals("hrpi_employee", HRDynamicObjectUtil.getEntityNumber(untyped));
        assertTrue(HRDynamicObjectUtil.getProperties(untyped).containsKey("person"));

        assertTrue(HRDynamicObjectUtil.booleanValueIsTrue("1"));
        assertTrue(HRDynamicObjectUtil.booleanValueIsTrue("true"));
        // The check is case-sensitive: "1" and "true" are true, but "TRUE" is not.
        assertFalse(HRDynamicObjectUtil.booleanValueIsTrue("TRUE"));
    }
}
