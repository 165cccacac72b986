package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;
import com.valnelia.kktravels.FirstActivity;
import com.valnelia.kktravels.constant.Constant;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's start, run by the README's start command: it brings up the stand-ins, StandInServer
 * for the backend and SMS gateway and GreenMail for Gmail's SMTP server (on 127.0.0.1:587, where
 * stubs/hosts points smtp.gmail.com), then launches FirstActivity under Robolectric, the app's
 * host, with the permissions that it asks granted, and the screen that it opens.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        StandInServer server = new StandInServer("stubs/data.json");
        GreenMail mail = new GreenMail(new ServerSetup(587, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
        mail.start();
        mail.setUser(Constant.automailID, Constant.automailID, Constant.autoamilPass);
        try {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                    Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION);
            Activity first = Robolectric.buildActivity(FirstActivity.class).setup().get();
            Intent next = shadowOf(first).getNextStartedActivity();
            Activity screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                    .asSubclass(Activity.class), next).setup().get();
            System.out.println("KK Travels started: FirstActivity opened " + screen.getLocalClassName());
        } finally {
            mail.stop();
            server.stop();
        }
    }
}
