/*
 * Models one scheduled broadcast, built either from a JSON entry by fromJson or from a stored Live
 * record by fromLive, and convertible back with toLive. Both factories fill the raw fields and
 * then call computeDerivedFields, which fixes the started and ended flags against the clock at
 * that moment and builds the display title and subtitle. LiveGameList later sets firstOfDay and
 * the relative-day switch, and getDayLabel reads that switch. The nested comparator orders games
 * by start time.
 */
package com.evrotia.app.entity;

import android.text.TextUtils;

import com.evrotia.app.common.DateUtils;
import com.evrotia.app.db.Live;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 直播赛程
 */
public class LiveGame implements Serializable {
    private int id;

    private String title;

    private String cover;

    private boolean flagged;

    private String hosts;

    private Date startTime;

    private Date endTime = null;

    public Date getStartTime() {
        return startTime;
    }

    public String getCover() {
        return cover;
    }

    private boolean started;

    private boolean ended;

    private String[] teams;

    private int[] scores;

    private String imageUrl = null;

    /**
     * 是否是日期最早的一场比赛
     */
    private boolean firstOfDay = false;

    private String displayTitle;

    private String subtitle;

    private int typeId;

    // 是否用出现在今天、明天、后天文字替换出现详细日期
    private boolean useRelativeDay = false;

    /**
     * Fields missing from the JSON fall back to defaults: "t" and "p" to "", "a" to false unless
     * it equals 1, "st" and "et" to null through toDate, and "tid" to 0; only "id" is read with
     * get. Teams and scores stay null when their arrays are absent.
     */
    public static LiveGame fromJson(JSONObject j) throws JSONException {
        LiveGame game = new LiveGame();

        game.id = j.getInt("id");
        game.title = j.optString("t", "");
        game.flagged = j.optInt("a", 0) == 1;
        game.cover = j.optString("p", "");
        game.hosts = joinHosts(j.optJSONArray("h"));
        game.startTime = toDate(j.optLong("st", -1));
        game.endTime = toDate(j.optLong("et", -1));
        game.typeId = j.optInt("tid", 0);

        game.imageUrl = j.optString("pi");

        JSONArray teams = j.optJSONArray("ct");
        if (teams != null) {
            game.teams = new String[teams.length()];
            for (int i = 0; i < teams.length(); ++i) {
                game.teams[i] = teams.getString(i);
            }
        }

        JSONArray scores = j.optJSONArray("cs");
        if (scores != null) {
            game.scores = new int[scores.length()];
            for (int i = 0; i < scores.length(); ++i) {
                game.scores[i] = scores.getInt(i);
            }
        }

        computeDerivedFields(game);

        return game;
    }

    /**
     * Status is judged against the current time once, so started and ended do not change later on
     * their own. With now = 1000: start 500 and no end gives started; start 500 and end 800 gives
     * ended; start 1500 gives neither.
     */
    private static void computeDerivedFields(LiveGame game) {
        long time = System.currentTimeMillis();
        game.started = game.startTime.getTime() < time
                && (game.endTime == null || game.endTime.getTime() > time);
        game.ended = game.endTime != null && game.endTime.getTime() < time;

        // A path starting with "/" becomes an absolute URL by prefixing the fixed host; full URLs
        // and empty strings pass through unchanged.
        if (game.imageUrl != null && game.imageUrl.startsWith("/")) {
            game.imageUrl = "http://img.example/now" + game.imageUrl;
        }

        if (game.teams != null && game.teams.length > 1) {
            // 当前比赛战队信息
            if (game.isLive() || game.scores == null || game.scores.length <= 1) {
                game.displayTitle = game.teams[0] + " - " + game.teams[1];
            } else {
                // 记录比赛比分
                game.displayTitle = game.teams[0] + " " + game.scores[0] + " - " + game.scores[1]
                        + " " + game.teams[1];
            }
            game.subtitle = game.title;
        } else {
            game.displayTitle = game.title;
            game.subtitle = "主播: " + game.hosts;
        }
    }

    /**
     * Same team pairing as displayTitle but never with scores, so it does not depend on the game's
     * status.
     */
    public String getMatchTitle() {
        String title;
        if (teams != null && teams.length > 1) {
            title = teams[0] + " - " + teams[1];
        } else {
            title = this.title;
        }
        return title;
    }

    public String getDescription() {
        String description;
        if (teams != null && teams.length > 1) {
            description = this.title;
        } else {
            description = "主播: " + this.hosts;
        }
        return description;
    }

    /**
     * 实例化直播对戏
     */
    public static LiveGame fromLive(Live live) {
        LiveGame game = new LiveGame();

        game.id = (int) live.getId().longValue();
        game.title = live.getTitle();
        game.flagged = live.getHasAudio();
        game.cover = live.getPart();
        game.hosts = live.getAnchor();
        game.startTime = live.getStartTime();
        game.endTime = live.getEndTime();
        game.typeId = live.getTemplateId();

        game.imageUrl = live.getImageUrl();

        String teams = live.getTeams();
        if (!TextUtils.isEmpty(teams)) {
            // Teams are stored as one string joined with ";;", which toLive writes the same way;
            // "A;;B" becomes ["A", "B"]. Scores are not stored, so these games never show a score
            // in the title.
            game.teams = teams.split(";;");
        }
        game.scores = null;

        computeDerivedFields(game);

        return game;
    }

    /**
     * 转换成{@link Live}对象
     */
    public Live toLive() {
        Live live = new Live(Long.valueOf(id), title, hosts, startTime, endTime, imageUrl,
                Integer.valueOf(typeId), Boolean.valueOf(flagged), cover,
                (teams != null ? TextUtils.join(";;", teams) : null), Boolean.valueOf(false));
        return live;
    }

    /**
     * Joins host names with commas: ["x", "y"] first builds ",x,y", and dropping the leading comma
     * gives "x,y"; null or empty gives "".
     */
    private static String joinHosts(JSONArray h) throws JSONException {
        if (h == null || h.length() == 0)
            return "";
        String hosts = "";
        for (int i = 0; i < h.length(); ++i) {
            hosts += "," + h.getString(i);
        }
        return hosts.substring(1);
    }

    /**
     * Negative times, including the -1 default used by fromJson, mean no date.
     */
    private static Date toDate(long t) {
        return t >= 0 ? new Date(t) : null;
    }

    /**
     * Private, so instances come only from the two factories, and both run computeDerivedFields.
     */
    private LiveGame() {
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public boolean isFlagged() {
        return flagged;
    }

    public String getHosts() {
        return hosts;
    }

    /**
     * 获取比赛开打新时间
     */
    public String getDayLabel() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(startTime);

        // Calendar.MONTH counts from 0, hence the +1; 5 March gives "3/5".
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        if (!useRelativeDay) {
            return month + "/" + day;
        }

        // With relative days enabled, compares the start with today, today plus one and today plus
        // two through DateUtils.isSameDay and returns the matching word; any other date falls back
        // to month/day.
        Date today = new Date();
        if (DateUtils.isSameDay(today, startTime)) {
            return "今天";
        } else {
            calendar.setTime(today);
            calendar.add(Calendar.DAY_OF_YEAR, 1);
            if (DateUtils.isSameDay(calendar.getTime(), startTime)) {
                return "明天";
            } else {
                calendar.add(Calendar.DAY_OF_YEAR, 1);
                if (DateUtils.isSameDay(calendar.getTime(), startTime)) {
                    return "后天";
                }
            }
        }

        return month + "/" + day;
    }

    public boolean isStarted() {
        return started;
    }

    public boolean isEnded() {
        return ended;
    }

    /**
     * 是否尚未开始且未结束
     *
     * @return boolean
     */
    public boolean isLive() {
        // Reads the flags fixed in computeDerivedFields, so the answer reflects the time the game
        // was built, not the time of the call.
        return !isStarted() && !isEnded();
    }

    public boolean hasTeams() {
        return teams != null;
    }

    public String getDisplayTitle() {
        return displayTitle;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public int getTypeId() {
        return typeId;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public boolean isFirstOfDay() {
        return firstOfDay;
    }

    public void setFirstOfDay(boolean firstOfDay) {
        this.firstOfDay = firstOfDay;
    }

    /**
     * Read by getDayLabel; LiveGameList.setAllDetailDayType sets it on every game at once.
     */
    public void setDetailDayType(boolean type) {
        this.useRelativeDay = type;
    }

    public static class LiveGameStartComparator implements Comparator<LiveGame> {

        @Override
        public int compare(LiveGame g1, LiveGame g2) {
            return compareByStart(g1, g2);
        }

        /**
         * 按日期由小到大排序
         */
        public int compareByStart(LiveGame e1, LiveGame e2) {
            // Ascending by start time; LiveGameList sorts with this before marking the first game
            // of each day.
            return e1.getStartTime().compareTo(e2.getStartTime());
        }
    }

}
