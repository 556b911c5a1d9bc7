package app.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 用于标识方法体类的参数编码信息
 *
 */

@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.PARAMETER)
public @interface ParamEncodingValue {
    /**
     * Both members are optional: value defaults to an empty string and encoding to "binary".
     */
    String value() default "";

    String encoding() default "binary";

}
