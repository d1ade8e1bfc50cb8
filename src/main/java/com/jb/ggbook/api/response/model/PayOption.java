/*
 * Describes one payment option read from JSON: a message, an amount, enabled and selected flags
 * stored as ints, and a string value. The keys "msg", "money", "isable", "isselected" and "value"
 * are read in that order inside one try, so a JSONException is printed and leaves the remaining
 * fields at their defaults.
 */
package com.jb.ggbook.api.response.model;

import org.json.JSONException;
import org.json.JSONObject;

public class PayOption {
	
	private String message;
	
	private float money;
	
	private int enabled;
	
	private int selected;
	
	private String value;
	
	public PayOption(JSONObject json) {
		// Null input leaves money 0f, both flags 0, and message and value null.
		if (json != null) {
			try {
				parseMessage(json);
				parseMoney(json);
				parseEnabled(json);
				parseSelected(json);
				parseValue(json);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public float getMoney() {
		return money;
	}

	public void setMoney(float money) {
		this.money = money;
	}
	
	public int getEnabled() {
		return enabled;
	}

	public void setEnabled(int enabled) {
		this.enabled = enabled;
	}
	
	public int getSelected() {
		return selected;
	}

	public void setSelected(int selected) {
		this.selected = selected;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public void parseMessage(JSONObject json) throws JSONException {
		if (!json.isNull("msg")) {
			setMessage(json.getString("msg"));
		}
	}
	
	public void parseMoney(JSONObject json) throws JSONException {
		if (!json.isNull("money")) {
			// The amount is read as a double and narrowed to float, keeping about seven
			// significant digits.
			setMoney((float)json.getDouble("money"));
		}
	}

	public void parseEnabled(JSONObject json) throws JSONException {
		// The enabled flag comes from the key "isable".
		if (!json.isNull("isable")) {
			setEnabled(json.getInt("isable"));
		}
	}
	
	public void parseSelected(JSONObject json) throws JSONException {
		if (!json.isNull("isselected")) {
			setSelected(json.getInt("isselected"));
		}
	}
	
	public void parseValue(JSONObject json) throws JSONException {
		if (!json.isNull("value")) {
			setValue(json.getString("value"));
		}
	}
}
