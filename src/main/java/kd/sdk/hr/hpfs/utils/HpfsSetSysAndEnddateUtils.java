/*
 * Walks every change-record entry of every PerChgBizInfoNew. When an entry's data object has both
 * startdate and enddate, and startdate falls on a later day than enddate, it sets enddate to
 * startdate. Entries with no data object, with either property missing from the type, or with
 * either date null are left untouched.
 */
package kd.sdk.hr.hpfs.utils;

import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.sdk.hr.common.bean.PerChgBizInfoNew;
import kd.sdk.hr.hpfs.business.perchg.executor.model.ChgRecordEntryDto;

/**
 * 开始日期晚于结束日期时，结束日期取开始日期
 **/
public class HpfsSetSysAndEnddateUtils {

    private static final String START_DATE = "startdate";
    private static final String END_DATE = "enddate";
    private static final String SYS_END_DATE = "sysenddate";

    public static void setSysDateAndEnddate(List<PerChgBizInfoNew> allList) {
        for (PerChgBizInfoNew bizInfoNew : allList) {
            Map<String, List<ChgRecordEntryDto>> entityRecord = bizInfoNew.getEntityRecord();
            for (Map.Entry<String, List<ChgRecordEntryDto>> entry : entityRecord.entrySet()) {
                List<ChgRecordEntryDto> list = entry.getValue();
                for (ChgRecordEntryDto entryDto : list) {
                    DynamicObject dyn = entryDto.getDataDy();
                    // Entries without a data object are skipped rather than treated as an error.
                    if (dyn == null) {
                        continue;
                    }
                    DataEntityPropertyCollection collection = dyn.getDataEntityType().getProperties();
                    // Checking the property collection first limits the clamp to entity types that
                    // define both date fields before their values are read.
                    if (collection.get(START_DATE) != null && collection.get(END_DATE) != null &&
                            Objects.nonNull(dyn.getDate(START_DATE)) && Objects.nonNull(dyn.getDate(END_DATE)) &&
                            HRDateTimeUtils.dayAfter(dyn.getDate(START_DATE), dyn.getDate(END_DATE))) {
                        // The range collapses to one day ending on its start day, so a record
                        // starting three days after its recorded end gets its end moved forward to
                        // match.
                        dyn.set(END_DATE, dyn.getDate(START_DATE));
                    }
                }
            }
        }
    }


}
