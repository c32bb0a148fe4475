package com.xxx.sdk;

import static org.junit.Assert.assertEquals;

import android.content.pm.PackageManager;

import com.xxx.sdk.data.GameUserData;
import com.xxx.sdk.utils.GlobalRequestFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class XPlatformTest {

    @Test
    public void submitGameDataWithNobodyLoggedInFailsWithTwo() throws Exception {
        TestSupport t = new TestSupport();
        XPlatform.getInstance().init(t.game, TestSupport.config(), t.listener("init"), null);
        XPlatform.getInstance().submitGameData(t.game, new GameUserData(), t.listener("submit"));
        assertEquals(List.of("submit failed 2"), t.events);
    }

    @Test
    public void initWithNoServerFailsWithFiveAfterThePermissionResult() throws Exception {
        TestSupport t = new TestSupport();
        XPlatform.getInstance().init(t.game, TestSupport.config(), t.listener("init"), null);
        assertEquals(List.of(), t.events);
        XPlatform.getInstance().onRequestPermissionsResult(t.game, GlobalRequestFactory.REQUEST_CODE_READ_PHONE,
                new String[]{"android.permission.READ_PHONE_STATE"}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals("init failed 5", t.waitFor("init"));
    }
}
