package unnamed;

/**
 * Shared colours: colors is the palette that BitmapRenderer picks by index, iconIds the bevel
 * colours of the panels that drawBevelBox draws.
 */
public interface GameListener {
    int[] colors = new int[]{0x000000, 0xffffff, 0xff0000, 0x00ff00, 0x0000ff, 0xffff00, 0xff00ff,
            0x00ffff, 0x808080, 0xc0c0c0, 0xff8000, 0x804000};
    int[] iconIds = new int[]{0x603010, 0x402008, 0xa06030, 0xf0d8a0, 0xc0a070, 0xfff0c8};
}
