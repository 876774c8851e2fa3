/*
 * One changed row of a personnel change: the ids and version ids before and after, the change
 * mode, the flow type and the row's data object. recordEntrySetValue writes it as an entry row of
 * hpfs_chgrecord, with the changed entity in chgentity.
 */
package kd.sdk.hr.hpfs.business.perchg.executor.model;

import java.io.Serializable;

import kd.bos.dataentity.entity.DynamicObject;
import kd.sdk.hr.hpfs.business.perchg.executor.enums.ChgModeEnum;

public class ChgRecordEntryDto implements Serializable {
    private static final long serialVersionUID = 1L;
    private Long idBefore;
    private Long vidBefore;
    private Long idAfter;
    private Long vidAfter;
    private String chgMode;
    private String flowType;
    private DynamicObject dataDy;

    public static ChgRecordEntryDto formatRecord(Long idBefore, Long vidBefore, Long idAfter, Long vidAfter,
            String chgMode, String flowType, DynamicObject dataDy) {
        ChgRecordEntryDto dto = formatRecord(idBefore, vidBefore, idAfter, vidAfter, chgMode, flowType);
        dto.dataDy = dataDy;
        return dto;
    }

    public static ChgRecordEntryDto formatRecord(Long idBefore, Long vidBefore, Long idAfter, Long vidAfter,
            String chgMode, String flowType) {
        ChgRecordEntryDto dto = new ChgRecordEntryDto();
        dto.idBefore = idBefore;
        dto.vidBefore = vidBefore;
        dto.idAfter = idAfter;
        dto.vidAfter = vidAfter;
        dto.chgMode = chgMode;
        dto.flowType = flowType;
        return dto;
    }

    /** A row added by the change: it has only an id after. */
    public static ChgRecordEntryDto formatNewRecord(Long idAfter, String flowType, DynamicObject dataDy) {
        return formatRecord(null, null, idAfter, null, ChgModeEnum.ADD_NEW.getChgMode(), flowType, dataDy);
    }

    /** Writes the record onto an entry row of hpfs_chgrecord. */
    public static void recordEntrySetValue(DynamicObject entryRow, String entityNumber, ChgRecordEntryDto dto) {
        entryRow.set("chgentity", entityNumber);
        entryRow.set("idbefore", dto.idBefore);
        entryRow.set("vidbefore", dto.vidBefore);
        entryRow.set("idafter", dto.idAfter);
        entryRow.set("vidafter", dto.vidAfter);
        entryRow.set("chgmode", dto.chgMode);
        entryRow.set("flowtype", dto.flowType);
    }

    public Long getIdBefore() {
        return idBefore;
    }

    public Long getIdAfter() {
        return idAfter;
    }

    public void setVidAfter(Long vidAfter) {
        this.vidAfter = vidAfter;
    }

    public String getChgMode() {
        return chgMode;
    }

    public void setChgMode(String chgMode) {
        this.chgMode = chgMode;
    }

    public DynamicObject getDataDy() {
        return dataDy;
    }

    public void setDataDy(DynamicObject dataDy) {
        this.dataDy = dataDy;
    }

    public String toPrintString() {
        return "idBefore=" + idBefore + "-vidBefore=" + vidBefore + "-idAfter=" + idAfter + "-vidAfter=" + vidAfter
                + "-chgMode=" + chgMode + "-flowType=" + flowType;
    }
}
