/*
 * Carries the tag string of the clicked popcorn menu item.
 */
package com.quadetra.popcorn.event;

public class PopcornMenuClickEvent {

    public String selectedItems;

    public PopcornMenuClickEvent(String selectedItems) {
        this.selectedItems = selectedItems;
    }
}
