/*
 * Finds the launcher activity through the package manager's launch intent and starts it with that
 * intent. It waits for the activity's progress view to go away, then prints the visible view tree
 * of its content, indented by depth.
 */
package net.velbeza.supervlcremotefree;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's host here: starts the manifest's launcher activity under Robolectric and prints what
 * its first screen shows. The README's start command runs it; the plain test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Test
    @SuppressWarnings("unchecked")
    public void start() throws ClassNotFoundException {
        Context app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The class name comes from the manifest at run time, so the cast to an Activity class is
        // unchecked.
        Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        View progress = activity.findViewById(R.id.progress);
        // waitFor runs the main looper for up to 5 seconds and fails the run if the progress view
        // is still shown.
        FakeVlc.waitFor(() -> progress.getVisibility() == View.GONE);
        System.out.println("Screen of " + launcher.getSimpleName() + ":");
        print(activity.findViewById(android.R.id.content), "  ");
    }

    private static void print(View view, String indent) {
        // A view that is not visible is skipped together with everything under it.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        System.out.println(indent + view.getClass().getSimpleName() + text);
        if (view instanceof ListView) {
            ListView list = (ListView) view;
            for (int i = 0; i < list.getCount(); i++) {
                // List rows are built from the adapter, so every item prints, not only the child
                // views the list has made.
                print(list.getAdapter().getView(i, null, list), indent + "  ");
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
