package stubserver;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;

import com.lordenix.android.R;
import com.lordenix.android.TestSupport;
import com.lordenix.android.activities.StartActivity_;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (README): the stand-in server up, then the app from its launcher, StartActivity_, under
 * Robolectric (the app's host here), going on as a user does: the guide on a first start, the main screen, then a
 * later start. Each screen's visible texts are printed and a screenshot saved as target/start-*.png. Not a test:
 * the default test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

    private int shot;

    private Activity show(Class<? extends Activity> type, Intent intent, long settleMillis) throws Exception {
        Activity a = Robolectric.buildActivity(type, intent).setup().get();
        TestSupport.idleFor(settleMillis);
        shot++;
        String name = "start-" + shot + "-" + type.getSimpleName().replace("_", "");
        System.out.println("== " + type.getSimpleName() + ": " + TestSupport.textsOnScreen(a));
        System.out.println("   screenshot " + TestSupport.screenshot(a, name));
        return a;
    }

    private static Intent next() {
        Intent[] next = new Intent[1];
        TestSupport.idleUntil(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null,
                15_000);
        return next[0];
    }

    @SuppressWarnings("unchecked")
    private Activity follow(Intent intent, long settleMillis) throws Exception {
        return show((Class<? extends Activity>) Class.forName(intent.getComponent().getClassName()), intent, settleMillis);
    }

    @Test
    public void start() throws Exception {
        StubServer server = StubServer.start();
        try {
            System.out.println("-- first start");
            show(StartActivity_.class, new Intent(), 0);
            Activity guide = follow(next(), 1000);
            ViewPager pages = guide.findViewById(R.id.mViewPager);
            for (int i = 1; i < pages.getAdapter().getCount(); i++) {
                pages.setCurrentItem(i, false);
                TestSupport.idleFor(1500);
                System.out.println("== guide page " + (i + 1) + ": " + TestSupport.textsOnScreen(guide));
                System.out.println("   screenshot " + TestSupport.screenshot(guide, "start-" + (++shot) + "-GuidePage" + (i + 1)));
            }
            guide.findViewById(R.id.toHome).performClick();
            follow(shadowOf(guide).getNextStartedActivity(), 3000);

            System.out.println("-- later start");
            show(StartActivity_.class, new Intent(), 0);
            follow(next(), 3000);
        } finally {
            server.stop();
        }
    }
}
