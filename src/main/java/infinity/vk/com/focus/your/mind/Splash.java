/*
 * Launch activity that at once starts the onboarding activity and finishes itself, so back
 * navigation skips it, with a fade transition between the two.
 */
package infinity.vk.com.focus.your.mind;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import infinity.vk.com.focus.your.mind.initialSetup.OnBoarding;

public class Splash extends AppCompatActivity {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        startActivity(new Intent(this, OnBoarding.class));
        finish();
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }
}
