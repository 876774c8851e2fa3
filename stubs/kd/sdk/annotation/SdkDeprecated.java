/* Stands in for the host's kd.sdk.annotation.SdkDeprecated: a marker annotation that nothing reads at run time. */
package kd.sdk.annotation;

import java.lang.annotation.Documented;

@Documented
public @interface SdkDeprecated {
}
