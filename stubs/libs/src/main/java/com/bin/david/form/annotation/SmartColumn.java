// Stand-in for SmartTable's com.bin.david.form.annotation.SmartColumn: marks a row field shown as a column.
package com.bin.david.form.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface SmartColumn {
    /** The column's id; columns are ordered by it. */
    int id() default 0;

    /** The column's title. */
    String name() default "";
}
