/*
 * Runtime-visible, inherited type annotation giving a model class, its table, an optional name and
 * a version that defaults to 1.
 */
package com.briteria.wink.db;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(value=ElementType.TYPE)
@Inherited
@Retention(value=RetentionPolicy.RUNTIME)
public @interface DaoAnnotation {

    String name() default "";

    Class model();

    String table();

    int version() default 1;
}
