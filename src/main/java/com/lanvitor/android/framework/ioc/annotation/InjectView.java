/*
 * Marks activity fields that BaseActivity fills with the view of the given id each time a content
 * view is set, and can name a click handler method.
 */
package com.lanvitor.android.framework.ioc.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * A view field of the framework BaseActivity, looked up by id when the content view is set.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface InjectView {

    int id();

    /** Name of the activity's public method(View) to call when the view is clicked. */
    String click() default "";
}
