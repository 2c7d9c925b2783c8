package com.welvivex.ipa.im;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.prinero.data.shared.UserSharedPreferences;
import com.welvivex.ipa.JobSupport;
import com.welvivex.ipa.base.IMAppContext;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

import io.rong.imkit.RongIM;
import io.rong.imlib.IRongCallback;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.TextMessage;

/** What the IM job tests share: the API stand-in, the signed-in user, and the other users' side. */
public abstract class ImJobBase extends JobSupport {

    private final List<ActivityController<?>> opened = new ArrayList<>();

    /** Destroyed pages leave the EventBus, so they hear no later test's events. */
    @After
    public void closePages() {
        for (ActivityController<?> page : opened) {
            try {
                page.destroy();
            } catch (RuntimeException e) {
                // already gone
            }
        }
    }

    protected <T extends Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> page = Robolectric.buildActivity(type, intent).setup();
        opened.add(page);
        return page.get();
    }

    protected static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    public static void await(BooleanSupplier done) throws InterruptedException {
        await(200, 20, 30, done);
    }

    protected static boolean shows(Activity page, String text) {
        ArrayList<View> found = new ArrayList<>();
        page.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        for (View view : found) {
            if (view.isShown()) {
                return true;
            }
        }
        return false;
    }

    /** The user of the app's requests and of the IM service, as a sign-in leaves them. */
    protected static void signIn(int userId) {
        UserSharedPreferences.saveInt("user_Id", userId);
        RongIM.connect(String.valueOf(userId), IMAppContext.getInstance().getConnectCallback());
    }

    /** A call to the API stand-in as another user's app makes it, e.g. ("mailList", "userId=1002"). */
    protected static String api(String name, String query) throws IOException {
        try (InputStream in = new URL(server.baseUrl() + "/api/" + name + "?" + query).openStream()) {
            return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        }
    }

    /** from asks, to accepts. */
    protected static void befriend(int from, int to) throws IOException {
        api("AddFriend", "userId=" + from + "&addUserid=" + to);
        api("confirmAdd", "userId=" + to + "&addUserid=" + from + "&confirm=1");
    }

    /** A text the connected user sends to another; null when the service refuses it. */
    protected static Message say(String to, String text) {
        Message[] sent = new Message[1];
        RongIM.getInstance().sendMessage(Message.obtain(to, Conversation.ConversationType.PRIVATE, TextMessage.obtain(text)),
                null, null, new IRongCallback.ISendMessageCallback() {
                    @Override
                    public void onAttached(Message message) {
                    }

                    @Override
                    public void onSuccess(Message message) {
                        sent[0] = message;
                    }

                    @Override
                    public void onError(Message message, RongIMClient.ErrorCode errorCode) {
                    }
                });
        return sent[0];
    }

    /** The connected user's messages with another, newest first. */
    protected static List<Message> messages(String with) {
        List<Message> found = new ArrayList<>();
        RongIM.getInstance().getLatestMessages(Conversation.ConversationType.PRIVATE, with, 100,
                new RongIMClient.ResultCallback<List<Message>>() {
                    @Override
                    public void onSuccess(List<Message> messages) {
                        found.addAll(messages);
                    }

                    @Override
                    public void onError(RongIMClient.ErrorCode errorCode) {
                    }
                });
        return found;
    }
}
