/*
 * Keeps an ordered list of LiveGame entries, filled either by appending parsed JSON entries or by
 * rebuilding it from stored Live records. refreshStatus must run after the list changes: it sorts
 * by start time and then re-marks the first game of each day, and that marking depends on the
 * order. removeEnded and clearGames shrink the list, and setAllDetailDayType switches the
 * day-label style of every game.
 */
package com.evrotia.app.entity;

import com.evrotia.app.common.DateUtils;
import com.evrotia.app.db.Live;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LiveGameList {
    private ArrayList<LiveGame> games = new ArrayList<LiveGame>();

    public LiveGameList() {
    }

    public ArrayList<LiveGame> getGames() {
        return games;
    }

    /**
     * 从json中解析数据
     *
     * @param j {@link JSONObject}
     */
    public void parseFromJson(JSONObject j) throws JSONException, ParseException {
        // Appends to the existing games without sorting; callers run refreshStatus to order them.
        JSONArray jsonArray = j.getJSONArray("l");
        parseArray(jsonArray);
    }

    /**
     * 清除已结束对戏
     */
    public void removeEnded() {
        // Walks backwards so that removing an element does not shift the indexes still to be
        // visited.
        for (int i = games.size() - 1; i >= 0; --i) {
            if (games.get(i).isEnded()) {
                games.remove(i);
            }
        }
    }

    /**
     * 更新比赛状态
     */
    public void refreshStatus() {
        // Sorting comes first because markFirstOfDay only compares each game with the last day it
        // recorded.
        sortByStart();
        markFirstOfDay();
    }

    /**
     * 刷新
     *
     * @param source Live列表
     */
    public void loadFromLive(List<Live> source) {
        games.clear();
        long now = System.currentTimeMillis();
        for (Live live : source) {
            LiveGame game = LiveGame.fromLive(live);
            // Only games whose start is still in the future are kept; one that began a minute ago
            // is dropped.
            if (now < game.getStartTime().getTime()) {
                games.add(game);
            }
        }
        refreshStatus();
    }

    /**
     * 标记在该日期下第一个比赛
     */
    private void markFirstOfDay() {
        Date previousGameDate = null;
        // In sorted order, a game on the same day as the last recorded one is not first, and any
        // other game starts a new day; two games on day 1 and one on day 2 give true, false, true.
        for (LiveGame game : games) {
            if (DateUtils.isSameDay(previousGameDate, game.getStartTime())) {
                game.setFirstOfDay(false);
                continue;
            }
            previousGameDate = game.getStartTime();
            // Every game's flag is set or cleared here, so flags always match the current order.
            game.setFirstOfDay(true);
        }
    }

    /**
     * 根据列表信息，重新实例化对戏对象并把对戏对象存入到对戏列表中
     */
    private void parseArray(JSONArray gl) throws JSONException, ParseException {
        for (int i = 0; i < gl.length(); ++i) {
            JSONObject gj = gl.getJSONObject(i);
            final LiveGame game = LiveGame.fromJson(gj);
            games.add(game);
        }
    }

    /**
     * 排序
     */
    private void sortByStart() {
        Collections.sort(games, new LiveGame.LiveGameStartComparator());
    }

    /**
     * 置全部的比赛的是否用出现在今天、明天、后天文字替换出现详细日期
     *
     * @param useRelativeDayType
     */
    public void setAllDetailDayType(boolean useRelativeDayType) {
        for (LiveGame liveGame : games) {
            liveGame.setDetailDayType(useRelativeDayType);
        }
    }

    /**
     * 清空比赛列表
     */
    public void clearGames() {
        games.clear();
    }
}
