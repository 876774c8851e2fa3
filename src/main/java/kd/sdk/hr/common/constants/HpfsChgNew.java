/*
 * Constants of the new personnel change: for each kind of bill, the map from a template field to
 * the bill's own field that fills it (copied only when the bill has both); the person-side
 * entities; the fields kept in step on redundant assignment copies; and the change events that
 * count as entering the company.
 */
package kd.sdk.hr.common.constants;

import java.util.Arrays;
import java.util.Collection;
import java.util.Map;
import java.util.Set;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;

/**
 * Every member is implicitly public static final. The ImmutableMap and ImmutableSet values reject
 * changes with UnsupportedOperationException, but the String[] arrays are shared mutable arrays,
 * so a write to one changes it for every reader.
 */
public interface HpfsChgNew {

    String D_A_JOB = "a_d_job";

    /**
     * 入职、调入、再入职类变动事件
     */
    Set<Long> LICENSE_IN = ImmutableSet.of(1010L, 1060L, 1150L);

    /**
     * 人员实体
     */
    Collection<String> PERSON3ENTITY = Arrays.asList("hrpi_person", "hrpi_pernontsprop", "hrpi_pertsprop");

    /**
     * 任职经历同步到全部任职经历的字段
     */
    String[] empExpAllProps = {"adminorg", "position", "stdposition", "job", "postype", "posstatus", "startdate",
        "enddate", "businessstatus", "org", "empgroup", "affiliateadminorg", "isprimary", "apositiontype"};

    /**
     * 任职经历同步到部门任职的字段
     */
    String[] depToEmpposProps = {"adminorg", "position", "stdposition", "job", "postype", "posstatus",
        "startdate", "enddate", "businessstatus", "org", "empgroup", "affiliateadminorg"};

    /**
     * ImmutableMap keeps the order in which entries were put, and build throws on a repeated key,
     * so each template field appears once. Several template fields can read the same bill field:
     * ba_e_startdate, ba_d_startdate and b_effectivedate all take effectdate.
     */
    Map<String, String> ONBRD_FIELD_MAPPING = new ImmutableMap.Builder<String, String>()
        .put("ba_p_tid", "person").put("ba_e_tid", "employee").put("ba_e_empnumber", "empnumber")
        .put("ba_e_enterprise", "enterprise").put("ba_e_startdate", "effectdate").put("ba_d_tid", "depemp")
        .put("ba_d_adminorg", "aadminorg").put("ba_d_position", "aposition").put("ba_d_job", "ajob")
        .put("ba_d_stdposition", "astdposition").put("ba_d_startdate", "effectdate").put("ba_d_org", "org")
        .put("ba_d_empgroup", "empgroup").put("ba_d_affiliateadminorg", "affiliateadminorg")
        .put("b_effectivedate", "effectdate").build();

    /**
     * The bb_ and ba_ keys for person and for employee read the same bill field, so both template
     * fields receive one value.
     */
    Map<String, String> REG_FIELD_MAPPING = new ImmutableMap.Builder<String, String>()
        .put("bb_p_tid", "person").put("ba_p_tid", "person").put("bb_e_tid", "employee").put("ba_e_tid", "employee")
        .put("b_effectivedate", "effectdate").build();

    /**
     * The bb_d_ keys read the b-prefixed bill fields and the ba_d_ keys read the a-prefixed ones;
     * ba_d_startdate and b_effectivedate both take realitydate.
     */
    Map<String, String> TRANSFER_FIELD_MAPPING = new ImmutableMap.Builder<String, String>()
        .put("bb_p_tid", "person").put("ba_p_tid", "person").put("bb_e_tid", "employee").put("ba_e_tid", "employee")
        .put("bb_d_tid", "depemp").put("bb_d_adminorg", "badminorg").put("bb_d_position", "bposition")
        .put("bb_d_job", "bjob").put("bb_d_stdposition", "bstdposition").put("ba_d_adminorg", "aadminorg")
        .put("ba_d_position", "aposition").put("ba_d_job", "ajob").put("ba_d_stdposition", "astdposition")
        .put("ba_d_startdate", "realitydate").put("b_effectivedate", "realitydate").build();

    /**
     * Only ba_d_ keys appear for the assignment here; startdate fills both ba_d_startdate and
     * b_effectivedate.
     */
    Map<String, String> PARTTIME_FIELD_MAPPING = new ImmutableMap.Builder<String, String>()
        .put("bb_p_tid", "person").put("ba_p_tid", "person").put("bb_e_tid", "employee").put("ba_e_tid", "employee")
        .put("ba_d_adminorg", "aadminorg").put("ba_d_position", "aposition").put("ba_d_job", "ajob")
        .put("ba_d_stdposition", "astdposition").put("ba_d_startdate", "startdate")
        .put("ba_d_apositiontype", "apositiontype").put("b_effectivedate", "startdate").build();

    /**
     * bb_d_enddate and b_effectivedate both take enddate, so the two always match on such a bill.
     */
    Map<String, String> PARTTIMEEND_FIELD_MAPPING = new ImmutableMap.Builder<String, String>()
        .put("bb_p_tid", "person").put("ba_p_tid", "person").put("bb_e_tid", "employee").put("ba_e_tid", "employee")
        .put("bb_d_tid", "depemp").put("bb_d_enddate", "enddate").put("b_effectivedate", "enddate").build();

    /**
     * Unlike the part-time map, there is no ba_d_startdate entry, and the effective date comes
     * from startdate.
     */
    Map<String, String> DISPATCH_FIELD_MAPPING = new ImmutableMap.Builder<String, String>()
        .put("bb_p_tid", "person").put("ba_p_tid", "person").put("bb_e_tid", "employee").put("ba_e_tid", "employee")
        .put("ba_d_adminorg", "aadminorg").put("ba_d_position", "aposition").put("ba_d_job", "ajob")
        .put("ba_d_stdposition", "astdposition").put("b_effectivedate", "startdate").build();

    /**
     * Only the person, the employee and the effective date are mapped; the effective date comes
     * from backdate.
     */
    Map<String, String> DISPBACK_FIELD_MAPPING = new ImmutableMap.Builder<String, String>()
        .put("bb_p_tid", "person").put("ba_p_tid", "person").put("bb_e_tid", "employee").put("ba_e_tid", "employee")
        .put("b_effectivedate", "backdate").build();

    /**
     * bb_e_enddate comes from lastworkdate while b_effectivedate comes from quitdate, so the two
     * can differ on the same bill.
     */
    Map<String, String> QUIT_FIELD_MAPPING = new ImmutableMap.Builder<String, String>()
        .put("bb_p_tid", "person").put("ba_p_tid", "person").put("bb_e_tid", "employee").put("ba_e_tid", "employee")
        .put("bb_e_enddate", "lastworkdate").put("b_effectivedate", "quitdate").build();
}
