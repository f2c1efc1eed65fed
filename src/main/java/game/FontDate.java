package game;

/**
 * Menu labels: the in-game menu's four rows (resume, sound, help, save and quit) and the shop's
 * three skills.
 */
public interface FontDate {
    String[] SYSTEM_MENU_S = new String[]{"继续游戏", "声音设置", "游戏帮助", "保存退出"};
    String[] SHOP_MENU_S = new String[]{"风车", "护身", "天遁"};
}
