/*
 * Collects static helpers for the personnel-file pages: loose value comparison, permission checks,
 * parsing of 18- and 15-character identity numbers, and upkeep of the per-tab audit cache that
 * records field changes awaiting approval. The cache is a JSON list of maps stored under
 * "<groupname>-entrycache" in the home page cache, with one map per changed field.
 * hasAbandonButton, cacheDealAfterAbandon and afterDelete read that list, edit it and write it
 * back, and the last two also push it to the database through ApprovalHelper. Approval bills for a
 * person are looked up through the shared SERVICE_HELPER, filtered by person and bill status.
 */
package kd.sdk.hr.hspm.common.utils;

import com.google.common.collect.Sets;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.MulBasedataDynamicObjectCollection;
import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.IFormView;
import kd.bos.form.control.events.BeforeClickEvent;
import kd.bos.list.IListView;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mvc.bill.MobileBillView;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.service.operation.OperationServiceImpl;
import kd.bos.servicehelper.AttachmentServiceHelper;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.bos.util.JSONUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRBaseUtils;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRJSONUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.sdk.annotation.SdkPublic;
import kd.sdk.hr.hspm.business.helper.ApprovalHelper;
import kd.sdk.hr.hspm.common.enums.FieldTypeEnum;
import kd.sdk.hr.hspm.formplugin.web.file.ermanfile.ext.service.card.CardExtCommon;

/**
 * Stateless utility class; its only shared state is the static logger and the approval-bill
 * service helper, which every bill lookup goes through.
 */
@SdkPublic
public class CommonUtil {

    private static final Log logger = LogFactory.getLog(CommonUtil.class);
    //审核实体服务对象
    private static final HRBaseServiceHelper SERVICE_HELPER = new HRBaseServiceHelper("hspm_infoapproval");
    /**
     * Lengths of the two identity-number layouts, plus 19 as the century prefix that the
     * 15-character layout leaves out.
     */
    private static final int INT_EIGHTEEN = 18;
    private static final int INT_FIFTEEN = 15;
    private static final int INT_NINETEEN = 19;
    /**
     * Codes returned by getSexFromIdCard: 1 for an odd gender digit, 2 for an even one, 9 when the
     * length matches neither layout.
     */
    private static final int SEX_MALE = 1;
    private static final int SEX_FEMALE = 2;
    private static final int SEX_OTHERS = 9;

    /**
     * 集合转以分隔符隔开的字符串
     *
     * @param list      集合
     * @param separator 分隔符
     * @return String
     */
    public static String listToString(List<String> list, char separator) {
        // The separator is added only between elements, so ["a","b","c"] with ',' gives "a,b,c",
        // and an empty list gives "".
        StringBuilder sb = new StringBuilder();
        for (int index = 0; index < list.size(); index++) {
            sb.append(list.get(index));
            if (index < list.size() - 1) {
                sb.append(separator);
            }
        }
        return sb.toString();
    }

    /**
     * 判断obj是否为空对象
     * @param obj
     * @return
     */
    public static boolean objIsEmpty(Object obj) {
        // Strings and OrmLocaleValue count as empty when their text is empty, a Long counts as
        // empty when it is 0, and any other type counts as empty only when it is null; for example
        // 0L is empty but Integer 0 is not.
        if (obj instanceof String) {
            if (HRStringUtils.isEmpty(((String) obj))) {
                return true;
            }
        } else if (obj instanceof Long) {
            if ((Long) obj == 0) {
                return true;
            }
        } else if (obj instanceof OrmLocaleValue) {
            if (HRStringUtils.isEmpty(((OrmLocaleValue) obj).getLocaleValue())) {
                return true;
            }
        } else {
            if (obj == null) {
                return true;
            }
        }
        return false;
    }

    /**
     * 自定义类型对象之间的比较
     *
     * @param o1
     * @param o2
     * @return
     * @throws Exception
     */
    @SuppressWarnings("unchecked")
    public static boolean customObjectEquals(Object o1, Object o2, String datepaterm) throws Exception {
        // The same reference, including two nulls, is equal; every later branch can therefore
        // assume at least one side is non-null.
        if (o1 == o2) {
            return true;
        }
        // When one side is null, equality is granted only when o1 is null and o2 is an empty
        // String or an OrmLocaleValue whose every locale text is empty; null against any other
        // value, or o2 null, gives false.
        if (o1 == null || o2 == null) {
            if (o1 == null && o2 instanceof String) {
                if (HRStringUtils.isEmpty((String) o2)) {
                    return true;
                }
            } else if (o1 == null && o2 instanceof OrmLocaleValue) {
                Set<Map.Entry<String, String>> entries = ((OrmLocaleValue) o2).entrySet();
                return entries.stream().allMatch(arg -> HRStringUtils.isEmpty(arg.getValue()));
            }
            return false;
        }
        // Integers are widened to Long so that an Integer 5 and a Long 5 compare equal in the Long
        // branch, and so an Integer can match a DynamicObject or Map id.
        if (o1 instanceof Integer) {
            o1 = ((Integer) o1).longValue();
        }
        if (o2 instanceof Integer) {
            o2 = ((Integer) o2).longValue();
        }
        if (o1 instanceof Long && o2 instanceof Long) {
            return o1.equals(o2);
        } else if (o1 instanceof String && o2 instanceof String) {
            // Both strings are trimmed first, so " abc " equals "abc".
            return ((String) o1).trim().equals(((String) o2).trim());
        } else if (o1 instanceof Date && o2 instanceof Date) {
            // Dates are equal when they format to the same text under datepaterm, so with
            // "yyyy-MM-dd" two times on the same day are equal; with no pattern this pair falls
            // through to false.
            if (HRStringUtils.isNotEmpty(datepaterm)) {
                String objDate1 = HRDateTimeUtils.format((Date) o1, datepaterm);
                String objDate2 = HRDateTimeUtils.format((Date) o2, datepaterm);
                return objDate1.equals(objDate2);
            }
        } else if (o1 instanceof Date && o2 instanceof String) {
            // The string is parsed and re-formatted with the same pattern, so "2020-1-5" and a
            // Date on that day both become the same canonical text before comparing.
            if (HRStringUtils.isNotEmpty(datepaterm)) {
                String objDate1 = HRDateTimeUtils.format((Date) o1, datepaterm);
                String objDate2 = HRDateTimeUtils.format(HRDateTimeUtils.parseDate((String) o2, datepaterm), datepaterm);
                return objDate1.equals(objDate2);
            }

        } else if (o1 instanceof BigDecimal && o2 instanceof BigDecimal) {
            // compareTo ignores scale, so 1.0 and 1.00 are equal here although BigDecimal.equals
            // would say otherwise.
            return ((BigDecimal) o1).compareTo((BigDecimal) o2) == 0;
        } else if (o1 instanceof Long && o2 instanceof DynamicObject) {
            // A DynamicObject stands for its "id" value, so a Long equals any object whose id
            // matches it.
            return o1.equals(((DynamicObject) o2).getLong("id"));
        } else if (o1 instanceof DynamicObject && o2 instanceof Long) {
            return o2.equals(((DynamicObject) o1).getLong("id"));
        } else if (o1 instanceof DynamicObject && o2 instanceof DynamicObject) {
            return ((DynamicObject) o1).getLong("id") == ((DynamicObject) o2).getLong("id");
        } else if (o1 instanceof Long && o2 instanceof Map) {
            // Map values are taken to be deserialized objects holding an "id"; the id goes through
            // String.valueOf and Long.valueOf, so a String "42" or an Integer 42 both equal Long
            // 42. A map without an id falls through to false.
            Object oldPageId = ((Map<String, Object>) o2).get("id");
            if (oldPageId != null) {
                return Long.valueOf(String.valueOf(oldPageId)).equals(o1);
            }
        } else if (o1 instanceof Map && o2 instanceof Long) {
            Object oldPageId = ((Map<String, Object>) o1).get("id");
            if (oldPageId != null) {
                return Long.valueOf(String.valueOf(oldPageId)).equals(o2);
            }
        } else if (o1 instanceof DynamicObject && o2 instanceof Map) {
            long pageId = ((DynamicObject) o1).getLong("id");
            Object oldPageId = ((Map<String, Object>) o2).get("id");
            if (oldPageId != null) {
                return Long.valueOf(String.valueOf(oldPageId)).equals(pageId);
            }
        } else if (o1 instanceof Map && o2 instanceof DynamicObject) {
            long pageId = ((DynamicObject) o2).getLong("id");
            Object oldPageId = ((Map<String, Object>) o1).get("id");
            if (oldPageId != null) {
                return Long.valueOf(String.valueOf(oldPageId)).equals(pageId);
            }
        } else if (o1 instanceof OrmLocaleValue && o2 instanceof OrmLocaleValue) {
            Set<Map.Entry<String, String>> entries = ((OrmLocaleValue) o1).entrySet();
            Set<Map.Entry<String, String>> entriesOld = ((OrmLocaleValue) o2).entrySet();
            // Mutual containsAll compares the locale-to-text entries as sets, so the order of
            // locales does not matter, but every locale must carry the same text.
            return entriesOld.containsAll(entries)
                && entries.containsAll(entriesOld);
        } else if (o1 instanceof OrmLocaleValue && o2 instanceof Map) {
            // Two empty multi-language values are equal; otherwise the loop stops at the first key
            // where the current-locale text and the map entry are both empty or equal.
            Set<String> cnKeySet = ((OrmLocaleValue) o1).keySet();
            if (cnKeySet.size() == 0 && ((Map<String, String>) o2).size() == 0) {
                return true;
            }
            for (String key : cnKeySet) {
                String localeValue = ((OrmLocaleValue) o1).getLocaleValue();
                Object anObject = ((Map<String, Object>) o2).get(key);
                if (HRStringUtils.isEmpty(localeValue) && HRStringUtils.isEmpty((CharSequence) anObject)) {
                    return true;
                }
                if (HRStringUtils.isNotEmpty(localeValue) && localeValue.equals(anObject)) {
                    return true;
                }
            }
        } else if (o1 instanceof String && o2 instanceof Map) {
            // A blank string equals an empty map; a non-empty string never equals a map here.
            if (((String) o1).trim().length() == 0 && ((Map<String, Object>) o2).isEmpty()) {
                return true;
            }
        } else if (o1 instanceof OrmLocaleValue && o2 instanceof String) {
            // A locale value with no entries equals an empty string; otherwise its current-locale
            // text must equal the string exactly.
            Set<String> cnKeySet = ((OrmLocaleValue) o1).keySet();
            if (cnKeySet.size() == 0 && HRStringUtils.isEmpty((String) o2)) {
                return true;
            }
            if (((OrmLocaleValue) o1).getLocaleValue().equals(o2)) {
                return true;
            }
        } else if (!(o1 instanceof MulBasedataDynamicObjectCollection
            && o2 instanceof MulBasedataDynamicObjectCollection)) {
            // Every remaining pair except two multi-basedata collections uses plain equals.
            return o1.equals(o2);
        } else {
            // Multi-basedata collections are equal when they have the same size and the same set
            // of "fbasedataid_id" values, so row order does not matter.
            if (((MulBasedataDynamicObjectCollection) o1).size() == ((MulBasedataDynamicObjectCollection) o2)
                .size()) {
                Set<Long> collect = ((MulBasedataDynamicObjectCollection) o1).stream()
                    .map(dynamicObject -> dynamicObject.getLong("fbasedataid_id"))
                    .collect(Collectors.toSet());
                Set<Long> collectSecond = ((MulBasedataDynamicObjectCollection) o2).stream()
                    .map(dynamicObject -> dynamicObject.getLong("fbasedataid_id"))
                    .collect(Collectors.toSet());
                return collect.containsAll(collectSecond) && collectSecond.containsAll(
                    collect);
            }
        }
        return false;
    }

    public static boolean listEquals(List<Long> list1, List<Long> list2) {
        // Both lists are sorted in place before the element-by-element check, so callers see their
        // lists reordered after the call; the lists must not be immutable.
        if (list1.size() != list2.size()) {
            return false;
        }
        Collections.sort(list1);
        Collections.sort(list2);
        for (int i = 0; i < list1.size(); i++) {
            if (!list1.get(i).equals(list2.get(i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * 判断用户是否有权限
     */
    public static boolean hasPerm(String entityName, String permItemId) {
        // Uses "hspm" as the application id.
        return hasPerm(entityName, permItemId, "hspm");
    }

    public static boolean hasPerm(String entityName, String permItemId, String appId) {
        long userId = RequestContext.get().getCurrUserId();
        // Asks the permission service about the current request user for the given entity and
        // permission item; "11" is passed unchanged as its second argument.
        return PermissionServiceHelper.hasSpecificPerm(userId, "11", appId, entityName, permItemId);
    }

    public static boolean hasPerm(String entityName, String permItemId, String appId, IFormView view) {
        // When the view's show parameter carries an app id, that id replaces the appId argument,
        // and a non-empty check-right app id in turn takes precedence over it; a null view or show
        // parameter keeps the argument.
        long userId = RequestContext.get().getCurrUserId();
        //视图带有应用ID时，使用视图的应用ID判断权限
        if (view != null && view.getFormShowParameter() != null
            && view.getFormShowParameter().getAppId() != null) {
            appId = view.getFormShowParameter().getAppId();

            String checkRightAppId = view.getFormShowParameter().getCheckRightAppId();
            if (HRStringUtils.isEmpty(checkRightAppId)) {
                checkRightAppId = appId;
            }
            if (!(HRStringUtils.equals(appId, checkRightAppId))) {
                //存在校验权限的应用ID时优先使用
                appId = checkRightAppId;
            }
        }
        return PermissionServiceHelper.hasSpecificPerm(userId, "11", appId, entityName, permItemId);
    }

    /**
     * 打开表单时权限控制
     *
     * @param view
     * @param permItemId
     * @param evt
     * @return
     */

    public static boolean permShowClickError(IFormView view, String permItemId, BeforeClickEvent evt, String currentPage) {
        // currentPage "1" or "2" checks permission on the view's own entity, while any other value
        // checks the parent view's entity.
        String entityName = setEntityName(view, currentPage);

        // With no entity name the method returns false without cancelling the click or showing a
        // message.
        if (HRStringUtils.isEmpty(entityName)) {
            return false;
        }
        //检查是否有按钮权限
        boolean result = hasPerm(entityName, permItemId, "hspm", view);
        // On denial the click is cancelled and the standard no-permission text is shown, so
        // callers only need the boolean for their own flow.
        if (!result) {
            evt.setCancel(true);
            view.showErrorNotification(HRBaseUtils.getNoPermMsg());
            return false;
        }
        return true;
    }

    private static String setEntityName(IFormView view, String currentPage) {
        String entityName = null;
        // If there is no parent view, the view's own entity id is used as a fallback for the other
        // page types.
        if ("1".equals(currentPage) || "2".equals(currentPage)) {
            entityName = view.getEntityId();
        } else {
            IFormView parentView = view.getParentView();
            if (parentView != null) {
                entityName = parentView.getEntityId();
            } else {
                entityName = view.getEntityId();
            }
        }
        return entityName;
    }

    /**
     * 正则表达式：验证正整数
     */
    public static boolean isNumeric(String str) {
        // Accepts strings of digits that contain at least one non-zero digit: "12" and "007"
        // match, "0" and "-3" do not, and an empty string does not either.
        String regEx = "^[0-9]*[1-9][0-9]*$";
        return checkNumber(str, regEx);
    }

    /**
     * 正则表达式：验证浮点数
     */
    public static boolean isDecimal(String str) {
        // Accepts digits with an optional single fractional part: "12" and "12.50" match, "12."
        // and ".5" do not.
        String regEx = "^[0-9]+([.]{1}[0-9]+){0,1}$";
        return checkNumber(str, regEx);
    }

    private static boolean checkNumber(String str, String regEx) {
        // 编译正则表达式 
        Pattern pat = Pattern.compile(regEx);
        Matcher mat = pat.matcher(str);
        // 字符串是否与正则表达式相匹配 
        if (mat.find()) {
            return true;
        }
        return false;
    }


    public static DynamicObject[] getCurrentEntry(IFormView view) {
        // The person id comes from the "person" custom parameter; missing or 0 logs a warning and
        // returns null rather than an empty array.
        Long personId = HRJSONUtils.getLongValOfCustomParam(
            view.getFormShowParameter().getCustomParam(
                "person"));
        if (personId == null || personId == 0) {
            logger.warn("personId is null");
            return null;
        }
        QFilter personFilter = new QFilter("person", "=", personId);
        // Loads every approval bill for the person whose status is B, D or G; callers such as
        // isCurrentDataExistBill use only the first element.
        QFilter statusFilter = new QFilter("billstatus", "=", "B")
            .or("billstatus", "=", "D").or("billstatus", "=", "G");
        return SERVICE_HELPER.loadDynamicObjectArray(new QFilter[]{personFilter,
            statusFilter});
    }

    public static DynamicObject[] getCurrentEntry(Long personId) {
        // Same query as the view overload, for callers that already hold the person id.
        if (personId == null || personId == 0) {
            logger.warn("personId is null");
            return null;
        }
        QFilter personFilter = new QFilter("person", "=", personId);
        QFilter statusFilter = new QFilter("billstatus", "=", "B")
            .or("billstatus", "=", "D").or("billstatus", "=", "G");
        return SERVICE_HELPER.loadDynamicObjectArray(new QFilter[]{personFilter,
            statusFilter});
    }

    public static boolean isBaseDataType(Class baseDataClass, String classSimpleName) {
        FieldTypeEnum fieldTypeEnum = FieldTypeEnum.getFieldTypeBySimpleCode(classSimpleName);
        // Looks up the field type by its simple class name; the result is true only when that
        // type's class is baseDataClass or a subtype of it, and an unknown name gives false.
        if (fieldTypeEnum != null && baseDataClass.isAssignableFrom(FieldTypeEnum.getTypeClassObject(fieldTypeEnum.getCode()))) {
            return true;
        }
        return false;
    }

    public static Set<String> fullLineField() {
        // Starts from three field keys and then passes the mutable set to
        // CardExtCommon.setFullLineName before returning the same set.
        Set<String> fullName = Sets.newHashSet("addressinfo", "emrgaddress", "description");
        new CardExtCommon().setFullLineName(fullName);
        return fullName;
    }

    /**
     * 当前人员是否存在审核中的记录
     *
     * @param view
     * @return
     */
    public static boolean existAuditingEntry(IFormView view) {
        Long personId = HRJSONUtils.getLongValOfCustomParam(
            view.getFormShowParameter().getCustomParam(
                "person"));
        // 参数中无人员ID时从页面缓存获取
        if (personId == null || personId == 0) {
            String presonIdStr = view.getPageCache().get("personId");
            if (HRStringUtils.isNotEmpty(presonIdStr)) {
                personId = Long.valueOf(presonIdStr);
            }
        }
        // If neither the custom parameter nor the page cache supplies a person id, the query still
        // runs with the null or 0 value. Unlike getCurrentEntry, only statuses B and D count here.
        QFilter personFilter = new QFilter("person", "=", personId);
        QFilter statusFilter = new QFilter("billstatus", "=", "B")
            .or("billstatus", "=", "D");
        return SERVICE_HELPER.isExists(new QFilter[]{personFilter, statusFilter});
    }

    /**
     * 判断结束日期是否为系统最大日期或其前一天（及之后）
     *
     * @param endDate
     * @return
     */
    public static boolean getMaxDate(Date endDate) {

        if (endDate == null) {
            return false;
        }
        try {
            // Formatting and re-parsing puts endDate into the default date form, so its time part
            // does not affect the comparisons.
            endDate = HRDateTimeUtils.parseDate(HRDateTimeUtils.format(endDate));
            // The result is true when the end date is on or after the system maximum date or the
            // day before it; any failure in the date helpers is logged and reported as false.
            return HRDateTimeUtils.dayAfter(endDate, HRDateTimeUtils.getSysMaxDate())
                || HRDateTimeUtils.dayAfter(endDate, HRDateTimeUtils.addDay(HRDateTimeUtils.getSysMaxDate(), -1))
                || HRDateTimeUtils.dayEquals(endDate, HRDateTimeUtils.getSysMaxDate())
                || HRDateTimeUtils.dayEquals(endDate, HRDateTimeUtils.addDay(HRDateTimeUtils.getSysMaxDate(), -1));
        } catch (Exception esc) {
            logger.error("getMaxDateError", esc);
            return false;
        }
    }

    public static Date getBirthDayFromIdCard(String idCard) {
        Date birth = null;
        try {
            // In the 18-character layout, characters 6–13 hold the birth date as yyyyMMdd; for
            // example characters "19850312" there give the date 1985-03-12.
            if (idCard.length() == INT_EIGHTEEN) {
                String year = idCard.substring(6).substring(0, 4);
                String month = idCard.substring(10).substring(0, 2);
                String day = idCard.substring(12).substring(0, 2);
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                birth = format.parse(year + "-" + month + "-" + day);
            } else if (idCard.length() == INT_FIFTEEN) {
                // The int 19 concatenated with a String gives text, so "85" becomes year "1985";
                // characters 8–11 hold month and day. Any other length returns null, and a parse
                // failure is logged and also returns null.
                String year = INT_NINETEEN + idCard.substring(6, 8);
                String month = idCard.substring(8, 10);
                String day = idCard.substring(10, 12);
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                birth = format.parse(year + "-" + month + "-" + day);
            }
        } catch (ParseException exp) {
            logger.error("getBirthDayFromIdCardError:", exp);
        }
        return birth;
    }

    public static int getSexFromIdCard(String idCard) {
        int sex = SEX_OTHERS;
        // Empty input returns 0, which differs from the 9 returned for a non-empty number of
        // unexpected length.
        if (HRStringUtils.isEmpty(idCard)) {
            return 0;
        }
        if (idCard.length() == INT_EIGHTEEN) {
            // Only the character at index 16 of the 18-character layout is read: '3' is odd and
            // gives 1, '4' is even and gives 2. A non-digit there makes parseInt throw, and that
            // is not caught.
            if (Integer.parseInt(idCard.substring(16).substring(0, 1)) % 2 == 0) {
                sex = SEX_FEMALE;
            } else {
                sex = SEX_MALE;
            }
        } else if (idCard.length() == INT_FIFTEEN) {
            // In the 15-character layout the gender digit is the last character, index 14.
            String usex = idCard.substring(14, 15);
            if (Integer.parseInt(usex) % 2 == 0) {
                sex = SEX_FEMALE;
            } else {
                sex = SEX_MALE;
            }
        }
        return sex;
    }

    public static int getAgeForIdCard(String idcard) {
        try {
            int age = 0;
            if (HRStringUtils.isEmpty(idcard)) {
                return age;
            }
            String birth = "";
            // Both layouts are brought to an eight-digit yyyyMMdd string; the 15-character one
            // gets the "19" prefix.
            if (idcard.length() == INT_EIGHTEEN) {
                birth = idcard.substring(6, 14);
            } else if (idcard.length() == INT_FIFTEEN) {
                birth = INT_NINETEEN + idcard.substring(6, 12);
            }
            // For a non-empty number of any other length, birth stays "", the substring call
            // throws, and the catch returns -1.
            int year = Integer.parseInt(birth.substring(0, 4));
            int month = Integer.parseInt(birth.substring(4, 6));
            int day = Integer.parseInt(birth.substring(6));
            Calendar cal = Calendar.getInstance();
            // Starts from the difference in years and subtracts one if this year's birthday has
            // not come yet.
            age = cal.get(Calendar.YEAR) - year;
            // monthNow<monthBirth
            if (cal.get(Calendar.MONTH) < month - 1) {
                age--;
            } else if (cal.get(Calendar.MONTH) == month - 1
                && cal.get(Calendar.DATE) < day)
            // monthNow==monthBirth
            {
                age--;
            }
            return age;
        } catch (Exception e) {
            logger.error("getAgeForIdCard:", e);
            // -1 marks unparsable input, unlike 0 for empty input.
            return -1;
        }
    }

    public static boolean isCurrentDataExistBill(Map<String, Object> tabList, IFormView view) {
        //当前人员单据
        DynamicObject[] currentEntry = getCurrentEntry(view);
        // Only the first bill returned for the person is inspected.
        if (currentEntry != null && currentEntry.length > 0) {
            DynamicObject dynamicObject = currentEntry[0];
            //当前表体所有数据
            DynamicObjectCollection entryentity = dynamicObject.getDynamicObjectCollection("entryentity");
            if (entryentity == null) {
                return false;
            }
            //无pkid时默认为0
            Object customParam = view.getFormShowParameter().getCustomParam("pkid");
            // The "pkid" custom parameter (a Long as the edit page sets it, or its text) is parsed;
            // an absent value means 0, which marks a new record, while a non-numeric value throws.
            Long pkid = Long.parseLong(customParam == null ? "0" : customParam.toString());
            // dataid is compared with Long.equals, so a stored dataid must be a Long holding pkid
            // to match; both the tab key and the data id must match.
            if (pkid != 0) {
                //表体中存在当前页签下该数据的记录
                long count = entryentity.stream().filter(next ->
                    next.get("firstgroupnum").equals(tabList.get("targetkey")) &&
                        next.get("dataid").equals(pkid)).count();
                if (count > 0L) {
                    return true;
                }
                //学历页面还需判断关联的证书记录是否在表体中
                if (!view.getEntityId().equals("hspm_pereduexp_mdg")) {
                    return false;
                }
                HRBaseServiceHelper certHelper = new HRBaseServiceHelper("hrpi_pereduexpcert");
                // Loads the certificate rows linked to this education record that are the current
                // version with datastatus "1" or "-3", and checks whether any of them is already
                // in the bill under this tab.
                QFilter VersionFilter = new QFilter("iscurrentversion", "=", "1");
                QFilter statusFilter = new QFilter("datastatus", "in", new String[]{"1", "-3"});
                DynamicObject[] certDys = certHelper.loadDynamicObjectArray("hrpi_pereduexpcert", new QFilter[]{new QFilter("pereduexp", "=", pkid), VersionFilter, statusFilter});
                logger.info("certDys=={}=={}", certDys, certDys.length);
                for (DynamicObject certDy : certDys) {
                    long num = entryentity.stream().filter(next ->
                        next.get("firstgroupnum").equals(tabList.get("targetkey")) &&
                            next.get("dataid").equals(certDy.getPkValue())).count();
                    if (num > 0L) {
                        return true;
                    }
                }

            } else {
                //新增状态下，_mdg、pdg页面直接返回不存在
                if (view.getEntityId().endsWith("_mdg") || view.getEntityId().endsWith("pdg")) {
                    // New records on pages whose entity id ends in "_mdg" or "pdg" are reported as
                    // not in the bill; other new-record pages report true when any row exists for
                    // the tab.
                    return false;
                }
                long count = entryentity.stream().filter(next ->
                    next.get("firstgroupnum").equals(tabList.get("targetkey"))).count();
                if (count > 0L) {
                    return true;
                }
            }
        }
        return false;
    }

    public static BigDecimal getBigDecimalIfExist(IDataModel model, String key) {
        // When the field is missing, a zero BigDecimal with scale 1 is returned instead of null.
        return isFieldExist(model, key) ?
            model.getDataEntity().getBigDecimal(key) : new BigDecimal("0.0");
    }

    //页面存在该字段时取页面值，否则按人员查询
    public static BigDecimal getBigDecimalIfExist(IDataModel model, String key, Long personId, String selProp) {
        // Reads the form value when the model has the field; otherwise it queries the person's
        // stored value through BusinessUtils with selProp.
        if (isFieldExist(model, key)) {
            return model.getDataEntity().getBigDecimal(key);
        } else {
            return BusinessUtils.getPerserlenByPersonId(personId, selProp);
        }
    }

    public static boolean isFieldExist(IDataModel model, String key) {
        // Checks the model's entity type fields by key, so a field must be declared on the form to
        // count, whatever its current value.
        return model.getDataEntityType().getAllFields().containsKey(key);
    }

    //根据页面的继承路径获取原始实体编码
    public static String getOriginNameByPageName(String entityName) {
        HRBaseServiceHelper form_meta_service_helper = new HRBaseServiceHelper("bos_formmeta");
        // The inherit path is a comma-separated list of form metadata ids; the last id is looked
        // up in bos_formmeta and its number returned. For a path "a,b,c" the query uses id "c".
        String inheritPath = MetadataServiceHelper.getDataEntityType(entityName).getInheritPath();
        String[] inheritPathArr = inheritPath.split(",");
        // queryOne's result is used without a null check, so an id with no metadata row makes the
        // next line throw.
        DynamicObject parentMeta = form_meta_service_helper.queryOne("number,id", new QFilter[]{new QFilter("id", "=", inheritPathArr[inheritPathArr.length - 1])});
        return parentMeta.getString("number");
    }


    private static String getGroupAuditCacheValue(String groupName, IFormView view) {
        // Reads the same "<groupname>-entrycache" key that hasAbandonButton later rewrites; an
        // empty group name, a null view or an empty cache gives null.
        if (!HRStringUtils.isEmpty(groupName) && view != null) {
            Map<String, String> allCache = PageCacheUtils.getReformHomePageCache(view).getAll();
            if (CollectionUtils.isEmpty(allCache)) {
                return null;
            }
            return allCache.get(groupName + "-entrycache");
        }
        return null;
    }

    /**
     * 根据缓存和暂存单据，判断当前页签数据是否需要显示废弃按钮
     *
     * @return
     */
    public static boolean hasAbandonButton(String entityName, Long dataId, IFormView view, DynamicObject bill) {
        //获取当前tab
        Map<String, Object> tabList = ApprovalEntityUtils.getTabList(view);
        // The current tab map supplies "groupname", which names the cache entry, and "targetkey",
        // which matches bill rows through their "firstgroupnum".
        String groupName = (String) tabList.get("groupname");
        //获取当前缓存
        String cacheValue = getGroupAuditCacheValue(groupName, view);


        // With no cached changes for the tab the button is never shown.
        if (HRStringUtils.isNotEmpty(cacheValue)) {
            List<Map<String, Object>> groupFields = SerializationUtils.fromJsonString(cacheValue,
                List.class);
            if (CollectionUtils.isEmpty(groupFields)) {
                return false;
            }
            // Only a bill in status G can show the button; a null bill is treated the same as any
            // other status.
            boolean isWaitreSubmit = bill != null && "G".equals(bill.getString("billstatus"));
            //只有暂存状态才有废弃按钮
            if (!isWaitreSubmit) {
                return false;
            }
            boolean update = false;
            boolean existWaitreSubmit = false;

            //单据中所有该页签值，转为map
            DynamicObjectCollection entryentity = bill.getDynamicObjectCollection("entryentity");
            // Bill rows of the current tab are indexed by ApprovalHelper.getFullKey;
            // Collectors.toMap throws IllegalStateException if two rows share a key.
            String firstGroupNum = (String) tabList.get("targetkey");
            //页签ID+实体+字段+数据ID
            Map<String, DynamicObject> entityMap = entryentity.stream().filter(val -> firstGroupNum.equals(val.getString("firstgroupnum")))
                .collect(Collectors.toMap(ApprovalHelper::getFullKey, val -> val));

            //缓存记录的键为 页签编号 + 实体名称 + 字段名 + 数据ID
            if (CollectionUtils.isEmpty(entityMap)) {
                return false;
            }

            // Each cached item describes one changed field, with its entity name, data id, field
            // name and the approval status last seen.
            for (Map<String, Object> map : groupFields) {
                Object dataIdCache = map.get("dataid");
                Object entityNameCache = map.get("entityName");

                //证书记录映射到对应的学历记录
                if ("hrpi_pereduexpcert".equals(entityNameCache)) {
                    // Certificate items are matched against their parent education record, so a
                    // certificate change counts toward the button on the education row.
                    dataIdCache = BusinessUtils.getEduexpByEduCertId((Long) dataIdCache);
                    entityNameCache = "hrpi_pereduexp";
                }

                //命中实体
                if (dataId.equals(dataIdCache) && entityName.equals(entityNameCache)) {
                    // The lookup key is built from the item's own entity name and data id, not the
                    // mapped values above, so a certificate item finds its certificate row in the
                    // bill.
                    StringBuilder fullKey = new StringBuilder(firstGroupNum).append(map.get("entityName"))
                        .append(map.get("fieldname")).append(map.get("dataid"));
                    DynamicObject dynamicObject = entityMap.get(fullKey.toString());
                    // Items carrying an "isNewModify" flag keep their cached status and do not
                    // count toward the result.
                    if (dynamicObject != null && map.get("isNewModify") == null) {
                        Boolean status = dynamicObject.getBoolean("status");
                        // The bill row is taken as authoritative: a differing status and its
                        // reason are copied into the cached item, and the cache is marked for
                        // write-back.
                        if (!status.equals(map.get("status"))) {
                            String reason = dynamicObject.getString("reason");
                            map.put("status", status);
                            map.put("reason", reason);
                            if (!update) {
                                update = true;
                            }
                        }
                        // The button is shown when at least one matching row in the bill has
                        // status true.
                        if (status && !existWaitreSubmit) {
                            existWaitreSubmit = true;
                        }
                    }
                }
            }
            // The cache is written back once, after the loop, and only when some item changed.
            if (update) {
                PageCacheUtils.getReformHomePageCache(view).put(groupName + "-entrycache", SerializationUtils.toJsonString(groupFields));
            }
            return existWaitreSubmit;
        }
        return false;
    }


    /**
     * 当前人员是否存在审核中的记录
     *
     * @param personId
     * @return
     */
    public static boolean existAuditingEntry(Long personId) {
        // Counts only bills in status B or D; a null personId is passed to the filter unchanged.
        QFilter personFilter = new QFilter("person", "=", personId);
        QFilter statusFilter = new QFilter("billstatus", "=", "B")
            .or("billstatus", "=", "D");
        return SERVICE_HELPER.isExists(new QFilter[]{personFilter, statusFilter});
    }

    /**
     * 废弃后续处理
     *
     * @param operationResult 单据操作结果
     * @param view            表单视图
     */
    public static void cacheDealAfterAbandon(OperationResult operationResult, IFormView view) {
        //只处理操作成功的数据
        List<Object> successPkIds = operationResult.getSuccessPkIds();
        // Reads the tab's list from the reform home page cache; an empty cache ends the method
        // before any bill is discarded.
        Map<String, Object> tabList = ApprovalEntityUtils.getTabList(view);
        String groupName = String.valueOf((tabList.get("groupname")));
        String entryCache = PageCacheUtils.getReformHomePageCache(view).get(groupName + "-entrycache");
        List<HashMap<String, Object>> collection = new ArrayList<>();
        //缓存处理：废弃后移除对应的缓存
        if (HRStringUtils.isEmpty(entryCache)) {
            return;
        } else {
            collection = SerializationUtils.fromJsonString(entryCache, List.class);
        }

        // Only items whose cached status is TRUE can be removed; this set holds their data ids.
        Set<Object> rejectedIds = collection.stream().filter(arg -> Boolean.TRUE.equals(arg.get("status")))
            .map(arg -> arg.get("dataid")).collect(Collectors.toSet());


        HashMap<String, List<Long>> relationMap = new HashMap<>();
        Set<Long> certToRemove = new HashSet<>();
        // relationMap maps an education record id, as a string, to the ids of its certificates; it
        // is read from the view's own page cache.
        String relationJson = view.getPageCache().get("relationMap");
        if (HRStringUtils.isNotEmpty(relationJson)) {
            relationMap = SerializationUtils.fromJsonString(relationJson, HashMap.class);
        }

        Iterator<HashMap<String, Object>> cacheIterator = collection.iterator();
        while (cacheIterator.hasNext()) {
            HashMap<String, Object> hashMap = cacheIterator.next();
            Object dataid = hashMap.get("dataid");
            // On this page every item of the current tab is removed, whatever the operation result
            // or status.
            if (view.getEntityId().equals("hspm_pernontsprop_pref")) {
                if (hashMap.get("groupnumber").equals(tabList.get("targetkey"))) {
                    cacheIterator.remove();
                }
                continue;
            } else if (view instanceof ListView && "hspm_pereduexp_pref".equals(((ListView) view).getBillFormId())) {
                //学历列表只处理学历记录，关联的证书随后移除
                if (hashMap.get("groupnumber").equals(tabList.get("targetkey")) && successPkIds.contains(dataid) && rejectedIds.contains(dataid))

                    if (hashMap.get("entityName").equals("hrpi_pereduexp")) {
                        //移除学历时记录需要一并删除的证书
                        cacheIterator.remove();
                        List<Long> certIds = relationMap.get(dataid.toString());
                        if (certIds != null) {
                            certToRemove.addAll(certIds);
                        }
                    }
            } else if (hashMap.get("groupnumber").equals(tabList.get("targetkey"))
                && successPkIds.contains(dataid) && rejectedIds.contains(dataid)) {

                // On other pages an item is removed only when it belongs to the current tab, its
                // record was abandoned successfully and its status is TRUE.
                cacheIterator.remove();
            }
        }
        Iterator<HashMap<String, Object>> mapIterator = collection.iterator();
        // Certificates tied to removed education records are dropped in a second pass, so the
        // first loop never has to match them itself.
        if (view instanceof ListView && "hspm_pereduexp_pref".equals(((ListView) view).getBillFormId())) {
            while (mapIterator.hasNext()) {
                HashMap<String, Object> next = mapIterator.next();
                if (next.get("entityName").equals("hrpi_pereduexpcert") && certToRemove.contains(next.get("dataid"))) {
                    mapIterator.remove();
                }
            }
        }
        // An emptied list removes the cache key rather than storing "[]"; both paths write to the
        // home page cache under the same "<groupname>-entrycache" name.
        if (collection.size() == 0) {
            PageCacheUtils.getHomePageCache(view).remove(tabList.get("groupname") + "-" + "entrycache");
        } else {
            PageCacheUtils.getHomePageCache(view).put(tabList.get("groupname") + "-" + "entrycache", SerializationUtils.toJsonString(collection));
        }

        // When no audited field is left in the home page's cache, the whole approval bill is
        // discarded.
        int num = ApprovalHelper.getAuditFieldMap(PageCacheUtils.getHomePage(view)).size();
        // 审核字段缓存为空时放弃当前单据
        if (num == 0) {

            boolean fail = false;
            try {
                Long personId = HRJSONUtils.getLongValOfCustomParam(PageCacheUtils.getReformHomePageCache(view).get("personId"));
                // The person id is read from the reform home page cache, and the first bill in
                // status B, D or G is discarded through a local "discard" operation.
                DynamicObject[] currentEntry = getCurrentEntry(personId);
                if (currentEntry != null && currentEntry.length > 0) {
                    // A null result or a failed operation sets fail, which shows a refresh message
                    // and leaves "submitVerson" in the cache; an exception is only logged.
                    OperationResult result = new OperationServiceImpl().localInvokeOperation("discard",
                        new DynamicObject[]{currentEntry[0]}, OperateOption.create());
                    if (result == null || !result.isSuccess()) {
                        logger.error("discard operationResult:", result);
                        fail = true;
                    }
                }

            } catch (Exception exception) {
                logger.error("discard ex:", exception);
            }
            if (fail) {
                view.showErrorNotification(ResManager.loadKDString("放弃单据操作失败，请刷新页面重试。", "AbstractElyCardEdit_2", "sdk-hr", new Object[0]));
                return;
            } else {
                // After a discard that did not fail, the "submitVerson" cache entry is removed.
                PageCacheUtils.getHomePageCache(view).remove("submitVerson");
            }
        }
    }


    /**
     * 表单单据删除后处理缓存
     */
    public static void afterDelete(OperationResult operationResult, IFormView view) {
        //获取当前tab
        Map<String, Object> tabList = ApprovalEntityUtils.getTabList(view);
        // Without a current tab there is no cache key to update, so nothing is done.
        if (tabList == null || tabList.isEmpty()) {
            return;
        }
        //只处理删除成功的数据
        List<Object> successPkIds = operationResult.getSuccessPkIds();
        // The page id comes from the list's bill form, the mobile view's entity or the show
        // parameter, and is resolved to its base entity for the database lookups.
        String pageNumber = "";
        if (view instanceof IListView) {
            pageNumber = ((ListView) view).getBillFormId();
        } else if (view instanceof MobileBillView) {
            pageNumber = view.getEntityId();
        } else {
            pageNumber = view.getFormShowParameter().getFormId();
        }
        String originNameByPageName = getOriginNameByPageName(pageNumber);
        // Each successfully deleted id is handled on its own; each call also syncs the cache to
        // the database, and one more sync follows the loop.
        for (Object pkId : successPkIds) {
            putChangeToCacheAfterDelete(pkId.toString(), originNameByPageName, view, tabList);
        }
        // 同步本地缓存到数据库
        ApprovalHelper.updateSyncCacheToDataBase(view);
    }

    private static void putChangeToCacheAfterDelete(String pkStr, String curEntity, IFormView view, Map<String, Object> tabList) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper(curEntity);
        // Reloading the record tells whether it was really removed or is still present.
        DynamicObject dbDy = helper.loadDynamicObject(new QFilter("id", "=", Long.parseLong(pkStr)));
        // A record that is gone has all its cached items removed and nothing is recorded for it.
        if (dbDy == null) {
            //数据已不存在，直接删除缓存
            removeCacheById(pkStr, curEntity, view, tabList);
            return;
        }
        //判断字段有变更
        if (ParamAnalysisUtil.existAuditFieldForReform(tabList, curEntity) && !"-3".equals(dbDy.getString("datastatus"))) {
            //删除冲突处理
            List<HashMap<String, Object>> collection = removeCacheAndGet(pkStr, view, tabList);
            //界面组合对象，用于获取字段默认值
            DynamicObject emptyDynamicObject = helper.generateEmptyDynamicObject();

            // Existing items for the id are removed first so the rebuilt list holds no duplicates;
            // without any groups the method returns before writing the cache.
            List<Map<String, Object>> groups = ParamAnalysisUtil.getGroups(tabList);
            if (CollectionUtils.isEmpty(groups)) {
                return;
            }
            try {
                for (Map<String, Object> group : groups) {
                    List<Map<String, Object>> fields = ParamAnalysisUtil.getFields(group);
                    if (CollectionUtils.isEmpty(fields)) {
                        continue;
                    }
                    for (Map<String, Object> field : fields) {

                        // Only fields marked for audit are recorded; the entity number falls back
                        // to "pnumber" when "entitynumber" is empty.
                        if (!Boolean.TRUE.equals(field.get("isaudit"))) {
                            continue;
                        }
                        // Fields whose base entity differs from the deleted record's entity belong
                        // to other records on the tab and are skipped.
                        String fieldKey = String.valueOf(field.get("number"));
                        String entitynumber = (String) field.get("entitynumber");
                        if (HRStringUtils.isEmpty(entitynumber)) {
                            entitynumber = String.valueOf(field.get("pnumber"));
                        }

                        //只处理原始实体为当前实体的字段
                        if (!curEntity.equals(CommonUtil.getOriginNameByPageName(entitynumber))) {
                            continue;
                        }
                        // Properties the loaded object does not declare are skipped.
                        if (dbDy.getDataEntityType().getProperties().containsKey(fieldKey)) {
                            //附件字段无附件时不记录
                            if (field.get("type").toString().equals(FieldTypeEnum.ATTACHMENT.getType())) {
                                List<Map<String, Object>> attachmentDatas = AttachmentServiceHelper.getAttachments(curEntity, pkStr, fieldKey);
                                if (CollectionUtils.isEmpty(attachmentDatas)) {
                                    continue;
                                }
                            } else {
                                //布尔字段默认值不为空时直接记录
                                if ("BooleanProp".equals(FieldTypeEnum.geCodeByFieldType((String) field.get("type")).getCodeSimpleName())
                                    && emptyDynamicObject.get(fieldKey) != null) {
                                    // A boolean field with a non-null default is always recorded,
                                    // because comparing it with the default cannot tell a set
                                    // value from an unset one.
                                    addDataMapToCollection(curEntity, Long.parseLong(pkStr), dbDy, tabList, collection, field, fieldKey);
                                    continue;
                                }
                                // Values still equal to a new object's default, with dates
                                // compared at day precision, are treated as never filled in and
                                // not recorded; multi-language fields are compared against null so
                                // that only an all-empty value is skipped.
                                Object languageValue = emptyDynamicObject.get(fieldKey);
                                if ("MuliLangTextProp".equals(FieldTypeEnum.geCodeByFieldType((String) field.get("type")).getCodeSimpleName())) {
                                    languageValue = null;
                                }
                                if (customObjectEquals(languageValue, dbDy.get(fieldKey), "yyyy-MM-dd")) {
                                    continue;
                                }
                            }
                            // Records the field's current value as the old value of a deletion
                            // item.
                            addDataMapToCollection(curEntity, Long.valueOf(pkStr), dbDy, tabList, collection, field, fieldKey);
                        }
                    }
                }
                // A non-empty list is saved together with a "hasFieldChange-<entity>-<id>" flag;
                // an empty one removes the key. Any exception in the rebuild is logged and leaves
                // the cache as it was before the write.
                if (collection.size() > 0) {
                    //缓存添加对应的结构
                    PageCacheUtils.getHomePageCache(view).put(tabList.get("groupname") + "-" + "entrycache", JSONUtils.toString(collection));
                    PageCacheUtils.getHomePageCache(view).put("hasFieldChange-" + curEntity + "-" + pkStr, String.valueOf(true));
                } else {
                    PageCacheUtils.getHomePageCache(view).remove(tabList.get("groupname") + "-" + "entrycache");
                }
                //同步缓存到数据库
                ApprovalHelper.updateSyncCacheToDataBase(view);
            } catch (Exception exception) {
                logger.error("entrycache-case-error", exception);
            }
        } else {
            removeCacheById(pkStr, curEntity, view, tabList);
        }
    }

    private static void removeCacheById(String pkStr, String curEntity, IFormView view, Map<String, Object> tabList) {
        // Unlike the rebuild path, this stores the trimmed list with SerializationUtils, sets the
        // same change flag when items remain, and syncs the cache to the database.
        List<HashMap<String, Object>> collection = removeCacheAndGet(pkStr, view, tabList);
        if (collection.size() > 0) {
            //缓存添加对应的结构
            PageCacheUtils.getHomePageCache(view).put(tabList.get("groupname") + "-" + "entrycache", SerializationUtils.toJsonString(collection));
            PageCacheUtils.getHomePageCache(view).put("hasFieldChange-" + curEntity + "-" + pkStr, String.valueOf(true));
        } else {
            PageCacheUtils.getHomePageCache(view).remove(tabList.get("groupname") + "-" + "entrycache");
        }
        //同步缓存到数据库
        ApprovalHelper.updateSyncCacheToDataBase(view);
    }

    private static List<HashMap<String, Object>> removeCacheAndGet(String pkStr, IFormView view, Map<String, Object> tabList) {
        List<HashMap<String, Object>> collection = new ArrayList<>();
        // Reads the tab's list from the home page cache; a missing entry gives an empty mutable
        // list.
        String entrycache = PageCacheUtils.getHomePageCache(view).get(tabList.get("groupname") + "-" + "entrycache");
        if (HRStringUtils.isNotEmpty(entrycache)) {
            collection = SerializationUtils.fromJsonString(entrycache, List.class);
        }
        Iterator<HashMap<String, Object>> iterator = collection.iterator();
        HashMap<String, List<Long>> relationMap = new HashMap<>();
        Set<Long> certToRemove = new HashSet<>();
        String relationJson = view.getPageCache().get("relationMap");
        if (HRStringUtils.isNotEmpty(relationJson)) {
            relationMap = SerializationUtils.fromJsonString(relationJson, HashMap.class);
        }

        while (iterator.hasNext()) {
            HashMap<String, Object> next = iterator.next();
            // Data ids are compared as strings because JSON round-trips may turn stored Longs into
            // other number types.
            if (pkStr.equals(next.get("dataid").toString())) {
                iterator.remove();
                List<Long> certIds = relationMap.get(next.get("dataid").toString());
                if (certIds != null) {
                    certToRemove.addAll(certIds);
                }
            }
        }
        Iterator<HashMap<String, Object>> mapIterator = collection.iterator();
        // Linked certificate items are removed only on the education list page; elsewhere
        // certToRemove is collected but not used.
        if (view instanceof ListView && "hspm_pereduexp_pref".equals(((ListView) view).getBillFormId())) {
            while (mapIterator.hasNext()) {
                HashMap<String, Object> next = mapIterator.next();
                if (next.get("entityName").equals("hrpi_pereduexpcert") && certToRemove.contains(next.get("dataid"))) {
                    mapIterator.remove();
                }
            }
        }
        return collection;
    }

    private static void addDataMapToCollection(String entityName, Long pk, DynamicObject dbDy, Map<String, Object> tabList,
                                               List<HashMap<String, Object>> collection, Map<String, Object> field, String fieldKey) {
        // Builds one deletion item: isnew false, isdel true, no new value, and reason and status
        // left null so it awaits approval.
        HashMap<String, Object> map = new HashMap<>();
        //实体名称
        map.put("entityName", entityName);
        //数据id
        map.put("dataid", pk);
        //是否是新数据
        map.put("isnew", Boolean.FALSE);
        //是否是删除数据
        map.put("isdel", Boolean.TRUE);
        //页签名称
        map.put("groupname", tabList.get("groupname"));
        //页签编号
        map.put("groupnumber", tabList.get("targetkey"));
        //字段类型
        map.put("fieldtype", FieldTypeEnum.geCodeByFieldType((String) field.get("type")).getCodeSimpleName());
        //字段名
        map.put("displayname", field.get("displayname"));
        //字段item
        map.put("fieldname", fieldKey);
        //新值
        map.put("newvalue", null);
        //旧值
        if (field.get("type").toString().equals(FieldTypeEnum.ATTACHMENT.getType())) {
            // Attachment fields store the record id as their old value instead of a field value,
            // since attachments are fetched by record.
            map.put("oldvalue", pk);
        } else {
            map.put("oldvalue", BusinessUtils.typeChange(dbDy.get(fieldKey)));
        }
        //原因
        map.put("reason", null);
        //状态
        map.put("status", null);
        collection.add(map);
    }
}
