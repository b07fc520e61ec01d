/*
 * Shows a title-less dialog listing profile actions chosen by MenuList.getProfileMenuItem from the
 * flags; tapping an item closes the dialog, then passes that item to the caller's listener.
 */
package com.ixvetec.view.menu;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.ListView;

import com.ixvetec.R;
import com.ixvetec.model.beans.MenuItem;
import com.ixvetec.view.DialogMenuAdapter;

public class MenuHelper {
    public static void buildProfileMenu(Context context, boolean isCanBeFriend, boolean withBanUser, boolean withIgnoreUser,
            int ignoteState, final MenuItem.OnMenuItemClickListener listener){
        final Dialog dialogMenu = new Dialog(context);

        dialogMenu.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogMenu.setContentView(R.layout.dialog_menu);
        ListView listViewMenu = (ListView) dialogMenu.findViewById(R.id.lv_menu);
        // The adapter gets MenuList's one static list, which is cleared and refilled on every
        // build.
        listViewMenu.setAdapter(new DialogMenuAdapter(context, MenuList.getProfileMenuItem(context, isCanBeFriend, withBanUser, withIgnoreUser, ignoteState)).withListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public void onClick(MenuItem menuItem) {
                // Dismissing first means the caller's handler runs with the menu already closed.
                dialogMenu.dismiss();
                listener.onClick(menuItem);
            }
        }));
        dialogMenu.show();
    }
}
