/*
 * EventBus message from PopcornMovieFragment when a movie card becomes selected. It carries the
 * movie, its index within its row and the row's index.
 */
package com.quadetra.popcorn.event;

import com.quadetra.popcorn.model.MoviePopcornModel;

public class PopcornLastRowFocusEvent {

    public MoviePopcornModel moviePopcornModel;
    public int selectedItem;
    public int selectedRow;

    public PopcornLastRowFocusEvent(MoviePopcornModel moviePopcornModel, int selectedItem, int selectedRow) {
        this.moviePopcornModel = moviePopcornModel;
        this.selectedItem = selectedItem;
        this.selectedRow = selectedRow;
    }
}
