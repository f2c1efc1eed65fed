/*
 * Drives the game's SmsPayHelper.createPayment by reflection inside one emulator shared by the
 * whole class. The tests check which ids and amounts it refuses, by exception message, and which
 * fields the payment it builds carries. start resolves the method once before any test runs. pay
 * unwraps reflection's wrapper exception so callers see the helper's own exception, and refused
 * expects that exception with an exact message.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** SmsPayHelper's rules, through the pay config that ships in dcn.bin. */
public class PayHelperTest {
    /**
     * Shared by every test in the class; started in start and stopped in stop, so state left by
     * one test can reach the next.
     */
    private static Emulator game;
    private static Method createPayment;

    @BeforeClass
    public static void start() throws Exception {
        game = Emulator.start();
        // getMethod finds only a public method whose parameter list matches exactly; it is static,
        // so pay invokes it with a null target.
        createPayment = game.gameClass("unnamed.SmsPayHelper").getMethod("createPayment",
                new Class[] {String.class, String.class, String.class, String.class, int.class});
    }

    @AfterClass
    public static void stop() throws Exception {
        game.stop();
    }

    private Object pay(String pid, String gid, String aid, String payPnt, int amount) throws Exception {
        try {
            return createPayment.invoke(null, new Object[] {pid, gid, aid, payPnt, Integer.valueOf(amount)});
        } catch (InvocationTargetException e) {
            // Rethrowing the cause lets the helper's IllegalArgumentException reach refused's
            // catch instead of arriving wrapped.
            throw (Exception) e.getCause();
        }
    }

    private static Object field(Object payment, String name) throws Exception {
        // getField reads only public fields, so each checked payment field must be public.
        return payment.getClass().getField(name).get(payment);
    }

    private void refused(String pid, String gid, String aid, String payPnt, int amount, String message) throws Exception {
        try {
            pay(pid, gid, aid, payPnt, amount);
            // fail throws an AssertionError, which the catch below does not take, so an accepted
            // payment fails the test.
            fail("accepted " + pid + " " + gid + " " + aid + " " + payPnt + " " + amount);
        } catch (IllegalArgumentException e) {
            assertEquals(message, e.getMessage());
        }
    }

    @Test
    public void idsAreChecked() throws Exception {
        // A two-character pid and a non-digit gid give the same message; a one-character aid and a
        // four-character payPnt each give their own.
        refused("19", "002", "00", "000", 2, "无效厂商、游戏ID！");
        refused("196", "00a", "00", "000", 2, "无效厂商、游戏ID！");
        refused("196", "002", "0", "000", 2, "无效动作ID！");
        refused("196", "002", "00", "0000", 2, "无效机型ID！");
    }

    @Test
    public void amountsAreChecked() throws Exception {
        // 0, 32 and 3 fail the amount check, while 6 passes it but finds no charge code in the
        // shipped config.
        refused("196", "002", "00", "000", 0, "无效计费金额！");
        refused("196", "002", "00", "000", 32, "无效计费金额！");
        refused("196", "002", "00", "000", 3, "无效计费金额！");
        refused("196", "002", "00", "000", 6, "必须提供至少一个收费代码！");
    }

    @Test
    public void configIsParsedIntoTheShortCodeForm() throws Exception {
        Object payment = pay("196", "002", "00", "000", 4);
        assertEquals("10660000", field(payment, "destination"));
        assertEquals("1002" + "DGP4b", field(payment, "smsContent"));
        assertEquals("信息费4元", field(payment, "description"));
        assertEquals("0", field(payment, "freeText"));
        assertEquals(Integer.valueOf(4), field(payment, "unitAmount"));
        assertEquals(Integer.valueOf(1), field(payment, "sendCount"));
        assertEquals(Boolean.TRUE, field(payment, "confirmRequired"));
        // Null aid and payPnt are accepted, and amount 2 selects the content that starts with
        // "1001" instead of "1002".
        Object two = pay("196", "002", null, null, 2);
        assertTrue(((String) field(two, "smsContent")).startsWith("1001"));
    }
}
