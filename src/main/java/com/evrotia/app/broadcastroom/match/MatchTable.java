/*
 * Holds two fixed tables of Room entries, built once when the class is first loaded: 13 in
 * primaryTable and 10 in secondaryTable. Both arrays are public and not final, so other code can
 * replace them or their entries. Room ids repeat, for example 50254 at indices 5, 6 and 9, so an
 * id alone does not pick out a single entry.
 */
package com.evrotia.app.broadcastroom.match;

import com.evrotia.app.broadcastroom.model.Room;

public class MatchTable {

	public static Room[] primaryTable;
	public static Room[] secondaryTable;

	static {
		primaryTable = new Room[13];
		primaryTable[0] = new Room(26173L, "篮球比赛", 1, true, "主播A", 3);
		primaryTable[1] = new Room(26653L, "足球比赛", 2, true, "主播B", 1);
		primaryTable[2] = new Room(26291L, "F1比赛", 3, true, "主播C", 1);
		primaryTable[3] = new Room(26778L, "网球比赛", 24, true, "主播D", 2);
		primaryTable[4] = new Room(25767L, "台球比赛", 23, true, "主播C", 1);
		primaryTable[5] = new Room(50254L, "普通直播", 0, true, "主播E", 3);
		// Same id, name and host as index 5, differing only in the last argument.
		primaryTable[6] = new Room(50254L, "普通直播", 0, true, "主播E", 1);
		primaryTable[7] = new Room(50196L, "图音", 0, true, "主播F", 1);
		primaryTable[8] = new Room(50175L, "纯音频", 0, true, "主播F", 1);
		primaryTable[9] = new Room(50254L, "气象小姐", 0, false, "主播G", 3);
		primaryTable[10] = new Room(50344L, "张三测试", 1, false, "主播G", 1);
		primaryTable[11] = new Room(50358L, "图片测试", 0, false, "主播G", 3);
		primaryTable[12] = new Room(50394L, "新接口献花测试", 0, false, "主播H", 3);

		secondaryTable = new Room[10];
		secondaryTable[0] = new Room(50450L, "针锋相对", 0, false, "主播I", 3);
		secondaryTable[1] = new Room(50403L, "手机导购", 0, false, "主播J", 3);
		secondaryTable[2] = new Room(50176L, "双色球开奖", 0, false, "主播K", 3);
		// Indices 3 and 4 share name and host but differ in id and in the last argument.
		secondaryTable[3] = new Room(50424L, "篮球比赛", 1, true, "主播L", 1);
		secondaryTable[4] = new Room(50434L, "篮球比赛", 1, true, "主播L", 2);
		secondaryTable[5] = new Room(50492L, "足球比赛", 2, false, "主播L", 3);
		secondaryTable[6] = new Room(50589L, "足球比赛", 2, false, "主播L", 3);
		secondaryTable[7] = new Room(12345L, "迁服的足球比赛", 2, false, "主播M", 3);
		secondaryTable[8] = new Room(14073L, "迁服的篮球比赛", 1, false, "主播N", 3);
		secondaryTable[9] = new Room(51309L, "网球比赛", 24, false, "主播N", 3);
	}
}
