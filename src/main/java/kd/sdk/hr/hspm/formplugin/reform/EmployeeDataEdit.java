/*
 * Drives a mobile edit page for one group of an employee's record, where edits to fields flagged
 * for audit are kept as pending change records instead of being applied directly. The group layout
 * comes from a file-view configuration that getTabList fetches and keeps in the shared tabList
 * field; getAllFieldList turns it into DrawFormFieldDto lists, which decide which panels get
 * upload listeners, which fields are highlighted and which fields are audited. Upload and remove
 * callbacks stage attachment lists in the page cache. After a successful save, afterSaveData
 * compares the saved record with the page entity and writes per-field records into a JSON list
 * under "<groupname>-entrycache" in the reform home page cache. Attachments are then either saved
 * directly or copied under generated ids that those records point to. tabList must be filled
 * before the record helpers run, because they read groupname and targetkey from it.
 */
package kd.sdk.hr.hspm.formplugin.reform;

import com.google.common.collect.Lists;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.bill.OperationStatus;
import kd.bos.cache.CacheFactory;
import kd.bos.cache.TempFileCache;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.MulBasedataDynamicObjectCollection;
import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.operate.Donothing;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.fileservice.FileService;
import kd.bos.fileservice.FileServiceFactory;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.IMobileView;
import kd.bos.form.IPageCache;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.control.AttachmentPanel;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.BeforeItemClickEvent;
import kd.bos.form.control.events.UploadEvent;
import kd.bos.form.control.events.UploadListener;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.AbstractMobFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.entity.commonfield.ComboItem;
import kd.bos.mvc.bill.MobileBillView;
import kd.bos.orm.ORM;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.AttachmentServiceHelper;
import kd.bos.util.JSONUtils;
import kd.hr.hbp.business.domain.model.newhismodel.HisVersionParamBo;
import kd.hr.hbp.business.domain.service.impl.newhismodel.NoLineTimeHisVersionChangeService;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.servicehelper.HREntityHelper;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.common.constants.newhismodel.EnumHisOperateType;
import kd.hr.hbp.common.util.HRJSONUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.sdk.hr.hspm.business.helper.ApprovalHelper;
import kd.sdk.hr.hspm.business.helper.InfoGroupHelper;
import kd.sdk.hr.hspm.business.service.AttacheHandlerService;
import kd.sdk.hr.hspm.common.constants.DynConfigConstants;
import kd.sdk.hr.hspm.common.constants.ScheduleDrawConstants;
import kd.sdk.hr.hspm.common.dto.DrawFormFieldDto;
import kd.sdk.hr.hspm.common.enums.FieldTypeEnum;
import kd.sdk.hr.hspm.common.utils.ApprovalEntityUtils;
import kd.sdk.hr.hspm.common.utils.BusinessUtils;
import kd.sdk.hr.hspm.common.utils.ComboItemUtil;
import kd.sdk.hr.hspm.common.utils.CommonUtil;
import kd.sdk.hr.hspm.common.utils.PageCacheUtils;
import kd.sdk.hr.hspm.formplugin.web.file.ermanfile.drawutil.FieldContainerViewService;

/**
 * 员工档案编辑页面通用插件类
 */
public class EmployeeDataEdit extends AbstractMobFormPlugin implements DynConfigConstants, ScheduleDrawConstants, UploadListener {
    /**
     * Used only by putChangeToPageCache to log failures that it then swallows.
     */
    private static final Log logger = LogFactory.getLog(EmployeeDataEdit.class);
    protected final FieldContainerViewService fieldContainerViewService = new FieldContainerViewService();
    /**
     * Config entry of the current group, with keys such as groups, groupname and targetkey; null
     * until getAllFieldList, setAttachment or afterSaveData fills it, and an empty map when no
     * config entry matched.
     */
    protected Map<String, Object> tabList = null;
    /**
     * Class simple name that marks attachment fields in DrawFormFieldDto; it is also written as
     * the fieldtype of attachment change records.
     */
    protected static String ATTACHMENT_PROP = "AttachmentProp";

    private static final HRBaseServiceHelper INFOAPPROVAL_HELPER = new HRBaseServiceHelper("hspm_infoapproval");
    /**
     * Operation keys that beforeItemClick cancels while the person still has an entry in approval.
     */
    private static List operateKeyList = Arrays.asList("modify", "abandonhspm");

    /**
     * Listens to clicks on the tbmain toolbar so that beforeItemClick can veto them, then hooks
     * the upload listeners that stage attachments in the page cache.
     */
    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        addItemClickListeners("tbmain");
        registerAttachPanelListener();
    }

    /**
     * 注册附件事件
     */
    protected void registerAttachPanelListener() {
        // The standard panel gets the listener whenever it exists; the configured attachment panel
        // is added on top of it.
        AttachmentPanel attachment = getControl("attachmentpanelap_std");
        if(attachment != null) {
            attachment.addUploadListener(this);
        }
        // getAllFieldList fills tabList on first use, so registering listeners already triggers
        // the config service lookup.
        List<DrawFormFieldDto> drawFormFields = getAllFieldList();
        // Only the first field whose class simple name is AttachmentProp is hooked; any further
        // attachment fields in the config get no upload listener.
        Optional<DrawFormFieldDto> attFiled = drawFormFields.stream().filter(dto -> ATTACHMENT_PROP.equals(dto.getClassSimpleName())).findFirst();
        if (!attFiled.isPresent()) {
            return;
        }
        AttachmentPanel attachmentpanel = getControl(attFiled.get().getField());
        if(attachmentpanel != null) {
            attachmentpanel.addUploadListener(this);
        }
    }

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        // Cached values are pushed into the model before the ADDNEW check, so a new record also
        // receives them.
        Long dataId = (Long) this.getModel().getValue("id");
        ApprovalEntityUtils.setCacheValueToModel(getView(), CommonUtil.getOriginNameByPageName(getView().getEntityId()), dataId);
        // In ADDNEW mode the abandon buttons keep their default visibility.
        if (getView().getFormShowParameter().getStatus().equals(OperationStatus.ADDNEW)) { // 新增页面不处理
            return;
        }
        // The person id comes from the personId entry of the reform home page cache, not from the
        // bound record.
        Long personId = HRJSONUtils.getLongValOfCustomParam(PageCacheUtils.getReformHomePageCache(this.getView()).get("personId"));
        String originName = CommonUtil.getOriginNameByPageName(this.getView().getEntityId());
        // Only the first entry returned for the person is used for the abandon check.
        DynamicObject[] currentEntry = CommonUtil.getCurrentEntry(personId);
        if (currentEntry != null && currentEntry.length > 0) {
            // A true result shows both abandonhspm and btn_abandon; otherwise only btn_abandon is
            // hidden and abandonhspm keeps its current state.
            boolean hasAbandonButton = CommonUtil.hasAbandonButton(originName, dataId, this.getView(), currentEntry[0]);
            if (hasAbandonButton) {
                this.getView().setVisible(Boolean.TRUE, new String[]{"abandonhspm","btn_abandon"});
            } else {
                this.getView().setVisible(Boolean.FALSE, new String[]{"btn_abandon"});
            }
        } else {
            this.getView().setVisible(Boolean.FALSE, new String[]{"btn_abandon"});
        }
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        // If the person has an entry in approval, the page is forced into VIEW so that nothing can
        // be edited while it is pending.
        Long personId = HRJSONUtils.getLongValOfCustomParam(PageCacheUtils.getReformHomePageCache(getView()).get("personId"));
        if(CommonUtil.existAuditingEntry(personId)){
            this.getView().setStatus(OperationStatus.VIEW);
        }
        // Clears the dirty flag, including changes pushed into the model by setCacheValueToModel
        // in beforeBindData.
        this.getModel().setDataChanged(false);
        String pageName = CommonUtil.getOriginNameByPageName(getView().getEntityId());
        // Loads the attachment panel before the early returns below, so attachments show even when
        // there are no change records.
        setAttachment(pageName);
        // This local tabList comes from ApprovalEntityUtils and shadows the field; getTabList is
        // not used here.
        Map<String, Object> tabList = ApprovalEntityUtils.getTabList(this.getView());
        String groupName = (String) tabList.get("groupname");
        // With no change records for the group there is nothing to highlight.
        String entryCache = PageCacheUtils.getReformHomePageCache(getView()).get(groupName + "-entrycache");
        if(HRStringUtils.isEmpty(entryCache)) {
            return;
        }
        DynamicObject[] currentEntry = CommonUtil.getCurrentEntry(personId);
        if(currentEntry == null || currentEntry.length == 0) {
            return;
        }
        // Visits every field of the page entity and checks whether it has passed audit.
        Map<String, IDataEntityProperty> allFields = HREntityHelper.getAllFields(this.getView().getEntityId());
        allFields.keySet().forEach(key->{
            boolean hasField = true;
            DynamicObjectCollection collection = currentEntry[0].getDynamicObjectCollection("entryentity");
                // In a single-row template a field qualifies only if the entry collection has a
                // row with the same fieldname whose firstgroupnum equals the group's targetkey;
                // for other templates hasField stays true.
                if(InfoGroupHelper.isSingleRowTpl(pageName)) {
                    hasField = collection.stream().anyMatch(dy->dy.getString("fieldname").equals(key)&&dy.getString("firstgroupnum").equals(tabList.get("targetkey")));
                }
                boolean isAuditPass = ApprovalEntityUtils.isFieldAuditPass(key, getView(), currentEntry[0]);

                //需要审核的字段，并且是通过审核的字段进行标蓝显示
                if (isAuditPass && hasField) {
                    Map<String, Object> stylemap = new HashMap<>();
                    stylemap.put("fc", "#276FF5");
                    // The style map goes to the control whose key equals the field name.
                    this.getView().updateControlMetadata(key, stylemap);
                }
        });
    }

    @Override
    public void beforeItemClick(BeforeItemClickEvent evt) {
        super.beforeItemClick(evt);
        // Only modify and abandonhspm are checked; every other key passes through untouched.
        String key = evt.getOperationKey();
        if(operateKeyList.contains(key)) {
            Long personId = HRJSONUtils.getLongValOfCustomParam(PageCacheUtils.getReformHomePageCache(this.getView()).get("personId"));
            if(CommonUtil.existAuditingEntry(personId)) {
                String msg = ResManager.loadKDString("已存在流程中的审批单据，不允许操作。", "EmployeeDataEdit_0", "sdk-hr", new Object[0]);
                this.getView().showConfirm(msg, MessageBoxOptions.OK);
                // Cancelling here stops the operation after the user has seen the confirm box.
                evt.setCancel(true);
            }
        }
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        // Only the control keyed update switches the page to EDIT; unlike beforeItemClick, this
        // path does not check for entries in approval.
        Control source = (Control) evt.getSource();
        String key = source.getKey();
        if ("update".equals(key)){
            this.getView().setStatus(OperationStatus.EDIT);
        }
    }

    /**
     * 编辑页面字段信息格式
     *
     * @param group 分组
     */
    public List<DrawFormFieldDto> formatFlexFields(Map<String, Object> group) {
        // Each field map is read through the keys number, entitynumber or pnumber, displayname,
        // type, isedit, isrequired, refkey, tablename and isaudit.
        List<Map<String, Object>> fields = (List<Map<String, Object>>) group.get("fields");
        List<String> allFieldNameList = new ArrayList<>();
        Map<String, List<DrawFormFieldDto>> flexFieldsMap = getFlexFields();
        // With the default empty flex map every field is kept; otherwise only fields whose number
        // is listed under some flex key are kept, so a flex map {a:[f1]} over fields f1 and f2
        // keeps only f1.
        boolean empty = CollectionUtils.isEmpty(flexFieldsMap);
        if (!empty) {
            flexFieldsMap.forEach((key, flexFieldList) -> flexFieldList.stream().map(DrawFormFieldDto::getField).forEach(allFieldNameList::add));
        }
        return fields.stream().filter(field -> empty || allFieldNameList.contains(field.get("number")))
            .map(field -> {
                Object fieldName = field.get("number");
                String entitynumber = (String)field.get("entitynumber");
                // The origin page is derived from entitynumber, falling back to pnumber when
                // entitynumber is empty.
                if(HRStringUtils.isEmpty(entitynumber)) {
                    entitynumber = (String)field.get("pnumber");
                }
                String entityName = CommonUtil.getOriginNameByPageName(entitynumber);
                String trueField = String.valueOf(fieldName);
                // isedit is unboxed to a primitive boolean, so every field map must carry it;
                // combo items come from getComboItemMap over the tabList field, not over the group
                // passed in.
                return new DrawFormFieldDto().setField((String) fieldName)
                        .setName((String) field.get("displayname"))
                        .setClassSimpleName(FieldTypeEnum.geCodeByFieldType((String) field.get("type")).getCodeSimpleName())
                        .setLock((boolean) field.get("isedit"))
                        .setMustInput((Boolean) field.get("isrequired"))
                        .setFireUptEvt(true)
                        .setOrigPageId(entityName)
                        .setComboItemList(getComboItemMap(tabList).get(trueField))
                        .setBaseEntityId(field.get("refkey"))
                        .setTableName(field.get("tablename"))
                        .setHasEmptyText(true)
                        .setIsAudit((Boolean) field.get("isaudit"));
            }).collect(Collectors.toList());
    }

    /**
     * 下拉框的绑定数据
     * tabList 页面字段
     * 下拉 数据 。
     */
    protected Map<String, List<ComboItem>> getComboItemMap(Map<String, Object> tabList) {
        // Builds combo items for every COMBO field in all groups, keyed by the full field number;
        // a field is included only when both number and pnumber are non-empty.
        Map<String, List<ComboItem>> map = new HashMap<>(16);
        // A null tabList or an empty groups list yields an empty map, and every DTO then gets a
        // null combo list.
        if(tabList == null || CollectionUtils.isEmpty((List<Map<String, Object>>) tabList.get("groups"))) {
            return map;
        }
        List<Map<String, Object>> groups = (List<Map<String, Object>>) tabList.get("groups");
        for(Map<String, Object> group : groups) {
            List<Map<String, Object>> fields = (List<Map<String, Object>>)group.get("fields");
            if (CollectionUtils.isEmpty(fields)) {
                continue;
            }
            for (Map<String, Object> field : fields) {
                if(FieldTypeEnum.COMBO.getType().equals(field.get("type"))) {
                    String number = (String) field.get("number");
                    String pnumber = (String) field.get("pnumber");
                    String fieldKey = "";
                    // The lookup key sent to ComboItemUtil is derived from the number. "a-b" with
                    // across_entity set gives "b"; "a-b" without it gives "a"; "businessstatus-x"
                    // gives "businessstatus"; a number without "-" is used whole.
                    if (number.contains("businessstatus")) {
                        fieldKey = number.split("-")[0];
                    } else {
                        fieldKey = number;
                    }
                    if(field.get("across_entity") != null  && number.contains("-")) {
                        fieldKey = number.substring(number.indexOf("-") + 1);
                    } else if(number.contains("-")) {
                        fieldKey = number.substring(0, number.indexOf("-"));
                    }
                    if(HRStringUtils.isNotEmpty(number) && HRStringUtils.isNotEmpty(pnumber)) {
                        map.put(number, ComboItemUtil.getComboItem(pnumber, fieldKey));
                    }
                }
            }
        }
        return map;
    }

    /**
     * Hook that is empty by default; afterSaveData calls it instead of saveAttachments when the
     * save option carries savefromeduocr.
     */
    protected void saveAttachmentsByOperate(String pageNumber, DynamicObject dynamicObject, AfterDoOperationEventArgs afterDoOperationEventArgs) {

    }

    /**
     * 保存附件专用
     */
    protected void saveAttachments(String pageId, DynamicObject dy, String attachKey) {
        // The id is read before the cache check, so dy must be non-null even when there is nothing
        // to save.
        long pkId = dy.getLong("id");
        // attachKey is both the page cache key of the list staged by upload and remove and the
        // attachment field key under which the list is stored.
        String attachJsonString = getPageCache().get(attachKey);
        if (HRStringUtils.isEmpty(attachJsonString) || HRStringUtils.isEmpty(attachKey)) {
            return;
        }

        // The staged list is JSON held in the page cache; it is turned back into a list of maps
        // here.
        List<Map<String, Object>> attachments = (List<Map<String, Object>>) SerializationUtils.fromJsonString(attachJsonString, List.class);
        doSaveAttachments(pageId, dy, attachKey, pkId, attachKey, attachments);
    }

    protected void doSaveAttachments(String pageId, DynamicObject dy, String attachKey, long pkId, String originalAttachmentKey, List<Map<String, Object>> attachments) {
        // TampAttCache plus the page id holds per-key lists written by setAttachment; their name
        // and description are copied onto staged attachments with the same uid.
        String cacheJsonString = getPageCache().get("TampAttCache" + getView().getPageId());
        if(StringUtils.isNotBlank(cacheJsonString) && !StringUtils.isEmpty(cacheJsonString)) {
            Map<String, Object> attachmentInfo = SerializationUtils.fromJsonString(cacheJsonString, Map.class);
            List<Map<String, Object>> tempAtts = (List<Map<String, Object>>) attachmentInfo.get(attachKey);
            if(tempAtts != null) {
                for (Map<String, Object> attachment : attachments) {
                    for(Map<String, Object> tempAtt : tempAtts) {
                        if(attachment.get("uid").equals(tempAtt.get("uid"))) {
                            attachment.put("name", tempAtt.get("name"));
                            attachment.put("description", tempAtt.get("description"));
                        }
                    }
                }
            }
        }
        // 获取老的附件
        List<Map<String, Object>> oldAttachments = AttachmentServiceHelper.getAttachments(pageId, pkId, originalAttachmentKey, false);
        for(Map<String, Object> attachmentMap : oldAttachments) {
            attachmentMap.put("visible", "1111");
        }
        FileService attachmentFileService = FileServiceFactory.getAttachmentFileService();
        TempFileCache tempFileCache = CacheFactory.getCommonCacheFactory().getTempFileCache();

        // 老的有附件,新的也有附件
        if (!CollectionUtils.isEmpty(oldAttachments) && !CollectionUtils.isEmpty(attachments)) {
            // 将新的附件的临时地址设成永久地址
            for (Map<String, Object> attachment : attachments) {
                BusinessUtils.reSetAttachmentUrl(attachmentFileService, tempFileCache, attachment);
            }
        }
        Map<String, Object> attachmentInfo = new HashMap<>(16);
        // attachmentInfo holds the same list object as attachments, so the in-place URL
        // replacements in step 4 also reach attachmentInfo.
        attachmentInfo.put(originalAttachmentKey, attachments);
        AttacheHandlerService attachmentHandler = AttacheHandlerService.getInstance();
        // Uids collected by defaultRemoveAttachment; they are applied only on the direct-save path
        // below.
        String removeUidString = getPageCache().get("removeUid");
        Set<String> removeUidSet = new HashSet<>();
        if(!HRStringUtils.isEmpty(removeUidString)) {
            removeUidSet = (Set<String>) SerializationUtils.fromJsonString(removeUidString, Set.class);
        }
        // Existing change records for the group, or an empty list when there are none; reading
        // groupname requires tabList to be filled.
        String entrycache = PageCacheUtils.getReformHomePageCache(this.getView()).get(tabList.get("groupname") + "-entrycache");
        List<HashMap<String,Object>> collection = new ArrayList<>();
        if (HRStringUtils.isNotEmpty(entrycache)) {
            collection = (List<HashMap<String, Object>>) SerializationUtils.fromJsonString(entrycache, List.class);
        }
        HRBaseServiceHelper helper = new HRBaseServiceHelper(pageId);
        List<DrawFormFieldDto> drawFormFields = getAllFieldList();
        boolean anyMatch = false;
        if (this.getView().getEntityId().equals("hspm_pereduexp_mdg")
                || this.getView().getEntityId().equals("hspm_pereduexp_pdg")) {
            drawFormFields = getAllFieldList();
            this.getView().getPageCache().get("attachParams");
            List<DrawFormFieldDto> certFieldList = getAllFieldList();
            anyMatch = certFieldList.stream().anyMatch(field -> field.isIsAudit());
        }
        // Counts attachment fields flagged for audit; zero sends the attachments down the
        // direct-save path.
        long count = drawFormFields.stream().filter(dto -> dto.getClassSimpleName().equals(ATTACHMENT_PROP) && dto.isIsAudit()).count();
        if (count <= 0) {
            // The one exception to direct save is the hrpi_pereduexpcert page under the two
            // education views when some field of those views is audited.
            if (!(anyMatch && "hrpi_pereduexpcert".equals(pageId))) {
                // 1、附件无需审核，直接保存
                removeUidSet.forEach(uid -> attachmentHandler.invokeRemoveAttachment(pageId, pkId, uid));
                for(Map.Entry<String, Object> entry : attachmentInfo.entrySet()) {
                    List<Map<String, Object>> attachmentList = (List<Map<String, Object>>) entry.getValue();
                    for(int i = 0; i < attachmentList.size(); i++){
                        if(!attachmentList.get(i).get("url").toString().contains("tempfile")) {
                            Map<String, Object> attachObj  = attachmentList.get(i);
                            List<Map<String, Object>> tempAt = BusinessUtils.getTempUrl(helper.getEntityName(), attachObj);
                            attachmentList.set(i, tempAt.get(0));
                        }
                    }
                }
                attachmentHandler.invokeAttachment(pageId, pkId, "", attachmentInfo);
                return;
            }
        }
        // On the audited path, when both lists are empty, any record for this id and key is
        // dropped by matching against an empty map. The cache is rewritten or cleared, and no
        // database sync follows.
        if(CollectionUtils.isEmpty(oldAttachments) && CollectionUtils.isEmpty(attachments)) {
            // 附件一开始没有 ，后来又新增和删除，追溯到最原始的状态
            removeDataIfNeedUpdate(collection, pkId, originalAttachmentKey, new HashMap<>());
            if(collection.size() > 0) {
                PageCacheUtils.getReformHomePageCache(this.getView()).put(tabList.get("groupname") + "-entrycache", SerializationUtils.toJsonString(collection));
            } else {
                PageCacheUtils.getReformHomePageCache(this.getView()).remove(tabList.get("groupname") + "-entrycache");
            }
            return ;
        }
        // 2、再次进行修改附件，对比记录存在
        // Open records for this id and key; records marked isdel are ignored.
        List<HashMap<String, Object>> cacheList = collection.stream().filter(map -> pkId == (Long)map.get("dataid")
                && originalAttachmentKey.equals(map.get("fieldname"))
                && !Boolean.TRUE.equals(map.get("isdel")))
            .collect(Collectors.toList());
        if (cacheList.size() > 0) {
            // When such a record exists and the staged uids equal the uids stored under its
            // newvalue id, only name and description changes are written to that copy and saving
            // ends.
            if (toModifyNameAndDesc(pageId, pkId, originalAttachmentKey, attachments, attachmentFileService, tempFileCache, attachmentInfo, cacheList)) {
                return;
            }
        }
        // 3、修改(删除，修改，新增)附件，此时只允许修改附件名字与描述（不允许修改附件实体）
        if (oldAttachments.size() == attachments.size()) {
            List<Object> oldUidList = oldAttachments.stream().map(old -> old.get("uid")).collect(Collectors.toList());
            List<Object> uidList = attachments.stream().map(old -> old.get("uid")).collect(Collectors.toList());
            if (oldUidList.containsAll(uidList)) {
                modifyNameAndDesc(pageId, attachments, attachmentFileService, tempFileCache, attachmentInfo, attachmentHandler, oldAttachments,pkId);
                return;
            }
        }
        // 4. 新的附件保存(新增附件/删除)
        long tempNewId = ORM.create().genLongId(pageId);
        long tempOldId = 0;
        for(int i = 0; i < attachments.size(); i++){
            if(!attachments.get(i).get("url").toString().contains("tempfile")) {
                Map<String, Object> attachObj  = attachments.get(i);
                List<Map<String, Object>> tempAt = BusinessUtils.getTempUrl(helper.getEntityName(), attachObj);
                attachments.set(i,tempAt.get(0));
            }
        }
        attachmentHandler.invokeAttachment(pageId, tempNewId, "", attachmentInfo);

        // 老的附件数据保存(删除/修改)
        if (!CollectionUtils.isEmpty(oldAttachments)) {
            // The old attachments are copied under a second generated id; when there are none,
            // tempOldId stays 0.
            tempOldId = ORM.create().genLongId(pageId);
            List<Map<String, Object>> mapList = new ArrayList<>();
            for (Map<String, Object> oldAttachment : oldAttachments) {
                List<Map<String, Object>> newUrlList = BusinessUtils.getTempUrl(helper.getEntityName(), oldAttachment);
                mapList.addAll(newUrlList);
            }
            Map<String, Object> attachmentInfoOld = new HashMap<>(16);
            attachmentInfoOld.put(originalAttachmentKey, mapList);
            attachmentHandler.invokeAttachment(pageId, tempOldId, "", attachmentInfoOld);
        }
        // The change record links pkId to both copies, with newvalue set to tempNewId and oldvalue
        // set to tempOldId.
        addMapToCollect(pkId, dy, originalAttachmentKey, tempNewId, tempOldId, collection, helper.getEntityName());
    }

    private boolean toModifyNameAndDesc(String pageId, Long pkId, String originalAttachmentKey, List<Map<String, Object>> attachments, FileService attachmentFileService, TempFileCache tempFileCache,
        Map<String, Object> attachmentInfo, List<HashMap<String, Object>> cacheList) {
        // Compares the staged uids with those stored under the copy id held in the first matching
        // record's newvalue.
        AttacheHandlerService attachmentHandler = AttacheHandlerService.getInstance();
        long tempPkId = 0;
        List<Object> oldUidList = new ArrayList<>();
        List<Map<String, Object>> cacheAttachments = new ArrayList<>();
        List<HashMap<String, Object>> dataList = new ArrayList<>();
        getDataId(pkId, cacheList, dataList);
        // Without a matching record, tempPkId stays 0 and the stored uid list stays empty, so only
        // an empty staged list counts as a match.
        if (!CollectionUtils.isEmpty(dataList)) {
            tempPkId = Long.parseLong(String.valueOf(dataList.get(0).get("newvalue")));
            cacheAttachments = AttachmentServiceHelper.getAttachments(pageId, tempPkId, originalAttachmentKey, false);
            if(!CollectionUtils.isEmpty(cacheAttachments)){
                oldUidList = cacheAttachments.stream().map(old -> old.get("uid")).collect(Collectors.toList());
            }
        }
        List<Object> uidList = attachments.stream().map(old -> old.get("uid")).collect(Collectors.toList());
        // Requiring containment both ways means equal uid sets: stored [u1,u2] against staged
        // [u2,u1] matches, while staged [u1] does not.
        if (oldUidList.containsAll(uidList) && uidList.containsAll(oldUidList)) {
            modifyNameAndDesc(pageId, attachments, attachmentFileService, tempFileCache, attachmentInfo, attachmentHandler, cacheAttachments,tempPkId);
            return true;
        }
        return false;
    }

    /**
     * Collects at most one record: records whose dataid is not a Long are skipped, and the loop
     * stops at the first dataid equal to pkId.
     */
    private void getDataId(Long pkId, List<HashMap<String, Object>> cacheList,List<HashMap<String, Object>> dataList) {
        for (HashMap<String, Object> temp : cacheList) {
            Object dataIdObj = temp.get("dataid");
            if (!(dataIdObj instanceof Long)) {
                continue;
            }
            Long dataId = (Long) dataIdObj;
            if (dataId.equals(pkId)) {
                dataList.add(temp);
                break;
            }
        }
    }

    private void modifyNameAndDesc(String pageId, List<Map<String, Object>> attachments, FileService attachmentFileService, TempFileCache tempFileCache, Map<String, Object> attachmentInfo, AttacheHandlerService attachmentHandler,
                                   List<Map<String, Object>> cacheAttachments,long tempPkId) {
        // The current user id is written into lastModified of every changed attachment.
        long currUserId = RequestContext.get().getCurrUserId();
        // Collectors.toMap throws on duplicate keys, so uids must be unique within each list;
        // every staged uid must also exist in cacheAttachments, which both callers ensure.
        Map<Object, Map<String, Object>> newAttMap = attachments.stream().collect(Collectors.toMap(old -> old.get("uid"), old -> old));
        Map<Object, Map<String, Object>> cacheAttMap = cacheAttachments.stream().collect(Collectors.toMap(old -> old.get("uid"), old -> old));
        for (Map.Entry<Object, Map<String, Object>> entryMap : newAttMap.entrySet()) {
            // For each staged attachment whose name or description changed, the URL is reset and
            // the whole attachmentInfo is rewritten under tempPkId; the write is skipped when
            // tempPkId is 0.
            if(!nameAndDescEquals(cacheAttMap, entryMap)){
                Map<String, Object> attMapInfo = entryMap.getValue();
                BusinessUtils.reSetAttachmentUrl(attachmentFileService, tempFileCache, attMapInfo);
                attMapInfo.put("lastModified",currUserId);
                if(tempPkId!=0){
                    attachmentHandler.invokeAttachment(pageId, tempPkId, "", attachmentInfo);
                }
            }
        }
    }

    /**
     * A side is compared only when the new value is a String; a null or non-String new name counts
     * as equal, so new name null against old "a" still returns true.
     */
    private boolean nameAndDescEquals(Map<Object, Map<String, Object>> cacheAttMap, Map.Entry<Object, Map<String, Object>> entryMap) {
        Object key = entryMap.getKey();
        Map<String, Object> newMap = entryMap.getValue();
        Map<String, Object> oldMap = cacheAttMap.get(key);
        Object newObjName = newMap.get("name");
        Object oldObjName = oldMap.get("name");
        boolean nameEquals = true;
        boolean descEquals = true;
        if (newObjName instanceof String) {
            if(!newObjName.equals(oldObjName)) {
                nameEquals = false;
            }
        }
        Object objDesc = newMap.get("description");
        Object oldObjDesc = oldMap.get("description");
        if (objDesc instanceof String) {
            if(!objDesc.equals(oldObjDesc)) {
                descEquals = false;
            }
        }
        return nameEquals && descEquals;
    }

    /**
     * Builds the attachment change record, in which newvalue and oldvalue are the ids of the two
     * copies and displayname is empty.
     */
    private void addMapToCollect(long pkId, DynamicObject dynamicObject, String attachKey, Object newValue, Object oldValue, List<HashMap<String, Object>> collection,
                                 String entityName) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("entityName", entityName);
        map.put("dataid", pkId);
        String satus = dynamicObject.getString("datastatus");
        // isnew is true only when the record's datastatus is "-3".
        map.put("isnew", HRStringUtils.equals("-3", satus));
        map.put("groupname", tabList.get("groupname"));
        map.put("groupnumber", tabList.get("targetkey"));
        map.put("fieldtype", ATTACHMENT_PROP);
        map.put("displayname", "");
        map.put("fieldname", attachKey);
        map.put("newvalue", newValue);
        map.put("oldvalue", oldValue);
        map.put("reason", null);
        map.put("status", null);
        map.put("isNewModify", "1");
        // Stale records for the same id, field and group are removed first; if a record with the
        // same newvalue and status TRUE already exists, no duplicate is added.
        boolean needUpdate = removeDataIfNeedUpdate(collection, dynamicObject.getLong("id"), attachKey, map);
        if (needUpdate) {
            collection.add(map);
        }
        if(collection.size() > 0) {
            PageCacheUtils.getReformHomePageCache(this.getView()).put(tabList.get("groupname") + "-entrycache", SerializationUtils.toJsonString(collection));
            // The hasAttachChange-<entity>-<id> flag is set whenever the collection is non-empty,
            // even if it only holds records of other fields.
            PageCacheUtils.getReformHomePageCache(this.getView()).put("hasAttachChange" + "-" + entityName + "-" + dynamicObject.getLong("id"), Boolean.toString(true));
        }else {
            PageCacheUtils.getReformHomePageCache(this.getView()).remove(tabList.get("groupname") + "-entrycache");
        }
        // Syncs the rewritten cache through ApprovalHelper.
        ApprovalHelper.updateSyncCacheToDataBase(this.getView());
    }

    /**
     * 获取自定义字段
     */
    protected Map<String, List<DrawFormFieldDto>> getFlexFields() {
        // The default empty map makes formatFlexFields keep every configured field; subclasses
        // return non-empty lists to restrict them.
        return new HashMap<>(16);
    }

    /**
     * Fills tabList only when it is null or empty, and rebuilds the DTO list on every call.
     */
    public List<DrawFormFieldDto> getAllFieldList() {
        if(tabList == null || tabList.size() == 0 ) {
            tabList = getTabList();
        }
        List<DrawFormFieldDto> list = new ArrayList<>();
        List<Map<String, Object>> groups = (List<Map<String, Object>>) tabList.get("groups");
        // A config without groups yields an empty list, which later makes every attachment and
        // audit check find nothing.
        if (CollectionUtils.isEmpty(groups)) {
            return Lists.newArrayListWithExpectedSize(0);
        }
        groups.forEach(group -> list.addAll(formatFlexFields(group)));
        return list;
    }



    /**
     * 将表单的数据变更写入缓存
     */
    protected boolean putChangeToPageCache(List<DrawFormFieldDto> drawFormFields, String entityName, DynamicObject pageDy, DynamicObject dbDy) {
        // Returns true only when the add path reaches dealAddData.
        boolean isAddNew=false;
        try {
            // Audited fields are those that are visible, flagged for audit and belong to the saved
            // entity; when there are none, nothing is written and false is returned.
            List<DrawFormFieldDto> allAuditFields = drawFormFields.stream()
                    .filter(field -> !isFieldHidden(field) && field.getOrigPageId().equals(entityName) && field.isIsAudit()).collect(Collectors.toList());
            boolean needAudit = !CollectionUtils.isEmpty(allAuditFields);
            if(needAudit) {
                IPageCache pageCache = this.getView().getPageCache();
                IPageCache iPageCache = PageCacheUtils.getReformHomePageCache(this.getView());
                String entrycache = iPageCache.get(tabList.get("groupname") + "-entrycache");
                List<HashMap<String, Object>> collection = new ArrayList<>();
                if (HRStringUtils.isNotEmpty(entrycache)) {
                    // Records are parsed with JSONUtils here, whereas the attachment helpers use
                    // SerializationUtils.
                    collection = (List<HashMap<String, Object>>) JSONUtils.cast(entrycache, List.class);
                }
                Long boid = (Long) dbDy.get("boid");
                String datastatus = dbDy.getString("datastatus");
                // A null or zero boid, or a datastatus of "-3", sends the record down the add
                // path; every other record is treated as an update of existing data.
                if (boid == null || boid == 0 || "-3".equals(datastatus)) {
                    Iterator<DrawFormFieldDto> iterator = allAuditFields.iterator();
                    while (iterator.hasNext()) {
                        DrawFormFieldDto next = iterator.next();
                        if (next.getClassSimpleName().equals(ATTACHMENT_PROP)) {
                        }
                    }
                    if (allAuditFields.size() > 0) {
                        // 属性全部为附件且都没有值
                        boolean allMatch = allAuditFields.stream().allMatch(dto -> {
                            boolean equals = dto.getClassSimpleName().equals(ATTACHMENT_PROP);
                            String attachment = this.getPageCache().get(dto.getField());
                            boolean empty = HRStringUtils.isEmpty(attachment);
                            List<Map<String, Object>> attachments = new ArrayList<>();
                            if (equals && !empty) {
                                attachments = (List<Map<String, Object>>) SerializationUtils.fromJsonString(attachment, List.class);
                            }
                            return equals && (empty || attachments.size() == 0);
                        });
                        if (allMatch) {
                            return isAddNew;
                        }
                        // Any audited non-attachment field, or an attachment with staged items,
                        // makes the record count as new.
                        isAddNew =true;
                        dealAddData(allAuditFields, entityName, pageDy, dbDy, collection, boid, datastatus);
                    }
                } else {
                    dealUpdateData(allAuditFields, entityName, pageDy, dbDy, pageCache, collection, boid);
                }
                //移除隐藏字段的变更记录
                List<String> hiddenFields = allAuditFields.stream().filter(dto -> dto.isIsAudit() && isFieldHidden(dto)).map(dto -> dto.getField()).collect(Collectors.toList());
                Object dataId = this.getView().getFormShowParameter().getCustomParam("pkid");
                List<HashMap<String, Object>> newCollect = collection.stream().filter(map -> !hiddenFields.contains(map.get("fieldname")) || !dataId.equals(map.get("dataid"))).collect(Collectors.toList());
                // An empty result removes the cache key instead of storing an empty list.
                if (newCollect.size() > 0) {
                    iPageCache.put(tabList.get("groupname") + "-entrycache", SerializationUtils.toJsonString(newCollect));
                } else {
                    iPageCache.remove(tabList.get("groupname") + "-entrycache");
                }
                ApprovalHelper.updateSyncCacheToDataBase(this.getView());
            }
        }catch (IOException exception){
            // Failures are logged and swallowed, so afterSaveData goes on to save attachments; the
            // return value is whatever isAddNew was when the failure happened.
            logger.error("entrycache-case-error", exception);
        }catch (Exception exception){
            logger.error("entrycache-case-error", exception);
        }
        return isAddNew;
    }

    /**
     * Builds one update record per visible non-attachment audited field that exists on the DB
     * entity, whether or not its value changed.
     */
    private void dealUpdateData(List<DrawFormFieldDto> drawFormFields, String entityName, DynamicObject pageDy, DynamicObject dbDy, IPageCache pageCache, List<HashMap<String, Object>> collection, Long boid) throws Exception {
        Boolean sameWord = Boolean.TRUE;
        for (DrawFormFieldDto dto : drawFormFields) {
            if (dto.getClassSimpleName().equals(ATTACHMENT_PROP) || isFieldHidden(dto)) {
                continue;
            }

            String auditField = dto.getField();
            String propertyName=auditField;
            Object object=null;
            if(pageDy.getDataEntityType().getProperties().containsKey(propertyName)){
              object = pageDy.get(auditField);
            }else if(pageDy.getDataEntityType().getProperties().containsKey(auditField)) {
               object = pageDy.get(auditField);
            }

            // Fields missing from the DB entity produce no record and do not affect sameWord.
            if (!dbDy.getDynamicObjectType().getProperties().containsKey(propertyName)) {
                continue;
            }
            Object dbObject = dbDy.get(propertyName);
            // For base data fields, the _id values are compared instead of the objects.
            if (CommonUtil.isBaseDataType(
                FieldTypeEnum.getTypeClassObject(FieldTypeEnum.BASE_DATA.getCode()), dto.getClassSimpleName())) {
                object = pageDy.get(auditField + "_id");
                dbObject = dbDy.get(propertyName + "_id");
            }
            // Localized DB values are reduced to the current locale text, with null turned into
            // "", before comparison.
            if (dbObject instanceof OrmLocaleValue) {
                dbObject = ((OrmLocaleValue) dbObject).getLocaleValue();
                if(dbObject == null) {
                    dbObject = "";
                }

            }
            // sameWord stays false from the first differing field onward.
            sameWord = sameWord && CommonUtil.customObjectEquals(object, dbObject, "yyyy-MM-dd");
            HashMap<String, Object> map = new HashMap<>();
            map.put("entityName", entityName);
            // dataid is the record's boid rather than its id.
            map.put("dataid", dbDy.get("boid"));
            map.put("isnew", false);
            map.put("isdel", false);
            map.put("groupname", tabList.get("groupname"));
            map.put("groupnumber", tabList.get("targetkey"));
            map.put("fieldtype", dto.getClassSimpleName());
            map.put("displayname", dto.getName());
            map.put("fieldname", propertyName);
            map.put("newvalue", typeChange(object));
            // oldvalue is normalized from the raw DB property, not from the _id or locale value
            // used in the comparison.
            map.put("oldvalue", typeChange(dbDy.get(propertyName)));
            map.put("reason", null);
            map.put("status", null);
            map.put("isNewModify", "1");
            boolean needUpdate = removeDataIfNeedUpdate(collection, boid, propertyName, map);
            if (needUpdate) {
                collection.add(map);
            }
        }
        // The hasFieldChange-<entity>-<boid> flag records whether any compared field differed.
        PageCacheUtils.getReformHomePageCache(this.getView()).put("hasFieldChange" + "-" + entityName + "-" + dbDy.get("boid"), String.valueOf(!sameWord));
    }

    /**
     * The datastatus argument was read before this method overwrites it on dbDy, so it still
     * reflects the record's original status.
     */
    private void dealAddData(List<DrawFormFieldDto> drawFormFields, String entityName, DynamicObject pageDy, DynamicObject dbDy, List<HashMap<String, Object>> collection, Long boid, String datastatus) {
        // Sets datastatus "-3" and, when the entity has it, initstatus "2" on the DB object before
        // it is versioned.
        dbDy.set("datastatus", "-3");
        if (dbDy.getDataEntityType().getProperties().containsKey("initstatus")) {
            dbDy.set("initstatus", "2");
        }
        HisVersionParamBo hisVersionParamBo = new HisVersionParamBo();
        // The version is saved without taking effect immediately, using the no-time save version
        // type.
        hisVersionParamBo.setEffImmediately(false);
        hisVersionParamBo.setEntityNumber(entityName);
        hisVersionParamBo.setHisDyns(new DynamicObject[] {dbDy});
        hisVersionParamBo.setOperateType(EnumHisOperateType.NO_TIME_SAVE_VERSION.getType());
        long dataid=0;
        // A record not yet at "-3" is run through handleNoLineData; the boid of the first returned
        // object becomes dataid and the pkid custom param. Otherwise the existing boid is used.
        if (!"-3".equals(datastatus)) {
            NoLineTimeHisVersionChangeService instance = NoLineTimeHisVersionChangeService.getInstance();
             DynamicObject[] lineData = instance.handleNoLineData(hisVersionParamBo);
             dataid = (Long)lineData[0].get("boid");
            this.getView().getFormShowParameter().setCustomParam("pkid", dataid);
        }else {
             dataid = dbDy.getLong("boid");
        }
        for (DrawFormFieldDto dto : drawFormFields) {
            if (dto.getClassSimpleName().equals(ATTACHMENT_PROP)
                        || dto.getClassSimpleName().equals(ATTACHMENT_PROP)
                        // 隐藏字段不放入缓存
                        || isFieldHidden(dto)) {
                continue;
            }
            String auditField = dto.getField();
            HashMap<String, Object> map = new HashMap<>();
            map.put("entityName", entityName);
            map.put("dataid", dataid);
            map.put("isnew", true);
            map.put("isdel", false);
            map.put("groupname", tabList.get("groupname"));
            map.put("groupnumber", tabList.get("targetkey"));
            map.put("fieldtype", dto.getClassSimpleName());
            map.put("displayname", dto.getName());
            // On hrpi_pereduexpcert a field number is cut at its first "-", so "school-1" is
            // recorded as "school".
            String propertyName = auditField;
            if (entityName.equals("hrpi_pereduexpcert") && propertyName.contains(
                    "-")) {
                propertyName = propertyName.substring(0, propertyName.indexOf("-"));
            }
            map.put("fieldname", propertyName);
            // newvalue is read by the cut name first and by the full name second; if neither
            // exists the key is absent, which removeDataIfNeedUpdate treats as "".
            if (pageDy.getDataEntityType().getProperties().containsKey(propertyName)) {
                map.put("newvalue", typeChange(pageDy.get(propertyName)));
            }else if(pageDy.getDataEntityType().getProperties().containsKey(auditField)) {
                map.put("newvalue",typeChange(pageDy.get(auditField)));
            }
            map.put("oldvalue", null);
            map.put("reason", null);
            map.put("status", null);
            map.put("isNewModify","1");
            // Stale records are matched by the boid argument, not by the dataid computed above.
            boolean needUpdate = removeDataIfNeedUpdate(collection, boid, propertyName, map);
            if(needUpdate) {
                collection.add(map);
            }
            // The flag is written inside the loop, so it is set only when at least one field
            // produced a record.
            PageCacheUtils.getReformHomePageCache(this.getView()).put("hasFieldChange" + "-" + entityName + "-" + dbDy.get("boid"), String.valueOf(true));
        }
    }

    /**
     * 是否不展示
     */
    protected boolean isFieldHidden(DrawFormFieldDto dto) {
        // Default is false; subclasses override it to keep fields out of change records.
        return false;
    }

    /**
     * Normalizes values for JSON storage: base data becomes its id, localized text becomes the
     * current locale value, dates become epoch milliseconds, and multi base data becomes
     * ";"-joined ids, so ids 10 and 20 give "10;20".
     */
    private Object typeChange(Object obj) {
        if (obj instanceof DynamicObject) {
            return ((DynamicObject) obj).getLong("id");
        } else if (obj instanceof OrmLocaleValue) {
            return ((OrmLocaleValue) obj).getLocaleValue();
        } else if (obj instanceof MulBasedataDynamicObjectCollection){
            List<String> ids = ((MulBasedataDynamicObjectCollection) obj).stream().map(dy -> dy.get("fbasedataid_id").toString()).collect(Collectors.toList());
            return String.join(";",ids);
        } else if (obj instanceof Date) {
            return ((Date) obj).getTime();
        }
        return obj;
    }

    /**
     * Removes records with the same dataid and fieldname whose groupnumber equals the current
     * targetkey, and returns true so the caller adds the new record.
     */
    private boolean removeDataIfNeedUpdate(List<HashMap<String, Object>> collection, Long boid, String propertyName, HashMap<String, Object> map) {
        Iterator<HashMap<String, Object>> iterator = collection.iterator();
        while (iterator.hasNext()) {
            HashMap<String, Object> next = iterator.next();
            if (boid.equals(next.get("dataid")) && propertyName.equals(next.get("fieldname")) && tabList.get("targetkey").equals(next.get("groupnumber"))) {
                String nextNewValue = Optional.ofNullable(next).map(n -> n.getOrDefault("newvalue", "")).orElse("").toString();
                String mapNewValue = Optional.ofNullable(map).map(m -> m.getOrDefault("newvalue", "")).orElse("").toString();
                // A match with the same newvalue text and status TRUE returns false at once,
                // leaving that record and any later matches in place. Example: stored "x" with
                // status TRUE and new "x" return false; new "y" removes the stored record.
                if (HRStringUtils.equals(nextNewValue, mapNewValue) && Boolean.TRUE.equals(next.get("status"))) {
                    return false;
                }
                iterator.remove();
            }
        }
        return true;
    }

    /**
     * Hands the operation the variables EmployeeDataDealOP reads: cnfid, the home page's file view
     * (as getTabList finds it), and the person-model ids of the show parameter.
     */
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        OperateOption option = ((FormOperate) args.getSource()).getOption();
        DynamicObject fileview = PageCacheUtils.getHomePage(this.getView()).getModel().getDataEntity().getDynamicObject("fileview");
        if (fileview != null) {
            option.setVariableValue("cnfid", String.valueOf(fileview.getPkValue()));
        }
        for (String key : new String[] {"person", "employee", "cmpemp", "depemp"}) {
            Object value = this.getView().getFormShowParameter().getCustomParam(key);
            if (value != null) {
                option.setVariableValue(key, String.valueOf(value));
            }
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        // Nothing happens unless the operation result is present and successful.
        super.afterDoOperation(afterDoOperationEventArgs);
        OperationResult operationResult = afterDoOperationEventArgs.getOperationResult();
        if (Objects.nonNull(operationResult) && operationResult.isSuccess()) {
            String operateKey = afterDoOperationEventArgs.getOperateKey();
            switch (operateKey) {
                case "savehspm":
                    // After save, the dirty flag is cleared, a client callback with this form id
                    // is registered on the parent and flushed, and this page refreshes.
                    afterSaveData(afterDoOperationEventArgs);
                    this.getModel().setDataChanged(false);
                    this.getView().getParentView().addClientCallBack(this.getView().getFormShowParameter().getFormId());
                    this.getView().sendFormAction(this.getView().getParentView());
                    getView().invokeOperation("refresh");
                    break;
                case "abandonhspm":
                    // After abandon, both abandon buttons are hidden and the page refreshes; the
                    // parent is refreshed too unless it is hspm_myermanfilereform.
                    CommonUtil.cacheDealAfterAbandon(operationResult, this.getView());
                    this.getView().setVisible(Boolean.FALSE, new String[] {"abandonhspm","btn_abandon"});
                    getView().invokeOperation("refresh");
                    if (!this.getView().getParentView().getEntityId().equals("hspm_myermanfilereform")) {
                        refreshParentView();
                    }
                    break;
                case "deletehspm":
                    IPageCache pageCache = PageCacheUtils.getHomePageCache(this.getView());
                   // The home page cache holds the person under personId, as everywhere else.
                   this.getView().getFormShowParameter().setCustomParam("person", Long.valueOf(pageCache.get("personId")));
                   CommonUtil.afterDelete(operationResult, this.getView());
                   refreshParentView();
                    break;
                default:
                    break;
            }
        }
    }

    @Deprecated
    protected void afterSave(OperationResult operationResult) {

    }

    /**
     * Hook called from afterSaveData after pkid is set and before change records and attachments
     * are handled.
     */
    protected void saveRelatedInfo(AfterDoOperationEventArgs afterDoOperationEventArgs) {

    }

    protected void afterSaveData(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        OperationResult operationResult = afterDoOperationEventArgs.getOperationResult();
        String pageNumber = this.getView().getEntityId();
        List<Object> successPkIds = operationResult.getSuccessPkIds();
        HRBaseServiceHelper helper = new HRBaseServiceHelper(CommonUtil.getOriginNameByPageName(pageNumber));
        // Only the first successful pk is used; the saved record is reloaded from the origin
        // entity, not from the page entity.
        DynamicObject dynamicObject = helper.loadSingle(successPkIds.get(0));
        this.getView().getFormShowParameter().setCustomParam("pkid", successPkIds.get(0));
        saveRelatedInfo(afterDoOperationEventArgs);

        String personId = PageCacheUtils.getReformHomePageCache(this.getView()).get("personId");
        this.getView().getPageCache().put("person", personId);
        // personId must be present in the reform home page cache, since Long.parseLong fails
        // otherwise.
        this.getView().getFormShowParameter().setCustomParam("person", Long.parseLong(personId));
        // The config is fetched again on every save instead of reusing the lazily filled field.
        tabList = getTabList();
        if(tabList == null || tabList.isEmpty()) {
            // Without a config, only the standard attachment panel is saved, and no change records
            // are written.
            saveAttachments(CommonUtil.getOriginNameByPageName(pageNumber), dynamicObject, "attachmentpanelap_std");
            this.getModel().setDataChanged(false);
            if (this.getView().getParentView().getEntityId().equals("hspm_myermanfilereform")) {
                this.getView().setStatus(OperationStatus.VIEW);
            } else {
                refreshParentView();
            }
            return;
        }
        DynamicObject dataEntity = this.getView().getModel().getDataEntity();
        List<DrawFormFieldDto> allFieldList = getAllFieldList();
        // 保存表单的数据变更到缓存中
        putChangeToPageCache(allFieldList, CommonUtil.getOriginNameByPageName(pageNumber), dataEntity, dynamicObject);
        // The operation source is cast to Donothing to read its option.
        OperateOption option = ((Donothing) afterDoOperationEventArgs.getSource()).getOption();
        boolean codeSaveCert = option.containsVariable("savefromeduocr");
        if (codeSaveCert) {
            saveAttachmentsByOperate("hrpi_pereduexpcert", dynamicObject, afterDoOperationEventArgs);
            // The variable is removed after use so that a later run with the same option is not
            // routed to the certificate handler again.
            option.removeVariable("savefromeduocr");
        } else {
            // 保存界面附件字段
            saveAttachments(CommonUtil.getOriginNameByPageName(pageNumber), dynamicObject,
                "attachmentpanelap_std");
        }
        this.getModel().setDataChanged(false);
        // A page opened from hspm_myermanfilereform switches itself to VIEW; any other parent is
        // refreshed instead.
        if (this.getView().getParentView().getEntityId().equals("hspm_myermanfilereform")) {
            this.getView().setStatus(OperationStatus.VIEW);
        }else {
            refreshParentView();
        }

    }


    private void refreshParentView(){
        // invokeOperation queues the refresh on the parent, and sendFormAction pushes the parent's
        // queued actions to the client.
        this.getView().getParentView().invokeOperation("refresh");
        this.getView().sendFormAction(this.getView().getParentView());
    }

    protected Map<String, Object> getTabList() {
        Map<String, Object> hashMap = new HashMap<>();
        // The fileview of the home page's data entity identifies which configuration to load.
        DynamicObject fileview = PageCacheUtils.getHomePage(this.getView()).getModel().getDataEntity().getDynamicObject("fileview");
        if (fileview == null) {
            return new HashMap<>();
        }
        Object pkValue = fileview.getPkValue();
        hashMap.put("configId", pkValue);
        hashMap.put("employeeself", "1");
        // The fileview pk is sent as configId, together with employeeself "1", to getFileViewById;
        // the reply is a map whose data entry holds a mainentry list.
        Object invokeBizService = HRMServiceHelper.invokeBizService("hr", "hspm", "IFileViewConfigService", "getFileViewById", new Object[] {hashMap });
        HashMap<String, Object> data = (HashMap<String, Object>) ((HashMap<String, Object>)invokeBizService).get("data");
        if (data == null || data.size() == 0) {
            return new HashMap<>();
        }
        List<Map<String, Object>> mainentryList = (List<Map<String, Object>>) data.get("mainentry");
        String billFormId = null;
        String conditionField;
        // Mobile views match entries by groupnumber against the form id and assume a
        // MobileBillView; other views match pagenumber against the entity id.
        if(this.getView() instanceof IMobileView){
            conditionField = "groupnumber";
            billFormId = ((MobileBillView)this.getView()).getFormId();
        }else {
            conditionField = "pagenumber";
            billFormId = this.getView().getEntityId();
        }
        String finalBillFormId = billFormId;
        Optional<Map<String, Object>> first = mainentryList.stream().filter(ag -> ag.get(conditionField).equals(finalBillFormId)).findFirst();
        if (!first.isPresent()) {
            return new HashMap<>();
        }
        // Returns the first matching entry itself, so changes to tabList also change that map; a
        // missing fileview, data or match yields an empty map.
        return first.get();
    }



    /**
     * Overridable entry point; the default only stages the removal.
     */
    @Override
    public void remove(UploadEvent evt) {
        defaultRemoveAttachment(evt);
    }

    /**
     * Overridable entry point; the default only stages the upload.
     */
    @Override
    public void upload(UploadEvent evt) {
        defaultUploadAttachment(evt);
    }

    /**
     * 配置化表单默认实现：单据附件上传
     *
     * @param evt 上传事件
     */
    protected void defaultUploadAttachment(UploadEvent evt) {
        // Uploaded items arrive as maps and are appended to the list staged under the callback
        // key; a cached [a] plus upload b becomes [a,b].
        Object[] attachs = evt.getUrls(); // 上传附件
        List<Map<String, Object>> attachments = new ArrayList<>(attachs.length);
        String callbackKey = evt.getCallbackKey(); // 获取回调时使用的键值
        String attachJsonString = this.getPageCache().get(callbackKey);
        if (!HRStringUtils.isEmpty(attachJsonString)) {
            attachments = (List<Map<String, Object>>) SerializationUtils.fromJsonString(attachJsonString, List.class);
        }
        // 缓存中保存上传后的附件
        List<Map<String, Object>> finalAttachments = attachments;
        Arrays.stream(attachs).map(attObj -> (Map<String, Object>)attObj).forEach( attachment ->{
            finalAttachments.add(attachment);
        });
        this.getPageCache().put(callbackKey, SerializationUtils.toJsonString(finalAttachments));
        // isAttachChanged is set to "1" on every upload, however many items arrive.
        this.getPageCache().put("isAttachChanged", "1");
    }

    /**
     * 配置化表单默认实现：单据附件移除
     *
     * @param evt 移除事件
     */
    protected void defaultRemoveAttachment(UploadEvent evt) {
        // Only the first item of the event is handled.
        Object[] attachs = evt.getUrls(); // 附件url
        Map<String, Object> attachment = (Map<String, Object>) attachs[0];
        Object removeUid = attachment.get("uid");
        String removeUidString = this.getPageCache().get("removeUid");
        Set<String> removeUidSet = new HashSet<>(attachs.length);
        if(!HRStringUtils.isEmpty(removeUidString)) {
            removeUidSet = (Set<String>) SerializationUtils.fromJsonString(removeUidString, Set.class);
        }
        // The uid is stored as a string in one removeUid set shared by all panels;
        // doSaveAttachments applies the set only when attachments are saved without audit.
        removeUidSet.add(removeUid.toString());
        String callbackKey = evt.getCallbackKey();
        String attachJsonString = this.getPageCache().get(callbackKey);
        this.getPageCache().put("removeUid", SerializationUtils.toJsonString(removeUidSet));
        // The staged list under the callback key, if there is one, is filtered by uid and written
        // back.
        if (!HRStringUtils.isEmpty(attachJsonString)) {
            List<Map<String, Object>> attachments = (List<Map<String, Object>>) SerializationUtils.fromJsonString(attachJsonString, List.class);
            List<Map<String, Object>> saveAttachments = attachments.stream().filter(attach -> !attach.get("uid").equals(removeUid)).collect(Collectors.toList());
            this.getPageCache().put(callbackKey, SerializationUtils.toJsonString(saveAttachments));
        }
        this.getPageCache().put("isAttachChanged", "1");
    }

    /**
     * 设置附件控件
     */
    protected void setAttachment(String formId) {
        // New records have no stored attachments, so nothing is loaded.
        if (this.getView().getFormShowParameter().getStatus().equals(OperationStatus.ADDNEW)) {
            return;
        }
        String attachKey = "attachmentpanelap_std";
        List<DrawFormFieldDto> drawFormFields = getAllFieldList();
        Optional<DrawFormFieldDto> attFiled = drawFormFields.stream().filter(dto -> ATTACHMENT_PROP.equals(dto.getClassSimpleName())).findFirst();
        if (!attFiled.isPresent()) {
            return;
        }
        // 设置附件控件是否锁定
        if (this.getView().getFormShowParameter().getStatus().equals(OperationStatus.VIEW)) {
            this.getView().setEnable(Boolean.FALSE, new String[] {attachKey});
        } else {
            this.getView().setEnable(Boolean.TRUE, new String[] {attachKey});
        }

        // From here on, the configured attachment field key is used instead of the standard panel
        // key.
        attachKey = attFiled.get().getField();
        AttachmentPanel attachmentEdit = this.getView().getControl(attachKey);
        if (attachmentEdit == null) {
            return;
        }
        List<Map<String, Object>> attachmentData = attachmentEdit.getAttachmentData();
        // The loaded list is pushed to the client as the control's v property and staged under the
        // field key, so a save without edits re-submits the same list.
        attachmentData = AttachmentServiceHelper.getAttachments(formId, this.getModel().getValue("id"), attachKey, this.getView() instanceof IMobileView);
        IClientViewProxy proxy = attachmentEdit.getView().getService(IClientViewProxy.class);
        proxy.setFieldProperty(attachmentEdit.getKey(), "v", attachmentData);
        this.getView().getPageCache().put(attachKey, SerializationUtils.toJsonString(attachmentData));
        tabList = getTabList();
        if(tabList == null || tabList.isEmpty()) {
            return;
        }
        Long pkId = (Long) this.getModel().getValue("id");
        // Pending records are read from the home page cache here, while the save path writes them
        // to the reform home page cache.
        String entrycache = PageCacheUtils.getHomePageCache(this.getView()).get(tabList.get("groupname") + "-entrycache");
        List<HashMap<String, Object>> collection = new ArrayList<>();
        if (HRStringUtils.isNotEmpty(entrycache)) {
            collection = (List<HashMap<String, Object>>) SerializationUtils.fromJsonString(entrycache, List.class);
        }
        String finalAttachKey = attachKey;
        // Looks for an open record for this record id, field and entity; records marked isdel are
        // skipped.
        Optional<HashMap<String, Object>> first = collection.stream().filter(map -> map.get("dataid").equals(pkId)
            && map.get("fieldname").equals(finalAttachKey) && map.get("entityName").equals(formId) && !Boolean.TRUE.equals(map.get("isdel"))).findFirst();
        if(first.isPresent()) {
            Object newValue = first.get().get("newvalue");
            // newvalue holds the id of the attachment copy made by step 4 of doSaveAttachments, so
            // the pending version replaces the stored one on screen.
            if (newValue != null && HRStringUtils.isNotEmpty(String.valueOf(newValue))) {
                List<Map<String, Object>> attachments = AttachmentServiceHelper.getAttachments(formId, newValue, attachKey, this.getView() instanceof IMobileView);
                for(Map<String, Object> attachmentMap : attachments){
                    attachmentMap.put("visible", "1111");
                }
                proxy.setFieldProperty(attachmentEdit.getKey(), "v", attachments);
                this.getView().getPageCache().put(attachKey, SerializationUtils.toJsonString(attachments));
                String cacheJsonString = this.getPageCache().get("TampAttCache" + this.getView().getPageId());
                Map<String, Object> attachmentInfo = StringUtils.isNotEmpty(cacheJsonString) ? (Map<String, Object>)SerializationUtils.fromJsonString(cacheJsonString, Map.class) : new HashMap<>();
                // The pending list is also stored under TampAttCache plus the page id, from which
                // doSaveAttachments copies names and descriptions onto staged items.
                attachmentInfo.put(attachKey, attachments);
                cacheJsonString = SerializationUtils.toJsonString(attachmentInfo);
                this.getPageCache().put("TampAttCache" + this.getView().getPageId(), cacheJsonString);
            }
        }
    }
}
