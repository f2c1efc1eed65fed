/*
 * Holds the classpath resource names the program can open, each an absolute path from the root of
 * the application archive. The entries mix binary data files, map files and PNG images in one flat
 * list, with no grouping by type.
 */
package unnamed;

/**
 * Has no constructor or methods of its own; the class only carries the shared path table.
 */
public final class ResourcePaths
{
    /**
     * The field is final but the array it points to is not, so any code can overwrite an element.
     * Entries are positional: inserting or removing one shifts the index of every later entry. The
     * map sequence jumps from map069 straight to map099.
     */
    public static final String[] resourcePaths = {
        "/a.bin", "/bi.bin", "/c.bin", "/cg1.png", "/cg2.png", "/cover_shanya.png", "/cover_zhulin.png", "/cp.png", "/cp1.png", "/daojishi.png", 
        "/fIcon0.png", "/fIcon1.png", "/fIcon2.png", "/fIcon3.png", "/fIcon4.png", "/fIcon5.png", "/fIcon6.png", "/fIcon7.png", "/fIcon8.png", "/guoguan.png", 
        "/gxgg.png", "/JC_01.png", "/JC_1.png", "/JC_10.png", "/JC_2.png", "/JC_3.png", "/JC_4.png", "/JC_5.png", "/JC_6.png", "/JC_7.png", 
        "/JC_8.png", "/JC_9.png", "/jifen.png", "/map000.vt", "/map001.vt", "/map002.vt", "/map003.vt", "/map004.vt", "/map005.vt", "/map006.vt", 
        "/map007.vt", "/map008.vt", "/map009.vt", "/map010.vt", "/map011.vt", "/map012.vt", "/map013.vt", "/map014.vt", "/map015.vt", "/map016.vt", 
        "/map017.vt", "/map018.vt", "/map019.vt", "/map020.vt", "/map021.vt", "/map022.vt", "/map023.vt", "/map024.vt", "/map025.vt", "/map026.vt", 
        "/map027.vt", "/map028.vt", "/map029.vt", "/map030.vt", "/map031.vt", "/map032.vt", "/map033.vt", "/map034.vt", "/map035.vt", "/map036.vt", 
        "/map037.vt", "/map038.vt", "/map039.vt", "/map040.vt", "/map041.vt", "/map042.vt", "/map043.vt", "/map044.vt", "/map045.vt", "/map046.vt", 
        "/map047.vt", "/map048.vt", "/map049.vt", "/map050.vt", "/map051.vt", "/map052.vt", "/map053.vt", "/map054.vt", "/map055.vt", "/map056.vt", 
        "/map057.vt", "/map058.vt", "/map059.vt", "/map060.vt", "/map061.vt", "/map062.vt", "/map063.vt", "/map064.vt", "/map065.vt", "/map066.vt", 
        "/map067.vt", "/map068.vt", "/map069.vt", "/map099.vt", "/Map1_bottom.png", "/Map2_bottom.png", "/Map_bottom.png", "/Map_chaoren.png", "/MenuOption.png", "/p0.bin", 
        "/ping_fen.png", "/r1.png", "/r2.png", "/s.bin", "/sd.bin", "/sd_0.png", "/sd_1.png", "/sd_2.png", "/sd_3.png", "/sfdj.png", 
        "/ShopMenu.png", "/stat_word0.png", "/SysMenu.png", "/Tb_daoju0.png", "/Tb_daoju1.png", "/Tb_daoju10.png", "/Tb_daoju11.png", "/Tb_daoju13.png", "/Tb_daoju14.png", "/Tb_daoju15.png", 
        "/Tb_daoju2.png", "/Tb_daoju3.png", "/Tb_daoju4.png", "/Tb_daoju9.png", "/top_1.png", "/top_4.png", "/top_5.png", "/top_6.png", "/top_7.png", "/top_8.png", 
        "/top_9.png", "/top_apple_0.png", "/top_apple_1.png", "/top_apple_2.png", "/top_apple_3.png", "/top_apple_4.png", "/top_juanzhou_1.png", "/top_juanzhou_2.png", "/ui_0.png", "/ui_arrow.png", 
        "/ui_bonuskey.png", "/UI_jifenlan.png", "/UI_jindutiao.png", "/UI_jindutiao2.png", "/UI_kj.png", "/UI_lianzhan.png", "/ui_num0.png", "/ui_num1.png", "/ui_num2.png", "/ui_num3.png", 
        "/ui_num8.png", "/ui_num9.png", "/UI_tubiao1.png", "/UI_tubiao2.png", "/UI_tubiao3.png", "/ui_yesno1.png", "/ui_yesno2.png", "/ui_yesno_01.png", "/UI_zhishibiao.png", "/UI_zhishishuiguo.png", 
        "/wenzi_0.png", "/wenzi_1.png", "/wenzi_2.png", "/wenzi_3.png", "/wenzi_4.png", "/xiaoguo_yezhi.png", "/xuanguan.png", "/xuanguan_1.png", "/xuanguan_2.png", "/xuanguan_3.png", 
        "/xx.png", "/yxks.png", "/yxsb.png", "/zb.png", "/zhizhen.png", "/zongfen.png", "/zuigaofen.png"
    };
}
