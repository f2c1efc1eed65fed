/*
 * Holds a fixed, ordered list of image file names, built once by a static initializer when the
 * class is first initialized.
 */
package unnamed;

public final class ImageResourceNames {
	//图片资源
	public static final String[] imageFileNames;
	static{
		String[] mapFileNames = new String[2];
		{
			mapFileNames[0] = "map0_templet.png";
			mapFileNames[1] = "map_feixing.png";
		}
		int[][] mapTileArray = 
			{
				{1,0}
			};
		// Builds 41 names in a fixed order, so index 0 holds "shuiguo0.png" and index 40 holds
		// "waker.gif"; inserting or reordering entries shifts the index of every later name.
		imageFileNames = new String[]{
			"shuiguo0.png","shuiguo1.png","shuiguo2.png",
			"shuiguo3.png","shuiguo4.png","shuiguo5.png",
			"shuiguo6.png","shuiguo7.png","shuiguo8.png",
			"xiaoguo_daoguang.png",
			"xiaoguo_zhiye0.png","xiaoguo_zhiye1.png",
			"xiaoguo_zhiye2.png","xiaoguo_zhiye3.png",
			"xiaoguo_zhiye4.png",
			"xiaoguo_shengli02.png","xiaoguo_shengli01.png",
			"daoju6.png",
			"daoju11.png",
			"daoju10.png",
			"xiaoguo_chentuo3.png",
			"daoju4.png",
			"xiaoguo_chentuo1.png",
			"daoju12.png",
			"xiaoguo_chentuo2.png",
			"daoju5.png",
			"daoju8.png",
			"xiaoguo_yanwu.png",
			"daoju7.png",
			"daoju9.png",
			"daoju3.png",
			"fen_10.png",
			"fen_3.png",
			"fen_1.png",
			"daoju1.png",
			"daoju2.png",
			"daoju0.png",
			"panda.png",
			"xiaoguo_chaoren.png",
			"xiaoguo_xianfengzhan.png",
			"waker.gif"
		};
	}
}
