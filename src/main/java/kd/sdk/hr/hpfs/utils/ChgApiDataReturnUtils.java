/*
 * Seeds the answers of a change-action lookup: one bean per requested action id.
 */
package kd.sdk.hr.hpfs.utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import kd.sdk.hr.common.bean.ChgActionMappedBean;

public class ChgApiDataReturnUtils {

    public static List<ChgActionMappedBean> initData(Set<Long> chgActionIds) {
        List<ChgActionMappedBean> beans = new ArrayList<>(chgActionIds.size());
        for (Long chgActionId : chgActionIds) {
            beans.add(new ChgActionMappedBean(chgActionId));
        }
        return beans;
    }
}
