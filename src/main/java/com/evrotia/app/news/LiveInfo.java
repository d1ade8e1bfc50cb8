/*
 * Holds one live debate item read from a JSON object: its id, title, image and content URLs, two
 * labels, and a VoteSide for each of the support and oppose sides. The constructor reads every key
 * through org.json's strict getters, so a missing or mistyped key throws JSONException and no
 * object is built. After construction, a side's vote count is the only value that can change.
 */
package com.evrotia.app.news;

import org.json.JSONException;
import org.json.JSONObject;

public final class LiveInfo {

	private final int id;
	private final String title;
	private final String imageUrl;

	private final String contentUrl;

	private final String supportLabel;

	private final String opposeLabel;
	private final VoteSide supportSide;
	private final VoteSide opposeSide;

	public LiveInfo(JSONObject jobj) throws JSONException {
		id = jobj.getInt("id");
		title = jobj.getString("t");
		imageUrl = jobj.getString("i");
		contentUrl = jobj.getString("cu");
		supportLabel = jobj.getString("scus");
		opposeLabel = jobj.getString("scuo");
		supportSide = new VoteSide(jobj.getJSONObject("s"));
		opposeSide = new VoteSide(jobj.getJSONObject("o"));
	}

	/**
	 * Compares only the "id" key of the new JSON with the stored id. A payload with the same id
	 * but different votes returns false, and a payload without "id" throws.
	 */
	public boolean hasChanged(JSONObject jobj) throws JSONException {
		int newId = jobj.getInt("id");
		return newId != id;
	}

	public String getTitle() {
		return title;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public String getContentUrl() {
		return contentUrl;
	}

	public String getSupportLabel() {
		return supportLabel;
	}

	public String getOpposeLabel() {
		return opposeLabel;
	}

	public VoteSide getSupportSide() {
		return supportSide;
	}

	public VoteSide getOpposeSide() {
		return opposeSide;
	}

	public static final class VoteSide {

		private final int id;
		private final String label;
		/**
		 * Not final, unlike the other fields, so the count from "v" can be replaced through
		 * setVotes without rebuilding the item.
		 */
		private int votes;

		VoteSide(JSONObject jobj) throws JSONException {
			id = jobj.getInt("id");
			label = jobj.getString("c");
			votes = jobj.getInt("v");
		}

		public void setVotes(int votes) {
			this.votes = votes;
		}

		public String getLabel() {
			return label;
		}

		public int getVotes() {
			return votes;
		}
	}
}
