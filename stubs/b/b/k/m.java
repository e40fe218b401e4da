// Stand-in for the AppCompat activity base under its shrunk name: a plain Activity.
package b.b.k;

import android.app.Activity;

public class m extends Activity {
}
