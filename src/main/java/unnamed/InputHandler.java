package unnamed;

/**
 * IMAGE_HEADER is the PNG signature, which every .dat image leaves out and getImage puts back.
 * FRAME_COLORS are drawFrame's outlines from the outside in, the last one its fill.
 * imageIds are the ResourcePaths indices that scene 99 loads.
 */
public interface InputHandler {
    byte[] IMAGE_HEADER = new byte[]{(byte) 0x89, 'P', 'N', 'G', 0x0d, 0x0a, 0x1a, 0x0a};
    int[] FRAME_COLORS = new int[]{0x402008, 0xf0d8a0, 0x804010, 0xfff0c8};
    int[] HIGHLIGHT_COLORS = new int[]{0xffffff, 0xffc000};
    int[] imageIds = new int[]{111, 112, 111, 112};
}
