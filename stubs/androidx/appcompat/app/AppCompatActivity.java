// Stand-in for androidx.appcompat's AppCompatActivity, which no registry here serves. The app's
// activities use only what android.app.Activity itself has.
package androidx.appcompat.app;

import android.app.Activity;

public class AppCompatActivity extends Activity {
}
