/*
 * Reads an email and a password and rejects an empty field with a toast before any request is
 * sent; otherwise it asks FirebaseAuth to sign in. Success finishes the activity, while failure
 * shows a second toast and leaves the screen open.
 */
package infinity.vk.com.focus.your.mind;

import android.os.Bundle;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.auth.FirebaseAuth;

/**
 * Email and password sign-in. On success it finishes, back to the screen that opened it.
 */
public class LoginScreen extends AppCompatActivity {
    private EditText etEmail, etPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_screen);
        etEmail = findViewById(R.id.etEmail);
        etPassword = findViewById(R.id.etPassword);
        findViewById(R.id.btSignIn).setOnClickListener(v -> signIn());
    }

    private void signIn() {
        // Only the email is trimmed; the password is sent exactly as typed, so leading or trailing
        // spaces count as part of it.
        String email = etEmail.getText().toString().trim();
        String password = etPassword.getText().toString();
        // An email made only of spaces is empty after the trim and is rejected here.
        if (email.isEmpty() || password.isEmpty()) {
            Toast.makeText(this, R.string.msgEmptyCredentials, Toast.LENGTH_SHORT).show();
            return;
        }
        // The completion listener runs asynchronously, after the request ends; taps made in the
        // meantime start further requests.
        FirebaseAuth.getInstance().signInWithEmailAndPassword(email, password).addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                finish();
            } else {
                Toast.makeText(this, R.string.msgSignInFailed, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
