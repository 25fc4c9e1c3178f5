/*
 * Checks that BaseActivity fills annotated fields of a subclass. An @Inject field gets the
 * container's shared EventBus. An @InjectView field is bound to the view with the given id once
 * setContentView runs, and its click is routed to the method named in click. Screen builds its
 * layout in code so no resource is needed, and records the field right after setContentView.
 */
package com.lanvitor.android.framework.activity;

import static org.junit.Assert.assertSame;

import android.app.Application;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import com.lanvitor.android.framework.eventbus.EventBus;
import com.lanvitor.android.framework.ioc.IocContainer;
import com.lanvitor.android.framework.ioc.annotation.Inject;
import com.lanvitor.android.framework.ioc.annotation.InjectView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BaseActivityTest {

    public static class Screen extends BaseActivity {
        @Inject
        private EventBus eventBus;
        /**
         * The id 7 must match the id given to the child button in onCreate; tapped takes a View,
         * so the clicked view is passed to it.
         */
        @InjectView(id = 7, click = "tapped")
        private Button button;
        Button seenAfterSetContentView;
        View clicked;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            FrameLayout root = new FrameLayout(this);
            Button child = new Button(this);
            child.setId(7);
            root.addView(child);
            setContentView(root);
            // Read right after setContentView, so the later assertSame shows the view is bound
            // during setContentView itself, not afterwards.
            seenAfterSetContentView = button;
        }

        public void tapped(View v) {
            clicked = v;
        }
    }

    @Test
    public void fieldsAreInjectedAndClickCallsTheNamedMethod() {
        // setup runs create, start and resume, so onCreate has finished before anything is
        // asserted.
        Screen screen = Robolectric.buildActivity(Screen.class).setup().get();

        assertSame(IocContainer.getShare().get(EventBus.class), screen.eventBus);
        assertSame(screen.findViewById(7), screen.seenAfterSetContentView);
        screen.button.performClick();
        assertSame(screen.button, screen.clicked);
    }
}
