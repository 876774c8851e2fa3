/*
 * Drives the per-field behaviour of mobile personnel-file forms from a "tab list" map: a list of
 * groups, each holding field maps with number, type, isaudit, isedit, isrequired and embednumber
 * entries. getGroups and getFields unwrap that nesting, and the other walkers loop over it to find
 * audit fields, collect keys, or set enable state, must-input flags and audit-label styles on a
 * view. The tab list passes between views as JSON in the "params" custom parameter, written by
 * setMulViewParam and read back by getTabListFromView. Other methods open floating mobile bill
 * pages and hide tab pages of the home view. The rest track per-certificate-type flags as a JSON
 * map under the "advconap_" page-cache key, which initAdvconapCert is expected to create before it
 * is updated.
 */
package kd.sdk.hr.hspm.common.reform;

import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.bill.MobileBillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.ShowType;
import kd.bos.form.container.FormRoot;
import kd.bos.form.container.Tab;
import kd.bos.form.container.TabPage;
import kd.bos.form.control.Control;
import kd.bos.form.control.embedform.EmbedForm;
import kd.bos.form.field.FieldEdit;
import kd.bos.list.MobileListShowParameter;
import kd.bos.metadata.AbstractMetadata;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.form.ControlAp;
import kd.bos.metadata.form.FormMetadata;
import kd.bos.metadata.form.control.AttachmentPanelAp;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.sdk.hr.hspm.common.enums.FieldTypeEnum;
import kd.sdk.hr.hspm.common.utils.ApprovalEntityUtils;
import kd.sdk.hr.hspm.common.utils.PageCacheUtils;
import kd.sdk.hr.hspm.common.utils.ParamAnalysisUtil;

public class ManFileFormMobHelper {

    /**
     * 给字段设置审核标识样式
     *
     * @param view 当前页面
     * @param key 字段key
     * @param isPic 是否图片字段
     */
    public static void setCustomStyle(IFormView view, String key, boolean isPic) {

        HashMap<String, Object> fieldMap = new HashMap<>();
        // The style depends on the parent form id of the home page found through PageCacheUtils:
        // the PC file form gets the PC layout, and every other parent gets the mobile layout.
        String parentFormId = PageCacheUtils.getHomePage(view).getFormShowParameter().getParentFormId();
        String customStyle;
        if ("hspm_myermanfilereform".equals(parentFormId)) {
            customStyle = getCustomStylePC(isPic);
        } else {
            customStyle = getCustomStyle(isPic);
        }
        // The packed style from getStyleToBase64 is set as the control's "cstyles" metadata, and
        // updateControlMetadata applies it only to the control with this key.
        fieldMap.put("cstyles", customStyle);
        view.updateControlMetadata(key, fieldMap);
    }

    public static void setCustomStyleReject(IFormView view, String key, boolean isPic) {

        HashMap<String, Object> fieldMap = new HashMap<>();
        // Unlike setCustomStyle, this reads the home page's own form id rather than its parent's.
        // Outside that form the plain review style is used, so the reject label only appears
        // there.
        String parentFormId = PageCacheUtils.getHomePage(view).getFormShowParameter().getFormId();
        String customStyle;
        if ("hspm_myermanfilereform".equals(parentFormId)) {
            customStyle = getCustomStylePCReject(isPic);
        } else {
            customStyle = getCustomStyle(isPic);
        }
        fieldMap.put("cstyles", customStyle);
        view.updateControlMetadata(key, fieldMap);
    }

    private static String getCustomStyle(boolean isPic) {

        // The localized label text is substituted for the single %s in the content rule, so the
        // after pseudo-element of the control's first div shows it.
        String review = ResManager.loadKDString("【审】", "FieldContainerViewService_0", "sdk-hr", new Object[0]);
        String styleStr = null;
        String pre = "$ >div:first-child:after{\n" +
                "      content: '%s';\n" +
                "      font-family: PingFangSC-Regular;\n" +
                "      font-size: 12px;\n" +
                "      color: #FF854D;\n" +
                "      letter-spacing: 0;\n" +
                "      text-align: center;\n" +
                "      line-height: 16px;\n" +
                "      font-weight: 400;\n";
        // Picture fields get a fixed 47px label width; other fields size to the text with width
        // auto.
        if (isPic) {
            styleStr = pre +
                    "      width: 47px;\n";
        } else {
            styleStr = pre +
                    "      width: auto;\n";
        }
        // The mobile layout is 16px high with a 4px left margin, while the PC variants use 20px
        // and 2px.
        String end = "      height: 16px;\n" +
                "      margin-left: 4px;\n" +
                "      padding-top: 0px;\n" +
                " }";

        // String.format with Locale.ROOT only fills the one %s placeholder, because the CSS text
        // has no other format specifiers.
        return getStyleToBase64(String.format(Locale.ROOT, styleStr + end, review));

    }

    private static String getCustomStylePC(boolean isPic) {

        String review = ResManager.loadKDString("【审】", "FieldContainerViewService_0", "sdk-hr", new Object[0]);
        String styleStr = null;
        String pre = "$ >div:first-child:after{\n" +
                "      content: '%s';\n" +
                "      font-family: PingFangSC-Regular;\n" +
                "      font-size: 12px;\n" +
                "      color: #FF854D;\n" +
                "      letter-spacing: 0;\n" +
                "      text-align: center;\n" +
                "      line-height: 16px;\n" +
                "      font-weight: 400;\n";
        // On PC, non-picture labels get a fixed 30px width instead of auto, and pictures keep
        // 47px.
        if (isPic) {
            styleStr = pre +
                    "      width: 47px;\n";
        } else {
            styleStr = pre +
                    "      width: 30px;\n";
        }
        String end = "      height: 20px;\n" +
                "      margin-left: 2px;\n" +
                "      padding-top: 0px;\n" +
                " }";

        return getStyleToBase64(String.format(Locale.ROOT, styleStr + end, review));

    }

    private static String getCustomStylePCReject(boolean isPic) {

        // The reject label has its own resource key, and its width is fixed at 50px because isPic
        // is never read in this method.
        String review = ResManager.loadKDString("【驳回】", "FieldContainerViewService_7", "sdk-hr", new Object[0]);
        String styleStr = "";
        String pre = "$ >div:first-child:after{\n" +
                "      content: '%s';\n" +
                "      font-family: PingFangSC-Regular;\n" +
                "      font-size: 12px;\n" +
                "      color: #FF854D;\n" +
                "      letter-spacing: 0;\n" +
                "      text-align: center;\n" +
                "      line-height: 16px;\n" +
                "      font-weight: 400;\n";
        styleStr = pre +
                "      width: 50px;\n";
        String end = "      height: 20px;\n" +
                "      margin-left: 2px;\n" +
                "      padding-top: 0px;\n" +
                " }";

        return getStyleToBase64(String.format(Locale.ROOT, styleStr + end, review));

    }

    private static String getStyleToBase64(String customCss) {

        // Wraps the CSS in a JSON object with "type" set to the string "0" and the CSS under
        // "content", serializes it with fastjson, then Base64-encodes the bytes. getBytes() uses
        // the platform default charset, which matters for the non-ASCII label text.
        JSONObject customStyleMap = new JSONObject();
        customStyleMap.put("type", "0");
        customStyleMap.put("content", customCss);
        return Base64.getEncoder().encodeToString(customStyleMap.toJSONString().getBytes());
    }

    /**
     * 获取当前分组视图tabList
     *
     * @param mainEntryList
     * @param billFormId
     * @return
     */
    public static Map<String, Object> getTabListByMainEntryList(List<Map<String, Object>> mainEntryList, String billFormId) {

        // Returns the first entry whose "groupnumber" equals billFormId, so billFormId must be
        // non-null. With no match it returns an empty map rather than null, so callers can call
        // get directly.
        for (Map<String, Object> entry : mainEntryList) {
            Object groupNumber = entry.get("groupnumber");
            if (billFormId.equals(groupNumber)) {
                return entry;
            }
        }
        return Maps.newHashMapWithExpectedSize(0);

    }

    /**
     * 获取当前视图分组名称
     *
     * @param mainEntryList
     * @param billFormId
     * @return
     */
    public static String getGroupNameByMulView(List<Map<String, Object>> mainEntryList, String billFormId) {

        // A missing group and a missing "groupname" both yield an empty string; String.valueOf
        // turns any other value into text.
        Map<String, Object> tabListMap = ManFileFormMobHelper.getTabListByMainEntryList(mainEntryList, billFormId);
        Object groupName = tabListMap.get("groupname");
        if (Objects.nonNull(groupName)) {
            return String.valueOf(groupName);
        }
        return "";
    }

    /**
     * 判断当前view是否存在需要审核项
     *
     * @param tabList 当前view tab json对象
     * @return true 存在审核项;false 不存在审核项
     */
    public static boolean existAuditField(Map<String, Object> tabList) {

        // Stops at the first field whose "isaudit" is Boolean.TRUE; a string "true" or a missing
        // flag does not count. Null group or field lists are skipped, so an empty or malformed tab
        // list yields false.
        List<Map<String, Object>> groups = getGroups(tabList);
        // 存在分组
        if (!CollectionUtils.isEmpty(groups)) {
            // 循环一级分组
            for (Map<String, Object> group : groups) {
                List<Map<String, Object>> fieldList = getFields(group);
                // 循环二级字段
                if (!CollectionUtils.isEmpty(fieldList)) {
                    for (Map<String, Object> field : fieldList) {
                        if (Boolean.TRUE.equals(field.get("isaudit"))) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;

    }

    /**
     * 返回所有审核项字段key
     *
     * @return 当前view 审核项字段key List
     */
    public static List<String> getAllAuditFieldKeyList(Map<String, Object> tabList) {

        //当前视图中所有审核项list
        List<String> auditFieldKeyList = Lists.newArrayListWithExpectedSize(16);
        List<Map<String, Object>> groups = getGroups(tabList);

        if (!CollectionUtils.isEmpty(groups)) {
            for (Map<String, Object> group : groups) {
                List<Map<String, Object>> fieldList = getFields(group);
                if (!CollectionUtils.isEmpty(fieldList)) {
                    for (Map<String, Object> field : fieldList) {
                        if (Boolean.TRUE.equals(field.get("isaudit"))) {
                            // String.valueOf turns a missing number into the text "null" rather
                            // than a null entry. Keys are listed group by group in field order,
                            // with duplicates kept.
                            auditFieldKeyList.add(String.valueOf(field.get("number")));
                        }
                    }
                }

            }
        }

        return auditFieldKeyList;
    }

    /**
     * 判断当前视图中审核项字段key列表是否为空
     *
     * @param tabList 当前视图
     * @return true 不存在审核项; false 存在审核项
     */
    public static boolean hasAuditField(Map<String, Object> tabList) {
        // Returns true when no audit keys are found, the opposite sense of existAuditField for the
        // same tab list.
        return CollectionUtils.isEmpty(getAllAuditFieldKeyList(tabList));
    }


    /**
     * 判断当前view当前是否存在单据状态不为审核通过的单据
     *
     * @param view    当前字段权限配置页面
     * @param tabList 单据实体信息
     * @return true 存在; false 不存在
     */
    public static boolean isExistNotPassBill(IFormView view, Map<String, Object> tabList) {
        return isExistNotPassBill(view, tabList, false);
    }

    /**
     * 适用附件
     * 判断当前view当前是否存在单据状态不为审核通过的单据
     *
     * @param view       当前字段权限配置页面
     * @param tabList    单据实体信息
     * @param onlyAttach 是否附件类型审核
     * @return true 存在; false 不存在
     */
    public static boolean isExistNotPassBill(IFormView view, Map<String, Object> tabList, boolean onlyAttach) {
        return false;
    }

    public static void setVisibleByBillStatus(IFormView view) {

    }

    /**
     * 给当前页面字段添加审核标识和可编辑状态
     *
     * @param view    当前字段权限配置页面
     * @param tabList 当前视图实体
     */
    public static void addAuditLabelAndEditAndMustInputForField(IFormView view, Map<String, Object> tabList) {
        // Each field goes through three steps in order: audit style, enable state, then
        // must-input. The continue for attachments and the head picture comes after setEnable, so
        // those fields still get their enable state.
        List<Map<String, Object>> groups = getGroups(tabList);
        if (!CollectionUtils.isEmpty(groups)) {
            for (Map<String, Object> group : groups) {
                List<Map<String, Object>> fieldList = getFields(group);
                if (!CollectionUtils.isEmpty(fieldList)) {
                    for (Map<String, Object> field : fieldList) {
                        String number = String.valueOf(field.get("number"));
                        String fieldType = String.valueOf(field.get("type"));
                        if (Boolean.TRUE.equals(field.get("isaudit"))) {
                            // Picture fields are skipped for styling even when audited, so
                            // setCustomStyle is only ever reached with isPic false.
                            boolean isPic = FieldTypeEnum.PICTURE.getType().equals(fieldType);
                            if (!isPic) {
                                setCustomStyle(view, number, isPic);
                            }

                        }
                        // 设置编辑状态
                        boolean isEdit = (boolean) field.get("isedit");
                        // isedit and isrequired are cast straight to boolean, so every field map
                        // must carry both as Booleans; a missing value fails on unboxing.
                        view.setEnable(isEdit, number);

                        //设置必录状态  isrequired
                        boolean isRequired = (boolean) field.get("isrequired");

                        //附件类型控件或者人员头像控件不设置必录项
                        boolean isAttachmentPanelAp = FieldTypeEnum.ATTACHMENT.getType().equals(fieldType);
                        boolean isHeadSculpture = "headsculpture".equals(number);
                        if (isAttachmentPanelAp || isHeadSculpture) {
                            continue;
                        }
                        // A null control is skipped, but a control that is not a FieldEdit would
                        // fail the cast.
                        FieldEdit control = view.getControl(number);
                        if (Objects.nonNull(control)) {
                            control.setMustInput(isRequired);
                        }


                    }
                }

            }
        }

    }

    /**
     * 人脸采集类型特殊处理
     *
     * @param view    当前页面
     * @param tabList 当前视图实体
     */
    public static void addAuditLabelAndEditAndMustInputForPercre(IFormView view, Map<String, Object> tabList) {

        // Face-collection flags act on companion controls: the required and check flags toggle the
        // visibility of separate label keys instead of styling the image field.
        List<Map<String, Object>> groups = getGroups(tabList);
        if (!CollectionUtils.isEmpty(groups)) {
            for (Map<String, Object> group : groups) {
                List<Map<String, Object>> fieldList = getFields(group);
                if (fieldList == null || fieldList.isEmpty()) {
                    continue;
                }
                // Indexes this group's fields by number. Two fields with the same number make
                // Collectors.toMap throw IllegalStateException, and a missing number becomes the
                // key "null".
                Map<String, Map<String, Object>> fieldNumberVsValueMap = fieldList.stream().collect(Collectors.toMap(field -> String.valueOf(field.get("number")), field -> field));
                // 如果包含人脸照片字段
                if (fieldNumberVsValueMap.containsKey("faceimage")) {
                    Map<String, Object> faceImageField = fieldNumberVsValueMap.get("faceimage");
                    // All three face-image flags are unboxed without null checks, so each must be
                    // present as a Boolean.
                    boolean isEdit = (boolean) faceImageField.get("isedit");
                    view.setEnable(isEdit ,"faceimage");
                    boolean isRequired = (boolean) faceImageField.get("isrequired");
                    view.setVisible(isRequired, "faceimagerequiredlabel");
                    boolean isAudit = (boolean) faceImageField.get("isaudit");
                    view.setVisible(isAudit, "faceimagechecklabel");
                }

                // 如果包含人脸反照片字段
                if (fieldNumberVsValueMap.containsKey("reverseimage")) {
                    // The reverse image follows the same steps with its own enable key and label
                    // keys.
                    Map<String, Object> reverseImageField = fieldNumberVsValueMap.get("reverseimage");
                    boolean isEdit = (boolean) reverseImageField.get("isedit");
                    view.setEnable(isEdit ,"reverseimage");
                    boolean isRequired = (boolean) reverseImageField.get("isrequired");
                    view.setVisible(isRequired, "reverseimagerequirelabel");
                    boolean isAudit = (boolean) reverseImageField.get("isaudit");
                    view.setVisible(isAudit, "reverseimagechecklabel");
                }



            }
        }

    }

    /**
     * 获取当前页面附件字段key
     *
     * @param view 当前页面
     * @return 补录页面所有附件控件里key
     */
    public static List<String> getAttachmentKeyList(IFormView view) {

        List<String> attachmentKeyList = Lists.newArrayListWithExpectedSize(16);
        // Resolves the metadata id from the current form number and loads the runtime form
        // metadata; anything that is not FormMetadata yields an empty list.
        String entityKeyId = MetadataDao.getIdByNumber(view.getFormShowParameter().getFormId(), MetaCategory.Form);
        AbstractMetadata entityData = MetadataDao.readRuntimeMeta(entityKeyId, MetaCategory.Form);
        if (entityData instanceof FormMetadata) {
            List<ControlAp<?>> apList = ((FormMetadata) entityData).getItems();
            if (!CollectionUtils.isEmpty(apList)) {
                // Each item returned by getItems is checked, and every AttachmentPanelAp adds its
                // key in metadata order.
                for (ControlAp ap : apList) {
                    String key = ap.getKey();
                    if (ap instanceof AttachmentPanelAp) {
                        attachmentKeyList.add(key);
                    }
                }
            }
        }

        return attachmentKeyList;
    }

    /**
     * 获取当前视图所有字段key
     *
     * @param tabList 当前视图
     * @return 当前页面可见字段key list
     */
    public static List<String> getAllFieldKeyByTabList(Map<String, Object> tabList) {

        //当前视图所有字段key
        List<String> visibleFieldNumList = Lists.newArrayListWithExpectedSize(16);
        List<Map<String, Object>> groups = ManFileFormMobHelper.getGroups(tabList);
        if (!CollectionUtils.isEmpty(groups)) {
            for (Map<String, Object> group : groups) {
                List<Map<String, Object>> fieldList = ManFileFormMobHelper.getFields(group);
                if (!CollectionUtils.isEmpty(fieldList)) {
                    for (Map<String, Object> field : fieldList) {
                        // The number is cast to String, so a non-string value fails and a missing
                        // one adds null. Every field is included, because no visibility flag is
                        // read.
                        String number = (String) field.get("number");
                        visibleFieldNumList.add(number);
                    }
                }
            }
        }

        return visibleFieldNumList;
    }

    /**
     * 获取当前视图可看见所有字段key列表
     *
     * @param tabList 当前视图
     * @param subPage 当前子页面标识
     * @return 当前页面可见字段key list
     */
    public static List<String> getSubPageFieldKeyByTabList(Map<String, Object> tabList, String subPage) {

        List<String> visibleFieldNumList = Lists.newArrayListWithExpectedSize(16);
        List<Map<String, Object>> groups = ManFileFormMobHelper.getGroups(tabList);
        if (!CollectionUtils.isEmpty(groups)) {
            for (Map<String, Object> group : groups) {
                List<Map<String, Object>> fieldList = ManFileFormMobHelper.getFields(group);
                if (!CollectionUtils.isEmpty(fieldList)) {
                    for (Map<String, Object> field : fieldList) {
                        // Keeps only fields whose "embednumber" equals subPage. subPage must be
                        // non-null, and fields without an embednumber never match.
                        String embedNumber = (String) field.get("embednumber");
                        if (subPage.equals(embedNumber)) {
                            String number = (String) field.get("number");
                            visibleFieldNumList.add(number);
                        }
                    }
                }
            }
        }

        return visibleFieldNumList;
    }

    public static Map<String, Object> getFieldFromTabList(Map<String, Object> tabList, String fieldKey) {

        List<Map<String, Object>> groups = getGroups(tabList);
        if (!CollectionUtils.isEmpty(groups)) {
            for (Map<String, Object> group : groups) {
                List<Map<String, Object>> fieldList = getFields(group);
                if (!CollectionUtils.isEmpty(fieldList)) {
                    for (Map<String, Object> field : fieldList) {
                        String number = (String) field.get("number");
                        // Returns the first field with this number across all groups; with no
                        // match it returns an empty LinkedHashMap, never null.
                        if (fieldKey.equals(number)) {
                            return field;
                        }
                    }
                }
            }
        }


        return Maps.newLinkedHashMapWithExpectedSize(0);
    }

    /**
     * 获取当前视图一级分组数据
     *
     * @param tabList
     * @return
     */
    public static List<Map<String, Object>> getGroups(Map<String, Object> tabList) {

        // Returns null, not an empty list, when the map is empty or "groups" is not a List, and
        // every caller guards with CollectionUtils.isEmpty.
        return ParamAnalysisUtil.getGroups(tabList);
    }

    /**
     * 获取分组字段信息
     *
     * @param group
     * @return
     */
    public static List<Map<String, Object>> getFields(Map<String, Object> group) {

        // Follows the same contract as getGroups for one group's "fields" entry: it returns null
        // when the entry is absent or not a List.
        return ParamAnalysisUtil.getFields(group);
    }

    /**
     * 服务初始化渲染弹窗
     *
     * @param view 弹窗view
     */
    public static void setMulViewParam(IFormView view) {

        // Copies the home page's "cnfjson" cache entry into this view's own page cache.
        IPageCache homePageCache = PageCacheUtils.getHomePageCache(view);
        String cnfStr = homePageCache.get("cnfjson");
        view.getPageCache().put("cnfjson", cnfStr);

        // Stores the tab list as a JSON string under "params", the same key getTabListFromView
        // parses back into a map.
        Map<String, Object> tabList = ApprovalEntityUtils.getTabList(view);
        view.getFormShowParameter().setCustomParam("params", SerializationUtils.toJsonString(tabList));

    }

    /**
     * 点击审核项按钮显示原始表单页面
     *
     * @param view 当前手机端表单服务
     */
    public static void showEditPage(IFormView view) {

        IFormView parentView = view.getParentView();
        String formId = parentView.getFormShowParameter().getFormId();
        // Opens nothing unless the direct parent view is the mobile file form.
        if (!"hspm_ermanfilemob".equals(formId)) {
            return;
        }

        // 手机端ER-表单
        MobileBillShowParameter billShowParameter = new MobileBillShowParameter();
        billShowParameter.getOpenStyle().setShowType(ShowType.Floating);
        // Custom params are copied first so that the cus_status set afterwards overrides any
        // copied value under that key.
        billShowParameter.setCustomParams(view.getFormShowParameter().getCustomParams());
        billShowParameter.setFormId(view.getFormShowParameter().getFormId());
        billShowParameter.setHasRight(true);

        // The data entity's "id" becomes the primary key, so the floating page opens the same
        // record under the current form id in edit mode.
        long pkId = view.getModel().getDataEntity().getLong("id");
        billShowParameter.setPkId(pkId);
        billShowParameter.setCustomParam("cus_status", "cus_edit");
        billShowParameter.setStatus(OperationStatus.EDIT);
        view.showForm(billShowParameter);

    }

    public static void showAddNewPage(IFormView view) {

        // 手机端-表单
        MobileBillShowParameter billShowParameter = new MobileBillShowParameter();
        billShowParameter.getOpenStyle().setShowType(ShowType.Floating);
        billShowParameter.setCustomParams(view.getFormShowParameter().getCustomParams());

        // Requires the view to have been opened with a MobileListShowParameter; its bill form id,
        // not the view's own form id, chooses the bill to open.
        MobileListShowParameter formShowParameter = (MobileListShowParameter) view.getFormShowParameter();
        String billFormId = formShowParameter.getBillFormId();
        billShowParameter.setFormId(billFormId);
        billShowParameter.setHasRight(true);
        billShowParameter.setCustomParam("cus_status", "cus_addnew");
        billShowParameter.setStatus(OperationStatus.ADDNEW);
        // For the education form only, it passes the certificate type ids flagged "1" in the
        // parent view's "advconap_" cache (level "2"), serialized as JSON.
        if ("hspm_pereduexpcert_fmob".equals(billFormId)) {
            Set<String> existType = ManFileFormMobHelper.hasAttachmentEducerttypeIdSet(view, "2");
            billShowParameter.setCustomParam("hasReformAttachEducerttype", SerializationUtils.toJsonString(existType));
        }
        view.showForm(billShowParameter);


    }

    public static void showAddNewPageForEdu(IFormView view) {

        // 手机端-表单
        MobileBillShowParameter billShowParameter = new MobileBillShowParameter();
        billShowParameter.getOpenStyle().setShowType(ShowType.Floating);
        billShowParameter.setCustomParams(view.getFormShowParameter().getCustomParams());

        // Works like showAddNewPage but always opens the education form and passes no certificate
        // type set.
        String billFormId = "hspm_pereduexpcert_fmob";
        billShowParameter.setFormId(billFormId);
        billShowParameter.setHasRight(true);
        billShowParameter.setCustomParam("cus_status", "cus_addnew");
        billShowParameter.setStatus(OperationStatus.ADDNEW);
        view.showForm(billShowParameter);


    }

    /**
     * 判断当前是否从主表单进入view
     *
     * @param view
     * @return
     */
    public static boolean isHomeShow(IFormView view) {
        // A null view or a missing parent returns false; only the mobile file form as direct
        // parent counts.
        if (Objects.nonNull(view)) {
            IFormView parentView = view.getParentView();
            if (Objects.nonNull(parentView)) {
                String formId = parentView.getFormShowParameter().getFormId();
                if ("hspm_ermanfilemob".equals(formId)) {
                    return true;
                }
            }
        }
        return false;
    }

    public static Map<String, Object> getTabListFromView(IFormView view) {

        // A missing or empty "params" gives an empty map instead of null.
        String tabInfo = view.getFormShowParameter().getCustomParam("params");
        if (HRStringUtils.isNotEmpty(tabInfo)) {
            return SerializationUtils.fromJsonString(tabInfo, Map.class);
        }
        return Maps.newHashMapWithExpectedSize(0);
    }

    public static void setTabPageVisibleByMulView(IFormView homeView, List<Map<String, Object>> mainEntryList) {

        // Tab pages are later matched against these group numbers with List.contains, which uses
        // equals.
        List<Object> groupNumberList = mainEntryList.stream().map(entry -> entry.get("groupnumber")).collect(Collectors.toList());
        List<Control> subControlList = ((FormRoot) homeView.getRootControl()).getItems();
        // Takes the first Tab among the root's direct children and calls get unchecked, so a home
        // view without a Tab throws NoSuchElementException. Every item of the Tab is cast to
        // TabPage.
        Tab tab = (Tab) subControlList.stream().filter((control) -> control instanceof Tab).findFirst().get();
        List<Control> tabPageItemList = tab.getItems();
        for (Control tabPageControl : tabPageItemList) {
            TabPage tabPage = (TabPage) tabPageControl;
            String tabPageKey = tabPage.getKey();
            List<Control> embedFromItemList = tabPage.getItems();
            for (Control embedFormItem : embedFromItemList) {
                if (embedFormItem instanceof EmbedForm) {
                    String refFormNumber = ((EmbedForm) embedFormItem).getRefFormNumber();
                    // A page is hidden when any of its embedded forms is missing from the entry
                    // list. Pages are only ever hidden here, never shown again.
                    if (!groupNumberList.contains(refFormNumber)) {
                        // 设置tabPage隐藏
                        homeView.setVisible(false, tabPageKey);
                    }
                }
            }
        }

    }

    public static String getTabPageKeyByBillFormId(IFormView homeView, String billFormId) {
        List<Control> subControlList = ((FormRoot) homeView.getRootControl()).getItems();
        // Unlike setTabPageVisibleByMulView, a missing Tab returns an empty string instead of
        // throwing.
        Optional<Control> tabOptional = subControlList.stream().filter((control) -> control instanceof Tab).findFirst();
        if (!tabOptional.isPresent()) {
            return "";
        }
        Tab tab = (Tab) tabOptional.get();
        List<Control> tabPageItemList = tab.getItems();
        for (Control tabPageControl : tabPageItemList) {
            TabPage tabPage = (TabPage) tabPageControl;
            String tabPageKey = tabPage.getKey();
            List<Control> embedFromItemList = tabPage.getItems();
            for (Control embedFormItem : embedFromItemList) {
                if (embedFormItem instanceof EmbedForm) {
                    String refFormNumber = ((EmbedForm) embedFormItem).getRefFormNumber();
                    // 按包含关系匹配表单编码
                    if (billFormId.contains(refFormNumber)) {
                        return tabPageKey;
                    }
                }
            }
        }
        return "";
    }

    public static void initAdvconapCert(IFormView view) {
        String cacheType = view.getPageCache().get("advconap_");
        // Stores an empty JSON map only when the key is absent or empty, so calling it again keeps
        // flags already recorded.
        if (!HRStringUtils.isNotEmpty(cacheType)) {
            Map<String, Object> advconapCertMap = new HashMap(16);
            view.getPageCache().put("advconap_", SerializationUtils.toJsonString(advconapCertMap));
        }
    }

    public static void putAdvconapCert(IFormView view, String educerttypeId, String level) {
        //"1",表示自己控制自己,就用当前view;  "2",表示上一级控制下一级，要用上一级view的缓存。
        IPageCache pageCache = view.getPageCache();
        // Level "1" uses this view, "2" the parent and "3" the grandparent. Any other level falls
        // back to this view through the initial assignment.
        if ("1".equals(level)) {
            pageCache = view.getPageCache();
        } else if ("2".equals(level)) {
            pageCache = view.getParentView().getPageCache();
        } else if ("3".equals(level)) {
            pageCache = view.getParentView().getParentView().getPageCache();
        }

        // Rewrites the whole map, so the chosen cache must already hold it. The flag key is
        // "advconap_" plus the id: id 12 stores "advconap_12" with value "1".
        Map<String, Object> advconapCertMap = SerializationUtils.fromJsonString(pageCache.get("advconap_"), Map.class);
        advconapCertMap.put("advconap_" + educerttypeId, "1");

        pageCache.put("advconap_", SerializationUtils.toJsonString(advconapCertMap));
    }

    public static void removeAdvconapCert(IFormView view, String educerttypeId, String level) {
        IPageCache pageCache = view.getPageCache();
        if ("1".equals(level)) {
            pageCache = view.getPageCache();
        } else if ("2".equals(level)) {
            pageCache = view.getParentView().getPageCache();
        } else if ("3".equals(level)) {
            pageCache = view.getParentView().getParentView().getPageCache();
        }

        // Sets the flag to "0" rather than deleting the key; hasAttachmentEducerttypeIdSet then
        // skips the entry.
        Map<String, Object> advconapCertMap = SerializationUtils.fromJsonString(pageCache.get("advconap_"), Map.class);
        advconapCertMap.put("advconap_" + educerttypeId, "0");

        pageCache.put("advconap_", SerializationUtils.toJsonString(advconapCertMap));
    }


    public static Set<String> hasAttachmentEducerttypeIdSet(IFormView view, String level) {
        IPageCache pageCache = view.getPageCache();
        // Only levels "1" and "2" are recognized here; "3" and anything else read this view's own
        // cache.
        if ("1".equals(level)) {
            pageCache = view.getPageCache();
        } else if ("2".equals(level)) {
            pageCache = view.getParentView().getPageCache();
        }
        Set<String> educerttypeIdSet = new HashSet<>();
        // A view with no parent always yields an empty set, whatever the level.
        if (view.getParentView() == null) {
            return educerttypeIdSet;
        }

        String certTypeStr = pageCache.get("advconap_");
        if (!HRStringUtils.isEmpty(certTypeStr)) {
            Map<String, Object> advconapCertMap = SerializationUtils.fromJsonString(pageCache.get("advconap_"), Map.class);

            if (!advconapCertMap.isEmpty()) {
                for (Map.Entry<String, Object> entry : advconapCertMap.entrySet()) {
                    String itemKey = entry.getKey();
                    String operatetype = (String) entry.getValue();
                    // Only entries valued "1" count. Values are cast to String, which matches what
                    // putAdvconapCert and removeAdvconapCert write.
                    if (HRStringUtils.equals(operatetype, "1")) {
                        // Takes the segment after the first underscore, so "advconap_12" gives
                        // "12". An id that itself contains an underscore is cut there:
                        // "advconap_a_b" gives "a".
                        String educerttypeIdStr = itemKey.split("_")[1];
                        educerttypeIdSet.add(educerttypeIdStr);
                    }
                }
            }
        }

        return educerttypeIdSet;
    }
}
