/*
 * Optional callback after onboarding change results are synced. Its parameter is untyped, and the
 * default ignores it.
 */
package kd.sdk.hr.hom.business.onbrd;

import kd.sdk.annotation.SdkPlugin;
import kd.sdk.annotation.SdkPublic;

@SdkPublic
@SdkPlugin(name = "入职事务同步结果回调扩展点")
public interface IOnbrdSyncChgResultService {

    default void afterSyncChgResult(Object param) {
    }

}
