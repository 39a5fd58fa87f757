package com.elvimex.search;

import com.elvimex.model.Track;

import java.util.List;

/**
A SearchTask sends the results to whoever started it using this callback.
*/
public interface SearchCallback {
    void onTracksLoaded(List<Track> tracks);
}
