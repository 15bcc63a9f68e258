/*
 * Shows a grid of donation items and sells them through the anjlab BillingProcessor. onCreate
 * builds the views with the restore button hidden and starts billing. The grid and the restore
 * button are wired up only in onBillingInitialized, once the processor reports it is ready. A grid
 * tap maps its position to a fixed product id in purchaseItemAtPosition, and onProductPurchased
 * answers a finished purchase with a dialog that restarts the app. Every method shares bp:
 * onActivityResult must pass purchase results to it, and onDestroy releases it.
 */
package infinity.vk.com.focus.your.mind;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.TransactionDetails;

import infinity.vk.com.focus.your.mind.Adapters.Purchase_Item_RecyclerAdapter;
import infinity.vk.com.focus.your.mind.Models.Model_Purchase_Items;

import java.util.ArrayList;
import java.util.List;

public class Activity_Donate extends AppCompatActivity implements BillingProcessor.IBillingHandler {
    ProgressBar pb;
    Button alreadyPurchased;

    /**
     * Read from the billing processor in onBillingInitialized; it stays false until billing is
     * ready.
     */
    boolean isOneTimePurchaseSupported;
    BillingProcessor bp;
    /**
     * Filled in onBillingInitialized; its order must match the positions that
     * purchaseItemAtPosition switches on.
     */
    List<Model_Purchase_Items> purchaseItemsList;
    Purchase_Item_RecyclerAdapter mAdapter;
    RecyclerView recyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to come before setContentView, or Android throws once content
        // has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity__donate);
        // Shrinks the window to its content instead of filling the screen.
        getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        FullScreencall();
        purchaseItemsList = new ArrayList<>();
        alreadyPurchased = findViewById(R.id.btCheckPurchases);
        // Kept hidden until billing is ready, because its click listener is only attached in
        // onBillingInitialized.
        alreadyPurchased.setVisibility(View.GONE);
        recyclerView = findViewById(R.id.rvRecycler);
        pb = findViewById(R.id.progressBar2);
        String license = "YOUR_BASE64_LICENSE_KEY";
        // The activity is passed both as the context and as the IBillingHandler, so the callbacks
        // below receive billing results.
        bp = new BillingProcessor(Activity_Donate.this, license, Activity_Donate.this);
        // Starts the connection; onBillingInitialized runs later, once the processor is ready.
        bp.initialize();
    }

    /**
     * Maps a grid position to a product id: position 0 is the first item added in
     * onBillingInitialized ("00_cookie"), position 8 is the last ("08_gadget"). If items 0 and 1
     * are already owned, they are consumed and bought again at once. Items 2 to 8 first ask
     * through showRePurchaseDialog. Any other position does nothing.
     */
    private void purchaseItemAtPosition(int position) {
        if (!isOneTimePurchaseSupported) {
            finish();
            Toast.makeText(this, R.string.messageDeviceSupportIAP, Toast.LENGTH_SHORT).show();
        }
        switch (position) {
            case 0: {
                // Example: tapping the first cell while "00_cookie" is owned consumes it, which
                // lets the store sell it again, and then opens a new purchase flow for it.
                if (bp.isPurchased("00_cookie")) {
                    bp.consumePurchase("00_cookie");
                    bp.purchase(this, "00_cookie");
                } else
                    bp.purchase(this, "00_cookie");
                break;
            }
            case 1: {
                if (bp.isPurchased("01_soda_pop")) {
                    bp.consumePurchase("01_soda_pop");
                    bp.purchase(this, "01_soda_pop");
                } else
                    bp.purchase(this, "01_soda_pop");
                break;
            }
            case 2: {
                if (bp.isPurchased("02_coffee_small")) {
                    showRePurchaseDialog("02_coffee_small");
                } else
                    bp.purchase(this, "02_coffee_small");
                break;
            }
            case 3: {
                if (bp.isPurchased("03_coffee")) {
                    showRePurchaseDialog("03_coffee");
                } else
                    bp.purchase(this, "03_coffee");
                break;
            }
            case 4: {
                if (bp.isPurchased("04_burger")) {
                    showRePurchaseDialog("04_burger");
                } else
                    bp.purchase(this, "04_burger");
                break;
            }
            case 5: {
                if (bp.isPurchased("05_pizza")) {
                    showRePurchaseDialog("05_pizza");
                } else
                    bp.purchase(this, "05_pizza");
                break;
            }
            case 6: {
                if (bp.isPurchased("06_dinner")) {
                    showRePurchaseDialog("06_dinner");
                } else
                    bp.purchase(this, "06_dinner");
                break;
            }
            case 7: {
                if (bp.isPurchased("07_shirt")) {
                    showRePurchaseDialog("07_shirt");
                } else
                    bp.purchase(this, "07_shirt");
                break;
            }
            case 8: {
                if (bp.isPurchased("08_gadget")) {
                    showRePurchaseDialog("08_gadget");
                } else
                    bp.purchase(this, "08_gadget");
                break;
            }
            default:
                break;
        }
    }

    /**
     * Asks before buying an owned item again. On Continue it consumes itemId and starts a new
     * purchase. Closing the dialog any other way leaves ownership unchanged.
     */
    private void showRePurchaseDialog(final String itemId) {
        final Dialog repurchase = new Dialog(this);
        repurchase.requestWindowFeature(Window.FEATURE_NO_TITLE);
        repurchase.setContentView(R.layout.dialog_already_purchased);
        if (repurchase.getWindow() != null) {
            repurchase.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        repurchase.findViewById(R.id.btContinue).setOnClickListener(v -> {
            // Consuming has to come before purchase, or the store still sees the item as owned.
            bp.consumePurchase(itemId);
            repurchase.dismiss();
            bp.purchase(Activity_Donate.this, itemId);
        });
        // The dialog is shown while it can't take focus, so it appears without pulling focus from
        // the activity's immersive window.
        repurchase.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        repurchase.show();
        //When dialog box is closed, above navigation bar is shown.. again to hide it
        repurchase.getWindow().getDecorView().setSystemUiVisibility(getWindow().getDecorView().getSystemUiVisibility());
        //Make the dialog focusable again.
        repurchase.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }

    @Override
    public void onBillingInitialized() {
        // The result is cached here; the click handlers below read only the cached flag.
        isOneTimePurchaseSupported = bp.isOneTimePurchaseSupported();
        // The order of these adds fixes which product id each grid position buys. The price
        // strings are display text only, and every description is empty.
        purchaseItemsList.add(new Model_Purchase_Items(getString(R.string.itemCookie), "", "US$0.99", R.drawable.cookie));
        purchaseItemsList.add(new Model_Purchase_Items(getString(R.string.itemSoda), "", "US$1.25", R.drawable.sprite));
        purchaseItemsList.add(new Model_Purchase_Items(getString(R.string.itemSmallCoffee), "", "US$1.85", R.drawable.coffee_hd));
        purchaseItemsList.add(new Model_Purchase_Items(getString(R.string.itemLarge_Coffee), "", "US$2.45", R.drawable.coffee_hd));
        purchaseItemsList.add(new Model_Purchase_Items(getString(R.string.itemBurger), "", "US$3.45", R.drawable.hamburger));
        purchaseItemsList.add(new Model_Purchase_Items(getString(R.string.itemPizza), "", "US$4.49", R.drawable.pizza));
        purchaseItemsList.add(new Model_Purchase_Items(getString(R.string.itemFamilyDinner), "", "US$7.99", R.drawable.silverware));
        purchaseItemsList.add(new Model_Purchase_Items(getString(R.string.itemShirt), "", "US$12.49", R.drawable.tshirt));
        purchaseItemsList.add(new Model_Purchase_Items(getString(R.string.itemPcUpgrade), "", "$US20.00", R.drawable.headphones));

        alreadyPurchased.setOnClickListener(v -> {
            // Asks Google Play for owned purchases. One toast is shown for each owned product
            // matching the nine ids, so owning three shows three toasts. An empty list or no match
            // shows the no-purchases message; a failed load shows nothing.
            final boolean purchaseFromHistory = bp.loadOwnedPurchasesFromGoogle();
            if (purchaseFromHistory) {
                boolean restored = false;
                List<String> list = bp.listOwnedProducts();
                for (String ownedItems : list) {
                    if (ownedItems.equalsIgnoreCase("00_cookie") || ownedItems.equalsIgnoreCase
                            ("01_soda_pop") || ownedItems.equalsIgnoreCase("02_coffee_small") || ownedItems.equalsIgnoreCase("03_coffee")
                            || ownedItems.equalsIgnoreCase("04_burger") || ownedItems.equalsIgnoreCase("05_pizza") || ownedItems.equalsIgnoreCase
                            ("06_dinner") || ownedItems.equalsIgnoreCase("07_shirt") || ownedItems.equalsIgnoreCase("08_gadget")) {
                        restored = true;
                        Toast.makeText(Activity_Donate.this, R.string.msgRestoredPurchases, Toast.LENGTH_SHORT).show();
                    }
                }
                if (!restored)
                    Toast.makeText(Activity_Donate.this, R.string.msgNoPurchases, Toast.LENGTH_SHORT).show();
            }
        });

        mAdapter = new Purchase_Item_RecyclerAdapter(Activity_Donate.this, purchaseItemsList);
        // Three columns, so the nine items fill three rows.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        recyclerView.setAdapter(mAdapter);
        // Support is checked again at tap time; without it the activity closes and explains why.
        mAdapter.setOnItemClickListener((view, position) -> {
            if (isOneTimePurchaseSupported)
                purchaseItemAtPosition(position);
            else {
                finish();
                Toast.makeText(this, R.string.noSupportPurchases, Toast.LENGTH_SHORT).show();
            }
        });

        alreadyPurchased.setVisibility(View.VISIBLE);
        checkPurchases();
    }

    /**
     * Loads owned purchases from Google Play and walks them, stopping at the first one whose id
     * matches a donation product.
     */
    private void checkPurchases() {
        final boolean purchaseFromHistory = bp.loadOwnedPurchasesFromGoogle();
        if (purchaseFromHistory) {
            List<String> list = bp.listOwnedProducts();
            for (String ownedItems : list) {
                if (ownedItems.equalsIgnoreCase("00_cookie") || ownedItems.equalsIgnoreCase
                        ("01_soda_pop") || ownedItems.equalsIgnoreCase("02_coffee_small") || ownedItems.equalsIgnoreCase("03_coffee")
                        || ownedItems.equalsIgnoreCase("04_burger") || ownedItems.equalsIgnoreCase("05_pizza") || ownedItems.equalsIgnoreCase
                        ("06_dinner") || ownedItems.equalsIgnoreCase("07_shirt") || ownedItems.equalsIgnoreCase("08_gadget")) {
                    return;
                }
            }
        }
    }

    public void FullScreencall() {
        // Before KitKat only the navigation bar is hidden. From KitKat on, IMMERSIVE_STICKY keeps
        // it hidden, and a swipe shows it only for a moment.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            View v = this.getWindow().getDecorView();
            v.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        } else {
            View decorView = getWindow().getDecorView();
            int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            decorView.setSystemUiVisibility(uiOptions);
        }
    }

    /**
     * Schedules Timer_Screen to start 100 ms from now, then ends the process, so the app comes
     * back with fresh state.
     */
    private void restartApp() {
        Intent mStartActivity = new Intent(getApplicationContext(), Timer_Screen.class);
        int mPendingIntentId = 868330;
        // FLAG_CANCEL_CURRENT cancels any earlier PendingIntent with this request code before
        // creating the new one.
        PendingIntent mPendingIntent = PendingIntent.getActivity(getApplicationContext(), mPendingIntentId, mStartActivity, PendingIntent.FLAG_CANCEL_CURRENT);
        AlarmManager mgr = (AlarmManager) getApplicationContext().getSystemService(Context.ALARM_SERVICE);
        // RTC measures wall-clock time and does not wake the device.
        mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 100, mPendingIntent);
        System.exit(0);
    }

    @Override
    public void onProductPurchased(@NonNull String productId, @Nullable TransactionDetails details) {
        // Reuses the already-purchased layout with new title, message and button text. The dialog
        // can't be cancelled, so only the restart button leaves it.
        final Dialog purchased = new Dialog(this);
        purchased.setCancelable(false);
        purchased.setCanceledOnTouchOutside(false);
        purchased.requestWindowFeature(Window.FEATURE_NO_TITLE);
        purchased.setContentView(R.layout.dialog_already_purchased);
        if (purchased.getWindow() != null) {
            purchased.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        TextView title = purchased.findViewById(R.id.tvTitle);
        TextView message = purchased.findViewById(R.id.tvExitMessage);
        title.setText(R.string.msgDonationComplete);
        message.setText(R.string.msgRestartApp);
        Button restart = purchased.findViewById(R.id.btContinue);
        restart.setText(R.string.txtRestart);
        restart.setOnClickListener(v -> {
            restartApp();
            purchased.dismiss();
        });
        // Same focus handling as in showRePurchaseDialog, so the dialog keeps the activity's
        // hidden system bars.
        purchased.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        purchased.show();
        //When dialog box is closed, above navigation bar is shown.. again to hide it
        purchased.getWindow().getDecorView().setSystemUiVisibility(getWindow().getDecorView().getSystemUiVisibility());
        //Make the dialog focusable again.
        purchased.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }

    @Override
    public void onPurchaseHistoryRestored() {
        // Runs after the processor restores purchase history, and checks the owned products again.
        Log.w("Billing", "History Restore Method Called");
        checkPurchases();
    }

    @Override
    public void onBillingError(int errorCode, @Nullable Throwable error) {
        // Only the error code is logged; the user sees no message.
        Log.w("BillingError", "in-app error: " + errorCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // handleActivityResult returns true when the result belongs to the billing flow; only
        // other results go to super.
        if (!bp.handleActivityResult(requestCode, resultCode, data))
            super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroy() {
        // bp is null if onCreate stopped before creating it.
        if (bp != null)
            bp.release();
        super.onDestroy();
    }
}
