package com.xxx.sdk;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.pm.PackageManager;

import com.xxx.sdk.data.GameUserData;
import com.xxx.sdk.listener.ISDKListener;
import com.xxx.sdk.utils.GlobalRequestFactory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class XPlatformTest {
    private final List<String> results = new ArrayList<>();

    private ISDKListener recorder() {
        return new ISDKListener() {
            @Override
            public void onSuccess() {
                results.add("success");
            }

            @Override
            public void onFailed(int code) {
                results.add("failed " + code);
            }
        };
    }

    @Before
    public void setUp() throws Exception {
        TestSupport.resetSdk();
    }

    @Test
    public void submitGameDataWithNobodyLoggedInFailsWithTwo() {
        Activity game = TestSupport.game();
        XPlatform.getInstance().init(game, TestSupport.config(), recorder(), null);
        results.clear();
        XPlatform.getInstance().submitGameData(game, new GameUserData(), recorder());
        assertEquals(List.of("failed 2"), results);
    }

    @Test
    public void initWithNoServerFailsWithFiveAfterThePermissionResult() throws Exception {
        Activity game = TestSupport.game();
        XPlatform.getInstance().init(game, TestSupport.config(), recorder(), null);
        assertEquals(List.of(), results);
        XPlatform.getInstance().onRequestPermissionsResult(game, GlobalRequestFactory.REQUEST_CODE_READ_PHONE,
                new String[]{"android.permission.READ_PHONE_STATE"}, new int[]{PackageManager.PERMISSION_GRANTED});
        TestSupport.waitUntil(() -> !results.isEmpty());
        assertEquals(List.of("failed 5"), results);
    }
}
