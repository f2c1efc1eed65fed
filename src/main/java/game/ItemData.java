/*
 * Declares two debug constants, a false flag and a -1 number.
 */
package game;

public interface ItemData {
    boolean DEBUG_是否跳过发送短信 = false;
    int DEBUG_发送短信号 = -1;
}
