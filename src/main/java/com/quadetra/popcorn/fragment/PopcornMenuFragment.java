/*
 * Inflates the menu layout and gives each direct child the same click listener. That listener
 * posts a PopcornMenuClickEvent holding the child's tag, and subscribers tell the menu items apart
 * only by that tag string.
 */
package com.quadetra.popcorn.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quadetra.R;
import com.quadetra.popcorn.event.PopcornMenuClickEvent;

import org.greenrobot.eventbus.EventBus;

/**
 * The popcorn menu: new, alphabet, year, genre, search and demand. A click posts the item's tag.
 */
public class PopcornMenuFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup menu = (ViewGroup) inflater.inflate(R.layout.popcorn_menu_fragment, container, false);
        View.OnClickListener onClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag must be a String or null. A tag of any other type makes this cast throw
                // when the item is clicked.
                EventBus.getDefault().post(new PopcornMenuClickEvent((String) v.getTag()));
            }
        };
        // Only direct children of the layout get the listener. Items nested inside another group
        // are not wired.
        for (int i = 0; i < menu.getChildCount(); i++) {
            menu.getChildAt(i).setOnClickListener(onClick);
        }
        return menu;
    }
}
