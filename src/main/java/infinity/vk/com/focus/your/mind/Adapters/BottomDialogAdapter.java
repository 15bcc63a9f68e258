/*
 * Fills each row of the bottom-sheet list from one Model_Bottom_Main_Menu entry in the
 * ArrayAdapter's backing list, setting the row's icon from a drawable resource id and its title
 * text.
 */
package infinity.vk.com.focus.your.mind.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import infinity.vk.com.focus.your.mind.Models.Model_Bottom_Main_Menu;
import infinity.vk.com.focus.your.mind.R;

import java.util.ArrayList;

/**
 * Rows of the bottom-sheet menu: the entry's icon and its title.
 */
public class BottomDialogAdapter extends ArrayAdapter<Model_Bottom_Main_Menu> {

    public BottomDialogAdapter(ArrayList<Model_Bottom_Main_Menu> data, Context context) {
        super(context, R.layout.item_bottom_menu, data);
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        // Only a null convertView inflates a new item_bottom_menu row; a recycled row is reused as
        // it is, and in both cases the icon and title are rebound below.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_bottom_menu, parent, false);
        }
        Model_Bottom_Main_Menu item = getItem(position);
        // The views are looked up by id on every call instead of being cached in a holder, which
        // is cheap enough for a short menu.
        ImageView ivIcon = convertView.findViewById(R.id.ivMenuIcon);
        TextView tvTitle = convertView.findViewById(R.id.tvMenuTitle);
        ivIcon.setImageResource(item.getIvIcon());
        tvTitle.setText(item.getTitle());
        return convertView;
    }
}
