/* Stands in for the host's kd.bos.entity.operate.result.OperateErrorInfo: one row-level error of an operation. */
package kd.bos.entity.operate.result;

import java.io.Serializable;

public class OperateErrorInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    private String errorCode;
    private String errorLevel;
    private Object pkValue;
    private String message;

    public OperateErrorInfo() {
    }

    public OperateErrorInfo(String errorCode, String errorLevel, Object pkValue, String message) {
        this.errorCode = errorCode;
        this.errorLevel = errorLevel;
        this.pkValue = pkValue;
        this.message = message;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public String getErrorLevel() {
        return errorLevel;
    }

    public void setErrorLevel(String errorLevel) {
        this.errorLevel = errorLevel;
    }

    public Object getPkValue() {
        return pkValue;
    }

    public void setPkValue(Object pkValue) {
        this.pkValue = pkValue;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
