/*
 * Job 32: extension info brought onto a bill through its change action's field mapping: for a new
 * change action, an extension entry gets one row per current row of the mapped person-model entity
 * (ids and mapped fields), with the entry's default change type, and a header extension field takes
 * the mapped value when it is empty. The mapping names the template the bill inherits. An old-style
 * action maps nothing.
 */
package kd.sdk.hr.hpfs.utils;

import static kd.sdk.hr.hpfs.Fixtures.date;
import static kd.sdk.hr.hpfs.Fixtures.entityObjects;
import static kd.sdk.hr.hpfs.Fixtures.row;
import static kd.sdk.hr.hpfs.Fixtures.save;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.stream.Collectors;

import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.FieldProp;
import kd.bos.orm.ORM;
import kd.sdk.hr.HostTestBase;

/**
 * Checks that PerChgNewBillUtils.setExtUtilsEntryData fills a template bill's extension entry and
 * header extension field from the education rows of the bill's person, steered by the field
 * mapping of the bill's change action. Each test first calls declareModel, which declares the
 * bill, action, mapping and education metadata and saves their rows. It then builds an unsaved
 * bill through bill and runs the fill on it. The bill reaches the mapping through its inherit
 * path: form meta 8001 carries the template number, and mapping 70 names that template.
 */
public class ExtInfoMappingTest extends HostTestBase {
    private static final String BILL = "hdm_tplbill";
    private static final String TEMPLATE = "hdm_transfertpl";

    private static void declareModel() {
        // Inherit path 8001 points at the form meta row saved just below, whose number is the
        // template that mapping 70 names through personnelbusinessbill.
        MainEntityType bill = EntityMetadataCache.declare(BILL, "b_ermanfile>hspm_ermanfile", "affaction>hpfs_chgaction",
                "b_effectivedate:date", "bb_p_tid:long", "bb_e_tid:long", "bb_d_tid:long", "ext_b_degree",
                "entry_b_edu[b_edu_tid:long,b_edu_pid:long,b_edu_school,b_edu_chgtype]").setInheritPath("8001");
        save("bos_formmeta", "id", 8001L, "number", TEMPLATE);
        // The entry's change-type field gets the default "0"; the first test expects every filled
        // row to carry it.
        EntryProp entry = (EntryProp) bill.getProperty("entry_b_edu");
        ((FieldProp) entry.getDynamicCollectionItemPropertyType().getProperty("b_edu_chgtype")).setDefValue("0");
        EntityMetadataCache.declare("hpfs_chgaction", "isnewchgaction:boolean", "filemapping>hpfs_filemapping",
                "chgcategory>hpfs_chgcategory");
        EntityMetadataCache.declare("hpfs_filemapping", "personnelbusinessbill>bos_entityobject",
                "entryentity[targetentity>bos_entityobject,sourceentry,subentryentity[targetfieldnew>bos_entityfield,"
                + "sourcefieldtag,fieldtype,loadpersoninfo:boolean]]");
        // The education rows carry iscurrentversion, which the fixture data below uses to separate
        // current rows from old ones.
        EntityMetadataCache.declare("hrpi_pereduexp", "person>hrpi_person", "school", "degree", "datastatus",
                "businessstatus", "iscurrentversion");
        EntityMetadataCache.declare("hrpi_personentityconf", "entity", "classify");
        entityObjects(TEMPLATE, "hrpi_pereduexp");
        save("hrpi_personentityconf", "entity", "hrpi_pereduexp", "classify", "2");
        // Person 11 has current rows 901 and 902 and a non-current row 903, and person 12 owns
        // 904. A fill for person 11 should therefore yield only 901 and 902.
        Object[][] edus = {{901L, 11L, "S1", "1"}, {902L, 11L, "S2", "1"}, {903L, 11L, "Old", "0"}, {904L, 12L, "Other", "1"}};
        for (Object[] edu : edus) {
            save("hrpi_pereduexp", "id", edu[0], "person", edu[1], "school", edu[2], "degree", "Master",
                    "datastatus", "1", "businessstatus", "1", "iscurrentversion", edu[3]);
        }
        // One mapping row feeds the education entry; the other feeds header extension fields under
        // the source entry name n_extinfo_fields.
        DynamicObject mapping = row("hpfs_filemapping", "id", 70L, "personnelbusinessbill", TEMPLATE);
        mappingRow(mapping, "entry_b_edu", "school", "b_edu_school");
        mappingRow(mapping, "n_extinfo_fields", "degree", "ext_b_degree");
        ORM.save(mapping);
        // Actions 7 and 8 share mapping 70 and differ only in isnewchgaction, so any difference
        // between their results comes from that flag.
        save("hpfs_chgaction", "id", 7L, "isnewchgaction", Boolean.TRUE, "filemapping", 70L);
        save("hpfs_chgaction", "id", 8L, "isnewchgaction", Boolean.FALSE, "filemapping", 70L);
    }

    /**
     * Appends one mapping entity row that targets hrpi_pereduexp with a single field pair.
     * targetField names the person-model field that is read, and sourceField names the bill field
     * that is written.
     */
    private static void mappingRow(DynamicObject mapping, String sourceEntry, String targetField, String sourceField) {
        DynamicObject entity = mapping.getDynamicObjectCollection("entryentity").addNew();
        entity.set("targetentity", "hrpi_pereduexp");
        entity.set("sourceentry", sourceEntry);
        DynamicObject field = entity.getDynamicObjectCollection("subentryentity").addNew();
        field.set("targetfieldnew", row("bos_entityfield", "number", targetField));
        field.set("sourcefieldtag", sourceField);
        field.set("loadpersoninfo", Boolean.TRUE);
    }

    /**
     * Builds an unsaved bill whose bb_p_tid is person 11, the person whose education rows are
     * read, and whose affaction is the given action id.
     */
    private static DynamicObject bill(long action) {
        return row(BILL, "b_ermanfile", 61L, "affaction", action, "b_effectivedate", date(2024, 6, 1),
                "bb_p_tid", 11L, "bb_e_tid", 21L, "bb_d_tid", 31L);
    }

    @Test
    public void mapsTheEmployeesCurrentRowsOntoTheBill() {
        declareModel();
        DynamicObject bill = bill(7L);

        // The second argument is null; the bill alone carries the action and the person.
        PerChgNewBillUtils.setExtUtilsEntryData(bill, null);

        DynamicObjectCollection edus = bill.getDynamicObjectCollection("entry_b_edu");
        // The ids are sorted before comparing, so the assertion does not depend on the order in
        // which rows were added.
        assertEquals(Arrays.asList("901:S1", "902:S2"), edus.stream()
                .map(edu -> edu.getLong("b_edu_tid") + ":" + edu.getString("b_edu_school")).sorted().collect(Collectors.toList()));
        // Each row also carries person id 11 and the entry's default change type "0".
        assertTrue(edus.stream().allMatch(edu -> edu.getLong("b_edu_pid") == 11L && "0".equals(edu.get("b_edu_chgtype"))));
        // The header field takes Master, the degree held on the person's rows.
        assertEquals("Master", bill.get("ext_b_degree"));
    }

    @Test
    public void anOldStyleActionOrAFilledFieldIsLeftAlone() {
        declareModel();
        DynamicObject old = bill(8L);
        // Action 8 is not a new-style action, so both the entry and the header field stay empty.
        PerChgNewBillUtils.setExtUtilsEntryData(old, null);
        assertTrue(old.getDynamicObjectCollection("entry_b_edu").isEmpty());
        assertEquals(null, old.get("ext_b_degree"));

        DynamicObject filled = bill(7L);
        // With the header field already set to Doctor, the fill with action 7 keeps that value.
        filled.set("ext_b_degree", "Doctor");
        PerChgNewBillUtils.setExtUtilsEntryData(filled, null);
        assertEquals("Doctor", filled.get("ext_b_degree"));
    }
}
