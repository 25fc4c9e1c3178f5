/*
 * Exercises IocContainer.getShare(). An explicit bind, to and scope chain gives the same
 * DialogImpl for every get of IDialog. A class never bound is still created on its first get and
 * kept for later gets.
 */
package com.lanvitor.android.framework.ioc;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.lanvitor.android.framework.dialog.DialogImpl;
import com.lanvitor.android.framework.dialog.IDialog;
import com.lanvitor.android.framework.eventbus.EventBus;
import com.lanvitor.android.framework.net.GlobalParams;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class IocContainerTest {

    @Test
    public void boundKeyGivesOneInstanceOfTheBoundClass() {
        IocContainer ioc = IocContainer.getShare();
        // bind names the implementation and to the key it is looked up by; SCOPE_SINGLETON makes
        // later gets return the first instance, which assertSame checks.
        ioc.bind(DialogImpl.class).to(IDialog.class).scope(Instance.InstanceScope.SCOPE_SINGLETON);

        IDialog dialog = ioc.get(IDialog.class);

        assertTrue(dialog instanceof DialogImpl);
        assertSame(dialog, ioc.get(IDialog.class));
    }

    /** Built by the container, like a DAO: its constructor asks the container again. */
    public static class Needy {
        /**
         * This initializer runs while the container is building Needy, so the test checks that a
         * get made during another get works and returns the same shared EventBus.
         */
        final EventBus bus = IocContainer.getShare().get(EventBus.class);
    }

    @Test
    public void unboundClassIsCreatedOnFirstGetWithTheSharedBusItGetsWhileBuilt() {
        IocContainer ioc = IocContainer.getShare();
        // initApplication is called before the first get; with it done, GlobalParams is expected
        // to be obtainable as well.
        ioc.initApplication((Application) RuntimeEnvironment.getApplication());

        Needy needy = ioc.get(Needy.class);

        assertNotNull(needy);
        assertSame(needy, ioc.get(Needy.class));
        assertSame(ioc.get(EventBus.class), needy.bus);
        assertNotNull(ioc.get(GlobalParams.class));
    }
}
