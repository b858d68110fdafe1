package com.quadetra.popcorn.fragment;

/**
 * The newest movies: PopcornMovieFragment with no "type" argument.
 */
public class PopcornMovieNewFragment extends PopcornMovieFragment {
}
