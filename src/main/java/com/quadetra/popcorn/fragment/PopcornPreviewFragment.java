/*
 * Shows one movie's upper-cased title, year, genres, plot and backdrop image. setMovies must be
 * called before the view is created, because onViewCreated reads the stored model to fill the
 * layout.
 */
package com.quadetra.popcorn.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.quadetra.R;
import com.quadetra.popcorn.model.MoviePopcornModel;

/**
 * The focused movie: title, year, genres, plot and backdrop.
 */
public class PopcornPreviewFragment extends Fragment {

    /**
     * Set only through setMovies; nothing here restores it if the fragment is recreated.
     */
    private MoviePopcornModel moviePopcornModel;

    public void setMovies(MoviePopcornModel moviePopcornModel) {
        this.moviePopcornModel = moviePopcornModel;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.popcorn_preview_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Any failure, such as a null model or a null title making toUpperCase throw, is printed
        // and stops at that line, so the labels after it and the backdrop stay empty.
        try {
            ((TextView) view.findViewById(R.id.lblPreviewTitle)).setText(moviePopcornModel.getTitle().toUpperCase());
            ((TextView) view.findViewById(R.id.lblPreviewYear)).setText(moviePopcornModel.getYear());
            ((TextView) view.findViewById(R.id.lblPreviewGenres)).setText(moviePopcornModel.getGenres());
            ((TextView) view.findViewById(R.id.lblPreviewPlot)).setText(moviePopcornModel.getPlot());
            // Loads with the application context, so the image request is not tied to this
            // fragment's lifecycle.
            Glide.with(getActivity().getApplicationContext()).load(moviePopcornModel.getBackdrop())
                    .into((ImageView) view.findViewById(R.id.previewBackdrop));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
