/*
 * Checks the static lookups of FieldTypeEnum and InfoClassifyFormOperateEnum by class name, simple
 * name, type code and operate key, and what each lookup gives for a miss. All asserts run in one
 * test.
 */
package kd.sdk.hr.hspm;

import static org.junit.Assert.*;

import org.junit.Test;

import kd.bos.entity.property.OrgProp;
import kd.bos.exception.KDBizException;
import kd.sdk.hr.hspm.common.enums.FieldTypeEnum;
import kd.sdk.hr.hspm.common.enums.InfoClassifyFormOperateEnum;
import kd.sdk.hr.hspm.common.enums.InfoGroupFieldCategroyEnum;

public class FieldTypeEnumTest {
    /** A property class no entry names, below OrgProp. */
    public static class OwnOrgProp extends OrgProp {
        private static final long serialVersionUID = 1L;
    }

    /** Job 59: field types by code, class, simple name and type code; form operations by key. */
    @Test
    public void lookups() {
        assertEquals(FieldTypeEnum.MAIN_ORG, FieldTypeEnum.getFieldTypeByCode("kd.bos.entity.property.MainOrgProp"));
        // The unnamed OrgProp subclass is expected to resolve to BASE_DATA.
        assertEquals(FieldTypeEnum.BASE_DATA, FieldTypeEnum.getFieldTypeByCode(OwnOrgProp.class.getName()));
        try {
            // An unknown class name must throw KDBizException whose message starts with "not
            // support"; returning normally reaches fail().
            FieldTypeEnum.getFieldTypeByCode("kd.bos.entity.property.NoSuchProp");
            fail();
        } catch (KDBizException e) {
            assertTrue(e.getMessage().startsWith("not support"));
        }
        assertEquals(FieldTypeEnum.TEXT, FieldTypeEnum.getFieldTypeBySimpleCode("textprop"));
        // The simple-code lookup matches the lower-case simple name, so a full class name gives
        // null rather than an exception.
        assertNull(FieldTypeEnum.getFieldTypeBySimpleCode("kd.bos.entity.property.TextProp"));
        assertEquals(FieldTypeEnum.DATE, FieldTypeEnum.geCodeByFieldType("4"));
        assertEquals("AttachmentProp", FieldTypeEnum.geCodeByFieldType("18").getCodeSimpleName());
        assertEquals("HisModelBasedataProp", FieldTypeEnum.HISMODELBASEDATAPROP.getCodeSimpleName());
        assertEquals(InfoGroupFieldCategroyEnum.ATTACH, FieldTypeEnum.ATTACHMENT.getCategroy());
        assertTrue(FieldTypeEnum.isBaseDataType(FieldTypeEnum.QueryProp));
        assertFalse(FieldTypeEnum.isBaseDataType(FieldTypeEnum.MULBASEDATAPROP));

        assertEquals(InfoClassifyFormOperateEnum.FORM_BTN_UPDATE,
            InfoClassifyFormOperateEnum.getInfoClassifyListOperateEnumByOperateKey("update"));
        // The lookup goes by operate key: "do_save" finds the entry whose own key is "btnaddsave".
        assertEquals("btnaddsave", InfoClassifyFormOperateEnum.getInfoClassifyListOperateEnumByOperateKey("do_save").getKey());
        assertNull(InfoClassifyFormOperateEnum.getInfoClassifyListOperateEnumByOperateKey("refresh"));
    }
}
