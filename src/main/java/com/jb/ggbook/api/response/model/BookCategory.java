/*
 * Builds one book category from a JSON object: id and name when present, an ImageElement made from
 * the whole object, and a list of BookDetail entries, one per element of the "booklist" array. The
 * steps run in that order inside one try, so a JSONException at any step is printed and the
 * remaining fields keep their defaults.
 */
package com.jb.ggbook.api.response.model;

import com.jb.ggbook.richtext.element.ImageElement;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BookCategory {

	// 书籍分类ID
	private int id;
	
	// 书籍分类名称
	private String name;

	// 扩展
	private ImageElement extra;

	// 书籍数组
	private List books;

	public BookCategory(JSONObject json) {
		// A null object leaves id 0 and name, extra and books null.
		if (json != null) {
			try {
				parseId(json);
				parseName(json);
				parseExtra(json);
				parseBooks(json);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public ImageElement getExtra() {
		return extra;
	}

	public void setExtra(ImageElement extra) {
		this.extra = extra;
	}

	public List getBooks() {
		return books;
	}

	public void setBooks(List books) {
		this.books = books;
	}

	public void parseId(JSONObject json) throws JSONException {
		if (!json.isNull("id")) {
			setId(json.getInt("id"));
		}
	}

	public void parseName(JSONObject json) throws JSONException {
		if (!json.isNull("name")) {
			setName(json.getString("name"));
		}
	}

	public void parseExtra(JSONObject json) throws JSONException {
		setExtra(new ImageElement(json));
	}
	
	public void parseBooks(JSONObject json) throws JSONException {
		// With no "booklist" key or a null one, books stays null rather than an empty list; an
		// empty array gives an empty list.
		if (!json.isNull("booklist")) {
			JSONArray array = json.getJSONArray("booklist");
			List books =  new ArrayList();
			int num = array.length();
			JSONObject book;
			for (int i = 0; i < num; i++) {
				book = array.getJSONObject(i);
				books.add(new BookDetail(book));
			}
			setBooks(books);
		}
	}

}
