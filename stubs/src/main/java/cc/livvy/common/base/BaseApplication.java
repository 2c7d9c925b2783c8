// Stand-in for the cc.livvy common library's BaseApplication: the Application the app extends,
// reachable from anywhere through getInstance(), with its application Context.
package cc.livvy.common.base;

import android.app.Application;
import android.content.Context;

public class BaseApplication extends Application {

    private static BaseApplication instance;
    private Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        context = getApplicationContext();
    }

    public static BaseApplication getInstance() {
        return instance;
    }

    public Context getContext() {
        return context;
    }
}
