package unnamed;

import javax.microedition.lcdui.Graphics;

public final class BitmapRenderer implements GameListener
{

    public static void drawBitmap(byte bitmap[], Graphics g, int blockSize, int x, int y, int index)
    {
        
        for(int row = 0; row < blockSize; row++)
        {
        	
            // An index from colors.length up is used directly as an RGB colour. Otherwise
            // colors[index] is set only for block sizes 12 and 16.
            if(index >= colors.length)
                g.setColor(index);
            else if(blockSize == 12){
                g.setColor(colors[index]);
            }
            else if(blockSize == 16){
                g.setColor(colors[index]);
            }

            // Each row is two big-endian bytes, so bitmap needs 2 * blockSize bytes. blockSize can
            // be at most 16.
            int cells = (bitmap[row << 1] & 0xff) << 8 | bitmap[(row << 1) + 1] & 0xff;
            
            for(int col = 0; col < blockSize; col++)
            {
                // Bit 15 is column 0, so 0x8001 with a block size of 16 draws columns 0 and 15.
                if((cells & 32768 >> col) != 0){
                	g.drawLine(x + col, y + row, x + col, y + row);
                }
            }
        }
    }

    public BitmapRenderer()
    {
    }
}
