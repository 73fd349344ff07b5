package com.zenviria.workshop.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.zenviria.stubserver.TestBackend;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class UserManagerTest {

    @Rule
    public final TestBackend backend = new TestBackend();

    /** A new UserManager, as after a restart: it reads what the last one stored. */
    private static UserManager restart() throws Exception {
        Field f = UserManager.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
        return UserManager.getInstance();
    }

    @Test
    public void loginData_roundTripsThroughUserManager() throws Exception {
        String json = "{\"token\":\"t1\",\"refreshToken\":\"r1\",\"userInfo\":{\"userId\":7,\"nickname\":\"小明\","
                + "\"avatarUrl\":\"\",\"vip\":true,\"vipExpireTime\":\"2099-01-02T03:04:05\",\"vipPlanName\":\"年度会员\","
                + "\"lastLoginTime\":\"2025-01-01T08:00:00\"},\"membershipInfo\":{\"vip\":true}}";
        UserManager.getInstance().onLoginSuccess(new Gson().fromJson(json, LoginData.class));

        UserManager um = restart();
        assertTrue(um.isLoggedIn());
        assertTrue(um.isVip());
        assertEquals("t1", um.getToken());
        assertEquals("r1", um.getRefreshToken());
        assertEquals(7, um.getUserInfo().getUserId());
        assertEquals("小明", um.getNickname());
        assertEquals("年度会员", um.getVipPlanName());
        assertEquals("2099-01-02T03:04:05", um.getVipExpireTime());

        um.logout();
        um = restart();
        assertFalse(um.isLoggedIn());
        assertFalse(um.isVip());
        assertNull(um.getUserInfo());
    }
}
