/*
 * Reads one volume from JSON through JsonUtils: id, title, subtitle, number, publish time, summary
 * and editor, then an image element from the whole object. The reads run in that order inside one
 * try, so a JSONException is printed and leaves the later fields at their defaults; a null object
 * leaves all of them unset.
 */
package com.jb.ggbook.api.response.model;

import com.jb.ggbook.api.response.JsonUtils;
import com.jb.ggbook.richtext.element.ImageElement;
import org.json.JSONException;
import org.json.JSONObject;

public class Volume {
	private int id;
	private String title;
	private String subtitle;
	private int number;
	private String pubTime;
	private String summary;
	private String editor;
	private ImageElement extra;

	public Volume(JSONObject json) {
		try {
			if (json != null) {
				id = JsonUtils.readInt("id", json);
				title = JsonUtils.readString("title", json);
				subtitle = JsonUtils.readString("subtitle", json);
				number = JsonUtils.readInt("number", json);
				pubTime = JsonUtils.readString("pubtime", json);
				summary = JsonUtils.readString("summary", json);
				editor = JsonUtils.readString("editor", json);
				extra = JsonUtils.parseItem(json);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	public ImageElement getExtra() {
		return extra;
	}
}
