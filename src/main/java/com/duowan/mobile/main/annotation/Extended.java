/*
 * Type-level annotation, itself marked with AnnotationMarker and declared @Inherited; class
 * retention keeps it in class files but not visible to runtime reflection.
 */
package com.duowan.mobile.main.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Inherited
@Retention(RetentionPolicy.CLASS)
@Target(ElementType.TYPE)
@AnnotationMarker
public @interface Extended {

}
