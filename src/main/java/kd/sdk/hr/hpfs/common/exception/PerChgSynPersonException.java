/*
 * Signals a failed person synchronization as a business exception. The no-argument constructor and
 * the cause-only constructor build a default error code from the status looked up in
 * PerChgStatusEnum for "35" plus a localized message; the other constructors pass the caller's
 * message or code through. buildOperateErrorInfo then turns whichever code the exception carries
 * into a row-level operation error.
 */
package kd.sdk.hr.hpfs.common.exception;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.entity.validate.ErrorLevel;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.sdk.hr.hpfs.common.enums.PerChgStatusEnum;

/**
 * Description: 同步人员失败，请联系管理员查看同步失败日志。
 */
public class PerChgSynPersonException extends KDBizException {
    public PerChgSynPersonException(){
        super(new ErrorCode(PerChgStatusEnum.getFieldTypeByCode(PerChgStatusEnum.SYNC_PERSON_F.getCode()), ResManager.loadKDString("同步人员失败，请联系管理员查看同步失败日志。", "PerChgSynPersonException_0", "sdk-hr", new Object[0])), new Object[0]);
    }

    public PerChgSynPersonException(String message) {
        super(message);
    }

    public PerChgSynPersonException(ErrorCode errorCode, Object... args) {
        super(errorCode, args);
    }

    /**
     * Keeps the cause for the log, but the code and message shown are always the default ones;
     * args are passed on unchanged.
     */
    public PerChgSynPersonException(Throwable cause, Object... args) {
        super(cause, new ErrorCode(PerChgStatusEnum.getFieldTypeByCode(PerChgStatusEnum.SYNC_PERSON_F.getCode()),ResManager.loadKDString("同步人员失败，请联系管理员查看同步失败日志。", "PerChgSynPersonException_0", "sdk-hr", new Object[0])), args);
    }

    public PerChgSynPersonException(Throwable cause, ErrorCode errorCode , Object... args){
       super(cause, errorCode , args);
    }

    /**
     * Both the code and the message come from getErrorCode(), so the row error shows the same text
     * as the exception, always at Error level, tied to the given primary key.
     */
    public OperateErrorInfo buildOperateErrorInfo(Object pkValue) {
        OperateErrorInfo errorInfo = new OperateErrorInfo();
        errorInfo.setErrorCode(this.getErrorCode().getCode());
        errorInfo.setErrorLevel(ErrorLevel.Error.toString());
        errorInfo.setPkValue(pkValue);
        errorInfo.setMessage(this.getErrorCode().getMessage());
        return errorInfo;
    }
}
