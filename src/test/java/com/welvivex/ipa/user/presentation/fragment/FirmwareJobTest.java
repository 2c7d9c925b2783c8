/*
 * Covers the firmware update row on the Me tab and two SDK requests behind it. With no band
 * linked, the row only toasts. With a band linked, the version check fails with its app id and key
 * message, and a DfuDialog shown by hand displays the SDK's error text with a cancel button that
 * reports an error to its listener. Two more tests run SDK requests directly against local
 * servers. An HTML page in place of the version answer must end in error code 2002, and a download
 * whose body stops short of its declared length must call only the error callback.
 */
package com.welvivex.ipa.user.presentation.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.caltevan.bsbandlib.request.CheckDeviceVersionRequest;
import com.caltevan.bsbandlib.request.NetworkRequest;
import com.caltevan.bsbandlib.request.RequestCallback;
import com.caltevan.bsbandlib.sdk.BSDownloadRequest;
import com.sun.net.httpserver.HttpServer;
import com.welvivex.ipa.Launcher;
import com.welvivex.ipa.R;
import com.welvivex.ipa.bluetooth.BandJobs;
import com.welvivex.ipa.healthy.presentation.dialog.DfuDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/**
 * J14: firmware update from the Me tab. Behind the gates the version check has no app id and key,
 * so it stops at its error; the progress dialog reports the SDK's refusal and closes as failed.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {Launcher.RealTabHost.class, Launcher.RealTabSpec.class})
public class FirmwareJobTest extends BandJobs {

    @Test
    public void withBandOffTheRowSaysNotConnected() throws Exception {
        View me = BandJobs.startMain(BandJobs.start(1003), 2).getView();
        me.findViewById(R.id.mLayoutUpdateDeviceFirmware).performClick();
        assertEquals("没有连接手环设备", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void checkStopsAtItsErrorAndTheDialogShowsTheRefusalThenReportsFailure() throws Exception {
        Application app = BandJobs.start(1003);
        BandJobs.linkBand(app);
        Fragment me = BandJobs.startMain(app, 2);
        me.getView().findViewById(R.id.mLayoutUpdateDeviceFirmware).performClick();
        // String.valueOf turns a missing toast into the text "null", so the contains check can run
        // even before any toast exists.
        BandJobs.await(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("APP_ID and APP_KEY"));

        final AtomicReference<String> outcome = new AtomicReference<>();
        // The listener records which callback fired. The dialog is built directly here, since the
        // version check stops at its error before any update begins.
        final DfuDialog dialog = new DfuDialog(me.getActivity(), new DfuDialog.OnDfuDialogListener() {
            public void onDfuFinish() {
                outcome.set("finished");
            }

            public void onOccurError() {
                outcome.set("error");
            }
        });
        dialog.show();
        final Button button = dialog.findViewById(R.id.btn_Dfu_Dialog_OK);
        // The wait ends once the dialog shows its button, which must read as cancel and sit beside
        // a DFU_ERR_ message.
        BandJobs.await(() -> button.getVisibility() == View.VISIBLE);
        assertEquals("取消", button.getText().toString());
        assertTrue(((TextView) dialog.findViewById(R.id.txt_Dfu_Dialog_Info)).getText().toString()
                .startsWith("DFU_ERR_"));
        button.performClick();
        assertEquals("error", outcome.get());
    }

    /** A page instead of the version answer (a hotspot's sign-in page, say) is a failed check. */
    @Test
    public void versionAnswerWithoutJsonEndsInTheCheckError() throws Exception {
        // Binding to port 0 lets the system pick a free port, which is read back from getAddress
        // to build the request URL.
        HttpServer page = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        page.createContext("/", exchange -> {
            byte[] body = "<html><body>Sign in to use this network</body></html>".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        page.start();
        final List<Integer> outcome = new ArrayList<>();
        try {
            // Calling run executes the request on this thread, so the outcome list is complete
            // when it returns. A finished request would add 0, which cannot be mistaken for an
            // error code.
            new CheckDeviceVersionRequest(new RequestCallback() {
                public void onRequestFinished(NetworkRequest request) {
                    outcome.add(0);
                }

                public void onRequestOccurError(int errCode) {
                    outcome.add(errCode);
                }
            }, "app", "key", "http://127.0.0.1:" + page.getAddress().getPort() + "/", 1, 1, 0, "com.welvivex.ipa").run();
        } finally {
            // Stopping the server in finally releases the port even when the request throws.
            page.stop(0);
        }
        assertEquals(Collections.singletonList(2002), outcome);
    }

    @Test
    public void downloadCutShortByTheServerIsAnError() throws Exception {
        // Port 0 picks a free port, and binding to loopback with a backlog of one accepts only the
        // single local connection the test makes.
        final ServerSocket host = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        new Thread(() -> {
            try (Socket s = host.accept()) {
                BufferedReader request = new BufferedReader(new InputStreamReader(s.getInputStream()));
                // Reads request lines up to the blank line that ends the headers, so the response
                // goes out only after the whole request has been received.
                while (!request.readLine().isEmpty()) {
                }
                // The headers declare 1000 bytes but only 100 follow, and leaving the try block
                // closes the socket, so the client sees the stream end 900 bytes early.
                s.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 1000\r\n\r\n".getBytes());
                s.getOutputStream().write(new byte[100]);
            } catch (IOException ignored) {
            }
        }).start();
        final List<String> seen = new ArrayList<>();
        new BSDownloadRequest("http://127.0.0.1:" + host.getLocalPort() + "/fw.bin",
                RuntimeEnvironment.getApplication().getCacheDir().getPath(), false,
                new BSDownloadRequest.BSDownloadCallback() {
                    public void onDownloadStart(int length) {
                    }

                    public void onDownloadProgress(float progress) {
                    }

                    public void onDownloadError() {
                        seen.add("error");
                    }

                    public void onDownloadFinish(File file) {
                        seen.add("finished");
                    }
                }).run();
        // The listening socket is closed after run returns, because the download has finished with
        // it by then.
        host.close();
        assertEquals(Collections.singletonList("error"), seen);
    }
}
