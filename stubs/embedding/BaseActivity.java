// Stand-in for the Flutter embedding's activity: at start it creates the engine, reads the manifest's
// settings, registers the generated plugins when they register automatically, hands the engine to
// configureEngine and gives it the display size, as the real one does. It draws nothing.
package embedding;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import app.util.DallatiaHelper;
import engine.PluginBinding;

public class BaseActivity extends Activity {
    public PluginBinding engine;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        engine = new PluginBinding();
        if (DallatiaHelper.loadFlutterConfig(this).automaticPlugins) {
            DallatiaHelper.registerGeneratedPlugins(engine);
        }
        configureEngine(engine);
        DallatiaHelper.updateDisplaySize(this, engine);
    }

    /** Lets the app register its channels on the engine. */
    protected void configureEngine(PluginBinding engine) {
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }
}
