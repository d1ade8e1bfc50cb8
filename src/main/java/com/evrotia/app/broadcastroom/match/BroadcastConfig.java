/*
 * Keeps static lookup tables for the broadcast room: emoji drawables with the two text forms that
 * stand for each, category names with their banner drawables, and two maps from an integer match
 * type to an activity class. The arrays are parallel and tied only by shared index, so their order
 * matters as much as their content. Both maps are filled once, by the static initializer, when the
 * class first loads.
 */
package com.evrotia.app.broadcastroom.match;

import android.util.SparseArray;

import com.evrotia.app.broadcastroom.R;
import com.evrotia.app.broadcastroom.ui.BasketballActivity;
import com.evrotia.app.broadcastroom.ui.BaseActivity;
import com.evrotia.app.broadcastroom.ui.BroadcastBaseActivity;
import com.evrotia.app.broadcastroom.ui.BroadcastRoomActivity;
import com.evrotia.app.broadcastroom.ui.BroadcastRoomActivity2;
import com.evrotia.app.broadcastroom.ui.BroadcastRoomActivity3;
import com.evrotia.app.broadcastroom.ui.FOneActivity;
import com.evrotia.app.broadcastroom.ui.FootballActivity;
import com.evrotia.app.broadcastroom.ui.GeneralActivity;
import com.evrotia.app.broadcastroom.ui.NewBasketballActivity;
import com.evrotia.app.broadcastroom.ui.NewFootballActivity;
import com.evrotia.app.broadcastroom.ui.NewGeneralActivity;
import com.evrotia.app.broadcastroom.ui.NewTennisActivity;
import com.evrotia.app.broadcastroom.ui.PointsActivity;
import com.evrotia.app.broadcastroom.ui.SnookerActivity;
import com.evrotia.app.broadcastroom.ui.TennisActivity;

/**
 * 配置
 */
public class BroadcastConfig {

    /**
     * Holds 28 drawables, the same count as emojiTexts and emojiAliases, so one index can address
     * all three; an entry added or removed in one array must be added or removed at the same
     * position in the other two to keep them aligned.
     */
    public static final int[] emojiResIds = new int[] {R.drawable.emoji_01, R.drawable.emoji_02,
            R.drawable.emoji_03, R.drawable.emoji_04, R.drawable.emoji_05, R.drawable.emoji_06,
            R.drawable.emoji_07, R.drawable.emoji_08, R.drawable.emoji_09, R.drawable.emoji_10,
            R.drawable.emoji_11, R.drawable.emoji_12, R.drawable.emoji_13, R.drawable.emoji_14,
            R.drawable.emoji_15, R.drawable.emoji_16, R.drawable.emoji_17, R.drawable.emoji_18,
            R.drawable.emoji_19, R.drawable.emoji_20, R.drawable.emoji_21, R.drawable.emoji_22,
            R.drawable.emoji_23, R.drawable.emoji_24, R.drawable.emoji_25, R.drawable.emoji_26,
            R.drawable.emoji_27, R.drawable.emoji_28,};

    public static final String[] emojiTexts = new String[] {"[呵呵]", "[嘻嘻]", "[坏笑]", "[调皮]", "[流泪]",
            "[晕]", "[衰]", "[汗]", "[怒]", "[睡]", "[生病]", "[害羞]", "[惊讶]", "[色色]", "[飞吻]", "[胜利]",
            "[强]", "[肌肉]", "[爱心]", "[飞机]", "[不屑]", "[嘟嘴]", "[发呆]", "[哭闹]", "[弱]", "[生气]", "[笑喷]",
            "[龇牙]",};

    /**
     * Each alias is the emojiTexts entry at the same index with a slash after the opening bracket,
     * e.g. "[晕]" becomes "[/晕]".
     */
    public static final String[] emojiAliases = new String[] {"[/呵呵]", "[/嘻嘻]", "[/坏笑]", "[/调皮]",
            "[/流泪]", "[/晕]", "[/衰]", "[/汗]", "[/怒]", "[/睡]", "[/生病]", "[/害羞]", "[/惊讶]", "[/色色]",
            "[/飞吻]", "[/胜利]", "[/强]", "[/肌肉]", "[/爱心]", "[/飞机]", "[/不屑]", "[/嘟嘴]", "[/发呆]",
            "[/哭闹]", "[/弱]", "[/生气]", "[/笑喷]", "[/龇牙]",};

    /**
     * Holds 24 names, paired by index with the 24 drawables in bannerResIds, so the first name
     * goes with the first banner.
     */
    public static final String[] categoryNames = new String[] {"G品名人坊", "NBA烽火台", "兵工厂", "大事件",
            "当事人", "锋潮评测室", "股市直播", "回家吃饭", "会客厅", "教育观察", "美妆教室", "气象小姐", "去旅行吧",
            "时尚秀", "手机导购", "手机最前线", "双色球开奖", "娱乐大人物", "娱乐夜话", "娱乐直击", "掌上车谈", "针锋相对",
            "真心话大冒险", "综合赛事",};

    public static final int[] bannerResIds = new int[] {R.drawable.banner_g_pin_ming_ren_fang,
            R.drawable.banner_nab_feng_huo_tai, R.drawable.banner_bing_gong_chang,
            R.drawable.banner_da_shi_jian, R.drawable.banner_dang_shi_ren,
            R.drawable.banner_feng_chao_ce_ping_shi, R.drawable.banner_gu_shi_zhi_bo,
            R.drawable.banner_hui_jia_chi_fan, R.drawable.banner_hui_ke_ting,
            R.drawable.banner_jiao_yu_guan_cha_shi, R.drawable.banner_mei_zhuang_jiao_shi,
            R.drawable.banner_qi_xiang_xiao_jie, R.drawable.banner_qu_lv_you_ba,
            R.drawable.banner_shi_shang_xiu, R.drawable.banner_shou_ji_dao_hang,
            R.drawable.banner_shou_ji_zui_qian_xian, R.drawable.banner_shuang_se_qiu_kai_jiang,
            R.drawable.banner_yu_le_da_ren_wu, R.drawable.banner_yu_le_ye_hua,
            R.drawable.banner_yu_le_zhi_ji, R.drawable.banner_zhang_shang_che_tan,
            R.drawable.banner_zhen_feng_xiang_dui, R.drawable.banner_zhen_xin_hua_da_mao_xian,
            R.drawable.banner_zong_he_sai_shi,};

    /**
     * Maps a match type to an activity class; every value must extend BaseActivity.
     */
    public static SparseArray<Class<? extends BaseActivity>> newActivityClasses = new SparseArray<>();
    /**
     * Has the same keys as newActivityClasses, but every value must extend BroadcastBaseActivity.
     */
    public static SparseArray<Class<? extends BroadcastBaseActivity>> activityClasses = new SparseArray<>();

    // Both maps are keyed by match type
    static {
        // Registers keys 0, 1, 2, 3, 4, 23 and 24. SparseArray keeps its keys sorted, so the order
        // of these put calls has no effect. get on any other key returns null unless a default is
        // passed.
        newActivityClasses.put(1, NewBasketballActivity.class);
        newActivityClasses.put(2, NewFootballActivity.class);
        newActivityClasses.put(3, BroadcastRoomActivity.class);
        newActivityClasses.put(24, NewTennisActivity.class);
        newActivityClasses.put(23, BroadcastRoomActivity3.class);
        newActivityClasses.put(4, BroadcastRoomActivity2.class);
        newActivityClasses.put(0, NewGeneralActivity.class);

        // Uses the same seven keys as above, so a type found in one map is found in the other; a
        // new type must be added to both maps.
        activityClasses.put(1, BasketballActivity.class);
        activityClasses.put(2, FootballActivity.class);
        activityClasses.put(3, FOneActivity.class);
        activityClasses.put(24, TennisActivity.class);
        activityClasses.put(23, SnookerActivity.class);
        activityClasses.put(4, PointsActivity.class);
        activityClasses.put(0, GeneralActivity.class);
    }
}
