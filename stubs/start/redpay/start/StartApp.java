// The start command (not a test): starts the app in Robolectric, which stands in for the phone, as Android
// starts it (its launcher activity, ShopApplication as the application), prints the screen it reaches and ends.
package redpay.start;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

public class StartApp {

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(Launch.class);
        for (int i = 0; i < result.getFailures().size(); i++) {
            System.out.println(result.getFailures().get(i).getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    public static class Launch {

        @Test
        public void launch() throws Exception {
            android.content.Context context = org.robolectric.RuntimeEnvironment.getApplication();
            Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            Class<? extends Activity> launcher = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(launcher, intent).setup().get();
            // Runs only main-looper tasks already due, without advancing Robolectric's clock, so
            // delayed posts never run as they would on a phone.
            ShadowLooper.idleMainLooper();
            System.out.println("应用: " + context.getClass().getName());
            System.out.println("界面: " + activity.getClass().getName());
            System.out.println("标题: " + activity.getTitle());
            print(activity.getWindow().getDecorView());
        }

        private static void print(View view) {
            if (view.getVisibility() != View.VISIBLE) {
                return;
            }
            if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
                System.out.println("文字: " + ((TextView) view).getText());
            } else if (view.getId() != View.NO_ID && view.getClass() != android.widget.FrameLayout.class
                    && view.getClass() != android.widget.LinearLayout.class) {
                System.out.println("视图: " + view.getClass().getSimpleName() + " "
                        + view.getResources().getResourceEntryName(view.getId()));
            }
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    print(((ViewGroup) view).getChildAt(i));
                }
            }
        }
    }
}
