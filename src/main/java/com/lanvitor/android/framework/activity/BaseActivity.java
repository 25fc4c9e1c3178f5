/*
 * Fills the annotated fields of subclass screens by reflection: onCreate sets each @Inject field
 * to the container's shared instance of the field's type, and every setContentView overload then
 * finds each @InjectView field's view by id and, when a click method is named, wires it to a
 * ClickMethod. Both passes walk the same field list from injectableFields, and setField writes
 * each value into this activity.
 */
package com.lanvitor.android.framework.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.lanvitor.android.framework.ioc.IocContainer;
import com.lanvitor.android.framework.ioc.annotation.Inject;
import com.lanvitor.android.framework.ioc.annotation.InjectView;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Base of the framework's screens. @Inject fields are filled in onCreate; @InjectView fields are
 * looked up as soon as the content view is set, so a subclass can use them right after
 * setContentView.
 */
public class BaseActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate, so the @Inject fields are set before a subclass's onCreate
        // body goes on and before any setContentView it calls.
        for (Field field : injectableFields()) {
            if (field.isAnnotationPresent(Inject.class)) {
                // An interface or abstract type with no binding gets null from the container.
                setField(field, IocContainer.getShare().get(field.getType()));
            }
        }
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        injectViews();
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        injectViews();
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        injectViews();
    }

    private void injectViews() {
        for (Field field : injectableFields()) {
            InjectView injectView = field.getAnnotation(InjectView.class);
            if (injectView == null) {
                continue;
            }
            // A missing id leaves the field null, and no listener is set.
            View view = findViewById(injectView.id());
            setField(field, view);
            if (view != null && injectView.click().length() > 0) {
                view.setOnClickListener(new ClickMethod(injectView.click()));
            }
        }
    }

    /** Fields declared by the subclasses, down to this class. */
    private List<Field> injectableFields() {
        List<Field> fields = new ArrayList<>();
        // Stops at BaseActivity, so only fields declared in subclasses are seen, including the
        // private ones of each level; fields of BaseActivity and Activity are never touched.
        for (Class<?> c = getClass(); c != BaseActivity.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                fields.add(field);
            }
        }
        return fields;
    }

    private void setField(Field field, Object value) {
        try {
            field.setAccessible(true);
            field.set(this, value);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    /** Calls the activity's public method(View) of the given name. */
    private class ClickMethod implements View.OnClickListener {
        private final String name;

        ClickMethod(String name) {
            this.name = name;
        }

        @Override
        public void onClick(View v) {
            try {
                // The method is looked up on every click, as a public method of that name with a
                // single View parameter, inherited ones included; if there is none, the click
                // throws.
                Method method = BaseActivity.this.getClass().getMethod(name, View.class);
                method.invoke(BaseActivity.this, v);
            } catch (ReflectiveOperationException e) {
                throw new RuntimeException("Cannot call " + name + "(View)", e);
            }
        }
    }
}
