/*
 * Static wrappers that build a notification channel and a blend-mode colour filter from the given
 * arguments; the two outline methods take no arguments and do nothing.
 */
package infinity.vk.com.focus.your.mind;

import android.app.NotificationChannel;
import android.graphics.BlendMode;
import android.graphics.BlendModeColorFilter;

public final class ApiModelHelper {
    public static NotificationChannel createNotificationChannel(String id, CharSequence name, int importance) {
        return new NotificationChannel(id, name, importance);
    }
    
    public static BlendModeColorFilter createBlendModeColorFilter(int color, BlendMode blendMode) {
        return new BlendModeColorFilter(color, blendMode);
    }
    
    public static void outline() {}
    
    public static void outline1() {}
}
