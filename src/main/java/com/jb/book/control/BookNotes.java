package com.jb.book.control;

import java.util.ArrayList;
import java.util.List;

/**
 * The span of one laid-out page: its chapter (bookId), the first and last text offsets (index,
 * count) and the parts of its pictures (items).
 */
public class BookNotes {
	int bookId;
	int index = -1;
	int count = -1;
	List items = new ArrayList();
}
