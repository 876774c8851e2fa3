/* Stands in for the host's kd.bos.entity.validate.ErrorLevel: how grave a validation or operation error is. */
package kd.bos.entity.validate;

public enum ErrorLevel {
    Warning, Error, FatalError
}
