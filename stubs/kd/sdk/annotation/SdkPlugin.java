/* Stands in for the host's kd.sdk.annotation.SdkPlugin: names a type for the host's catalogue; nothing reads it at run time. */
package kd.sdk.annotation;

import java.lang.annotation.Documented;

@Documented
public @interface SdkPlugin {
    String name() default "";
}
