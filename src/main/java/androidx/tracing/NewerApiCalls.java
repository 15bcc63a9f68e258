/*
 * Gathers static pass-throughs that build platform objects or forward calls to view instances.
 * Each method makes one constructor call or one delegated call and returns its result; no state is
 * kept and no call order is needed.
 */
package androidx.tracing;

import android.app.Notification;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.webkit.TracingConfig;
import android.webkit.WebMessage;
import android.webkit.WebMessagePort;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

public final class NewerApiCalls {
    public static Notification.DecoratedMediaCustomViewStyle createDecoratedMediaCustomViewStyle() {
        return new Notification.DecoratedMediaCustomViewStyle();
    }

    public static TracingConfig.Builder createTracingConfigBuilder() {
        return new TracingConfig.Builder();
    }

    public static WebMessage createWebMessage(String data, WebMessagePort[] ports) {
        return new WebMessage(data, ports);
    }

    public static void m_3() {
    }

    /**
     * Forwards the six remaining arguments unchanged and in order; a null recyclerView throws
     * NullPointerException before anything is forwarded.
     */
    public static void saveAttributeDataForStyleable(RecyclerView recyclerView, Context context, int[] styleable, AttributeSet attributeSet,
            TypedArray typedArray, int defStyleAttr, int defStyleRes) {
        recyclerView.saveAttributeDataForStyleable(context, styleable, attributeSet, typedArray, defStyleAttr,
                defStyleRes);
    }

    /**
     * The compiler picks this overload by the first argument's static type; forwarding matches the
     * RecyclerView version.
     */
    public static void saveAttributeDataForStyleable(ViewPager2 viewPager, Context context, int[] styleable, AttributeSet attributeSet,
            TypedArray typedArray, int defStyleAttr, int defStyleRes) {
        viewPager.saveAttributeDataForStyleable(context, styleable, attributeSet, typedArray, defStyleAttr,
                defStyleRes);
    }
}
