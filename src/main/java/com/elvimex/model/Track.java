/*
 * Plain mutable holder for one search result, filled field by field by the search code after
 * construction with no arguments.
 */
package com.elvimex.model;

/**
Object to hold information about a track to fetch and play
*/
public final class Track {
	private String artistName;
	private String streamUrl;
	private String imageUrl;
	private String trackName;
	private boolean flagged = false;
	private long sequence = -1;
	/**
	 * These three are package-private; their defaults hold until a setter or enableRedirect runs.
	 */
	boolean downloadable = false;
	String licence = "unknow";
	boolean redirect = false;

	public Track() {
		this.sequence = -1;
		this.flagged = false;
	}

	public final void setDownloadable(boolean d) {
		downloadable = d;
	}
	
	public final boolean isDownloadable() {
		return downloadable;
	}
	
	public final void setLicence(String l) {
		licence = l;		
	}
	
	public final String getLicence() {
		return licence;
	}

	/**
	 * Nothing clears this flag, so once set it stays true for the life of the object.
	 */
	public final void enableRedirect() {
		redirect = true;
	}
	
	public final boolean isRedirect() {
		return redirect;
	}
	
	public final String getArtistName() {
		return artistName;
	}

	public final String getStreamUrl() {
		return streamUrl;
	}

	public final String getTrackName() {
		return trackName;
	}

	public final void setArtistName(String name) {
		this.artistName = name;
	}

	public final void setStreamUrl(String url) {
		this.streamUrl = url;
	}

	public final void setImageUrl(String url) {
		this.imageUrl = url;
	}

	public final void setTrackName(String track) {
		this.trackName = track;
	}
}
