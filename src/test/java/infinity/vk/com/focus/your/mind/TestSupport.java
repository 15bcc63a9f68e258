package infinity.vk.com.focus.your.mind;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QueryDocumentSnapshot;

/**
 * The sign-in and Firestore stand-ins keep their state for the whole test JVM: each test that
 * uses them starts signed out with an empty store.
 */
final class TestSupport {
    private TestSupport() {}

    static void resetCloud() {
        FirebaseAuth.getInstance().signOut();
        for (String name : new String[]{"Tasks", "UniqueTasks", "Statistics"}) {
            for (QueryDocumentSnapshot doc : FirebaseFirestore.getInstance().collection(name).get().getResult()) {
                doc.getReference().delete();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
