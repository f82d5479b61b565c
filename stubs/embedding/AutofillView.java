// Stand-in for the Flutter embedding's view that takes part in autofill.
package embedding;

import android.content.Context;
import android.view.View;

public class AutofillView extends View {
    public AutofillView(Context context) {
        super(context);
    }
}
