package com.velriria.inanming;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.velriria.inanming.activity.WV0_;
import com.velriria.inanming.utils.CommonData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherOpensTheLoginPageAtTheSavedAddress() {
        AppHost.grantAll();
        AppHost.setNetwork(true);
        Activity splash = AppHost.launch();
        AppHost.idleFor(5000);
        WV0_ page = AppHost.follow(splash);
        assertNotNull(page);
        System.out.println("WV0_ loaded: " + AppHost.loadedUrl(page));
        assertEquals("https://app.server-host.example/" + CommonData.login_page_init, AppHost.loadedUrl(page));
        assertNotNull(AppHost.phone(page));
        assertTrue(splash.isFinishing());
    }
}
