package com.prinero.data.datasource.imp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.prinero.data.R;
import com.prinero.data.callback.AppCallback;
import com.prinero.data.data.business.PacketApi;
import com.prinero.data.data.health.BSHeartRateData;
import com.prinero.data.data.health.HealthSleepDetailApi;
import com.prinero.data.data.health.HealthSleepHistoryApi;
import com.prinero.data.data.health.HealthStepApi;
import com.prinero.data.data.health.HealthSyncApi;
import com.prinero.data.data.health.HealthSyncSleepApi;
import com.prinero.data.data.im.ContactApi;
import com.prinero.data.data.im.FriendAddApi;
import com.prinero.data.data.im.ImSearchApi;
import com.prinero.data.data.im.SyncLangLonApi;
import com.prinero.data.data.im.UserDetailApi;
import com.prinero.data.data.set.BindMacApi;
import com.prinero.data.data.set.UnBindMacApi;
import com.prinero.data.data.set.UpdateSetApi;
import com.prinero.data.data.user.MessageCodeApi;
import com.prinero.data.data.user.SmsCodeApi;
import com.prinero.data.repository.AppCompatRepository;
import com.prinero.data.repository.datasource.DataSourceFactory;
import com.prinero.data.shared.DeviceSharedPreferences;
import com.prinero.data.shared.UserSharedPreferences;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.net.ServerSocket;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import stubs.apiserver.ApiServer;

/**
 * The data sources as the presenters call them, against the API server stand-in. A plain
 * Application: the data layer needs only a context.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DataSourcesTest {

    private static final long HOUR = 3_600_000L;
    private static ApiServer server;
    private static int nextUser = 5000;
    private int me;

    @BeforeClass
    public static void startServer() {
        server = ApiServer.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void setUp() {
        System.setProperty(DataSourceFactory.API_BASE_URL, server.baseUrl());
        AppCompatRepository.init(RuntimeEnvironment.getApplication());
        me = nextUser++;
        login(me);
    }

    @After
    public void tearDown() {
        System.clearProperty(DataSourceFactory.API_BASE_URL);
    }

    private static void login(int userId) {
        UserSharedPreferences.saveInt("user_Id", userId);
    }

    private static String text(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /** Idles the main looper, where answers are delivered, until done or 10 s. */
    private static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        assertTrue("no answer", done.getAsBoolean());
    }

    /** What one call handed to its callback. */
    private static final class Answer<T> implements AppCallback<T> {
        T data;
        String error;
        boolean done;

        @Override
        public void onSuccess(T data) {
            this.data = data;
            done = true;
        }

        @Override
        public void onFailure(String errorMsg) {
            error = errorMsg;
            done = true;
        }
    }

    private static <T> Answer<T> call(Consumer<AppCallback<T>> request) throws InterruptedException {
        Answer<T> answer = new Answer<>();
        request.accept(answer);
        await(() -> answer.done);
        return answer;
    }

    private static <T> T ok(Consumer<AppCallback<T>> request) throws InterruptedException {
        Answer<T> answer = call(request);
        assertNull(answer.error);
        return answer.data;
    }

    private static <T> String failure(Consumer<AppCallback<T>> request) throws InterruptedException {
        Answer<T> answer = call(request);
        assertFalse("succeeded", answer.error == null);
        return answer.error;
    }

    @Test
    public void staticListsComeFromTheDataFile() throws Exception {
        BusinessDataSource business = new BusinessDataSource();
        assertEquals("运动手环新品上市", ok(business::getAdvertise).getAdvertise().get(0).getTitle());
        List<String> titles = new ArrayList<>();
        for (PacketApi.CardBean card : DataSourcesTest.<PacketApi>ok(cb -> business.getPacketMore(2, cb)).getCard()) {
            titles.add(card.getTitle());
        }
        assertEquals(Arrays.asList("咖啡会员卡", "健身房会员卡"), titles);
        SetDataSource set = new SetDataSource();
        assertEquals("400-000-0000", ok(set::getAboutUs).getInfo().getTel());
        assertEquals(4, ok(set::getQuestion).getProblem().size());
    }

    @Test
    public void syncedStepsAndHeartRatesMakeTheAxes() throws Exception {
        HealthDataSource health = new HealthDataSource();
        long now = System.currentTimeMillis();
        ArrayList<BSHeartRateData> hearts = new ArrayList<>(Arrays.asList(
                new BSHeartRateData(now - 60_000, 72), new BSHeartRateData(now, 80)));
        DataSourcesTest.<HealthSyncApi>ok(cb -> health.syncStepAndHeart(8400, hearts, cb));

        HealthStepApi week = ok(health::getUserWeekStep);
        assertEquals(LocalDate.now().toString(), week.getStepAxisX().get(6));
        assertEquals(Arrays.asList(0f, 0f, 0f, 0f, 0f, 0f, 8400f), week.getStepAxisY());
        assertEquals(1200, ok(health::getUserStepFourWeek).getFourWeekStepAxisY().getFourWeekData());
        assertEquals(Arrays.asList(72f, 80f), ok(health::getUserHeart).getHeartAxisY());
    }

    @Test
    public void syncedSleepMakesHistoryAndDetail() throws Exception {
        HealthDataSource health = new HealthDataSource();
        long midnight = LocalDate.now().atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
        HealthSyncSleepApi night = new HealthSyncSleepApi();
        night.gotoSleepPoint = midnight - HOUR;
        night.getUpPoint = midnight + 7 * HOUR;
        night.deepSleepTime = 3 * HOUR;
        night.lightSleepTime = 7 * HOUR / 2;
        night.wakeupTime = HOUR / 2;
        long[][] states = {{night.gotoSleepPoint, 1}, {midnight, 3}, {night.getUpPoint, 5}};
        for (long[] state : states) {
            HealthSyncSleepApi.SleepDetail detail = new HealthSyncSleepApi.SleepDetail();
            detail.time = state[0];
            detail.state = (int) state[1];
            night.sleepDetailArray.add(detail);
        }
        DataSourcesTest.<HealthSyncApi>ok(cb -> health.syncSleep(night, cb));
        // a night that ends before it begins is refused
        assertEquals(text(R.string.sync_health_heart_step_fail),
                DataSourcesTest.<HealthSyncApi>failure(cb -> health.syncSleep(new HealthSyncSleepApi(), cb)));

        HealthSleepHistoryApi history = ok(health::getUserSleepHistory);
        assertEquals("23:00 07:00 7.0", history.getGotoSleepPoint() + " " + history.getGetUpPoint() + " " + history.getSleepTime());
        HealthSleepDetailApi detail = ok(health::getUserSleepDetail);
        assertEquals(7 * HOUR, detail.getDetail().getTotalSleepTime());
        assertEquals(5, detail.getDailyList().get(2).getState());
        assertEquals("7.0", detail.getWeekAxisY().getFourWeekData());
        assertEquals(3.0, detail.getWeekAvg().getWeekDeepSleepTime(), 0.0);
    }

    @Test
    public void nearbyUsersAreSortedByDistance() throws Exception {
        ImDataSource im = new ImDataSource();
        im.syncLongLat("121.4690", "31.2250");
        await(() -> !UserSharedPreferences.getString("user_lat", "").isEmpty());

        List<ImSearchApi.UserBean> found = DataSourcesTest.<ImSearchApi>ok(cb -> im.searchNearOrPhone("", cb)).getUser();
        // 1003 lives in another city and 1004 has no location
        assertEquals(2, found.size());
        assertEquals(1002 + " 0.1km", found.get(0).getUser_id() + " " + found.get(0).getDistance());
        assertEquals(1001, found.get(1).getUser_id());
    }

    @Test
    public void confirmedFriendRequestFillsBothContactLists() throws Exception {
        ImDataSource im = new ImDataSource();
        assertEquals(1002, DataSourcesTest.<ImSearchApi>ok(cb -> im.searchNearOrPhone("13800000002", cb)).getUser().get(0).getUser_id());
        DataSourcesTest.<SyncLangLonApi>ok(cb -> im.addFriends("1002", cb));

        login(1002);
        FriendAddApi.ListBean request = ok(im::getFriendAddList).getList().get(0);
        assertEquals(me + " ''", request.getUser_id() + " '" + request.getStatus() + "'");
        DataSourcesTest.<SyncLangLonApi>ok(cb -> im.confirmAddFriend(String.valueOf(me), 1, cb));
        assertEquals(me, ok(im::getContact).getList().get(0).getUser_id());

        login(me);
        assertEquals("已是好友", DataSourcesTest.<ImSearchApi>ok(cb -> im.searchNearOrPhone("13800000002", cb)).getUser().get(0).getResult());
        assertEquals("对方已经是你的好友", DataSourcesTest.<SyncLangLonApi>failure(cb -> im.addFriends("1002", cb)));
        DataSourcesTest.<SyncLangLonApi>ok(cb -> im.setRemark("1002", "老陈", cb));
        ContactApi.ListBean contact = ok(im::getContact).getList().get(0);
        assertEquals(1002 + " 老陈", contact.getUser_id() + " " + contact.getRemark());
        assertEquals("老陈", DataSourcesTest.<UserDetailApi>ok(cb -> im.getUserDetail("1002", cb)).getDetail().getRemark());
        DataSourcesTest.<SyncLangLonApi>ok(cb -> im.deleteFriend("1002", cb));
        assertTrue(ok(im::getContact).getList().isEmpty());
    }

    @Test
    public void boundDeviceIsSavedAndUnbound() throws Exception {
        SetDataSource set = new SetDataSource();
        String mac = "AA:BB:CC:DD:EE:01";
        assertEquals(2, DataSourcesTest.<BindMacApi>ok(cb -> set.bindMac(mac, cb)).getActivation());
        assertEquals(mac, DeviceSharedPreferences.getString("connect_device_address", ""));
        assertEquals("缘环", UserSharedPreferences.getString("title", ""));
        assertTrue(ok(set::getBindMac).is_bind());

        login(me + 100);
        assertEquals("该设备已被其他用户绑定", DataSourcesTest.<BindMacApi>failure(cb -> set.bindMac(mac, cb)));
        login(me);
        ok(set::unBindMac);
        assertEquals("", DeviceSharedPreferences.getString("connect_device_address", null));
        assertEquals("当前没有绑定设备", DataSourcesTest.<UnBindMacApi>failure(set::unBindMac));
    }

    @Test
    public void boundAndChangedPhoneIsSaved() throws Exception {
        UserDataSource user = new UserDataSource();
        DataSourcesTest.<MessageCodeApi>ok(cb -> user.getMessageCode("13912345678", 3, cb));
        assertEquals("验证码错误", DataSourcesTest.<HealthSyncApi>failure(cb -> user.bindPhone("13912345678", "000000", cb)));
        DataSourcesTest.<HealthSyncApi>ok(cb -> user.bindPhone("13912345678", "123456", cb));
        assertEquals("13912345678", UserSharedPreferences.getString("user_phone", ""));

        assertEquals("该手机号已被其他账号绑定", DataSourcesTest.<SmsCodeApi>failure(cb -> user.getEditMessageCode("13800000001", cb)));
        DataSourcesTest.<SmsCodeApi>ok(cb -> user.getEditMessageCode("13987654321", cb));
        DataSourcesTest.<HealthSyncApi>ok(cb -> user.editPhone("13912345678", "13987654321", "123456", cb));
        assertEquals("13987654321", UserSharedPreferences.getString("user_phone", ""));
    }

    @Test
    public void editedSignatureIsReadBack() throws Exception {
        UserDataSource user = new UserDataSource();
        DataSourcesTest.<UpdateSetApi>ok(cb -> user.UpdateSign("早睡 早起&运动", cb));
        assertEquals("早睡 早起&运动", ok(user::getSign).getSign());
    }

    @Test
    public void unreachableServerGivesFailure() throws Exception {
        int closedPort;
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        System.setProperty(DataSourceFactory.API_BASE_URL, "http://127.0.0.1:" + closedPort);
        String failure = failure(new BusinessDataSource()::getAdvertise);
        assertTrue(failure, failure.startsWith(text(R.string.api_error_fail)));
        assertFalse(failure, failure.endsWith("null"));
    }
}
