package com.ixvetec.view.menu;

import android.content.Context;

import com.ixvetec.R;
import com.ixvetec.model.beans.MenuItem;

import java.util.ArrayList;

/**
 * Класс-хелпер. Содержит статичные методы для составление контекстных меню.
 */
public class MenuList {

    /* ID - кнопок */
    public static int FRIEND_REQUEST = 1;
    public static int BAN_USER = 2;
    public static int IGNORE = 3;
    public static int UGIGNORE = 4;

    /**
     * Every call reuses this one list, so a list returned earlier is cleared and refilled by the
     * next call.
     */
    private static ArrayList<MenuItem> menuItems = new ArrayList<>();

    /**
     * Метод для построения контекстного меню для профиля пользователя
     * @param context - контекст для получения строковых ресурсов.
     * @param isCanBeFriend - флаг, показывающий, возможно ли добавить выбранного пользователя в друзья.
     * @param withBanButton - флаг, показывающий, доступно ли пользователю забанить выбранного.
     * @param withIgnoreUser - флаг, показывающий, доступно ли пользователю включить в игнор-лист выбранного пользователя.
     * @param ignoreState - переменная, описывающая состояние игнорирования выбранного пользователя. Если:
     *                    -1 - он не в игнорлист и его можно добавить
     *                    1 - он в игнорлист и его можно исключить из него
     * @return Возвращает ArrayList с нужным составом контекстного меню на основании данных параметров.
     */
    public static ArrayList<MenuItem> getProfileMenuItem(Context context,
                                                         boolean isCanBeFriend,
                                                         boolean withBanButton,
                                                         boolean withIgnoreUser,
                                                         int ignoreState){
        // Without clearing, items from the previous profile would pile up.
        menuItems.clear();
        // Items keep a fixed order: friend request, ban, then ignore or unignore. With all flags
        // false the list is empty.
        if(isCanBeFriend){
            menuItems.add(new MenuItem(FRIEND_REQUEST, context.getResources().getString(R.string.profiletab_add_friend_button)));
        }
        if(withBanButton){
            menuItems.add(new MenuItem(BAN_USER, context.getResources().getString(R.string.ban_user)));
        }
        if(withIgnoreUser){
            // Any ignoreState other than 1 or -1, such as 0, adds no ignore item even when
            // withIgnoreUser is true.
            if(ignoreState == 1){
                menuItems.add(new MenuItem(UGIGNORE, context.getResources().getString(R.string.unignore)));
            }
            else if(ignoreState == -1){
                menuItems.add(new MenuItem(IGNORE, context.getResources().getString(R.string.ignore)));
            }
        }
        return menuItems;
    }
}
