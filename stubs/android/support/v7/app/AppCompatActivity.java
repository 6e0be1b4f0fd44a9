// Stand-in for the support library's AppCompatActivity, which no reachable registry serves.
// MyActivity calls only android.app.Activity's members, so this adds nothing.
package android.support.v7.app;

/**
 * Empty, unlike the real class, which requires an AppCompat theme.
 */
public class AppCompatActivity extends android.app.Activity {
}
