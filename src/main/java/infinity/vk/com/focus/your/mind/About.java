/*
 * Shows the about layout as a full screen with three tap targets: a rate card that opens the app's
 * store page, a share card that sends a plain-text recommendation through a chooser, and a dismiss
 * icon that finishes the activity. The web store address is built once from the package name, and
 * both the rate fallback and the share text use it.
 */
package infinity.vk.com.focus.your.mind;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The about card as a screen: rate the app, share it, or close.
 */
public class About extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_about);
        String storeLink = "https://play.google.com/store/apps/details?id=" + getPackageName();

        findViewById(R.id.cvRate).setOnClickListener(v -> {
            try {
                // The market scheme is tried first so a store app can open the page directly; if
                // no activity handles it, the catch below opens the same page over the web
                // instead.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
            } catch (ActivityNotFoundException e) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(storeLink)));
            }
        });

        findViewById(R.id.cvShare).setOnClickListener(v -> {
            Intent sendIntent = new Intent(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.str_short_app_name));
            // The store address is appended to the recommendation string, so that string must end
            // with its own separator before the link.
            sendIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.str_app_recommendation) + storeLink + "\n\n");
            startActivity(Intent.createChooser(sendIntent, getString(R.string.str_share_via)));
        });

        findViewById(R.id.ivDismiss).setOnClickListener(v -> finish());
    }
}
