/*
 * Dialog that fills its labels from a TrailerModel when the view is created, loads the backdrop
 * with Glide and starts an ACTION_VIEW intent for the trailer from the play button. setTrailers
 * has to run before the dialog is shown, because onCreateView reads the model with no null check
 * and outside any try block.
 */
package com.quadetra.series.fragment;

import android.app.DialogFragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.quadetra.R;
import com.quadetra.trailer.model.TrailerModel;

/**
 * The trailer of a series: its details over the backdrop, and a play button that hands the YouTube id to the system.
 */
public class TrailerSeriesFragment extends DialogFragment {

    private TrailerModel trailerModel;

    public void setTrailers(TrailerModel trailerModel) {
        this.trailerModel = trailerModel;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Labels are filled right after inflating; the info line joins year, genre and rating with
        // two spaces, so 2019, Drama and 7.5 give "2019  Drama  7.5".
        View view = inflater.inflate(R.layout.trailer_series_fragment, container, false);
        ((TextView) view.findViewById(R.id.lblTrailerName)).setText(trailerModel.getMovieName());
        ((TextView) view.findViewById(R.id.lblTrailerInfo)).setText(trailerModel.getMovieYear() + "  "
                + trailerModel.getMovieGenre() + "  " + trailerModel.getRatings());
        ((TextView) view.findViewById(R.id.lblTrailerDescription)).setText(trailerModel.getMovieDescription());
        ((TextView) view.findViewById(R.id.lblTrailerCast)).setText("CAST" + trailerModel.getCast());
        ((TextView) view.findViewById(R.id.lblTrailerDirector)).setText("DIRECTOR" + trailerModel.getDirector());
        Glide.with(getActivity().getApplicationContext()).load(trailerModel.getMovieBackdrop())
                .into((ImageView) view.findViewById(R.id.trailerBackdrop));
        Button btnPlayTrailer = view.findViewById(R.id.btnPlayTrailer);
        btnPlayTrailer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Opens a YouTube watch address with the stored id as its v parameter in
                    // whatever app handles it; a missing handler throws, which is printed and
                    // leaves the dialog open.
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://www.youtube.com/watch?v=" + trailerModel.getYoutubeSource())));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // Gives the play button initial focus so the remote's select key acts on it at once.
        btnPlayTrailer.requestFocus();
        return view;
    }
}
