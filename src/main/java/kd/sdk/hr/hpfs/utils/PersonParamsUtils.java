/*
 * Turns personnel change bills into before/after beans for person, employee and assignment data,
 * and writes configured bill-to-entity field mappings into versioned target records. Bills that
 * are not already in template shape first have their own fields copied onto the template fields by
 * setTplPropertyFromBill, and the bean builders then read those template fields. readFieldMapped
 * drives the mapping: it groups items by change action, collects the ids of rows to modify or
 * delete, bulk-loads those rows, and then formMappedData walks each mapping row and hands it to a
 * handler chosen by target entity. The handlers either create new record versions or update
 * records already held in each item's entity record map. Redundant copies listed in ENTITYNEEDCOPY
 * are kept in step, and a thread-local map links candidate education ids to newly created
 * education ids so that certificates can be attached later.
 */
package kd.sdk.hr.hpfs.utils;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.property.AttachmentProp;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.form.control.AttachmentPanelAp;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.business.application.impl.common.HrEntityCommonService;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.DatePattern;
import kd.hr.hbp.common.util.DateUtils;
import kd.hr.hbp.common.util.HRArrayUtils;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRDynamicObjectUtils;
import kd.hr.hbp.common.util.HRMapUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.sdk.hr.common.bean.ChgActionMappedBean;
import kd.sdk.hr.common.bean.DepempBean;
import kd.sdk.hr.common.bean.EmpBean;
import kd.sdk.hr.common.bean.PerChgBizInfoNew;
import kd.sdk.hr.common.bean.PersonBean;
import kd.sdk.hr.common.constants.HpfsChgNew;
import kd.sdk.hr.common.helper.HpfsMetaDataServiceHelper;
import kd.sdk.hr.hpfs.business.Repository.PersonEntityConfRepository;
import kd.sdk.hr.hpfs.business.mservice.helper.AttachmentHelper;
import kd.sdk.hr.hpfs.business.mservice.helper.ChgRecordHelper;
import kd.sdk.hr.hpfs.business.mservice.helper.HPFSNewChgHelper;
import kd.sdk.hr.hpfs.business.perchg.executor.enums.ChgFlowTypeEnum;
import kd.sdk.hr.hpfs.business.perchg.executor.enums.ChgModeEnum;
import kd.sdk.hr.hpfs.business.perchg.executor.model.ChgRecordEntryDto;
import kd.sdk.hr.hpfs.common.constants.ChgConstants;
import kd.sdk.hr.hpfs.common.constants.PerModelConstants;
import kd.sdk.hr.hspm.common.enums.PersonModelClassificationEnum;
import kd.sdk.hr.hspm.common.utils.PersonModelUtil;

public class  PersonParamsUtils {
    private static final Log LOG = LogFactory.getLog(PersonParamsUtils.class);
    /**
     * Type of the group-control rows; dealCmpemp uses it to create new instances and to generate
     * ids when a managing scope is added or changed.
     */
    private static DynamicObjectType CMPEMPTYPE = EntityMetadataCache.getDataEntityType("hrpi_cmpemp");
    /**
     * Entities whose newly added change records receive the new cmpemp link in updateCmpEmp, for
     * example a depemp created in the same bill.
     */
    private static String[] ENTITYNAMES={"hrpi_depemp","hrpi_empposorgrel","hrpi_emporgrelall","hspm_ermanfile"};
    /**
     * Person-model entities whose recorded rows are matched by boid when boid is non-zero, not by
     * the field that getMatchId chose.
     */
    private static List<String> MODEL_ENTITY = new ArrayList<>(Arrays.asList("hrpi_depemp",
            "hrpi_employee","hrpi_person"));
    /**
     * Template entry names that hold "before" rows. buildModifyMap does not queue queries or
     * deletions for these entries, and formMappedData sends both these and AENTRYNUM entries to
     * dealTemplate3PersonData.
     */
    private static List<String> BENTRYNUM = new ArrayList<>(16);
    /**
     * Template entry names that hold "after" rows. Only formMappedData consults this list, to
     * route an entry to dealTemplate3PersonData.
     */
    private static List<String> AENTRYNUM = new ArrayList<>(16);
    /**
     * Maps a main target entity to its redundant copies. Each list element is a one-entry map from
     * the id key to read on the copy to the entity name of the copy. For example,
     * hrpi_empposorgrel leads to hrpi_emporgrelall matched by depemp and to hrpi_depemp matched by
     * id.
     */
    private static Map<String,List<Map<String,String>>> ENTITYNEEDCOPY = new HashMap<>(16);
    private static List<Map<String,String>> EMPPOS_TMP_NEEDCOPY = new ArrayList<>(16);
    private static List<Map<String,String>> EMP_TMP_NEEDCOPY = new ArrayList<>(16);
    private static Map<String,String> DEPEMPENTITY = new HashMap<>(16);
    private static Map<String,String> EMPORGERLALLENTITY = new HashMap<>(16);
    private static Map<String,String> EMPENTITY = new HashMap<>(16);
    /**
     * Per-thread map from a candidate education row id to the id generated for the matching new
     * hrpi_pereduexp row. dealAttachHcf fills it when mapping education rows and reads it back
     * when mapping certificates; mapCandidateToPerson removes it once a bill's candidate is mapped.
     */
    private static ThreadLocal<Map<Long,Long>> HCFEDUIDHRPIEDUID = new ThreadLocal<>();
    private static final HRBaseServiceHelper PER_ENTITY_CONF_HELPER = new HRBaseServiceHelper("hrpi_personentityconf");
    /**
     * Target entity to the "after" template entry that holds its row. dealMappingExtFields uses it
     * to refuse mapping when that entry has more than one row.
     */
    private static Map<String,String> A_MAIN_ENTRY = new HashMap<>(16);
    /**
     * Target entity to the "before" template entry; the counterpart of A_MAIN_ENTRY used for the
     * before side of the extended-field mapping.
     */
    private static Map<String,String> B_MAIN_ENTRY = new HashMap<>(16);

    static {
        // These lists and maps are filled once at class load and only read afterwards, so the
        // entry names here must match the template entry property names exactly.
        BENTRYNUM.add("entry_b_person");
        BENTRYNUM.add("entry_b_employee");
        BENTRYNUM.add("entry_b_depemp");

        AENTRYNUM.add("entry_a_person");
        AENTRYNUM.add("entry_a_employee");
        AENTRYNUM.add("entry_a_depemp");

        EMPORGERLALLENTITY.put("depemp","hrpi_emporgrelall");
        DEPEMPENTITY.put("id","hrpi_depemp");
        EMPENTITY.put("id","hrpi_employee");

        // The order of the two maps in this list sets the order in which copyData and
        // handleMainAndRedundanceData update the redundant entities: hrpi_emporgrelall first, then
        // hrpi_depemp.
        EMPPOS_TMP_NEEDCOPY.add(EMPORGERLALLENTITY);
        EMPPOS_TMP_NEEDCOPY.add(DEPEMPENTITY);

        EMP_TMP_NEEDCOPY.add(EMPENTITY);

        // Only these two targets have redundant copies; for any other target, ENTITYNEEDCOPY.get
        // returns null and the redundant-update loops return at once.
        ENTITYNEEDCOPY.put("hrpi_empposorgrel",EMPPOS_TMP_NEEDCOPY);
        ENTITYNEEDCOPY.put("hrpi_empentrel",EMP_TMP_NEEDCOPY);

        // hrpi_empentrel shares the employee entry and hrpi_empposorgrel shares the depemp entry,
        // because their rows live in the same template entry as the main entity.
        A_MAIN_ENTRY.put("hrpi_person","entry_a_person");
        A_MAIN_ENTRY.put("hrpi_employee","entry_a_employee");
        A_MAIN_ENTRY.put("hrpi_empentrel","entry_a_employee");
        A_MAIN_ENTRY.put("hrpi_depemp","entry_a_depemp");
        A_MAIN_ENTRY.put("hrpi_empposorgrel","entry_a_depemp");

        B_MAIN_ENTRY.put("hrpi_person","entry_b_person");
        B_MAIN_ENTRY.put("hrpi_employee","entry_b_employee");
        B_MAIN_ENTRY.put("hrpi_empentrel","entry_b_employee");
        B_MAIN_ENTRY.put("hrpi_depemp","entry_b_depemp");
        B_MAIN_ENTRY.put("hrpi_empposorgrel","entry_b_depemp");
    }


    /**
     * Checks the three required inputs on every item without stopping at the first failure, so an
     * item can collect up to three messages. A bill id or action id of null or 0 counts as
     * missing, and each failed check sets success to false and appends its message to errMsg.
     */
    public static void validMustInput(List<PerChgBizInfoNew> allPerList){
        //校验必录项
        for(PerChgBizInfoNew perChgBizInfoNew:allPerList){
            if(perChgBizInfoNew.getBillId() == null || perChgBizInfoNew.getBillId().longValue() == 0L ){
                perChgBizInfoNew.setSuccess(false);
                buildErrMsg(perChgBizInfoNew, ResManager.loadKDString("billId不能为空;", "PersonParamsBuilder_0", "sdk-hr"));
            }
            if(HRStringUtils.isEmpty(perChgBizInfoNew.getBillSource())){
                perChgBizInfoNew.setSuccess(false);
                buildErrMsg(perChgBizInfoNew, ResManager.loadKDString("billSource不能为空;", "PersonParamsBuilder_2", "sdk-hr"));
            }
            if(perChgBizInfoNew.getChgActionId() == null || perChgBizInfoNew.getChgActionId().longValue() == 0L ){
                perChgBizInfoNew.setSuccess(false);
                buildErrMsg(perChgBizInfoNew, ResManager.loadKDString("变动操作不能为空；", "PersonParamsBuilder_3", "sdk-hr"));
            }
        }
    }

    /**
     * Only appends the item's current errMsg followed by msg into sb. It does not store the
     * result, so the caller must call setErrMsg, as validMustInput does. The log shows errMsg as
     * it was before that store.
     */
    public static void buildErrMsg(PerChgBizInfoNew perChgBizInfoNew,String msg,StringBuilder sb){
        sb.append(perChgBizInfoNew.getErrMsg()).append(msg);
        LOG.info("==PerChgBizInfoNew : billid:{} msg:{}==",
                perChgBizInfoNew.getBillId(),perChgBizInfoNew.getErrMsg());
    }

    /**
     * Appends msg to the stored errMsg but leaves the success flag untouched; use buildFailMsg
     * when the item must also be marked as failed.
     */
    public static void buildErrMsg(PerChgBizInfoNew perChgBizInfoNew,String msg){
        perChgBizInfoNew.setErrMsg(perChgBizInfoNew.getErrMsg()+msg);
        LOG.info("==PerChgBizInfoNew : billid:{} msg:{}==", perChgBizInfoNew.getBillId(),perChgBizInfoNew.getErrMsg());
    }

    /**
     * Same concatenation as buildErrMsg, and it also sets success to false, so formMappedData's
     * later steps can drop the item through initBizInfoNew.
     */
    public static void buildFailMsg(PerChgBizInfoNew perChgBizInfoNew,String msg){
        perChgBizInfoNew.setErrMsg(perChgBizInfoNew.getErrMsg()+msg);
        perChgBizInfoNew.setSuccess(false);
        LOG.info("==PerChgBizInfoNew : billid:{} failMsg:{}==", perChgBizInfoNew.getBillId(),perChgBizInfoNew.getErrMsg());
    }

    /**
     * Builds a single person bean from the flat header fields of a template-shaped bill: the bb_p_
     * fields give the before side and the ba_p_ fields give the after side. The list always has
     * exactly one element.
     */
    public static List<PersonBean> setChgPerListByDy(DynamicObject target){
        List<PersonBean> perBeanList = new ArrayList<>(4);
        PersonBean perBean = new PersonBean();
        setBeforePerInfo(perBean,target);
        setAfterPerInfo(perBean,target);
        perBeanList.add(perBean);
        return perBeanList;
    }


    private static void setAfterPerInfo(PersonBean perBean, DynamicObject target) {
        final String chgType = target.getString("ba_p_chgtype");
        perBean.setaPersonId(target.getLong("ba_p_tid"));
        perBean.setaChgMethod(chgType);
    }

    private static void setBeforePerInfo(PersonBean perBean, DynamicObject target) {
        final String chgType = target.getString("bb_p_chgtype");
        perBean.setbPersonId(target.getLong("bb_p_tid"));
        perBean.setbChgMethod(chgType);
    }

    /**
     * Reads only the first row of each entry collection. A missing or empty before collection
     * leaves the b-side of the bean at its defaults, and the same holds for the after side. The
     * bean is added even when both collections are empty.
     */
    public static List<PersonBean> setChgPerListByDyCollect(DynamicObjectCollection bPerCollection,DynamicObjectCollection aPerCollection){
        List<PersonBean> perBeanList = new ArrayList<>(4);
        PersonBean perBean = new PersonBean();
        if(!CollectionUtils.isEmpty(bPerCollection)){
            DynamicObject bDy = bPerCollection.get(0);
            setBeforePer(perBean,bDy);
        }
        if(!CollectionUtils.isEmpty(aPerCollection)){
            DynamicObject aDy = aPerCollection.get(0);
            setAfterPer(perBean,aDy);
        }
        perBeanList.add(perBean);
        return perBeanList;
    }

    private static void setAfterPer(PersonBean perBean, DynamicObject aDy) {
        perBean.setaPersonId(aDy.getLong("a_p_tid"));
        perBean.setaChgMethod(aDy.getString("a_p_chgtype"));
    }

    private static void setBeforePer(PersonBean perBean, DynamicObject bDy) {
        perBean.setbPersonId(bDy.getLong("b_p_tid"));
        perBean.setbChgMethod(bDy.getString("b_p_chgtype"));
    }

    /**
     * Single employee bean from the header fields, in the same shape as setChgPerListByDy. The
     * list always has one element.
     */
    public static List<EmpBean> setChgEmpListByDy(DynamicObject target){
        List<EmpBean> empBeanList = new ArrayList<>(4);
        EmpBean empBean = new EmpBean();
        setBeforeEmpInfo(empBean,target);
        setAfterEmpInfo(empBean,target);
        empBeanList.add(empBean);
        return empBeanList;
    }

    /**
     * The before side reads its labour relation type and status from fields without the bb_e_
     * prefix, and it takes bsed from b_effectivedate, the same field the after side uses.
     */
    private static void setBeforeEmpInfo(EmpBean empBean, DynamicObject target) {
        final String chgType = target.getString("bb_e_chgtype");
        empBean.setbEmpId(target.getLong("bb_e_tid"));
        empBean.setbChgMethod(chgType);
        empBean.setbEmpnumber(target.getString("bb_e_empnumber"));
        empBean.setbStartdate(target.getDate("bb_e_startdate"));
        empBean.setbEnddate(target.getDate("bb_e_enddate"));
        empBean.setbEnterpriseDy(target.getDynamicObject("bb_e_enterprise"));
        empBean.setbLaborreltypeDy(target.getDynamicObject("beforelaborreltype"));
        empBean.setbLaborrelstatusDy(target.getDynamicObject("beforelaborrelstatus"));
        empBean.setbBsed(target.getDate("b_effectivedate"));
        empBean.setbBsled(target.getDate("bb_e_bsled"));
        empBean.setbSysEnddate(target.getDate("bb_e_sysenddate"));
    }

    /**
     * The after side reads laborreltype and laborrelstatus, while the before side reads their
     * "before" counterparts; both sides share b_effectivedate as their start of validity.
     */
    private static void setAfterEmpInfo(EmpBean empBean, DynamicObject target) {
        final String chgType = target.getString("ba_e_chgtype");
        empBean.setaEmpId(target.getLong("ba_e_tid"));
        empBean.setaChgMethod(chgType);
        empBean.setaEmpnumber(target.getString("ba_e_empnumber"));
        empBean.setaStartdate(target.getDate("ba_e_startdate"));
        empBean.setaEnddate(target.getDate("ba_e_enddate"));
        empBean.setaEnterpriseDy(target.getDynamicObject("ba_e_enterprise"));
        empBean.setaLaborreltypeDy(target.getDynamicObject("laborreltype"));
        empBean.setaLaborrelstatusDy(target.getDynamicObject("laborrelstatus"));
        empBean.setaBsed(target.getDate("b_effectivedate"));
        empBean.setaBsled(target.getDate("ba_e_bsled"));
        empBean.setaSysEnddate(target.getDate("ba_e_sysenddate"));
    }

    /**
     * Copies a bill's own fields onto the template fields that the bean builders read. A type that
     * already has entry_a_person is treated as template-shaped and left untouched. Otherwise the
     * entity name selects the mapping; an unknown name is only logged, so its template fields stay
     * empty.
     */
    public static void setTplPropertyFromBill(DynamicObject dy){
        DataEntityPropertyCollection properties = dy.getDataEntityType().getProperties();
        if (properties.containsKey("entry_a_person")) {
            return;
        }
        final String name = dy.getDataEntityType().getName();
        switch (name){
            case "hom_onbrdbilltpl":
            case "hom_onbrdinfo":
            case "hom_personwaitonbrd":
                setOnbrdProperty(dy);break;
            case "hdm_regbasebill":
                setRegProperty(dy);break;
            case "hdm_transferbasebill":
            case "hdm_mytransferbill":
            case "hdm_transferapply":
            case "hdm_transferinbill":
                setTransferProperty(dy);break;
            case "hdm_parttimeapplybill":
            case "hdm_baseparttimebill":
                setParttimeProperty(dy);break;
            case "hdm_parttimeendbill":
                setParttimeEndProperty(dy);break;
            case "ham_dispatch":
            case "ham_dispatchin":
            case "ham_dispatchout":
                setDispatchProperty(dy);break;
            case "ham_dispback":
                setDispBackProperty(dy);break;
            case "htm_quitapplybasebill":
            case "htm_quitapply":
            case "htm_quitapplyfast":
            case "htm_quitapplyemp":
            case "htm_quithandle":
                setQuitProperty(dy);break;
            default:LOG.info("==setTplPropertyFromBill_NOT_STARD==");
        }
    }

    /**
     * Quit bills need only the plain field copy from the quit mapping table, with no derived
     * values.
     */
    private static void setQuitProperty(DynamicObject dy) {
        setRegularField(dy,HpfsChgNew.QUIT_FIELD_MAPPING);
    }

    /**
     * Marks the before assignment as INVALID and takes its id from the related ermanfile's depemp.
     * ermanfile must therefore be set on the bill, because its value is dereferenced without a
     * check. The before org is only overwritten when org is set, and posstatus is loaded from
     * hbss_poststate by a fixed id only when postype is empty.
     */
    private static void setDispBackProperty(DynamicObject dy) {
        setRegularField(dy,HpfsChgNew.DISPBACK_FIELD_MAPPING);
        dy.set("bb_d_chgtype", ChgModeEnum.INVALID.getChgMode());
        DynamicObject ermanfile = dy.getDynamicObject("ermanfile");
        dy.set("bb_d_tid",ermanfile.get("depemp.id"));
        if(Objects.nonNull(dy.get("org"))){
            dy.set("bb_d_org",dy.get("org"));
        }
        dy.set("bb_d_enddate",getEndDate(dy));
        if(HRObjectUtils.isEmpty(dy.getDynamicObject("postype"))){
            DynamicObject poststate = new HRBaseServiceHelper("hbss_poststate").loadDynamicObject(new QFilter("id", "=", 1020L));
            dy.set("posstatus",poststate);
        }
    }


    /**
     * When genbytermrecord is "0", enddate is used; for any other value, including empty, backdate
     * is used.
     */
    private static Date getEndDate(DynamicObject dy) {
        return "0".equals(dy.getString("genbytermrecord")) ? dy.getDate("enddate") : dy.getDate("backdate");
    }

    /**
     * The before posstatus is always loaded by a fixed id, replacing any value the mapping copied.
     * postype and posstatus are loaded only when postype is empty. isprimary defaults to "0" here,
     * unlike transfer and onboarding, which default it to "1". The after end date is fixed to the
     * constant parsed from the literal, and the after start date comes from startdate.
     */
    private static void setDispatchProperty(DynamicObject dy) {
        setRegularField(dy,HpfsChgNew.DISPATCH_FIELD_MAPPING);
        DynamicObject erFile = dy.getDynamicObject("ermanfile");
        dy.set("bb_d_tid",erFile.get("depemp.id"));
        DynamicObject postState = new HRBaseServiceHelper("hbss_poststate").loadDynamicObject(new QFilter("id", "=", 1050L));
        dy.set("beforeposstatus",postState);

        if(HRObjectUtils.isEmpty(dy.getDynamicObject("postype"))){
            DynamicObject postype = new HRBaseServiceHelper("hbss_postype").loadDynamicObject(new QFilter("id", "=", 1040L));
            dy.set("postype",postype);

            DynamicObject poststate = new HRBaseServiceHelper("hbss_poststate").loadDynamicObject(new QFilter("id", "=", 1020L));
            dy.set("posstatus",poststate);
        }
        //兼职任职类型
        dy.set("ba_d_apositiontype", dy.get("inradiogroupfield"));
        if(HRObjectUtils.isEmpty(dy.get("ba_d_isprimary"))){
            dy.set("ba_d_isprimary","0");
        }
        dy.set("ba_d_orgnumbervid", dy.get("adminorglongnuminvid"));
        dy.set("ba_d_startdate", dy.get("startdate"));
        dy.set("ba_d_enddate", DateUtils.stringToDate("2999-12-31", DatePattern.YYYY_MM_DD));
    }

    /**
     * After the field copy, beforeposstatus is cleared, so the before bean of a part-time end
     * carries no position status.
     */
    private static void setParttimeEndProperty(DynamicObject dy) {
        setRegularField(dy,HpfsChgNew.PARTTIMEEND_FIELD_MAPPING);
        dy.set("beforeposstatus",null);
    }

    /**
     * postype and posstatus are loaded by fixed ids only when postype is empty; the after end date
     * is always replaced by the fixed literal date.
     */
    private static void setParttimeProperty(DynamicObject dy) {
        setRegularField(dy, HpfsChgNew.PARTTIME_FIELD_MAPPING);
        if(HRObjectUtils.isEmpty(dy.getDynamicObject("postype"))){
            DynamicObject posType = new HRBaseServiceHelper("hbss_postype").loadDynamicObject(new QFilter("id", "=", 1020L));
            dy.set("postype",posType);
            DynamicObject postState = new HRBaseServiceHelper("hbss_poststate").loadDynamicObject(new QFilter("id", "=", 1020L));
            dy.set("posstatus",postState);
        }
        dy.set("ba_d_enddate", DateUtils.stringToDate("2999-12-31", DatePattern.YYYY_MM_DD));
    }

    /**
     * Empty after-side postype and posstatus fall back to their before-side values. The before end
     * date is the day before realitydate, so a realitydate on day 10 gives an end on day 9.
     * isprimary defaults to "1" when it is empty.
     */
    private static void setTransferProperty(DynamicObject dy) {
        setRegularField(dy, HpfsChgNew.TRANSFER_FIELD_MAPPING);
        if(HRObjectUtils.isEmpty(dy.getDynamicObject("postype"))){
            dy.set("postype",dy.getDynamicObject("beforepostype"));
        }
        if(HRObjectUtils.isEmpty(dy.getDynamicObject("posstatus"))){
            dy.set("posstatus",dy.getDynamicObject("beforeposstatus"));
        }
        dy.set("ba_d_enddate", DateUtils.stringToDate("2999-12-31", DatePattern.YYYY_MM_DD));
        dy.set("bb_d_enddate", HRDateTimeUtils.addDay(dy.getDate("realitydate"), -1L));
        if (HRStringUtils.isEmpty(dy.getString("ba_d_isprimary"))) {
            dy.set("ba_d_isprimary","1");
        }
    }

    /**
     * Regular bills need only the plain field copy from the regular mapping table.
     */
    private static void setRegProperty(DynamicObject dy) {
        setRegularField(dy, HpfsChgNew.REG_FIELD_MAPPING);
    }


    /**
     * Both the after assignment end date and the after employee end date are set to the fixed
     * literal date. When postype is empty, the loaded defaults go to beforepostype and
     * beforeposstatus, not to the after fields; isprimary defaults to "1".
     */
    private static void setOnbrdProperty(DynamicObject dy) {
        setRegularField(dy, HpfsChgNew.ONBRD_FIELD_MAPPING);
        dy.set("ba_d_enddate", DateUtils.stringToDate("2999-12-31", DatePattern.YYYY_MM_DD));
        dy.set("ba_e_enddate", DateUtils.stringToDate("2999-12-31", DatePattern.YYYY_MM_DD));
        if(HRObjectUtils.isEmpty(dy.getDynamicObject("postype"))){
            DynamicObject posType = new HRBaseServiceHelper("hbss_postype").loadDynamicObject(new QFilter("id", "=", 1040L));
            dy.set("beforepostype",posType);
            DynamicObject postState = new HRBaseServiceHelper("hbss_poststate").loadDynamicObject(new QFilter("id", "=", 1020L));
            dy.set("beforeposstatus",postState);
        }
        if(HRObjectUtils.isEmpty(dy.get("ba_d_isprimary"))){
            dy.set("ba_d_isprimary","1");
        }
    }

    /**
     * Each map key is a template field and its value is the bill field read from. A pair is copied
     * only when both properties exist on the bill's type, so a mapping that names a field absent
     * from one bill is skipped silently rather than failing.
     */
    private static void setRegularField(DynamicObject dy,Map<String,String> fieldMap){
        DataEntityPropertyCollection properties = dy.getDataEntityType().getProperties();
        for (Map.Entry<String, String> entry : fieldMap.entrySet()) {
            String tplKey = entry.getKey();
            String billKey = entry.getValue();
            if (properties.containsKey(billKey) && properties.containsKey(tplKey)) {
                dy.set(tplKey, dy.get(billKey));
            }
        }
    }


    /**
     * Employee bean from the first row of the before and after employee entries; either side stays
     * at its defaults when its collection is empty.
     */
    public static List<EmpBean> setChgEmpListByDycollect(DynamicObjectCollection bCollection, DynamicObjectCollection aCollection){
        List<EmpBean> empBeanList = new ArrayList<>(4);
        EmpBean empBean = new EmpBean();
        if(!CollectionUtils.isEmpty(bCollection)){
            DynamicObject bDy = bCollection.get(0);
            setBeforeEmp(bDy,empBean);
        }
        if(!CollectionUtils.isEmpty(aCollection)){
            DynamicObject aDy = aCollection.get(0);
            setAfterEmp(aDy,empBean);
        }
        empBeanList.add(empBean);
        return empBeanList;
    }

    private static void setBeforeEmp(DynamicObject bDy, EmpBean empBean) {
        empBean.setbEmpId(bDy.getLong("b_e_tid"));
        empBean.setbChgMethod(bDy.getString("b_e_chgtype"));
        empBean.setbEmpnumber(bDy.getString("b_e_empnumber"));
        empBean.setbStartdate(bDy.getDate("b_e_startdate"));
        empBean.setbEnddate(bDy.getDate("b_e_enddate"));
        empBean.setbEnterpriseDy(bDy.getDynamicObject("b_e_enterprise"));
        empBean.setbLaborreltypeDy(bDy.getDynamicObject("b_e_laborreltype"));
        empBean.setbLaborrelstatusDy(bDy.getDynamicObject("b_e_laborrelstatus"));
        empBean.setbBsed(bDy.getDate("b_e_bsed"));
        empBean.setbBsled(bDy.getDate("b_e_bsled"));
        empBean.setbSysEnddate(bDy.getDate("b_e_sysenddate"));
    }

    private static void setAfterEmp(DynamicObject aDy, EmpBean empBean) {
        empBean.setaEmpId(aDy.getLong("a_e_tid"));
        empBean.setaChgMethod(aDy.getString("a_e_chgtype"));
        empBean.setaEmpnumber(aDy.getString("a_e_empnumber"));
        empBean.setaStartdate(aDy.getDate("a_e_startdate"));
        empBean.setaEnddate(aDy.getDate("a_e_enddate"));
        empBean.setaEnterpriseDy(aDy.getDynamicObject("a_e_enterprise"));
        empBean.setaLaborreltypeDy(aDy.getDynamicObject("a_e_laborreltype"));
        empBean.setaLaborrelstatusDy(aDy.getDynamicObject("a_e_laborrelstatus"));
        empBean.setaLaborrelstatusDy(aDy.getDynamicObject("a_e_laborrelstatus"));
        empBean.setaBsed(aDy.getDate("a_e_bsed"));
        empBean.setaBsled(aDy.getDate("a_e_bsled"));
        empBean.setaSysEnddate(aDy.getDate("a_e_sysenddate"));
    }

    /**
     * Pairs before and after rows by index, then adds single-sided beans for the extra rows of the
     * longer collection. For example, two before rows and three after rows give min 2 and max 3:
     * two paired beans, then one after-only bean for index 2. Only one of the two tail loops can
     * run, because only the longer collection exceeds min.
     */
    public static List<DepempBean> setChgDepmListByDycollect(DynamicObjectCollection bCollection, DynamicObjectCollection aCollection){
        List<DepempBean> depemBeanList = new ArrayList<>(4);
        if(!CollectionUtils.isEmpty(bCollection) && !CollectionUtils.isEmpty(aCollection)){
            int max = Math.max(bCollection.size(), aCollection.size());
            int min = Math.min(bCollection.size(), aCollection.size());
            for(int i=0 ;i<min;i++){
                DynamicObject bDy = bCollection.get(i);
                DynamicObject aDy = aCollection.get(i);
                DepempBean depempBean = new DepempBean();
                setBeforeDep(bDy,depempBean);
                setAfterDep(aDy,depempBean);
                depemBeanList.add(depempBean);
            }
            if(aCollection.size()>min){
                for(int i=min;i<max;i++){
                    DynamicObject aDy = aCollection.get(i);
                    DepempBean depempBean = new DepempBean();
                    setAfterDep(aDy,depempBean);
                    depemBeanList.add(depempBean);
                }
            }
            if(bCollection.size() > min){
                for(int i=min;i<max;i++){
                    DynamicObject bDy = bCollection.get(i);
                    DepempBean depempBean = new DepempBean();
                    setBeforeDep(bDy,depempBean);
                    depemBeanList.add(depempBean);
                }
            }
        }else if(!CollectionUtils.isEmpty(bCollection)){
            for(DynamicObject bDy:bCollection){
                DepempBean depempBean = new DepempBean();
                setBeforeDep(bDy,depempBean);
                depemBeanList.add(depempBean);
            }
        }else if(!CollectionUtils.isEmpty(aCollection)){
            for(DynamicObject aDy:aCollection){
                DepempBean depempBean = new DepempBean();
                setAfterDep(aDy,depempBean);
                depemBeanList.add(depempBean);
            }
        }
        return depemBeanList;
    }

    /**
     * Single assignment bean built from the template header fields, before side first and then
     * after side.
     */
    public static List<DepempBean> setChgDepmListByDy(DynamicObject target){
        List<DepempBean> depemBeanList = new ArrayList<>(4);
        DepempBean depempBean = new DepempBean();
        setBeforeDepInfo(depempBean,target);
        setAfterDepInfo(depempBean,target);
        depemBeanList.add(depempBean);
        return depemBeanList;
    }

    /**
     * The before side takes postype and posstatus from beforepostype and beforeposstatus, bsed
     * from b_effectivedate, and the managing scope object from bb_d_cmpemp. No managing scope id
     * or file id is set on this side.
     */
    private static void setBeforeDepInfo(DepempBean depempBean, DynamicObject bDy) {
        String bChgType = bDy.getString("bb_d_chgtype");
        depempBean.setbChgMethod(bChgType);
        depempBean.setbDepempId(bDy.getLong("bb_d_tid"));
        depempBean.setbAdminorg(bDy.getDynamicObject("bb_d_adminorg"));
        depempBean.setbPosition(bDy.getDynamicObject("bb_d_position"));
        depempBean.setbJob(bDy.getDynamicObject("bb_d_job"));
        depempBean.setbStdposition(bDy.getDynamicObject("bb_d_stdposition"));
        depempBean.setbPostype(bDy.getDynamicObject("beforepostype"));
        depempBean.setbPosstatus(bDy.getDynamicObject("beforeposstatus"));
        depempBean.setbStartdate(bDy.getDate("bb_d_startdate"));
        depempBean.setbEnddate(bDy.getDate("bb_d_enddate"));
        depempBean.setbBusinessStatus(bDy.getString("bb_d_businessstatus"));
        depempBean.setbOrg(bDy.getDynamicObject("bb_d_org"));
        depempBean.setbEmpgroup(bDy.getDynamicObject("bb_d_empgroup"));
        depempBean.setbAffiliateadminorg(bDy.getDynamicObject("bb_d_affiliateadminorg"));
        depempBean.setbBsed(bDy.getDate("b_effectivedate"));
        depempBean.setbBsled(bDy.getDate("bb_d_bsled"));
        depempBean.setbManagescope(bDy.getDynamicObject("bb_d_cmpemp"));
    }

    /**
     * Unlike the before side, the after side also carries the file id from ba_d_mtid and the
     * managing scope id from ba_d_cmpemp_id.
     */
    private static void setAfterDepInfo(DepempBean depempBean, DynamicObject aDy) {
        String aChgType = aDy.getString("ba_d_chgtype");
        depempBean.setaChgMethod(aChgType);
        depempBean.setaDeempId(aDy.getLong("ba_d_tid"));
        depempBean.setaAdminorg(aDy.getDynamicObject("ba_d_adminorg"));
        depempBean.setaPosition(aDy.getDynamicObject("ba_d_position"));
        depempBean.setaJob(aDy.getDynamicObject("ba_d_job"));
        depempBean.setaStdposition(aDy.getDynamicObject("ba_d_stdposition"));
        depempBean.setaPostype(aDy.getDynamicObject("postype"));
        depempBean.setaPosstatus(aDy.getDynamicObject("posstatus"));
        depempBean.setaStartdate(aDy.getDate("ba_d_startdate"));
        depempBean.setaEnddate(aDy.getDate("ba_d_enddate"));
        depempBean.setaBusinessStatus(aDy.getString("ba_d_businessstatus"));
        depempBean.setaOrg(aDy.getDynamicObject("ba_d_org"));
        depempBean.setaEmpgroup(aDy.getDynamicObject("ba_d_empgroup"));
        depempBean.setaAffiliateadminorg(aDy.getDynamicObject("ba_d_affiliateadminorg"));
        depempBean.setaErfileId(aDy.getLong("ba_d_mtid"));
        depempBean.setaManagescopeId(aDy.getLong("ba_d_cmpemp_id"));
        depempBean.setaManagescope(aDy.getDynamicObject("ba_d_cmpemp"));
        depempBean.setaBsed(aDy.getDate("b_effectivedate"));
        depempBean.setaBsled(aDy.getDate("ba_d_bsled"));

        // 兼职字段赋值
        DataEntityPropertyCollection properties = aDy.getDataEntityType().getProperties();
        // Position type and isprimary prefer the ba_d_ header field when it exists and is
        // non-empty, and fall back to the a_d_ field when that property exists. If neither exists,
        // the bean keeps its default.
        if (properties.containsKey("ba_d_apositiontype") && HRStringUtils.isNotEmpty(aDy.getString("ba_d_apositiontype"))) {
            depempBean.setaPositionType(aDy.getString("ba_d_apositiontype"));
        } else if (properties.containsKey("a_d_apositiontype")) {
            depempBean.setaPositionType(aDy.getString("a_d_apositiontype"));
        }
        if (properties.containsKey("ba_d_isprimary") && HRStringUtils.isNotEmpty(aDy.getString("ba_d_isprimary"))) {
            depempBean.setaIsPrimary(aDy.getString("ba_d_isprimary"));
        } else if (properties.containsKey("a_d_isprimary")) {
            depempBean.setaIsPrimary(aDy.getString("a_d_isprimary"));
        }
        LOG.info("==setAfterDepInfo_depempBean.getaPositionType() :{}==",depempBean.getaPositionType());
    }

    /**
     * Indexes the loaded actions by id; a duplicate id keeps the later row. An item whose action
     * id is not among them gets a null action object, which formMappedData and dealDelParams later
     * dereference.
     */
    public static void initChgAction(List<PerChgBizInfoNew> allPerList, DynamicObject[] chgAction) {
        Map<Long,DynamicObject> idDy = Arrays.stream(chgAction).collect(Collectors.toMap(chg->chg.getLong("id"),chg->chg,(oldVal,newVal)->newVal));
        for(PerChgBizInfoNew perChgBizInfoNew:allPerList){
            Long actionId = perChgBizInfoNew.getChgActionId();
            DynamicObject dynamicObject = idDy.get(actionId);
            perChgBizInfoNew.setChgActionDy(dynamicObject);
        }
    }

    /**
     * Row-level after side read from a_d_ entry fields. Position type and isprimary are set only
     * when the entry type declares those properties.
     */
    private static void setAfterDep(DynamicObject aDy, final DepempBean depempBean) {
        depempBean.setaChgMethod(aDy.getString("a_d_chgtype"));
        depempBean.setaDeempId(aDy.getLong("a_d_tid"));
        depempBean.setaAdminorg(aDy.getDynamicObject("a_d_adminorg"));
        depempBean.setaPosition(aDy.getDynamicObject("a_d_position"));
        depempBean.setaJob(aDy.getDynamicObject("a_d_job"));
        LOG.info("==aDy.getDynamicObject(HpfsChgNew.D_A_JOB) :{}==",aDy.getDynamicObject("a_d_job"));
        LOG.info("==depempBean.getaJob() :{}==",depempBean.getaJob());
        depempBean.setaStdposition(aDy.getDynamicObject("a_d_stdposition"));
        depempBean.setaPostype(aDy.getDynamicObject("a_d_postype"));
        depempBean.setaPosstatus(aDy.getDynamicObject("a_d_posstatus"));
        depempBean.setaStartdate(aDy.getDate("a_d_startdate"));
        depempBean.setaEnddate(aDy.getDate("a_d_enddate"));
        depempBean.setaBusinessStatus(aDy.getString("a_d_businessstatus"));
        depempBean.setaOrg(aDy.getDynamicObject("a_d_org"));
        depempBean.setaEmpgroup(aDy.getDynamicObject("a_d_empgroup"));
        depempBean.setaAffiliateadminorg(aDy.getDynamicObject("a_d_affiliateadminorg"));
        depempBean.setaErfileId(aDy.getLong("a_d_mtid"));
        depempBean.setaManagescopeId(aDy.getLong("a_d_cmpemp_id"));
        depempBean.setaManagescope(aDy.getDynamicObject("a_d_cmpemp"));
        depempBean.setaBsed(aDy.getDate("a_d_bsed"));
        depempBean.setaBsled(aDy.getDate("a_d_bsled"));

        if(aDy.getDataEntityType().getProperties().containsKey("a_d_apositiontype")){
            depempBean.setaPositionType(aDy.getString("a_d_apositiontype"));
        }

        if(aDy.getDataEntityType().getProperties().containsKey("a_d_isprimary")){
            depempBean.setaIsPrimary(aDy.getString("a_d_isprimary"));
        }
    }

    /**
     * Row-level before side, the entry counterpart of setBeforeDepInfo, with bsed and bsled read
     * from the row itself.
     */
    private static void setBeforeDep(DynamicObject bDy, DepempBean depempBean) {
        depempBean.setbChgMethod(bDy.getString("b_d_chgtype"));
        depempBean.setbDepempId(bDy.getLong("b_d_tid"));
        depempBean.setbAdminorg(bDy.getDynamicObject("b_d_adminorg"));
        depempBean.setbPosition(bDy.getDynamicObject("b_d_position"));
        depempBean.setbJob(bDy.getDynamicObject("b_d_job"));
        depempBean.setbStdposition(bDy.getDynamicObject("b_d_stdposition"));
        depempBean.setbPostype(bDy.getDynamicObject("b_d_postype"));
        depempBean.setbPosstatus(bDy.getDynamicObject("b_d_posstatus"));
        depempBean.setbStartdate(bDy.getDate("b_d_startdate"));
        depempBean.setbEnddate(bDy.getDate("b_d_enddate"));
        depempBean.setbBusinessStatus(bDy.getString("b_d_businessstatus"));
        depempBean.setbOrg(bDy.getDynamicObject("b_d_org"));
        depempBean.setbEmpgroup(bDy.getDynamicObject("b_d_empgroup"));
        depempBean.setbAffiliateadminorg(bDy.getDynamicObject("b_d_affiliateadminorg"));
        depempBean.setbBsed(bDy.getDate("b_d_bsed"));
        depempBean.setbBsled(bDy.getDate("b_d_bsled"));
        depempBean.setbManagescope(bDy.getDynamicObject("b_d_cmpemp"));
    }

    /**
     * Copies every target property that the source type also declares, skipping ids, audit fields
     * and version-control fields so that the target keeps its own identity and version state. The
     * source must be a BillEntityType, or the cast fails. The ignore set is never empty here, so
     * the isEmpty test in the filter never passes.
     */
    public static void wrapSameFieldFromSourceForInit(DynamicObject target, DynamicObject source) {
        DataEntityPropertyCollection targetFields = target.getDynamicObjectType().getProperties();
        BillEntityType sourceType = (BillEntityType)source.getDynamicObjectType();
        final HashSet<String> ignoreFields =new HashSet<>(Arrays.asList("id", "multilanguagetext", "description", "initstatus", "creator", "creator_id",
                "modifier", "modifier_id", "createtime", "modifytime", "initdatasource", "boid", "iscurrentversion", "datastatus",
                "sourcevid", "ismodify", "hisversion", "changedescription"));
        targetFields.stream().filter(field -> {
            String fieldName = field.getName();
            return CollectionUtils.isEmpty(ignoreFields) || !ignoreFields.contains(fieldName);
        }).forEach(field -> {
            String fieldName = field.getName();
            IDataEntityProperty property = sourceType.findProperty(fieldName);
            if (property != null)
                target.set(fieldName, source.get(fieldName));
        });
    }

    /**
     * Same shared-field copy with a caller-supplied ignore set; an empty set lets every shared
     * property through, including id.
     */
    public static void wrapSameFieldFromSource(DynamicObject target, DynamicObject source,HashSet<String> ignoreFields) {
        DataEntityPropertyCollection targetFields = target.getDynamicObjectType().getProperties();
        BillEntityType sourceType = (BillEntityType)source.getDynamicObjectType();
        targetFields.stream().filter(field -> {
            String fieldName = field.getName();
            return CollectionUtils.isEmpty(ignoreFields) || !ignoreFields.contains(fieldName);
        }).forEach(field -> {
            String fieldName = field.getName();
            IDataEntityProperty property = sourceType.findProperty(fieldName);
            if (property != null)
                target.set(fieldName, source.get(fieldName));
        });
    }


    /**
     * Copies the named fields one by one. A field that fails is logged and skipped, so one missing
     * property does not stop the fields after it.
     */
    public static void wrapPropsFromSourceToDy(String[] props, DynamicObject source, DynamicObject target) {
        for (String field : props) {
            try {
                target.set(field, source.get(field));
            } catch (Exception ext) {
                LOG.error("InitValidateUtil_wrapPropsFromSourceToDy_eroor:", ext);
            }
        }
    }

    /**
     * Writes position and standard position from the chosen side; job is written only when hasJob
     * is true, so an existing job value is kept otherwise.
     */
    public static void setPositionVal(final DynamicObject depDy, final DepempBean depempBean, boolean hasJob,boolean isAfter) {
        if(isAfter){
            depDy.set("position",depempBean.getaPosition());
            depDy.set("stdposition",depempBean.getaStdposition());
            if(hasJob){
                depDy.set("job",depempBean.getaJob());
                LOG.info("==depempBean.getaJob():{}==",depempBean.getaJob());
            }
            LOG.info("==depDy:{}==",depDy);
        }else{
            depDy.set("position",depempBean.getbPosition());
            depDy.set("stdposition",depempBean.getbStdposition());
            if(hasJob){
                depDy.set("job",depempBean.getbJob());
            }
        }
    }

    /**
     * Picks a code by priority: position gives "1", otherwise standard position gives "0",
     * otherwise job gives "2". With none of them set the result is also "1", the same as the
     * position case.
     */
    public static String getPostType(final DepempBean depempBean, boolean isAfter) {
        if(isAfter){
            if(depempBean.getaPosition()!=null){
                return "1";
            }else if(depempBean.getaStdposition()!=null){
                return "0";
            }else if(depempBean.getaJob()!=null){
                return "2";
            }
        } else {
            if(depempBean.getbPosition()!=null){
                return "1";
            }else if(depempBean.getbStdposition()!=null){
                return "0";
            }else if(depempBean.getbJob()!=null){
                return "2";
            }
        }
        return "1";
    }

    /**
     * Three steps: read the mapping per action and collect the ids of rows to modify, bulk-load
     * those rows per entity, then map bill data onto them. Every item must have a non-null action
     * id, because groupingBy rejects null keys.
     */
    public static void readFieldMapped(List<PerChgBizInfoNew> successData) {
        //分析数据
        LOG.info("==begin readFieldMapped=");
        Map<Long, List<PerChgBizInfoNew>> actionIdBizInfoMap = successData.stream().collect(Collectors.groupingBy(PerChgBizInfoNew::getChgActionId));

        //1:查询映射设置，分析出需要从数据库查询的数据id(修改的id)
        List<ChgActionMappedBean> actionMappedBeanList = HPFSNewChgHelper.queryMapped(actionIdBizInfoMap.keySet());
        //整理单据中对唯一 的实体的修改记录的主键ID
        //entityNum:{mainKey:[ids]}
        Map<String, Map<String, Set<Long>>> querySourceEntity = new HashMap<>(8);
        // An action whose mapping lookup failed marks its items as failed; the other actions go on.
        for (ChgActionMappedBean mappedBean : actionMappedBeanList) {
            Long actionId = mappedBean.getChgActionId();
            if (!mappedBean.isSuccess()) {
                String errMsg = mappedBean.getErrMsg();
                List<PerChgBizInfoNew> bizInfoNews = actionIdBizInfoMap.get(actionId);
                if (!CollectionUtils.isEmpty(bizInfoNews)) {
                    LOG.info("==mappedBean {}==", errMsg);
                    setPerChgBizInfoNewFail(bizInfoNews, errMsg);
                }
                continue;
            }
            List<PerChgBizInfoNew> bizInfoNews = actionIdBizInfoMap.get(actionId);

            if (!CollectionUtils.isEmpty(bizInfoNews)) {
                DynamicObject mappedDy = mappedBean.getMappedDy();

                DynamicObject actionDy = mappedBean.getChgActionDy();
                // An action without a change category fails all its items; the category is needed
                // later for its event id.
                DynamicObject chgcategoryDy = actionDy.getDynamicObject("chgcategory");
                if(chgcategoryDy == null){
                    String errMsg= ResManager.loadKDString("变动大类不存在；", "PersonParamsBuilder_8", "sdk-hr");
                    setPerChgBizInfoNewFail(bizInfoNews, errMsg);
                    continue;
                }

                if (mappedDy == null) {
                    LOG.info("==PerChgBizInfoNew : chgactionId:{}, mappedDy is null", bizInfoNews.get(0).getChgActionId());
                    continue;
                }

                DynamicObjectCollection tableColl = mappedDy.getDynamicObjectCollection("entryentity");
                if (CollectionUtils.isEmpty(tableColl)) {
                    LOG.info("==PerChgBizInfoNew : chgactionId:{}, fieldMap is null", bizInfoNews.get(0).getChgActionId());
                    continue;
                }

                // Every item is paired with every mapping row; buildModifyMap adds to the shared
                // querySourceEntity map and may register deletions on the item.
                for (PerChgBizInfoNew bizInfoNew : bizInfoNews) {
                    for (DynamicObject tableDy : tableColl) {
                        buildModifyMap(chgcategoryDy, querySourceEntity, bizInfoNew, tableDy);
                    }
                }
            }
        }

        //2:整理数据
        //entityNum:{mainKey:dy}
        Map<String,Map<Long,DynamicObject>> modifyIdDyMap = new HashMap<>(16);
        // Only the first key of each entity's inner map is used. buildModifyMap always queues
        // under "id", so in practice every entity is queried by id with one "in" filter.
        for(Map.Entry<String, Map<String, Set<Long>>> entry :querySourceEntity.entrySet()){
            final String entityNum = entry.getKey();
            Map<String, Set<Long>> val = entry.getValue();
            if(CollectionUtils.isEmpty(val)){
                continue;
            }
            String qryCondition = val.entrySet().iterator().next().getKey();
            QFilter filter = new QFilter(qryCondition,"in",val.get(qryCondition));
            modifyIdDyMap.computeIfAbsent(entityNum,map ->new HashMap<>()).putAll(queryModifyDataSetKey(filter,entityNum,qryCondition));
        }

        //3:根据获取到的修改数据，将变动信息赋值到对应的目标实体。

        LOG.info("==successData.is {}", successData);
        // Only successful items continue, and the method stops when none are left. formMappedData
        // walks the grouped map built before this filter and skips the failed items in it.
        successData =  initBizInfoNew(successData);
        if(CollectionUtils.isEmpty(successData)){
            LOG.info("==successData.is empty");
            return;
        }
        formMappedData(modifyIdDyMap, actionIdBizInfoMap, actionMappedBeanList);
    }

    /**
     * 构造映射数据
     *
     * @param modifyIdDyMap
     * @param actionIdBizInfoMap
     * @param actionMappedBeanList
     */
    private static void formMappedData(Map<String, Map<Long, DynamicObject>> modifyIdDyMap, Map<Long, List<PerChgBizInfoNew>> actionIdBizInfoMap, List<ChgActionMappedBean> actionMappedBeanList) {
        // For each action, applies the bill mapping rows (entryentity) to every item, then the
        // candidate mapping rows (entryentity_c). Rows that lack a source or target entity, or
        // that have no writable target fields, are skipped.
        LOG.info("==formMappedData.begin==");
        for (ChgActionMappedBean mappedBean : actionMappedBeanList) {
            Long actionId = mappedBean.getChgActionId();
            List<PerChgBizInfoNew> perChgBizInfoNews = actionIdBizInfoMap.get(actionId);
            DynamicObject mappedDy = mappedBean.getMappedDy();
            if (mappedDy == null) {
                LOG.info("==formMappedData mappedDy is null==",perChgBizInfoNews);
                continue;
            }
            DynamicObject actionDy = mappedBean.getChgActionDy();
            DynamicObject chgcategoryDy = actionDy.getDynamicObject("chgcategory");
            DynamicObjectCollection candidateMapColl = mappedDy.getDynamicObjectCollection("entryentity_c");
            DynamicObjectCollection billMapColl = mappedDy.getDynamicObjectCollection("entryentity");
            for (PerChgBizInfoNew bizInfoNew : perChgBizInfoNews) {
                if (!bizInfoNew.isSuccess()) {
                    continue;
                }
                for (DynamicObject billTableDy : billMapColl) {

                    DynamicObject sourceEntity = billTableDy.getDynamicObject("sourceentity");
                    DynamicObject targetEntity = billTableDy.getDynamicObject("targetentity");
                    String sourceEntry = billTableDy.getString("sourceentry");
                    if (sourceEntity == null || targetEntity == null) {
                        LOG.info("==formMappedData sourceEntity or targetEntity or  pairType is not write==",perChgBizInfoNews);
                        continue;
                    }

                    DynamicObjectCollection fieldEntry = billTableDy.getDynamicObjectCollection("subentryentity");
                    if(CollectionUtils.isEmpty(fieldEntry)){
                        LOG.info("==formMappedData fieldEntry is null==",perChgBizInfoNews);
                        continue;
                    }
                    // Only field rows that name a target field and have writepersoninfo set take
                    // part, and they are rewrapped into a fresh collection that the handlers
                    // receive.
                    List<DynamicObject> fieldEntrys = fieldEntry.stream().filter(data -> Objects.nonNull(data.getDynamicObject("targetfieldnew")) && data.getBoolean("writepersoninfo")).collect(Collectors.toList());
                    if(CollectionUtils.isEmpty(fieldEntrys)){
                        LOG.info("==formMappedData fieldEntrys is null==",perChgBizInfoNews);
                        continue;
                    }
                    fieldEntry = new DynamicObjectCollection();
                    fieldEntry.addAll(fieldEntrys);
                    String sourceNum = sourceEntity.getString("number");
                    String targetNum = targetEntity.getString("number");
                    DynamicObject sourceTrueData = bizInfoNew.getDy();
                    chgcategoryDy.getLong("chgevent.id");
                    // The n_extinfo_fields entry stands for header-level extended fields. They are
                    // mapped for the before side and then the after side, and attachments go to
                    // the first record held for targetNum, when one is held.
                    if("n_extinfo_fields".equals(sourceEntry)){
                        LOG.info("###formMappedData n_extinfo_fields is start==",perChgBizInfoNews);
                        dealMappingExtFields(bizInfoNew, targetEntity, fieldEntry, targetNum, sourceTrueData,true);
                        dealMappingExtFields(bizInfoNew, targetEntity, fieldEntry, targetNum, sourceTrueData,false);
                        // 附件只映射到第一条记录
                        List<ChgRecordEntryDto> targetRecords = bizInfoNew.getEntityRecord().get(targetNum);
                        if (!CollectionUtils.isEmpty(targetRecords)) {
                            dealAttach(bizInfoNew, sourceTrueData, targetRecords.get(0).getDataDy(), fieldEntry);
                        }
                        LOG.info("###formMappedData n_extinfo_fields is end==",perChgBizInfoNews);
                        continue;
                    }

                    // A mapping row without an entry, or whose entry name equals the source entity
                    // number, describes no entry rows and is skipped.
                    if (HRStringUtils.isEmpty(sourceEntry) || HRStringUtils.equals(sourceNum, sourceEntry)) {
                        LOG.info("==formMappedData sourceEntry is null or sourceEntry is null==",bizInfoNew);
                        continue;
                    }

                    //源单可能没有这个实体
                    if(sourceTrueData.getDynamicObjectType().getProperties().get(sourceEntry) == null){
                        LOG.info("==sourceEntry not exist==");
                        continue;
                    }
                    DynamicObjectCollection sourceTrueDataEntry = sourceTrueData.getDynamicObjectCollection(sourceEntry);
                    if (CollectionUtils.isEmpty(sourceTrueDataEntry)){
                        LOG.info("==sourceTrueDataEntry is null :{}",bizInfoNew);
                        continue;
                    }

                    DataEntityPropertyCollection sourceProCol = sourceTrueDataEntry.get(0).getDynamicObjectType().getProperties();
                    // For template before/after entries, the last property whose name contains
                    // _chgtype and the last containing _tid are taken as the change-mode and id
                    // columns. Only the listed person-related targets are mapped, into records
                    // already held in the item.
                    if(BENTRYNUM.contains(sourceEntry) || AENTRYNUM.contains(sourceEntry)){
                        String hasId ="";
                        String hasChgType ="";
                        for(IDataEntityProperty pro :sourceProCol){
                            String name = pro.getName();
                            if(name.contains("_chgtype")){
                                hasChgType = name;
                            }else if(name.contains("_tid")){
                                hasId = name;
                            }
                        }
                        switch (targetNum) {
                            case "hrpi_empposorgrel":
                            case "hrpi_empentrel":
                            case "hspm_ermanfile":
                            case "hrpi_pernontsprop":
                            case "hrpi_pertsprop":
                            case "hrpi_person":
                                LOG.info("==dealTemplate3PersonData==");
                                dealTemplate3PersonData(bizInfoNew, fieldEntry, targetNum, sourceTrueDataEntry, hasId,hasChgType);
                                break;
                            default:
                                LOG.info("==not 3 person not deal==",bizInfoNew);
                        }
                    } else{
                        // Other entries: person-related targets go through deal3PersonData, the
                        // managing scope also updates group-control data, and any other entity
                        // gets the default add/modify handling against the rows loaded in step 2.
                        switch (targetNum) {
                            case "hrpi_empposorgrel":
                            case "hrpi_empentrel":
                            case "hspm_ermanfile":
                            case "hrpi_pernontsprop":
                            case "hrpi_pertsprop":
                            case "hrpi_person":
                                LOG.info("==deal3Person==");
                                deal3PersonData(modifyIdDyMap, bizInfoNew, fieldEntry, targetNum, sourceTrueDataEntry, sourceProCol);
                                break;
                            case "hrpi_managingscope":
                                LOG.info("==PAGE_MANAGING_SCOPE==");
                                dealCmpemp(modifyIdDyMap, bizInfoNew, fieldEntry, targetNum, sourceTrueDataEntry, sourceProCol);
                                break;
                            default:
                                LOG.info("==dealDefaultData==");
                                dealDefaultData(modifyIdDyMap, bizInfoNew, fieldEntry, targetNum, sourceTrueDataEntry, sourceProCol);
                                break;
                        }
                    }
                }

                /**
                 * 源单映射候选人
                 */
                mapCandidateToPerson(perChgBizInfoNews, chgcategoryDy, candidateMapColl, bizInfoNew);
            }
        }
    }

    /**
     * Splits the field rows by their source tag. The before side takes tags containing _b_, or
     * tags with no _a_ whose row has loadpersoninfo. The after side takes tags containing _a_, or
     * tags with no _b_ whose row has writepersoninfo without loadpersoninfo. A tag with neither
     * marker therefore goes to exactly one side, chosen by loadpersoninfo.
     */
    private static void dealMappingExtFields(PerChgBizInfoNew bizInfoNew, DynamicObject targetEntity,
                                             DynamicObjectCollection fieldEntry, String targetNum,
                                             DynamicObject sourceTrueData,boolean before) {
        List<DynamicObject> fieldEntryDys;
        String entry = null;
        if(before){
            //查询知道b_开头的和需要匹配源单表头的字段
            fieldEntryDys = fieldEntry.stream()
                    .filter(data -> StringUtils.isNotBlank(data.getString("sourcefieldtag"))
                            && (data.getString("sourcefieldtag").contains("_b_")
                                || !data.getString("sourcefieldtag").contains("_a_") && data.getBoolean("loadpersoninfo"))
                    ).collect(Collectors.toList());
            entry = B_MAIN_ENTRY.get(targetNum);
        }else{
            //查询知道a_开头的
            fieldEntryDys = fieldEntry.stream()
                    .filter(data -> StringUtils.isNotBlank(data.getString("sourcefieldtag"))
                            && (data.getString("sourcefieldtag").contains("_a_")
                                 || !data.getString("sourcefieldtag").contains("_b_") && !data.getBoolean("loadpersoninfo") && data.getBoolean("writepersoninfo"))
                    ).collect(Collectors.toList());
            entry = A_MAIN_ENTRY.get(targetNum);
        }

        //增加或修改本表信息
        if(!CollectionUtils.isEmpty(fieldEntryDys)){
            // If the template entry for this target holds more than one row, the item fails with a
            // message and this side is not mapped, because the header fields cannot be tied to a
            // single row.
            if(HRStringUtils.isNotEmpty(entry) && sourceTrueData.getDataEntityType().getProperties().containsKey(entry)){
                //以字段配置的分录为主
                DynamicObjectCollection entryDys = sourceTrueData.getDynamicObjectCollection(entry);
                if(!CollectionUtils.isEmpty(entryDys) && entryDys.size()>1){
                    buildFailMsg(bizInfoNew,ResManager.loadKDString("匹配到实体模板分录的多行数据，请检查字段配置。","PersonParamsBuilder_9","sdk-hr"));
                    return;
                }
            }

            // Loads the current target data for this side, then adds or modifies a record from the
            // selected field rows only.
            List<DynamicObject> bTargetEntityDataOfExtFields = PerChgNewBillUtils.getTargetEntityDataOfExtFields(bizInfoNew.getDy(), targetEntity,before);
            DynamicObjectCollection tmpDys = new DynamicObjectCollection();
            tmpDys.addAll(fieldEntryDys);
            addOrModifyExtFields(bizInfoNew, tmpDys, targetNum, bTargetEntityDataOfExtFields,before);
        }
    }

    /**
     * With no current target data, the method first tries to merge into a record already held for
     * the target. Failing that, bills built on TRST_ORG_BILL map into every held record, and
     * otherwise a new record is created. With current data, the first row is versioned under a new
     * id, except that a template bill targeting a person attachment entity gets a fresh added copy
     * instead.
     */
    private static void addOrModifyExtFields(PerChgBizInfoNew bizInfoNew, DynamicObjectCollection fieldEntry,
                                             String targetNum, List<DynamicObject> bTargetEntityDataOfExtFields,boolean before) {
        final DynamicObjectType dyType = EntityMetadataCache.getDataEntityType(targetNum);
        final DynamicObject newHis = (DynamicObject)dyType.createInstance();
        DynamicObject sourceDy = bizInfoNew.getDy();
        Map<String, List<ChgRecordEntryDto>> entityRecord = bizInfoNew.getEntityRecord();
        List<ChgRecordEntryDto> chgRecordEntryDtoList = entityRecord.get(targetNum);
        //1：没有目标数据时新增
        if (CollectionUtils.isEmpty(bTargetEntityDataOfExtFields)){

            if(!CollectionUtils.isEmpty(chgRecordEntryDtoList)){
                if(appendTemplateExtData(bizInfoNew, fieldEntry, before, sourceDy, entityRecord, dyType, newHis)) return;
                List<String> parentEntity = HrEntityCommonService.getInstance().getParentEntity(bizInfoNew.getBillSource());
                if(parentEntity.contains(TRST_ORG_BILL)){
                    List<DynamicObject> heldDys = chgRecordEntryDtoList.stream().map(dto -> dto.getDataDy()).collect(Collectors.toList());
                    for (DynamicObject dynamicObject : heldDys) {
                        HPFSNewChgHelper.setFieldMapping(sourceDy,fieldEntry,bizInfoNew,dynamicObject);
                    }
                    return;
                }
            }

            // A new record starts with datastatus "0", businessstatus "1" when the type has that
            // field, and defaults from setInit. It is then registered as a new flow-unrelated
            // record before the mapping at the end fills it.
            final long id = ORM.create().genLongId(dyType);
            newHis.set("id", id);
            newHis.set("datastatus","0");
            if(Objects.nonNull(newHis.getDataEntityType().getProperties().get("businessstatus"))){
                newHis.set("businessstatus","1");
            }
            HPFSNewChgHelper.setInit(newHis);
            LOG.info("addOrModifyExtFields addNewRecord entityNum:{} ,bizId:{}",targetNum,id);
            bizInfoNew.setEntityRecord(targetNum, ChgRecordEntryDto.formatNewRecord(id,ChgFlowTypeEnum.FLOW_UNRELATED.getFlowType(),newHis));
        }else{
            // 源单模版且目标为人员附件实体时执行新增
            List<String> parentEntity = HrEntityCommonService.getInstance().getParentEntity(bizInfoNew.getBillSource());
            List<String> personAttachEntityNumber = PersonEntityConfRepository.getPersonAttachEntityNumber();
            if(parentEntity.contains(TRST_ORG_BILL) &&  personAttachEntityNumber.contains(targetNum)){
                addOnbrdExtFields(bizInfoNew, fieldEntry, newHis, targetNum,bTargetEntityDataOfExtFields);
                return;
            }
            // Only the first current row is versioned: it is copied into newHis with a freshly
            // generated id, and the business status is checked for a modify.
            final DynamicObject modifyDy = bTargetEntityDataOfExtFields.get(0);
            //2：modify
            HRDynamicObjectUtils.copy(modifyDy, newHis);
            final long id = ORM.create().genLongId(dyType);
            newHis.set("id", id);
            LOG.info("==PersonParams id:{} targetNum:{}=",id,targetNum);
            final String chgType = ChgModeEnum.MODIFY.getChgMode();
            HPFSNewChgHelper.checkBusistatus(chgType, newHis);

            // When records for the target are already held, merging into them takes priority.
            // Otherwise, for the two relation entities, the mapping is applied to the current row
            // and recorded as its change, and the redundant rows of its depemp or employee id follow.
            if(!CollectionUtils.isEmpty(chgRecordEntryDtoList)){
                if(appendTemplateExtData(bizInfoNew, fieldEntry, before, sourceDy, entityRecord, dyType, newHis)) return;
            }else if("hrpi_empentrel".equals(targetNum) || "hrpi_empposorgrel".equals(targetNum)){
                //如果单据内没有记录，就再次查询数据库
                Long queryId = getMatchFieldId(newHis, targetNum);
                handleMainAndRedundanceData(bizInfoNew, fieldEntry, sourceDy, targetNum, modifyDy, queryId, true);
                return;
            }

            // Records the versioned copy as a change against the first current row, after which
            // the shared mapping at the end writes the field values.
            ChgRecordHelper.updIdsRecord(targetNum, modifyDy, newHis, bizInfoNew, chgType);
        }
        // Runs for both the new-record path and the modify path, so the mapped values overwrite
        // any copied or defaulted ones.
        HPFSNewChgHelper.setFieldMapping(sourceDy, fieldEntry, bizInfoNew, newHis);
    }

    /**
     * Parent template entity; a bill whose parent entities include it adds records instead of
     * modifying held or current ones.
     */
    private static final String TRST_ORG_BILL = "hpfs_hrhombillorgtpl";

    /**
     * Copies the first existing row into newHis, then gives it a new id and clears boid, so it is
     * saved as a separate new record rather than a new version of that row. The list must have at
     * least one row.
     */
    public static void addOnbrdExtFields(PerChgBizInfoNew bizInfoNew, DynamicObjectCollection fieldEntry,
                                             DynamicObject newHis, String targetNum, List<DynamicObject> bTargetEntityDataOfExtFields) {
        DynamicObject sourceDy = bizInfoNew.getDy();
        final DynamicObjectType dyType = EntityMetadataCache.getDataEntityType(targetNum);
        // 创建一个新的业务id
        final long id = ORM.create().genLongId(dyType);
        //复制查询出来的第一条数据
        final DynamicObject modifyDy = bTargetEntityDataOfExtFields.get(0);
        HRDynamicObjectUtils.copy(modifyDy, newHis);
        // 将newHis的id覆盖为刚创建的id
        newHis.set("id", id);
        newHis.set("boid", null);
        newHis.set("datastatus","0");
        if(Objects.nonNull(newHis.getDataEntityType().getProperties().get("businessstatus"))){
            newHis.set("businessstatus","1");
        }
        HPFSNewChgHelper.setInit(newHis);
        LOG.info("addOnbrdExtFields addNewRecord entityNum:{} ,bizId:{}",targetNum,id);
        bizInfoNew.setEntityRecord(targetNum, ChgRecordEntryDto.formatNewRecord(id,ChgFlowTypeEnum.FLOW_UNRELATED.getFlowType(), newHis));
        //进行字段映射
        HPFSNewChgHelper.setFieldMapping(sourceDy, fieldEntry, bizInfoNew, newHis);
    }

    /**
     * Reads the relation key that ties a relation row to its main record; any other entity gives
     * 0, which appendTemplateExtData treats as "no key".
     */
    private static Long getMatchFieldId(DynamicObject newHis, String targetNum) {
        if ("hrpi_empentrel".equals(targetNum)) {
            return newHis.getLong("employee.id");
        } else if ("hrpi_empposorgrel".equals(targetNum)) {
            return newHis.getLong("depemp.id");
        }
        return 0L;
    }

    /**
     * The order matters: the copy comes first so that the mapping overwrites copied values, system
     * fields are set after the mapping, and the change record compares dbDy, the old version, with
     * saveDy.
     */
    private static void buildNewSaveDy(PerChgBizInfoNew bizInfoNew, DynamicObjectCollection fieldEntry, DynamicObject sourceDy, String chgType, DynamicObject saveDy, DynamicObject dbDy,String entityName) {
        //复制一份新的
        copyAndSetId(saveDy, dbDy,entityName);
        //进行字段映射
        HPFSNewChgHelper.setMappingField(sourceDy, fieldEntry, bizInfoNew, saveDy);
        //设置系统字段
        HPFSNewChgHelper.setSysField(saveDy);
        //构建修改记录
        ChgRecordHelper.updIdsRecord(entityName, dbDy, saveDy, bizInfoNew, chgType);
    }

    /**
     * Overwrites the copied id with a new one generated for entityName, so the copy becomes a
     * separate version rather than the same row.
     */
    private static void copyAndSetId(DynamicObject saveDy, DynamicObject dbDy,String entityName) {
        //复制一份新的
        HRDynamicObjectUtils.copy(dbDy, saveDy);
        //生成业务id
        saveDy.set("id",ORM.create().genLongId(entityName));
    }

    /**
     * True as soon as one mapped target field number is a property of saveDy's type; with no
     * match, the redundant entity has nothing to receive.
     */
    private static boolean hasField(DynamicObjectCollection fieldEntry,DynamicObject saveDy) {
        DataEntityPropertyCollection properties = saveDy.getDataEntityType().getProperties();
        boolean hasField = false;
        for (DynamicObject dy : fieldEntry) {
            String targetField = dy.getString("targetfieldnew.number");
            if(properties.containsKey(targetField)){
                hasField = true;
                break;
            }
        }
        return hasField;
    }

    /**
     * getMatchId fills matchMap with the key field and the id taken from the bill header, and
     * every held record whose key value equals that id is updated in place. For example, with key
     * depemp and a header bb_d_tid of 5, a held record whose depemp is 5 is updated. When the
     * field is id and the target is none of the three model entities, the header id stays 0 and
     * nothing matches.
     */
    private static boolean appendTemplateExtData(PerChgBizInfoNew bizInfoNew, DynamicObjectCollection fieldEntry, boolean before, DynamicObject sourceDy, Map<String, List<ChgRecordEntryDto>> recordMap, DynamicObjectType dyType, DynamicObject newHis) {
        boolean matchSuccess = false;
        String targetNum = dyType.getName();

        Map<String,Long> matchMap = new HashMap<>(10);

        //获取匹配ID
        String modelField = getMatchId(sourceDy, dyType, before, matchMap);
        if(HRMapUtils.isEmpty(matchMap)){
            LOG.info("==appendTemplateExtDataEmpty=={}",targetNum);
            return matchSuccess;
        };
        List<ChgRecordEntryDto> chgRecordEntryDtoList = recordMap.get(targetNum);
        if(CollectionUtils.isEmpty(chgRecordEntryDtoList)){return matchSuccess;};

        // 多条人员档案记录时，只处理boid为空的数据
        boolean skipUpdate = false;
        // Several held file records, event id 1070 and a bill inheriting the termination template
        // together turn on skipping: records that already have a boid are left alone and only rows
        // without one are updated.
        if (chgRecordEntryDtoList.size() > 1 && "hspm_ermanfile".equals(targetNum) && ChgRecordHelper.getChgEventId(bizInfoNew) == ChgConstants.CHG_EVENTID_QUIT
        && HpfsMetaDataServiceHelper.isInhTpl("hpfs_hrhtmbillorgtpl", "3VJ+L2O6N/IZ", sourceDy.getDataEntityType().getName())
        ) {
            skipUpdate = true;
        }

        //找到数据的匹配字段,取回对应的值进行追加
        for (ChgRecordEntryDto entryDto : chgRecordEntryDtoList) {
            DynamicObject existDy = entryDto.getDataDy();
            // Records are skipped when they have no data, when no key field was chosen, or when
            // skipping is on and the record has a non-zero boid.
            if(existDy == null || HRStringUtils.isEmpty(modelField) || (skipUpdate && existDy.getDataEntityType().getProperties().containsKey("boid") && existDy.getLong("boid") != 0)) continue;
            long id = getBasicDataValue(existDy, modelField);
            //人员模型实体优先取boid
            if(MODEL_ENTITY.contains(targetNum)){
                long boId = existDy.getLong("boid");
                if(boId != 0){
                    id = boId;
                }
            }

            Long mainId = matchMap.get(modelField);
            if(id == 0L){LOG.info("==appendTemplateExtDataEmptyId=={}=={}",targetNum,mainId);continue;}
            //进行字段映射
            if(mainId.longValue() != id){continue;}

            matchSuccess = true;
            handleMainAndRedundanceData(bizInfoNew, fieldEntry, sourceDy, targetNum, existDy, mainId,false);
        }

        //在单据记录中找不到时,再尝试通过数据库查询一次
        if(!matchSuccess && ("hrpi_empentrel".equals(targetNum) || "hrpi_empposorgrel".equals(targetNum))){
            Long queryId = getMatchFieldId(newHis, targetNum);
            if(queryId == 0L){
                matchSuccess = false;
            }else{
                handleMainAndRedundanceData(bizInfoNew, fieldEntry, sourceDy, targetNum, newHis, queryId,true);
                matchSuccess = true;
            }
        }
        return matchSuccess;
    }

    /**
     * Applies the mapping and system fields to existDy in place. With setContext, it also adds a
     * copy with a new id as a MODIFY change whose old version is existDy. It then pushes the same
     * mapping to each redundant entity of targetNum, first to held records matched by mainId and
     * otherwise to the current database row.
     */
    private static boolean handleMainAndRedundanceData(PerChgBizInfoNew bizInfoNew, DynamicObjectCollection fieldEntry, DynamicObject sourceDy, String targetNum, DynamicObject existDy, Long mainId,boolean setContext) {
        //更新主实体和冗余实体的数据
        //进行字段映射
        HPFSNewChgHelper.setMappingField(sourceDy, fieldEntry, bizInfoNew, existDy);
        //设置系统字段
        HPFSNewChgHelper.setSysField(existDy);

        if(setContext){
            //主实体变动时，在上下文中新增一条修改记录
            HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper(targetNum);

            //复制一份新的
            DynamicObject newHis = serviceHelper.generateEmptyDynamicObject();
            copyAndSetId(newHis, existDy,targetNum);
            ChgRecordHelper.updIdsRecord(targetNum, existDy, newHis, bizInfoNew, ChgModeEnum.MODIFY.getChgMode());
        }

        //如果存在冗余数据,就一并进行变动
        List<Map<String, String>> needCopyEntity = ENTITYNEEDCOPY.get(targetNum);
        if (CollectionUtils.isEmpty(needCopyEntity)) {return true;}
        //1:找到有该数据的实体
        Map<String, List<ChgRecordEntryDto>> entityRecord = bizInfoNew.getEntityRecord();
        for (Map<String, String> needCopyMap : needCopyEntity) {
            for (Map.Entry<String, String> entry : needCopyMap.entrySet()) {
                final String idKey = entry.getKey();
                final String entityNum = entry.getValue();
                HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper(entityNum);

                DynamicObject saveDy = serviceHelper.generateEmptyDynamicObject();
                // When the redundant entity has none of the mapped target fields, the loop over
                // that one-entry map ends, so that entity is skipped and the next map in the list
                // is still processed.
                boolean hasField = hasField(fieldEntry, saveDy);
                if(!hasField){break;}
                List<ChgRecordEntryDto> redundanceList = entityRecord.get(entityNum);
                //如果在单据里没有变动就去数据库进行查询
                if (CollectionUtils.isEmpty(redundanceList)) {
                    DynamicObject dbDy = queryEntityData(idKey, entityNum, mainId);
                    if (dbDy != null) {
                        buildNewSaveDy(bizInfoNew, fieldEntry, sourceDy, ChgModeEnum.MODIFY.getChgMode(), saveDy, dbDy,entityNum);
                    }
                } else {
                    boolean matchSuccess = false;
                    for (ChgRecordEntryDto redDy : redundanceList) {
                        DynamicObject needCopyDy = redDy.getDataDy();
                        String chgMode = redDy.getChgMode();
                        long boId = needCopyDy.getLong("boid");
                        long temId = getBasicDataValue(needCopyDy, idKey);
                        // depemp and employee copies are matched on boid when it is non-zero,
                        // because a held new version carries its own id and refers to the base row
                        // through boid.
                        if (("hrpi_depemp".equals(entityNum) || "hrpi_employee".equals(entityNum)) && boId != 0) {
                            temId = getBasicDataValue(needCopyDy, "boid");
                        }
                        if (mainId.longValue() == temId) {
                            matchSuccess = true;
                            HPFSNewChgHelper.setMappingField(sourceDy, fieldEntry, bizInfoNew, needCopyDy);

                            //未变动的记录改为修改，并替换为复制出的新数据
                            if (ChgModeEnum.UNCHANGED.getChgMode().equals(chgMode)) {
                                redDy.setChgMode(ChgModeEnum.MODIFY.getChgMode());
                                copyAndSetId(saveDy, needCopyDy,needCopyDy.getDataEntityType().getName());
                                redDy.setDataDy(saveDy);
                            }
                        }
                    }

                    //如果没有找到就去数据库进行查询进行赋值
                    if (!matchSuccess) {
                        DynamicObject dbDy = queryEntityData(idKey, entityNum, mainId);
                        if (dbDy != null) {
                            buildNewSaveDy(bizInfoNew, fieldEntry, sourceDy, ChgModeEnum.MODIFY.getChgMode(), saveDy, dbDy,entityNum);
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * 获取实体的匹配 Id
     * @param sourceDy
     * @param dyType
     * @param before
     * @param matchMap
     * @return
     */
    private static String getMatchId(DynamicObject sourceDy, DynamicObjectType dyType, boolean before,
                                     Map<String, Long> matchMap) {
        // Chooses the key field: id for a person-model entity, the classification's main key for
        // other classified entities, and otherwise the first of depemp (except for
        // hrpi_personrolerel), employee or person that the type has, or id. The id itself comes
        // from the header _tid field of the chosen side, and it stays 0 when the field is id for
        // an unrelated entity.
        String modelField = null;
        long mainId = 0L;
        final String targetNum = dyType.getName();
        DataEntityPropertyCollection properties = dyType.getProperties();
        PersonModelClassificationEnum classification = PersonModelUtil.getClassification(targetNum);
        if(classification != null){
            if (PersonModelClassificationEnum.PERSONMODEL == classification) {
                //人员主实体使用 id
                modelField = "id";
            } else {
                modelField = classification.getMainKey();
            }
        }else{
            if (properties.containsKey("depemp") && !"hrpi_personrolerel".equals(targetNum)) {
                modelField = "depemp";
            } else if (properties.containsKey("employee")) {
                modelField = "employee";
            } else if (properties.containsKey("person")) {
                modelField = "person";
            }else{
                modelField = "id";
            }
        }

        if ("depemp".equals(modelField) || "hrpi_depemp".equals(targetNum)) {
            if(before){
                mainId = sourceDy.getLong("bb_d_tid");
            }else{
                mainId = sourceDy.getLong("ba_d_tid");
            }
        } else if("employee".equals(modelField) || "hrpi_employee".equals(targetNum)){
            if(before){
                mainId = sourceDy.getLong("bb_e_tid");
            }else{
                mainId = sourceDy.getLong("ba_e_tid");
            }
        }else if("person".equals(modelField) || "hrpi_person".equals(targetNum)){
            if(before){
                mainId = sourceDy.getLong("bb_p_tid");
            }else{
                mainId = sourceDy.getLong("ba_p_tid");
            }
        }
        matchMap.put(modelField, mainId);
        return modelField;
    }

    /**
     * 迁移候选人数据到人员信息
     *  @param perChgBizInfoNews
     * @param chgcategoryDy 变动大类
     * @param candidateMapColl 候选人单据映射实体
     * @param bizInfoNew
     */
    private static void mapCandidateToPerson(List<PerChgBizInfoNew> perChgBizInfoNews, DynamicObject chgcategoryDy, DynamicObjectCollection candidateMapColl, PerChgBizInfoNew bizInfoNew) {
        // Finds the candidate through candidate or b_candidate, defaulting to 0, and loads the
        // source entity rows of that candidate. dealDelParams may first register the person's
        // existing rows for deletion. Only rows without versioning, or current rows with
        // datastatus "1", are mapped.
        List<String> personAttachEntityNumber = PersonEntityConfRepository.getPersonAttachEntityNumber();
        for (DynamicObject candidateTableDy : candidateMapColl) {
            DynamicObject sourceEntity = candidateTableDy.getDynamicObject("sourceentity_c");
            DynamicObject targetEntity = candidateTableDy.getDynamicObject("targetentity_c");
            if (sourceEntity == null || targetEntity == null) {
                LOG.info("==formMappedData sourceEntity or targetEntity or  pairType is not write==",perChgBizInfoNews);
                continue;
            }

            DynamicObjectCollection fieldEntry = candidateTableDy.getDynamicObjectCollection("subentryentity_c");
            if(CollectionUtils.isEmpty(fieldEntry)){
                LOG.info("==formMappedData fieldEntry is null==",perChgBizInfoNews);
                continue;
            }
            List<DynamicObject> fieldEntrys = fieldEntry.stream().filter(data -> Objects.nonNull(data.getDynamicObject("targetfieldnew_c")) && data.getBoolean("writepersoninfo_c")).collect(Collectors.toList());
            if(CollectionUtils.isEmpty(fieldEntrys)){
                LOG.info("==formMappedData fieldEntrys is null==",perChgBizInfoNews);
                continue;
            }
            fieldEntry = new DynamicObjectCollection();
            fieldEntry.addAll(fieldEntrys);

            String sourceNum = sourceEntity.getString("number");
            String targetNum = targetEntity.getString("number");
            DynamicObject sourceTrueData = bizInfoNew.getDy();

            final DataEntityPropertyCollection billProps = sourceTrueData.getDataEntityType().getProperties();
            long candidateId = 0;
            if(billProps.containsKey("candidate")){
                candidateId = sourceTrueData.getLong("candidate.id");
            }else if(billProps.containsKey("b_candidate")){
                candidateId = sourceTrueData.getLong("b_candidate.id");
            }

            QFilter filter = new QFilter("candidate", "=", candidateId);
            DynamicObject[] candidateDys = RepositoryUtils.queryDynamicObjects(sourceNum, "", filter);
            dealDelParams(bizInfoNew, personAttachEntityNumber, targetNum);
            for (DynamicObject sourceDy : candidateDys) {
                //没有 iscurrentversion 的实体直接映射 / 正式提交状态的经历信息 映射数据
                DataEntityPropertyCollection properties = sourceDy.getDynamicObjectType().getProperties();
                if(properties.get("iscurrentversion") == null
                        || (sourceDy.getBoolean("iscurrentversion") && "1".equals(sourceDy.getString("datastatus")))){
                    dealHcfMapField(bizInfoNew, fieldEntry, targetNum, sourceDy);
                }
            }
        }
        HCFEDUIDHRPIEDUID.remove();
    }

    /**
     * 构建单据-人员附件信息映射的删除数据
     *  @param bizInfoNew
     * @param personAttachEntityNumber
     * @param targetNum
     */
    private static void dealDelParams(PerChgBizInfoNew bizInfoNew, List<String> personAttachEntityNumber, String targetNum) {
        // Runs only when the action's createnewpersoninfo is set, non-empty, and neither "1" nor
        // "true". The person id is the after id when non-zero and the before id otherwise; for
        // example, after 0 and before 7 gives 7. For person attachment entities, all rows of that
        // person are registered for deletion. personList must hold at least one bean.
        final DynamicObject chgActionDy = bizInfoNew.getChgActionDy();
        if(null != chgActionDy.get("createnewpersoninfo")
                && !StringUtils.isEmpty(chgActionDy.getString("createnewpersoninfo"))
                && !HRStringUtils.equals(chgActionDy.getString("createnewpersoninfo"), "1")
                && !HRStringUtils.equals(chgActionDy.getString("createnewpersoninfo"), "true")
        ) {
            List<PersonBean> personList = bizInfoNew.getPersonList();
            PersonBean personBean = personList.get(0);
            Long personId = personBean.getaPersonId() != 0 ? personBean.getaPersonId() : personBean.getbPersonId();
            LOG.info("PersonParamsUtils#dealDelParams personId is{}, targetNumber is {}", personId, targetNum);
            if(personId > 0 && personAttachEntityNumber.contains(targetNum)) {
                LOG.info("PersonParamsUtils#dealDelParams add data to DaelParam, targetNumber is {}", targetNum);
                QFilter perFilter = new QFilter("person.id", "=", personId);
                DynamicObject[] hrpiDys = RepositoryUtils.queryDynamicObjects(targetNum, "", perFilter);
                if(HRArrayUtils.isEmpty(hrpiDys)) {
                    LOG.info("PersonParamsUtils#dealDelParams hrpiDys is empty, targetNumber is {}", targetNum);
                    return;
                }
                bizInfoNew.setDelParams(targetNum, hrpiDys);
            }
            return;
        }
        LOG.info("PersonParamsUtils#skip dealDelParams createnewpersoninfo is {}", chgActionDy.get("createnewpersoninfo"));
    }

    /**
     * For the person entities in PERSON3ENTITY: with no held record, hrpi_pertsprop copies the
     * person's current row into a new instance with a new id, maps onto it and records it as a
     * modification of that row, while other
     * entities get a new record; with held records, only the first is updated. Every other entity
     * gets one new record per candidate row.
     */
    private static void dealHcfMapField(PerChgBizInfoNew bizInfoNew, DynamicObjectCollection fieldEntry, String targetNum, DynamicObject sourceDy) {
        if(HpfsChgNew.PERSON3ENTITY.contains(targetNum)){
            Map<String, List<ChgRecordEntryDto>> entityRecord = bizInfoNew.getEntityRecord();
            if(CollectionUtils.isEmpty(entityRecord.get(targetNum))){
                if("hrpi_pertsprop".equals(targetNum)){
                    List<PersonBean> personList = bizInfoNew.getPersonList();
                    if(!CollectionUtils.isEmpty(personList)){
                        PersonBean personBean = personList.get(0);
                        final Long personId = personBean.getaPersonId();
                        QFilter filter = new QFilter("person.id", "=", personId);
                        DynamicObject perTs = RepositoryUtils.queryDynamicObject("hrpi_pertsprop", "", filter);
                        if(perTs==null){return;}
                        final DynamicObjectType dyType = EntityMetadataCache.getDataEntityType(targetNum);
                        final DynamicObject  newHis = (DynamicObject) dyType.createInstance();
                        HRDynamicObjectUtils.copy(perTs, newHis);
                        final long id = HPFSNewChgHelper.getId(dyType);
                        newHis.set("id", id);
                        HPFSNewChgHelper.setFieldMappingHCF(sourceDy, fieldEntry, bizInfoNew, newHis);
                        ChgRecordHelper.updIdsRecord(targetNum, perTs, newHis, bizInfoNew, ChgModeEnum.MODIFY.getChgMode());
                    }
                }else{
                    createFieldMapDyHCF(bizInfoNew, fieldEntry, targetNum, sourceDy);
                }
            }else{
                List<ChgRecordEntryDto> chgRecords = entityRecord.get(targetNum);
                DynamicObject targetDy = chgRecords.get(0).getDataDy();
                if(targetDy!=null){
                    HPFSNewChgHelper.setFieldMappingHCF(sourceDy, fieldEntry, bizInfoNew, targetDy);
                }
            }

        }else{
            createFieldMapDyHCF(bizInfoNew, fieldEntry, targetNum, sourceDy);
        }
    }

    /**
     * 构建新的新增数据
     * @param bizInfoNew
     * @param fieldEntry
     * @param targetNum
     * @param sourceDy
     */
    private static void createFieldMapDy(PerChgBizInfoNew bizInfoNew, DynamicObjectCollection fieldEntry, String targetNum, DynamicObject sourceDy) {
        // Creates a new record with a global id, maps fields with setFieldMapping, copies
        // attachments, and registers it as a new flow-unrelated record.
        final DynamicObjectType dyType = EntityMetadataCache.getDataEntityType(targetNum);
        final DynamicObject  newHis = (DynamicObject) dyType.createInstance();
        //全局id
        final long id = HPFSNewChgHelper.getId(dyType);
        newHis.set("id", id);
        //进行字段映射
        HPFSNewChgHelper.setFieldMapping(sourceDy, fieldEntry, bizInfoNew, newHis);

        // 动态附件面板映射(如果存在)
        dealAttachHcf(bizInfoNew, sourceDy, newHis, fieldEntry);

        //构建修改记录
        bizInfoNew.setEntityRecord(targetNum, ChgRecordEntryDto.formatNewRecord(id,ChgFlowTypeEnum.FLOW_UNRELATED.getFlowType(),newHis));
    }

    /**
     * Like createFieldMapDy but uses the candidate field mapping; attachments are copied before
     * the record is registered, so the record's id must already be set for attachment targets.
     */
    private static void createFieldMapDyHCF(PerChgBizInfoNew bizInfoNew, DynamicObjectCollection fieldEntry, String targetNum, DynamicObject sourceDy) {
        final DynamicObjectType dyType = EntityMetadataCache.getDataEntityType(targetNum);
        final DynamicObject  newHis = (DynamicObject) dyType.createInstance();
        //全局id
        final long id = HPFSNewChgHelper.getId(dyType);
        newHis.set("id", id);
        //进行字段映射
        HPFSNewChgHelper.setFieldMappingHCF(sourceDy, fieldEntry, bizInfoNew, newHis);

        // 动态附件面板映射(如果存在)
        dealAttachHcf(bizInfoNew, sourceDy, newHis, fieldEntry);

        //构建修改记录
        LOG.info("createFieldMapDyHCF addNewRecord entityNum:{} ,bizId:{}",targetNum,id);
        bizInfoNew.setEntityRecord(targetNum, ChgRecordEntryDto.formatNewRecord(id,ChgFlowTypeEnum.FLOW_UNRELATED.getFlowType(),newHis));
    }

    /**
     * Education rows are mapped first and cache their new hrpi id per candidate education id, so
     * certificate rows mapped later for the same bill can find their education; a certificate whose
     * education was not mapped gets no pereduexp. The field type
     * column is read from the first field row, so the collection must be non-empty; when
     * fieldtype_c is absent, no attachment is copied.
     */
    private static void dealAttachHcf(PerChgBizInfoNew bizInfoNew, DynamicObject sourceDy, DynamicObject newHis, DynamicObjectCollection fieldEntry) {
        if(sourceDy == null) return;
        String hcfEntityNumber = sourceDy.getDynamicObjectType().getName();
        String hrpiEntityNumber = newHis.getDynamicObjectType().getName();
        //教育经历映射缓存HCF教育经历ID和HRPI教育经历ID
        if("hcf_caneduexp".equals(hcfEntityNumber) && "hrpi_pereduexp".equals(hrpiEntityNumber)) {
            Map<Long, Long> idMap = HCFEDUIDHRPIEDUID.get();
            if(idMap == null) {
                idMap = new HashMap<>();
                HCFEDUIDHRPIEDUID.set(idMap);
            }
            idMap.put(sourceDy.getLong("id"), newHis.getLong("id"));
        }
        //根据fieldtype配置，查看是否有动态附件面板映射
        DataEntityPropertyCollection properties = fieldEntry.get(0).getDynamicObjectType().getProperties();
        if(!properties.containsKey("fieldtype_c")) return;
        Map<String, String> attachmentFieldMap = new HashMap<>();
        Map<String, String> attachmentPanelMap = new HashMap<>();
        fieldEntry.forEach(fieldEntryDy -> {
            String fieldType = fieldEntryDy.getString("fieldtype_c");
            if(StringUtils.isEmpty(fieldType)) return;
            // The field type stores a property class name: AttachmentProp marks an attachment
            // field and AttachmentPanelAp marks a dynamic attachment panel. Both maps are keyed by
            // the source field tag.
            if(AttachmentProp.class.getName().equals(fieldType)){//附件信息
                attachmentFieldMap.put(fieldEntryDy.getString("sourcefieldtag_c"), fieldEntryDy.getString("targetfieldnew_c.number"));
            }else if(AttachmentPanelAp.class.getName().equals(fieldType)){//动态附件面板
                attachmentPanelMap.put(fieldEntryDy.getString("sourcefieldtag_c"), fieldEntryDy.getString("targetfieldnew_c.number"));
            }
        });
        if(!CollectionUtils.isEmpty(attachmentPanelMap)){
            List<DynamicObject> attachs = new ArrayList<>(16);
            // For certificates, the candidate's current education rows and their certificates are
            // loaded, but only attachments of the certificate being mapped are copied. They are
            // grouped by source panel key and redirected to the mapped target panel.
            if("hcf_educertificate".equals(hcfEntityNumber) && "hrpi_pereduexpcert".equals(hrpiEntityNumber)) {//教育经历证书
                //查询当前复本下的所有教育经历，再查询当前的所有证书，拿到所有证书ID
                QFilter filter = new QFilter("candidate","=", sourceDy.getLong("candidate.id"));
                DynamicObject[] caneduexpDys = RepositoryUtils.queryDynamicObjects("hcf_caneduexp", "id", filter.and("iscurrentversion", "=", "1"));
                QFilter edufilter = new QFilter("edu", "in", Arrays.stream(caneduexpDys).map(caneduexpDy -> caneduexpDy.getLong("id")).collect(Collectors.toSet()));
                DynamicObject[] educertificateDys = RepositoryUtils.queryDynamicObjects(hcfEntityNumber, "id", edufilter);
                Map<String, List<DynamicObject>> educertificateAttaches = AttachmentHelper.getAttacheByEntityNumberAndIds(
                        hcfEntityNumber, Arrays.stream(educertificateDys).map(educertificateDy -> educertificateDy.getString("id")).distinct().collect(Collectors.toList()));
                String sourceDyId = sourceDy.getString("id");
                educertificateAttaches.forEach((hcfbillId, attachmentList) ->{
                    if(!sourceDyId.equals(hcfbillId) ) return;//证书ID
                    Map<String, List<DynamicObject>> fattachmentpanelMap = attachmentList.stream().collect(Collectors.groupingBy(attachmentDy -> attachmentDy.getString("fattachmentpanel")));
                    fattachmentpanelMap.forEach((attachePanelKey, attachments) ->{
                        String targetAttachmentPanelKey = attachmentPanelMap.get(attachePanelKey);
                        attachments.forEach(attachementDy -> {
                            DynamicObject hrpiAttacheDy = HPFSNewChgHelper.copySourceAttachmentToTargetAttachement(attachementDy, newHis.getLong("id"), hrpiEntityNumber, targetAttachmentPanelKey);
                            attachs.add(hrpiAttacheDy);
                        });
                    });
                });

                //设置证书对应的教育经历ID, 和系统字段
                long eduId = sourceDy.getLong("edu.id");
                Map<Long, Long> eduIdMap = HCFEDUIDHRPIEDUID.get();
                Long hrpiEduId = eduIdMap == null ? null : eduIdMap.get(eduId);
                newHis.set("pereduexp", hrpiEduId);
                HPFSNewChgHelper.setSysField(newHis);
                HPFSNewChgHelper.setIdFromCache(bizInfoNew, newHis);
            }else {
                // Other entities copy all attachments of the source row, redirecting each source
                // panel to the target panel named in the mapping.
                Map<String, List<DynamicObject>> hcfAttachementMap = AttachmentHelper.getAttachementsByEntityNumber(
                        sourceDy.getDataEntityType().getName(), sourceDy.getString("id"));
                hcfAttachementMap.forEach((fattachmentpanel, attachmentList) ->{
                    String targetAttachmentPanelKey = attachmentPanelMap.get(fattachmentpanel);
                    attachmentList.forEach(attachementDy -> attachs.add(HPFSNewChgHelper.copySourceAttachmentToTargetAttachement(attachementDy, newHis.getLong("id"), hrpiEntityNumber, targetAttachmentPanelKey)));
                });
            }
            if(!CollectionUtils.isEmpty(attachs)){
                bizInfoNew.setBosAttachs(attachs);
            }
        }
        // For each attachment field pair, adds one target row per source attachment row, copying
        // the attachment reference and its id.
        if(!CollectionUtils.isEmpty(attachmentFieldMap)){
            attachmentFieldMap.forEach((hcfAttachmentField, targetAttachmentField) -> {
                DynamicObjectCollection dynamicObjectCollection = sourceDy.getDynamicObjectCollection(hcfAttachmentField);
                DynamicObjectCollection targetAttachmentFieldCol = newHis.getDynamicObjectCollection(targetAttachmentField);
                dynamicObjectCollection.forEach(hcfAttachmentFieldDy -> {
                    DynamicObject dynamicObject = targetAttachmentFieldCol.addNew();
                    dynamicObject.set("fbasedataid", hcfAttachmentFieldDy.getDynamicObject("fbasedataid"));
                    dynamicObject.set("fbasedataid_id", hcfAttachmentFieldDy.getLong("fbasedataid_id"));
                });
            });
        }
    }

    /**
     * Bill counterpart of dealAttachHcf: it reads the field rows' fieldtype, sourcefieldtag and
     * targetfieldnew columns and has no certificate special case.
     */
    private static void dealAttach(PerChgBizInfoNew bizInfoNew, DynamicObject sourceDy, DynamicObject newHis, DynamicObjectCollection fieldEntry) {
        if(sourceDy == null) return;
        //根据fieldtype配置，查看是否有动态附件面板映射
        DataEntityPropertyCollection properties = fieldEntry.get(0).getDynamicObjectType().getProperties();
        if(!properties.containsKey("fieldtype")) return;
        Map<String, String> attachmentFieldMap = new HashMap<>();
        Map<String, String> attachmentPanelMap = new HashMap<>();
        fieldEntry.forEach(fieldEntryDy -> {
            String fieldType = fieldEntryDy.getString("fieldtype");
            if(StringUtils.isEmpty(fieldType)) return;
            if(AttachmentProp.class.getName().equals(fieldType)){//附件信息
                attachmentFieldMap.put(fieldEntryDy.getString("sourcefieldtag"), fieldEntryDy.getString("targetfieldnew.number"));
            }else if(AttachmentPanelAp.class.getName().equals(fieldType)){//动态附件面板
                attachmentPanelMap.put(fieldEntryDy.getString("sourcefieldtag"), fieldEntryDy.getString("targetfieldnew.number"));
            }
        });
        if(!CollectionUtils.isEmpty(attachmentPanelMap)){
            Map<String, List<DynamicObject>> hcfAttachementMap = AttachmentHelper.getAttachementsByEntityNumber(
                    sourceDy.getDataEntityType().getName(), sourceDy.getString("id"));
            List<DynamicObject> attachs = new ArrayList<>(16);
            String hrpiEntityNumber = newHis.getDynamicObjectType().getName();
            hcfAttachementMap.forEach((fattachmentpanel, attachmentList) ->{
                String targetAttachmentPanelKey = attachmentPanelMap.get(fattachmentpanel);
                attachmentList.forEach(attachementDy -> attachs.add(HPFSNewChgHelper.copySourceAttachmentToTargetAttachement(attachementDy, newHis.getLong("id"), hrpiEntityNumber, targetAttachmentPanelKey)));
            });
            if(!CollectionUtils.isEmpty(attachs)){
                bizInfoNew.setBosAttachs(attachs);
            }
        }
        if(!CollectionUtils.isEmpty(attachmentFieldMap)){
            attachmentFieldMap.forEach((billAttachmentField, targetAttachmentField) -> {
                DynamicObjectCollection billAttachmentFieldCol = sourceDy.getDynamicObjectCollection(billAttachmentField);
                DynamicObjectCollection dynamicObjectCollection = newHis.getDynamicObjectCollection(targetAttachmentField);
                billAttachmentFieldCol.forEach(hcfAttachmentFieldDy -> {
                    DynamicObject dynamicObject = dynamicObjectCollection.addNew();
                    dynamicObject.set("fbasedataid", hcfAttachmentFieldDy.getDynamicObject("fbasedataid"));
                    dynamicObject.set("fbasedataid_id", hcfAttachmentFieldDy.getLong("fbasedataid_id"));
                });
            });
        }
    }

    /**
     * Builds an hcf_educertificate row linked to eduId. isauthenticated is taken from the source's
     * iscertification, authcertnumber from certnumber, and businessstatus is "1".
     */
    private static DynamicObject addEduCert(PerChgBizInfoNew bizInfoNew, long eduId, DynamicObject certDy){
        final DynamicObjectType dyType = EntityMetadataCache.getDataEntityType("hcf_educertificate");
        final DynamicObject  newHis = (DynamicObject) dyType.createInstance();
        //全局id
        final long certId = HPFSNewChgHelper.getId(dyType);
        newHis.set("id", certId);
        newHis.set("certtype", certDy.get("certtype"));
        newHis.set("businessstatus", "1");
        newHis.set("number", certDy.get("number"));
        newHis.set("isauthenticated", certDy.get("iscertification"));
        newHis.set("authcertnumber", certDy.get("certnumber"));
        newHis.set("pereduexp", eduId);//对应的教育经历ID
        HPFSNewChgHelper.setSysField(newHis);
        HPFSNewChgHelper.setIdFromCache(bizInfoNew, newHis);
        return newHis;
    }

    /**
     * 更新管理范围及对应的集团管控数据
     * @param modifyIdDyMap
     * @param bizInfoNew
     * @param fieldEntry
     * @param targetNum
     * @param sourceTrueDataEntry
     * @param sourceProCol
     */
    private static void dealCmpemp(Map<String,Map<Long,DynamicObject>> modifyIdDyMap,PerChgBizInfoNew bizInfoNew, DynamicObjectCollection fieldEntry, String targetNum, DynamicObjectCollection sourceTrueDataEntry, DataEntityPropertyCollection sourceProCol) {
        String hasId="";
        String hasChgType="";
        String hastId="";

        for(IDataEntityProperty pro :sourceProCol){
            String name = pro.getName();
            if(name.contains("_chgtype")){
                hasChgType = name;
            }else if(name.contains("_tid")){
                hastId = name;
            }
        }
        if(HRStringUtils.isEmpty(hasChgType) || HRStringUtils.isEmpty(hastId)){
            return;
        }

        for(DynamicObject sourceDy :sourceTrueDataEntry){
            long entryId = sourceDy.getLong(hastId);
            final String chgType = sourceDy.getString(hasChgType);

            //更新修改
            if(ChgModeEnum.MODIFY.getChgMode().equals(chgType) || ChgModeEnum.INVALID.getChgMode().equals(chgType)){
                // Rows to modify must have been loaded in step 2 of readFieldMapped; a missing
                // entity map or id is logged and the row is skipped.
                Map<Long, DynamicObject> manageDyMap = modifyIdDyMap.get(targetNum);
                if(manageDyMap == null){
                    LOG.error("==chgtype is modify but id not exist==");
                    continue;
                }

                DynamicObject manageDy = manageDyMap.get(entryId);
                if(manageDy == null){
                    LOG.error("==chgtype is modify but id not exist==");
                    continue;
                }

                DynamicObject hisManageDy = addOrModify(sourceDy, fieldEntry, chgType, manageDy, hastId, targetNum,bizInfoNew);

                //集团管控变动同步修改替换
                long cmpempId = manageDy.getLong("cmpemp.id");
                //有可能没数据
                DynamicObject cmpempDy = RepositoryUtils.queryById("hrpi_cmpemp", cmpempId);
                if(cmpempDy!= null){
                    final DynamicObject newHis = (DynamicObject) CMPEMPTYPE.createInstance();
                    HRDynamicObjectUtils.copy(cmpempDy, newHis);
                    //全局id
                    final long id = HPFSNewChgHelper.getId(CMPEMPTYPE);
                    newHis.set("id", id);

                    wrapSameFieldFromSourceForInit(newHis, hisManageDy);
                    HPFSNewChgHelper.checkBusistatus(chgType, newHis);

                    ChgRecordHelper.updIdsRecord("hrpi_cmpemp", cmpempDy, newHis, bizInfoNew, chgType);
                }
            }

            //添加新增数据
            if(ChgModeEnum.ADD_NEW.getChgMode().equals(chgType)){
                // The new group-control row gets its id before the scope is created, so the scope
                // can reference it and setCmpempDy exposes it on the item.
                final DynamicObject cmpNewHis = (DynamicObject) CMPEMPTYPE.createInstance();
                //全局id
                final long id = HPFSNewChgHelper.getId(CMPEMPTYPE);
                cmpNewHis.set("id", id);
                //设置到数据包中
                bizInfoNew.setCmpempDy(cmpNewHis);
                DynamicObject scopeNewHis = addOrModify(sourceDy, fieldEntry, chgType, null, hastId, targetNum,bizInfoNew);
                if(scopeNewHis !=null){
                    scopeNewHis.set("cmpemp",cmpNewHis);
                }

                //初始化
                if(cmpNewHis != null && scopeNewHis !=null){
                    wrapSameFieldFromSourceForInit(cmpNewHis, scopeNewHis);
                }
                //初始化新增集团管控数据变动记录
                ChgRecordHelper.addChgIdRecord("hrpi_cmpemp", bizInfoNew, id,ChgFlowTypeEnum.FLOW_UNRELATED.getFlowType(),cmpNewHis);

                updateCmpEmp(ENTITYNAMES, cmpNewHis,bizInfoNew.getEntityRecord());
            }
        }
    }

    /**
     * Every newly added record of the listed entities gets the new group-control row as cmpemp;
     * records that are only modified keep their link.
     */
    private static void updateCmpEmp(String[] entityName,DynamicObject newCmpEmp,Map<String, List<ChgRecordEntryDto>> entityRecordMap){

        Arrays.stream(entityName).forEach(entity->{
            List<ChgRecordEntryDto> chgRecordEntryDTOs = entityRecordMap.get(entity);
            if(!CollectionUtils.isEmpty(chgRecordEntryDTOs)){
                for(ChgRecordEntryDto dto :chgRecordEntryDTOs){
                    if(ChgModeEnum.ADD_NEW.getChgMode().equals(dto.getChgMode())){
                        dto.getDataDy().set("cmpemp",newCmpEmp);
                    }
                }
            }
        });

        //人员档案新增记录同步集团管控的管理范围
        setErmanFileHbssCmpemp(newCmpEmp, entityRecordMap);
    }

    /**
     * Newly added file records get hbsscmpemp from the group-control row's managingscope value.
     */
    private static void setErmanFileHbssCmpemp(DynamicObject newCmpEmp, Map<String, List<ChgRecordEntryDto>> entityRecordMap){
        List<ChgRecordEntryDto> chgRecordEntryDTOs = entityRecordMap.get("hspm_ermanfile");
        if(CollectionUtils.isEmpty(chgRecordEntryDTOs)){
            return;
        }
        for(ChgRecordEntryDto dto :chgRecordEntryDTOs){
            if(ChgModeEnum.ADD_NEW.getChgMode().equals(dto.getChgMode())){
                dto.getDataDy().set("hbsscmpemp", newCmpEmp.get("managingscope"));
            }
        }
    }

    /**
     * 模板信息的实体赋值
     * @param bizInfoNew
     * @param fieldEntry
     * @param targetNum
     * @param sourceTrueDataEntry
     * @param hasId
     * @param hasChgType
     */
    private static void dealTemplate3PersonData(PerChgBizInfoNew bizInfoNew, DynamicObjectCollection fieldEntry, String targetNum, DynamicObjectCollection sourceTrueDataEntry, String hasId, String hasChgType) {
        if(HRStringUtils.isEmpty(hasChgType) || HRStringUtils.isEmpty(hasId)){return;}

        for(DynamicObject sourceDy :sourceTrueDataEntry){
            final long temTid = sourceDy.getLong(hasId);
            Map<String, List<ChgRecordEntryDto>> entityRecord = bizInfoNew.getEntityRecord();

            List<ChgRecordEntryDto> entryDtos = entityRecord.get(targetNum);
            if(CollectionUtils.isEmpty(entryDtos)){return;};

            for(ChgRecordEntryDto entryDto : entryDtos){
                DynamicObject targetDy = entryDto.getDataDy();
                long id = 0;
                if(targetNum.equals("hrpi_empposorgrel") || targetNum.equals("hspm_ermanfile")){
                    id = getBasicDataValue(targetDy, "depemp");
                }else if(targetNum.equals("hrpi_empentrel")){
                    id = getBasicDataValue(targetDy, "employee");
                }else if(targetNum.equals("hrpi_person")){
                    id = getBasicDataValue(targetDy, "id");
                }else{
                    id = getBasicDataValue(targetDy, "person");
                }

                if(temTid == id){
                    for(DynamicObject fieldDy :fieldEntry){
                        String targetField = fieldDy.getString("targetfieldnew.number");
                        String sourceField = fieldDy.getString("sourcefieldtag");
                        String fieldType = fieldDy.getString("fieldtype");

                        if(AttachmentPanelAp.class.getName().equals(fieldType)){continue;} //动态面板不处理

                        final Object sourceObject = sourceDy.get(sourceField);
                        HPFSNewChgHelper.setValue(targetDy,targetField,sourceObject);

                        //设置其他实体的信息
                        copyData(bizInfoNew,targetDy,id,targetNum,targetField,sourceObject);
                    }
                } else{
                    LOG.info("==id :{} temTid:{} ==",id,temTid);
                }
            }
        }
    }

    /**
     * 根据模板实体+id 查询出数据重新赋值
     * @param bizInfoNew
     * @param sourceDy
     * @param id
     * @param targetNum
     * @param targetField
     * @param sourceObject
     */
    private static void copyData(PerChgBizInfoNew bizInfoNew, DynamicObject sourceDy, long id,String targetNum, String targetField, Object sourceObject) {
        //copy,数据
        List<Map<String, String>> needCopyEntity = ENTITYNEEDCOPY.get(targetNum);
        if (CollectionUtils.isEmpty(needCopyEntity)) {return;}
        //1:找到有该数据的实体
        Map<String, List<ChgRecordEntryDto>> entityRecord = bizInfoNew.getEntityRecord();
        for (Map<String, String> needCopyMap : needCopyEntity) {
            for (Map.Entry<String, String> entry : needCopyMap.entrySet()) {
                final String idKey = entry.getKey();
                final String entityNum = entry.getValue();

                List<ChgRecordEntryDto> entryDtos = entityRecord.get(entityNum);
                if (CollectionUtils.isEmpty(entryDtos)) {continue;}

                for(ChgRecordEntryDto entryDto : entryDtos){
                    DynamicObject needCopyDy = entryDto.getDataDy();
                    long temId = getBasicDataValue(needCopyDy, idKey);
                    if("hrpi_depemp".equals(entityNum)){
                        long boId = needCopyDy.getLong("boid");
                        if(boId != 0){
                            temId = getBasicDataValue(needCopyDy, "boid");
                        }
                    }

                    if (temId == id) {
                        if("hrpi_emporgrelall".equals(entityNum)){
                            wrapPropsFromSourceToDy(HpfsChgNew.empExpAllProps,sourceDy,needCopyDy);
                        }else if("hrpi_depemp".equals(entityNum)){
                            wrapPropsFromSourceToDy(HpfsChgNew.depToEmpposProps,sourceDy,needCopyDy);
                            //主要任职
                            HPFSNewChgHelper.setValue(needCopyDy,"isprimary",sourceDy.get("isprimary"));
                        }else{
                            wrapSameFieldFromSourceForInit(needCopyDy,sourceDy);
                        }

                        if(HRStringUtils.isNotEmpty(targetField)){
                            //字段映射
                            HPFSNewChgHelper.setValue(needCopyDy, targetField, sourceObject);
                        }
                    }
                }
            }
        }
    }

    /**
     * 非三实体默认赋值规则
     * @param modifyIdDyMap
     * @param bizInfoNew
     * @param fieldEntry
     * @param targetNum
     * @param sourceTrueDataEntry
     * @param sourceProCol
     */
    private static void dealDefaultData(Map<String,Map<Long,DynamicObject>> modifyIdDyMap,PerChgBizInfoNew bizInfoNew, DynamicObjectCollection fieldEntry, String targetNum, DynamicObjectCollection sourceTrueDataEntry, DataEntityPropertyCollection sourceProCol) {
        String hasType="";
        String hastId="";
        for(IDataEntityProperty pro :sourceProCol){
            String name = pro.getName();
            if(name.contains("_chgtype")){
                hasType = name;
            }else if(name.contains("tid")){
                hastId = name;
            }
        }

        final Map<Long, DynamicObject> modifyMap = (modifyIdDyMap.get(targetNum) == null) ? new HashMap<>() : modifyIdDyMap.get(targetNum);
        if(HRStringUtils.isEmpty(hasType) || HRStringUtils.isEmpty(hastId)){return; };
        for(DynamicObject sourceDy :sourceTrueDataEntry){
            long tId = sourceDy.getLong(hastId);
            final String chgType = sourceDy.getString(hasType);
            addOrModify(sourceDy, fieldEntry, chgType, modifyMap.get(tId), hastId, targetNum,bizInfoNew);
        }
    }

    /**
     * 三实体赋值逻辑
     * @param modifyIdDyMap
     * @param bizInfoNew
     * @param fieldEntry
     * @param targetNum
     * @param sourceTrueDataEntry
     * @param sourceProCol
     */
    private static void deal3PersonData(Map<String,Map<Long,DynamicObject>> modifyIdDyMap,PerChgBizInfoNew bizInfoNew, DynamicObjectCollection fieldEntry, String targetNum, DynamicObjectCollection sourceTrueDataEntry, DataEntityPropertyCollection sourceProCol) {
        String hasId="";
        String hasChgType="";
        String hastId="";
        for(IDataEntityProperty pro :sourceProCol){
            String name = pro.getName();
            if(name.contains("_chgtype")){
                hasChgType = name;
                continue;
            }
            if(targetNum.equals("hrpi_empposorgrel") || targetNum.equals("hspm_ermanfile")){
                if(name.contains("_did")){
                    hasId = name;
                }
            }else if(targetNum.equals("hrpi_empentrel")){
                if(name.contains("_eid")){
                    hasId = name;
                }
            }else{
                if(name.contains("_pid")){
                    hasId = name;
                }
            }
            if(name.contains("tid")){
                hastId = name;
            }
        }

        final Map<Long, DynamicObject> modifyMap = (modifyIdDyMap.get(targetNum) == null) ? new HashMap<>() : modifyIdDyMap.get(targetNum);
        if(HRStringUtils.isEmpty(hasChgType) || HRStringUtils.isEmpty(hasId) || HRStringUtils.isEmpty(hastId)){return; };
        for(DynamicObject sourceDy :sourceTrueDataEntry){
            long entryId = sourceDy.getLong(hasId);
            long tid = sourceDy.getLong(hastId);
            final String chgType = sourceDy.getString(hasChgType);

            Map<String, List<ChgRecordEntryDto>> entityRecord = bizInfoNew.getEntityRecord();
            List<ChgRecordEntryDto> entryDtos = entityRecord.getOrDefault(targetNum, new ArrayList<>(0));

            Optional<ChgRecordEntryDto> entryDtoAny = entryDtos.stream().filter(dto -> dto.getChgMode().equals(chgType)).findAny();
            if(entryDtoAny.isPresent()){
                DynamicObject targetDy = entryDtoAny.get().getDataDy();
                long id = 0;
                if(targetNum.equals("hrpi_empposorgrel") || targetNum.equals("hspm_ermanfile")){
                    id = getBasicDataValue(targetDy, "depemp");
                }else if(targetNum.equals("hrpi_empentrel")){
                    id = getBasicDataValue(targetDy, "employee");
                }else if(targetNum.equals("hrpi_person")){
                    id = getBasicDataValue(targetDy, "id");
                }else{
                    id = getBasicDataValue(targetDy, "person");
                }

                if(entryId == id){
                    for(DynamicObject fieldDy :fieldEntry){
                        String targetField = fieldDy.getString("targetfieldnew.number");
                        String sourceField = fieldDy.getString("sourcefieldtag");
                        String fieldType = fieldDy.getString("fieldtype");

                        if(AttachmentPanelAp.class.getName().equals(fieldType)){continue;} //动态面板不处理

                        final Object sourceObject = sourceDy.get(sourceField);

                        HPFSNewChgHelper.setValue(targetDy,targetField,sourceObject);
                    }

                    copyData(bizInfoNew,targetDy,id,targetNum,null,null);
                } else{
                    addOrModify(sourceDy, fieldEntry, chgType, modifyMap.get(tid), hastId, targetNum,bizInfoNew);
                }
            }else{
                addOrModify(sourceDy, fieldEntry, chgType, modifyMap.get(tid), hastId, targetNum,bizInfoNew);
            }
        }
    }


    /**
     * 构建新的新增数据
     * @param sourceDy
     * @param fieldEntry
     * @param chgType
     * @param modifyDy
     * @param hastId
     * @param targetNum
     * @return
     */
    public static DynamicObject addOrModify(DynamicObject sourceDy, DynamicObjectCollection fieldEntry, String chgType, DynamicObject modifyDy, String hastId,String targetNum,PerChgBizInfoNew bizInfoNew) {
        if(ChgModeEnum.DELETE.getChgMode().equals(chgType) || ChgModeEnum.UNCHANGED.getChgMode().equals(chgType)){
            return null;
        }

        final DynamicObjectType dyType = EntityMetadataCache.getDataEntityType(targetNum);
        final DynamicObject newHis = (DynamicObject) dyType.createInstance();

        long id = 0;
        //1：new
        if(ChgModeEnum.ADD_NEW.getChgMode().equals(chgType)){
            //生成新id
            if(sourceDy.get(hastId) != null && sourceDy.getLong(hastId) != 0){
                id = (Long)sourceDy.get(hastId);
            } else {
                id = ORM.create().genLongId(dyType);
            }

            newHis.set("id", id);
            newHis.set("datastatus","0");
            if(Objects.nonNull(newHis.getDataEntityType().getProperties().get("businessstatus"))){
                newHis.set("businessstatus","1");
            }

            //设置默认值
            HPFSNewChgHelper.setInit(newHis);

            LOG.info("addOrModify addNewRecord entityNum:{} ,bizId:{}",targetNum,id);
            bizInfoNew.setEntityRecord(targetNum, ChgRecordEntryDto.formatNewRecord(id,ChgFlowTypeEnum.FLOW_UNRELATED.getFlowType(),newHis));
        }else{
            //2：modify
            if(modifyDy == null){
                LOG.info("===modify id not exist==",bizInfoNew);
                return null;
            }
            id = ORM.create().genLongId(dyType);
            HRDynamicObjectUtils.copy(modifyDy,newHis);
            newHis.set("id", id);
            LOG.info("==PersonParams id:{} targetNum:{}=",id,targetNum);
            HPFSNewChgHelper.checkBusistatus(chgType, newHis);
            ChgRecordHelper.updIdsRecord(targetNum, modifyDy, newHis, bizInfoNew, chgType);
        }

        //进行字段映射
        HPFSNewChgHelper.setFieldMapping(sourceDy, fieldEntry, bizInfoNew, newHis);
        return newHis;
    }

    /**
     * 过滤不成功的实体
     */
    private static List<PerChgBizInfoNew> initBizInfoNew(List<PerChgBizInfoNew> listBizInfo){
        return listBizInfo.stream().filter(PerChgBizInfoNew::isSuccess).collect(Collectors.toList());
    }

    /**
     *
     * @param chgcategoryDy
     * @param querySourceEntity
     * @param bizInfoNew
     * @param tableDy
     */
    private static void buildModifyMap(DynamicObject chgcategoryDy,Map<String, Map<String, Set<Long>>> querySourceEntity, PerChgBizInfoNew bizInfoNew, DynamicObject tableDy) {
        final DynamicObject sourceEntity = tableDy.getDynamicObject("sourceentity");
        final DynamicObject targetEntity = tableDy.getDynamicObject("targetentity");
        final String sourceEntry = tableDy.getString("sourceentry");
        if (sourceEntity == null || targetEntity == null) {
            LOG.info("==sourceEntity or targetEntity or pairType is not write",bizInfoNew);
            return;
        }
        final String sourceNum = sourceEntity.getString("number");
        final String targetNum = targetEntity.getString("number");

        final DynamicObject sourceTrueData = bizInfoNew.getDy();

        if (HRStringUtils.isEmpty(sourceEntry) || HRStringUtils.equals(sourceNum, sourceEntry)) {
            LOG.info("==sourceEntry is null or sourceNum == sourceEntry",bizInfoNew);
            return;
        }

        long eventId = chgcategoryDy.getLong("chgevent.id");
        if(sourceNum.contains("hcf_")){
            if(HpfsChgNew.LICENSE_IN.contains(eventId)){
                return;
            }
        }

        final DataEntityPropertyCollection properties = sourceTrueData.getDynamicObjectType().getProperties();
        // 不是分录则不处理
        final IDataEntityProperty property = properties.get(sourceEntry);
        if(!(property instanceof EntryProp)){
            return;
        }

        final DynamicObjectCollection sourceTrueDataEntry = sourceTrueData.getDynamicObjectCollection(sourceEntry);
        if (CollectionUtils.isEmpty(sourceTrueDataEntry)){
            LOG.info("==sourceTrueDataEntry is null :{}",bizInfoNew);
            return;
        }

        final DataEntityPropertyCollection sourceProCol = sourceTrueDataEntry.get(0).getDynamicObjectType().getProperties();

        String hastId="";
        String hasChgType="";
        for(IDataEntityProperty pro :sourceProCol){
            String name = pro.getName();
            if(name.contains("_chgtype")){
                hasChgType = name;
            }else if(name.contains("_tid")){
                hastId = name;
            }
        }
        if(HRStringUtils.isEmpty(hastId) || HRStringUtils.isEmpty(hasChgType)){
            LOG.info("==hastId OR hasChgType is emptry==");
            return ;}

        if(!BENTRYNUM.contains(sourceEntry)){
            // 构建查询或删除数据的情况
            List<Long> trueDataIds = new ArrayList<>(sourceTrueDataEntry.size());
            for(DynamicObject entryDy :sourceTrueDataEntry){
                String bChgType = entryDy.getString(hasChgType);
                long trueDataId = entryDy.getLong(hastId);
                trueDataIds.add(trueDataId);
                //修改或失效的数据需要从数据库查询
                if (ChgModeEnum.MODIFY.getChgMode().equals(bChgType) || ChgModeEnum.INVALID.getChgMode().equals(bChgType)) {
                    formatQueryOrDel(querySourceEntity, targetNum, trueDataId, "id");
                }

                //设置需要删除的数据
                if(ChgModeEnum.DELETE.getChgMode().equals(bChgType)){
                    QFilter filter = new QFilter("id", "=", trueDataId);
                    DynamicObject[] delDys = RepositoryUtils.queryDynamicObjects(targetNum, "", filter);
                    bizInfoNew.setDelParams(targetNum, delDys);
                }
            }

            //单据中已不存在的目标数据也需要删除
            List<DynamicObject> targetEntityDys = PerChgNewBillUtils.getTargetEntityData(bizInfoNew.getDy(), tableDy, null);
            if(!CollectionUtils.isEmpty(targetEntityDys)){
                targetEntityDys.forEach(targetEntityDy ->{
                    long trueDataId = targetEntityDy.getLong("id");
                    if(!trueDataIds.contains(trueDataId)){
                        QFilter filter = new QFilter("id", "=", trueDataId);
                        DynamicObject[] delDys = RepositoryUtils.queryDynamicObjects(targetNum, "", filter);
                        bizInfoNew.setDelParams(targetNum, delDys);
                    }
                });
            }
        }
    }

    /**
     * Builds the entity → key → id-set structure on demand; a repeated id collapses in the set, so
     * each row is queried once.
     */
    private static void formatQueryOrDel(final Map<String, Map<String, Set<Long>>> sourceEntity, final String targetNum, long trueDataId, final String qryOrDelKey) {
        sourceEntity.computeIfAbsent(targetNum, map ->new HashMap<>(1)).computeIfAbsent(qryOrDelKey,set ->new HashSet<>()).add(trueDataId);
    }

    /**
     * Marks every item failed and appends the same message to each.
     */
    public static void setPerChgBizInfoNewFail(List<PerChgBizInfoNew> bizInfoNews,String errMsg){
        for(PerChgBizInfoNew bizInfoNew :bizInfoNews){
            bizInfoNew.setSuccess(false);
            buildErrMsg(bizInfoNew,errMsg);
        }
    }

    /**
     * Stamps creator, modifier and both times with the current user and one shared timestamp, and
     * sets initstatus to "2".
     */
    public static void wrapCommonField(DynamicObject dy) {
        long currUserId = RequestContext.get().getCurrUserId();
        dy.set("creator",currUserId);
        dy.set("modifier",currUserId);
        Date currentDate = new Date();
        dy.set("createtime",currentDate);
        dy.set("modifytime",currentDate);
        dy.set("initstatus","2");
    }

    /**
     * Produces one map per non-empty collection under the key hisDyns; empty collections are
     * dropped, so the result can be shorter than the argument list.
     */
    public static List<Map<String, Object>> buildDatasByCollection(DynamicObjectCollection... collections) {
        List<Map<String,Object>> datas = Lists.newArrayListWithExpectedSize(collections.length);
        for(DynamicObjectCollection collection:collections){
            if(!CollectionUtils.isEmpty(collection)){
                Map<String,Object> item = Maps.newHashMapWithExpectedSize(1);
                item.put("hisDyns", collection);
                datas.add(item);
            }
        }
        return datas;
    }

    /**
     * Keys the loaded rows by the given field; when several rows share a key the last one is kept.
     * A null query result gives an empty map.
     */
    public static Map<Long,DynamicObject> queryModifyDataSetKey(QFilter filter,String entity,String key){
        DynamicObject[] modifyData = RepositoryUtils.queryDynamicObjects(entity, "", filter);
        if (modifyData != null) {
            // 同一key存在多条数据时保留最后一条
            return Arrays.stream(modifyData).collect(
                    Collectors.toMap(dy -> dy.getLong(key), dy -> dy,(oldVal, newVal) -> newVal ));
        }
        return new HashMap<>(1);
    }

    /**
     * Restricts the lookup to current-version rows with datastatus "1" before keying them by the
     * given field.
     */
    public static Map<Long,DynamicObject> queryModifyDataSetKey(Set<Long> ids, String entity, String key) {
        QFilter statusFilter = new QFilter("datastatus", "=", "1")
                .and("iscurrentversion", "=", "1");
        QFilter filter = new QFilter(key, "in", ids).and(statusFilter);
        return queryModifyDataSetKey(filter,entity,key);
    }

    /**
     * Keys rows by id, with the last duplicate kept; an empty or null result gives an empty map.
     */
    public static Map<Long,DynamicObject> queryModifyData(QFilter filter, String entity) {
        DynamicObject[] modifypersons = RepositoryUtils.queryDynamicObjects(entity, "", filter);
        if (modifypersons!=null && modifypersons.length>0){
            // 同一id存在多条数据时保留最后一条
            return Arrays.stream(modifypersons).collect(Collectors.toMap(dy->dy.getLong("id"),dy->dy,(oldval, newval) ->newval));
        }
        return new HashMap<>(1);
    }

    public static Map<Long,DynamicObject> queryModifyData(Set<Long> ids,String entity){
        QFilter filter = new QFilter("id", "in", ids);
        return queryModifyData(filter,entity);
    }

    public static Map<String,Long>  initFileTypeMap(Set<String> labAndPosTypeSet){
        return HPFSNewChgHelper.getFileTypeByLabAndPosType(labAndPosTypeSet);
    }

    /**
     * Returns only current, initialised rows with datastatus "1" and businessstatus "1", selecting
     * just the listed properties.
     */
    public static DynamicObject[] queryModifyData(Set<Long> ids, String entity, String key, String selectPops) {
        QFilter statusFilter = new QFilter("datastatus", "=", "1")
                .and("iscurrentversion", "=", "1")
                .and("initstatus", "=", "2").and("businessstatus", "=", "1");
        QFilter filter = new QFilter(key, "in", ids).and(statusFilter);
        return RepositoryUtils.queryDynamicObjects(entity, selectPops, filter);
    }

    /**
     * Loads a single current, initialised row with datastatus "1" whose key equals queryId; used
     * when a redundant row is not held in the bill.
     */
    public static DynamicObject queryEntityData(String queryKey, String entity, long queryId) {
        QFilter statusFilter = new QFilter("datastatus", "=", "1")
                .and("iscurrentversion", "=", "1")
                .and("initstatus", "=", "2");
        QFilter filter = new QFilter(queryKey, "in", queryId).and(statusFilter);
        return RepositoryUtils.queryDynamicObject(entity,"", filter);
    }

    /**
     * 查询需要修改记录的职务，岗位取任职类型
     * @return
     */
    public static Set<Long> getPosCateGory() {
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hbss_postype");
        QFilter postFilter = new QFilter("postcategory", "!=", PerModelConstants.POSTCATEGORY_1020);
        DynamicObject[] posTypes = serviceHelper.query("id", new QFilter[]{postFilter});
        if(HRArrayUtils.isNotEmpty(posTypes)){
            return Arrays.stream(posTypes).map(dy->dy.getLong("id")).collect(Collectors.toSet());
        }
        return new HashSet<>(1);
    }

    /**
     * 处理基础资料的值
     *
     * @param dy
     * @param fieldName
     * @return
     */
    public static long getBasicDataValue(final DynamicObject dy, final String fieldName) {
        DataEntityPropertyCollection properties = dy.getDynamicObjectType().getProperties();
        IDataEntityProperty dataEntityProperty = properties.get(fieldName);
        if (dataEntityProperty instanceof BasedataProp) {
            return getBasicDataValue(dy, (BasedataProp) dataEntityProperty);
        }
        return (Long) dataEntityProperty.getValue(dy);
    }

    /**
     * A Long value is returned directly; otherwise the id comes from the property's reference-id
     * property, and a failure there is logged and rethrown.
     */
    public static long getBasicDataValue(final DynamicObject dy, BasedataProp basedataProp) {
        final Object value = basedataProp.getValue(dy);
        if (value instanceof Long) return (Long) value;
        try {
            return (Long) basedataProp.getRefIdProp().getValue(dy);
        } catch (Exception e) {
            LOG.error("getBasicDataValueError {} ==== {}",basedataProp, basedataProp.getRefIdProp().getValue(dy));
            throw e;
        }
    }
}
