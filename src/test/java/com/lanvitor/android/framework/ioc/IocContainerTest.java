package com.lanvitor.android.framework.ioc;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.lanvitor.android.framework.dialog.DialogImpl;
import com.lanvitor.android.framework.dialog.IDialog;
import com.lanvitor.android.framework.eventbus.EventBus;
import com.lanvitor.android.framework.net.GlobalParams;
import com.lanvitor.thumbelina.app.dao.CityDao;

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
        ioc.bind(DialogImpl.class).to(IDialog.class).scope(Instance.InstanceScope.SCOPE_SINGLETON);

        IDialog dialog = ioc.get(IDialog.class);

        assertTrue(dialog instanceof DialogImpl);
        assertSame(dialog, ioc.get(IDialog.class));
    }

    @Test
    public void unboundDaoIsCreatedOnFirstGetWithTheSharedBusItGetsWhileBuilt() {
        IocContainer ioc = IocContainer.getShare();
        ioc.initApplication((Application) RuntimeEnvironment.getApplication());

        CityDao dao = ioc.get(CityDao.class);

        assertNotNull(dao);
        assertSame(dao, ioc.get(CityDao.class));
        assertSame(ioc.get(EventBus.class), dao.getEventBus());
        assertNotNull(ioc.get(GlobalParams.class));
    }
}
