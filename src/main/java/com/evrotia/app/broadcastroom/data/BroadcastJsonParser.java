/*
 * Turns JSON text from the broadcast room's server into model objects. Most methods fill objects
 * and lists that callers pass in, while parseContributors and parseScores return new ones. Most
 * public methods catch JSONException, print its stack trace and stop, so fields and list entries
 * written before the failing key stay in place. The replacing parsers clear their list only when
 * the incoming array is non-empty, so an empty array leaves old contents untouched. The three
 * speech parsers build each MatchInfo the same way and pass it to parseScore, and parseScores
 * reuses parseSpeechList, while parseRoomDetail pulls links out of bracketed url markup through
 * parseLinks.
 */
package com.evrotia.app.broadcastroom.data;

import android.util.Log;

import com.evrotia.app.broadcastroom.model.Broadcast;
import com.evrotia.app.broadcastroom.model.Chat;
import com.evrotia.app.broadcastroom.model.Comment;
import com.evrotia.app.broadcastroom.model.ImageLink;
import com.evrotia.app.broadcastroom.model.MatchInfo;
import com.evrotia.app.broadcastroom.model.Tag;
import com.evrotia.app.broadcastroom.model.TeamScore;
import com.evrotia.app.broadcastroom.ui.BasketballBroadcastFragment;
import com.evrotia.app.broadcastroom.ui.SpeechFragment;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BroadcastJsonParser {

	/**
	 * Fills teamScore from a status object: "r" and "dc" fall back to empty strings, while "p",
	 * "o" and "h" are required, and a missing one throws and leaves every later field as it was.
	 */
	public static void parseRoomStatus(String status, TeamScore teamScore) {
		try {
			JSONObject json = new JSONObject(status);
			teamScore.name = json.has("r") ? json.getString("r") : "";
			teamScore.description = json.has("dc") ? json.getString("dc") : "";
			teamScore.count = json.getInt("p");
			teamScore.type = json.getInt("o");
			// An empty "h" keeps the previous items rather than clearing them; each entry needs
			// "id", "f" and "g".
			JSONArray array = json.getJSONArray("h");
			if (array.length() > 0) {
				teamScore.items.clear();
				for (int i = 0; i < array.length(); i++) {
					JSONObject item = array.getJSONObject(i);
					Comment comment = new Comment();
					comment.time = item.getLong("id");
					comment.likes = item.getInt("f");
					comment.replies = item.getInt("g");
					teamScore.items.add(comment);
				}
			}
			
			// "v" is read only as a pair of page and total, e.g. [2,5] gives page 2 of 5; any
			// other length leaves both fields unchanged.
			if (json.has("v")) {
				JSONArray variable = json.getJSONArray("v");
				if (variable.length() == 2) {
					int page = variable.getInt(0);
					int totalPages = variable.getInt(1);
					teamScore.page = page;
					teamScore.totalPages = totalPages; 
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Fills broadcast from a room-detail object; fragment is used only to refresh basketball stats
	 * and may be any SpeechFragment or null.
	 */
	public static void parseRoomDetail(String detail, Broadcast broadcast, SpeechFragment fragment) {
		try {
			JSONObject json = new JSONObject(detail);
			JSONArray array = json.getJSONArray("h");
			if (array.length() > 0) {
				// Comments are replaced only when "h" has entries; each entry needs "id" and "n",
				// while "a" is optional.
				broadcast.comments.clear();
				for (int i = 0; i < array.length(); i++) {
					JSONObject item = array.getJSONObject(i);
					Comment comment = new Comment();
					comment.time = item.getLong("id");
					comment.content = item.getString("n");
					if (item.has("a")) {
						// The author is the fixed image-cache prefix followed by "a"; entries
						// without "a" leave author unset.
						comment.author = "http://imgcache.example/now" + item.getString("a");
					}
					broadcast.comments.add(comment);
				}
			}
			
			// Without "aid" the view count keeps its previous value.
			if (json.has("aid")) {
				broadcast.viewCount = json.getInt("aid");
			}
			
			// "t", "st" and "et" are required; if any is missing, the links and team names below
			// are not read.
			broadcast.description = json.getString("t");
			broadcast.startTime = json.getLong("st");
			broadcast.endTime = json.getLong("et");
			
			// Links from "l1" and then "l2" are appended to broadcast.links without clearing it,
			// so parsing twice into the same broadcast repeats them.
			if (json.has("l1")) {
				parseLinks(json.getString("l1"), broadcast.links);
			}
			if (json.has("l2")) {
				parseLinks(json.getString("l2"), broadcast.links);
			}
			
			if (json.has("a")) {
				JSONObject ajo = json.getJSONObject("a");
				// "schid" goes into duration, 0 when absent, and that value decides below whether
				// stats refresh.
				broadcast.duration = ajo.has("schid") ? ajo.getLong("schid") : 0;
				if (ajo.has("g")) {
					JSONObject gjo = ajo.getJSONObject("g");
					broadcast.guestTeam = gjo.getString("n");
				}
				if (ajo.has("h")) {
					JSONObject hjo = ajo.getJSONObject("h");
					broadcast.hostTeam = hjo.getString("n");
				}
				
				// Basketball stats are refreshed only when "schid" is present and non-zero.
				if (broadcast.duration != 0) {
					refreshBasketballStats(fragment);
				}
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Only a BasketballBroadcastFragment gets refreshStats; other fragment types and null fall
	 * through because instanceof is false for them.
	 */
	private static void refreshBasketballStats(SpeechFragment fragment) {
		if (fragment instanceof BasketballBroadcastFragment) {
			((BasketballBroadcastFragment)fragment).refreshStats();
		}
	}

	/**
	 * Finds each lazy "[url...[/url]" block, takes the title from its first "]...[" span and the
	 * url from its first "=...]" span, and strips one character from each end. For
	 * "[url=a.jpg]Goal[/url]" the title span "]Goal[" gives "Goal" and the link span "=a.jpg]"
	 * gives "a.jpg". A block missing either span adds nothing.
	 */
	private static void parseLinks(String string, ArrayList<ImageLink> links) {
		final Pattern patternUrl = Pattern.compile("\\[url.*?\\[/url\\]");
		final Pattern patternTitle = Pattern.compile("\\].*?\\[");
		final Pattern patternLink = Pattern.compile("=.*?\\]");
		Matcher matcher = patternUrl.matcher(string);
		while (matcher.find()) {
			ImageLink link = new ImageLink();
			Matcher tMatcher = patternTitle.matcher(matcher.group());
			if (tMatcher.find()) {
				link.title = tMatcher.group().substring(1, tMatcher.group().length() - 1);
				Matcher lMatcher = patternLink.matcher(matcher.group());
				if (lMatcher.find()) {
					link.url = lMatcher.group().substring(1, lMatcher.group().length() - 1);
					links.add(link);
				}
			}
		}
	}
	
	/**
	 * Replaces speeches with the array's entries when it is non-empty; entries without "ctx" are
	 * dropped, so an array of only such entries leaves the list empty.
	 */
	public static void parseSpeechList(String list, ArrayList<MatchInfo> speeches) {
		try {
			JSONArray array = new JSONArray(list);
			if (array.length() > 0) {
				speeches.clear();
				for (int i = 0; i < array.length(); i++) {
					JSONObject json = array.getJSONObject(i);
					if (!json.has("ctx")) {
						continue;
					}
					MatchInfo speech = new MatchInfo();
					speech.title = json.getString("id");
					JSONObject ctx = json.getJSONObject("ctx");
					speech.status = ctx.getInt("ty");
					// the first 8 hex digits of the id hold the time in seconds
					speech.startTime = Long.parseLong(speech.title.substring(0, 8), 16) * 1000;
					speech.guestTeam = ctx.getString("c");
					// Status 1 takes the host name from "n", every other status from "h"; the
					// guest always comes from "c".
					if (speech.status == 1) {
						speech.hostTeam = ctx.getString("n");
					}else {
						speech.hostTeam = ctx.getString("h");
					}
					
					// A JSONException from parseScore ends the whole loop, so this entry and all
					// later ones are not added.
					parseScore(json, speech);
					speeches.add(speech);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Inserts each entry with "ctx" at index 0, so a batch lands reversed at the front: [a, b]
	 * onto [x] gives [b, a, x]. Nothing is cleared, and the return value counts entries inserted
	 * before any JSONException.
	 */
	public static int prependSpeeches(String array, ArrayList<MatchInfo> speeches) {
		int prependCount = 0;
		try {
			JSONArray jsonArray = new JSONArray(array);
			if (jsonArray.length() > 0) {
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject json = jsonArray.getJSONObject(i);
					if (json.has("ctx")) {
						MatchInfo speech = new MatchInfo();
						speech.title = json.getString("id");
						JSONObject ctx = json.getJSONObject("ctx");
						speech.status = ctx.getInt("ty");
						speech.startTime = Long.parseLong(speech.title.substring(0, 8), 16) * 1000;
						speech.guestTeam = ctx.getString("c");
						if (speech.status == 1) {
							speech.hostTeam = ctx.getString("n");
						}else {
							speech.hostTeam = ctx.getString("h");
						}
						
						parseScore(json, speech);
						speeches.add(0, speech);
						prependCount++;
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return prependCount;
	}
	

	/**
	 * Adds entries to the end in array order without clearing, using the same per-entry rules as
	 * parseSpeechList.
	 */
	public static void appendSpeeches(String array, ArrayList<MatchInfo> speeches) {
		try {
			// As in prependSpeeches, entries without "ctx" are skipped.
			JSONArray jsonArray = new JSONArray(array);
			if (jsonArray.length() > 0) {
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject json = jsonArray.getJSONObject(i);
					if (!json.has("ctx")) {
						continue;
					}
					MatchInfo speech = new MatchInfo();
					speech.title = json.getString("id");
					JSONObject ctx = json.getJSONObject("ctx");
					speech.status = ctx.getInt("ty");
					speech.startTime = Long.parseLong(speech.title.substring(0, 8), 16) * 1000;
					speech.guestTeam = ctx.getString("c");
					if (speech.status == 1) {
						speech.hostTeam = ctx.getString("n");
					}else {
						speech.hostTeam = ctx.getString("h");
					}
					
					parseScore(json, speech);
					speeches.add(speech);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Reads act.sp.score and act.sp.status when present; if "act" or "sp" is missing, speech is
	 * left unchanged.
	 */
	private static void parseScore(JSONObject json, MatchInfo speech) throws JSONException {
		if (json.has("act")) {
			JSONObject act = json.getJSONObject("act");
			if (act.has("sp")) {
				JSONObject sp = act.getJSONObject("sp");
				if (sp.has("score")) {
					//"score":[56,61]
					//"score":{"score":[11,9],"tiebreak":true}
					String scoreString = sp.getString("score");
					// A JSON null under "score" reads back as the string "null" and is skipped.
					if (!"null".equals(scoreString)) {
						JSONArray scores = null;
						boolean isTennis = false;
						boolean tiebreak = false;
						
						// The shape is chosen from the value's text form: an object means tennis,
						// an array a plain score, and anything else leaves scores null so nothing
						// is set.
						if (scoreString.startsWith("{")) {
							Log.i("NewJsonUtil","网球比赛");
							scores = sp.getJSONObject("score").getJSONArray("score");
							if (sp.getJSONObject("score").has("tiebreak")) {
								Log.i("NewJsonUtil",sp.toString());
								tiebreak = sp.getJSONObject("score").getBoolean("tiebreak");
								Log.i("NewJsonUtil","tiebreak : "+tiebreak);
							}
							isTennis = true;
						}else if (scoreString.startsWith("[")) {
							scores = sp.getJSONArray("score");
							Log.i("NewJsonUtil","scores : "+scores.toString());
						}
						
						Log.i("NewJsonUtil",scores==null?"true":"false");
						if (scores != null) {
							Log.i("NewJsonUtil","scores length = "+scores.length());
						}

						// Only a two-element array marks the speech live, host first. Tennis
						// outside a tiebreak maps points through scoreToText, so [2,3] shows "30"
						// and "40", while a tiebreak [11,9] keeps "11" and "9".
						if (scores != null && scores.length() == 2) {
							speech.live = true;
							speech.hostScore = scores.getInt(0) + "";
							speech.guestScore = scores.getInt(1) + "";
							
							if (isTennis && !tiebreak) {
								speech.hostScore = scoreToText(scores.getInt(0));
								speech.guestScore = scoreToText(scores.getInt(1));
							}
							Log.i("NewJsonUtil",speech.hostScore+"|"+speech.guestScore);
						}
					}
				}
				
				// An object status counts only if it has an inner "status"; any non-object value
				// is taken as text and marks the match finished.
				if (sp.has("status")) {
					if (sp.optJSONObject("status") != null) {
					    if (sp.getJSONObject("status").has("status")) {
							speech.finished = true;
							speech.versusText = sp.getJSONObject("status").getString("status");
						}
					}else {
						speech.finished = true;
						speech.versusText = sp.getString("status");		
					}
				}
			}
		}
	}
	
	/**
	 * Maps point counts 0 to 4 to "0", "15", "30", "40" and "A"; every other value, including
	 * negatives, gives "0".
	 */
	private static String scoreToText(int score) {
		String result;
		switch (score) {
		case 0:
			result = "0";
			break;
		case 1:
			result = "15";
			break;
		case 2:
			result = "30";
			break;
		case 3:
			result = "40";
			break;
		case 4:
			result = "A";
			break;
		default:
			result = "0";
			break;
		}
		return result;
	}
	
	/**
	 * Replaces chats when the array is non-empty; "prt" and "s" default to 0 and the other keys
	 * are required. Unlike prependChats it does not read "pid", so replyId is not set here.
	 */
	public static void parseChats(String array, ArrayList<Chat> chats) {
		try {
			JSONArray jsonArray = new JSONArray(array);
			if (jsonArray.length() > 0) {
				chats.clear();
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject json = jsonArray.getJSONObject(i);
					Chat chat = new Chat();
					chat.id = json.getLong("id");
					chat.parentId = json.has("prt") ? json.getLong("prt") : 0;
					chat.type = json.getInt("t");
					chat.time = json.getLong("st");
					chat.state = json.has("s") ? json.getInt("s") : 0;
					chat.nickname = json.getString("n");
					chat.content = json.getString("c");
					chat.avatar = json.getString("f");
					chats.add(chat);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads the same fields as parseChats and appends them in array order, clearing nothing.
	 */
	public static void appendChats(String array, ArrayList<Chat> chats) {
		try {
			JSONArray jsonArray = new JSONArray(array);
			if (jsonArray.length() > 0) {
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject json = jsonArray.getJSONObject(i);
					Chat chat = new Chat();
					chat.id = json.getLong("id");
					chat.parentId = json.has("prt") ? json.getLong("prt") : 0;
					chat.type = json.getInt("t");
					chat.time = json.getLong("st");
					chat.state = json.has("s") ? json.getInt("s") : 0;
					chat.nickname = json.getString("n");
					chat.content = json.getString("c");
					chat.avatar = json.getString("f");
					chats.add(chat);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Also reads "pid" into replyId, then inserts each chat at index 0 so the batch is reversed at
	 * the front; returns the number inserted before any failure.
	 */
	public static int prependChats(String array, ArrayList<Chat> chats) {
		int prependCount = 0;
		try {
			JSONArray jsonArray = new JSONArray(array);
			if (jsonArray.length() > 0) {
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject json = jsonArray.getJSONObject(i);
					Chat chat = new Chat();
					chat.id = json.getLong("id");
					chat.parentId = json.has("prt") ? json.getLong("prt") : 0;
					chat.replyId = json.has("pid") ? json.getLong("pid") : 0;
					chat.type = json.getInt("t");
					chat.time = json.getLong("st");
					chat.state = json.has("s") ? json.getInt("s") : 0;
					chat.nickname = json.getString("n");
					chat.content = json.getString("c");
					chat.avatar = json.getString("f");
					chats.add(0, chat);
					prependCount++;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return prependCount;
	}
	
	/**
	 * True only when the text parses as a JSON object; a JSON array or malformed text gives false.
	 */
	public static boolean isJsonObject(String data) {
		try {
			new JSONObject(data);
			return true;
		} catch (JSONException e) {
			
		}
		return false;
	}
	
	public static ArrayList<Tag> parseContributors(String array) {
		ArrayList<Tag> contributors = new ArrayList<Tag>();
		try {
			JSONArray jsonArray = new JSONArray(array);
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject json = jsonArray.getJSONObject(i);
				Tag tag = new Tag();
				// Ids are 1-based array positions; a parse error returns the contributors read so
				// far.
				tag.id = i + 1;
				tag.name = json.getString("n");
				tag.type = json.getInt("v");
				contributors.add(tag);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return contributors;
	}

	/**
	 * Defaults to "0" and "0". The list is newest first, so the first live entry gives the score.
	 */
	public static String[] parseScores(String array) {
		String[] scores = new String[2];
		scores[0] = "0";
		scores[1] = "0";
		
		ArrayList<MatchInfo> speeches = new ArrayList<MatchInfo>();
		// Index 0 holds the host score and index 1 the guest, in parseScore's text form, so a
		// tennis game may yield "15" and "A".
		parseSpeechList(array, speeches);
		for (MatchInfo speech : speeches) {
			if (speech.live) {
				scores[0] = speech.hostScore;
				scores[1] = speech.guestScore;
				break;
			}
		}
		
		return scores;
	}

}
