/*
 * Holds the game's fixed Chinese interface text as interface constants: menu labels, shop and
 * skill descriptions, confirmation prompts, and the about and help screens as arrays of display
 * lines.
 */
package game;

public interface StringDate {
    /**
     * Seven menu entries in display order; two-character labels are padded with spaces.
     */
    String menuStr[] = new String[]{"开始游戏", "继续游戏", "无限模式", "设        置", "帮        助", "关        于", "退        出"};

    /**
     * Each shop text describes a ten-pack of one skill sold for one 2-yuan message; SHOP1 to SHOP3
     * are reused as entries 2 to 4 of GAME_SMS_TEXT.
     */
    String SHOP1 = "与大批水果擦身而过时多希望刀光再大些，使用技能风车，在飞行中轻松消除擦身而过的水果。每捆10个，只需信息费2元，需发送1条短信，每条2元，不含通信费。";
    String SHOP2 = "不小心撞到刺球怎么办？吃到不好的道具怎么办？使用技能护身，光球包围忍者保护忍者不受1次伤害。每捆10个，只需信息费2元，需发送1条短信，每条2元，不含通信费。";
    String SHOP3 = "忍者不小心摔落前功尽弃，使用忍术天遁，重新飞入蓝天，如旋风一般吸引周围的水果，超级忍术每捆10个，只需信息费2元，需发送1条短信，每条2元，不含通信费。";
    String S1 = "风车十字斩，碰到的水果都化为虚无。每组１０个。";
    String S2 = "气盾发动，保护自己不受一次伤害。每组１０个。";
    String S3 = "全屏吸收水果，持续冲刺逆天而行.每组１０个。";
    String ASK_GUIDE = "是否观看教程？";
    String GetProps = "获得技能风车,护盾各5个!";
    String GetP1 = "获得技能忍术5个！";
    String Deficiency = "道具不足是否购买";
    String Resurrection = "是否使用技能天遁,消耗1个技能数.";
    String R1 = "是否使用技能天遁";
    String R2 = "消耗1个技能数";
    String IsMaxProps = "技能数量达到上限,无法购买";
    String ASK_SUPER = "";
    String CLEAR_RMS_S = "选择新游戏会清除已有存档，是否继续？";
    String NO_RMS_S = "当前无可用进度";
    String SAVE_SUCC = "保存成功";
    String COVER_SAVE = "是否保存并替换原有存档？";
    String EX_EXIT = "确认退出？";
    String EX_MUSIC = "是否开启声音？";
    String NOT_SUPPORT = "本游戏不支持横屏操作";
    String PAUSE = "暂停";
    String Sms = "购买成功";
    /**
     * Index 1 describes unlocking all levels and the endless mode for two 2-yuan messages.
     */
    String[] GAME_SMS_TEXT = new String[]{"", 
    	"隐藏的秘密是什么呢？是否能帮助通过以后的关卡呢？现在开通全部关卡，即可探听到重要情报，并且开启无限模式。只需信息费4元，需发送2条短信，每条2元，不含通信费。",
    	SHOP1,  SHOP2, SHOP3 };
    /**
     * T_推荐游戏介绍_NAME_LEST holds the matching description at the same index, so both arrays must
     * stay four long and aligned.
     */
    String[] T_推荐游戏名称_NAME_LEST = new String[]{"开心MM聚会台球",
            "三国奇侠之赵云传", "反恐精英-装甲核心", "石器时代-驯龙高手"};
    String[] T_推荐游戏介绍_NAME_LEST = new String[]{
            "热带比基尼美女带领你体验激情四射的碰撞- DC超华丽3D台球。（免费下载，不含通信费）",
            "惊世极品三国新系列震撼出击。华丽战斗，无双手感，组合技能横扫万马千军，不仅爆笑而又奇幻的给力剧情完美结合。技能修炼，神兵无双，挑战超爽的游戏时间，最精彩的游戏等待着最欣赏的你。（免费下载，不含通信费）",
            "年度反恐战争火爆大戏，顶级投资带来震撼享受，在丰富曲折的剧情中，握起手中的操作杆，开火击破敌军吧。（免费下载，不含通信费）",
            "同样给力官方正版，品质保证！独有的宠物结婚系统带给你不一样的游戏体验。现在就免费下载，为宠物GG和MM，主持一场盛大的婚礼进行曲吧。（免费下载，不含通信费）"};
    /**
     * Headings in angle brackets are each followed by their value, with empty entries between
     * groups.
     */
    String GAME_ABOUT[] = { "<游戏名称>", "忍者跳跃", "", "<发行商>", "",
            "<开发商>", "示例工作室", "", "<玩家群>", "100000000", "", "<客服电话>",
            "10000000000", "", "<客服邮箱>", "service@mail.example" };
    /**
     * Help text split into short lines: the intro, then each action followed by its keys, then a
     * tip about sound after an incoming message.
     */
    String GAME_HELP[] = { "<游戏简介>", "忍者考试即将开始","，龙二能否闯过重", "重难关通过考试，", "成功与否尽在你的", "", "",
            "<操作说明>", "人物移动：", "方向键左/右", "或4/6键", "技能风车：", "方向键上", "或2键",
            "技能护身：", "方向键下", "或8键", "打开菜单：", "左软键", "取消/暂停：", "右软键", "",
            "<温馨提示>", "手机来短信之后，", "某些机型需要在设", "置界面重新开启游", "戏声音。" };
}
