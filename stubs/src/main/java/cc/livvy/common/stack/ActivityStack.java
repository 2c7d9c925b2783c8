// Stand-in for the cc.livvy common library's ActivityStack: the open activities, in the order
// they were added (getInstanse keeps the library's spelling).
package cc.livvy.common.stack;

import android.app.Activity;

import java.util.Stack;

public class ActivityStack {

    private static final ActivityStack INSTANCE = new ActivityStack();
    private final Stack<Activity> activities = new Stack<>();

    private ActivityStack() {
    }

    public static ActivityStack getInstanse() {
        return INSTANCE;
    }

    public void addActivity(Activity activity) {
        activities.push(activity);
    }

    public void removeActivity(Activity activity) {
        activities.remove(activity);
    }
}
