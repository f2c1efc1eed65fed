/*
 * Builds the data for one SMS payment from a resource file of key:value lines. createPayment
 * checks the ids and amount first, then fetchChannelInfo reads the file, picks a payment code for
 * the amount and hands it to buildPayParams. buildPayParams fills the destination, message text
 * and channel string into a six-element array that createPayment copies into a PayResult. Most
 * values in the file pass through shiftDecode before use, and the short-code form of the channel
 * goes through encodeId.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

public final class SmsPayHelper {
	/**
	 * Shared by every call of randomIndex.
	 */
	private static final Random random = new Random();
	
	/**
	 * The code list is ";"-separated "code|point" pairs. Each pair whose point equals _cp is a
	 * candidate, and one candidate is chosen at random. Pairs with no '|', or with '|' first, are
	 * skipped. A non-numeric point throws NumberFormatException, which is itself an
	 * IllegalArgumentException.
	 */
	private static String[] fetchChannelInfo(String _pid, String _gid, String _aid, String _payPnt, int _cp) {
		try{
			String payParams = readConfig();
			String v = findValue(payParams, "DJSMSCode3");
			String[] codePoints = null;
			Vector pntCodeList = null;
			boolean codeVaild = false;
			if(v != null && v.length() != 0){
				v = shiftDecode(v);
				codePoints = splitBy(v, ";");
				pntCodeList = new Vector();
				for(int i = 0, len = codePoints.length; i < len; i++){
					int pos = codePoints[i].indexOf("|");
					if(pos > 0){
						String codePnt = codePoints[i].substring(0, pos);
						String pnt = codePoints[i].substring(pos + 1);
						if(_cp == Integer.parseInt(pnt)){
							codeVaild = true;
							pntCodeList.addElement(codePnt);
						}
					}
				}
			}
			if(!codeVaild) {
				throw new IllegalArgumentException("必须提供至少一个收费代码！");
			}
			String[] info = null;
			if(codeVaild){
				int payCodeIndex = randomIndex(pntCodeList.size());
				String payCode = (String)pntCodeList.elementAt(payCodeIndex);
				info = buildPayParams(payParams, payCode, String.valueOf(_cp), _pid, _gid, _aid, _payPnt);
			}
			return info;
		} catch (IOException e) {
			e.printStackTrace();
			throw new IllegalArgumentException("未找到收费代码！");
		}
	}
	/**
	 * Only the first "#MONEY#" in the description is replaced by the amount. The fifth element is
	 * always "2", so createPayment always takes its confirmation branch.
	 */
	private static String[] buildPayParams(String payParams, String payCode,
			String pnt, String _pid, String _gid, String _aid, String _payPnt) {
		String dest = findValue(payParams, "DJSMSDest3");
		dest = shiftDecode(dest);
		String msg = findValue(payParams, "DJSMSDesc3");
		StringBuffer sb = new StringBuffer();
		final String money = "#MONEY#";
		int pos = msg.indexOf(money);
		if(pos != -1){
			sb.append(msg.substring(0, pos));
			sb.append(pnt);
			sb.append(msg.substring(pos + money.length()));
			msg = sb.toString();
		}
		boolean shortCode = "1".equals(findValue(payParams, "DJSMSShortCode3"));
		String chan = findValue(payParams, "DJSMSChan3");
		chan = shiftDecode(chan);
		if(shortCode){
			chan = new StringBuffer().append(payCode).append(encodeId(_pid, _gid, chan)).toString();
		}
		else {
			chan = new StringBuffer().append(payCode).append(_pid).append(_gid).append(_aid).append(_payPnt).append(chan).toString();
		}
		String isProcess = findValue(payParams, "DJSMSFree3");
		isProcess = shiftDecode(isProcess);
		return new String[]{dest, chan, pnt, msg, "2", isProcess};
	}
	/**
	 * Example: p = 10 gives pnt "10", so unitAmount is 10 and sendCount is 10 / 10 = 1. The amount
	 * string is built from p itself, so sendCount is always 1.
	 */
	public  static PayResult createPayment(String _pid, String _gid, String _aid, String _payPnt, int p) throws IllegalArgumentException{
		SmsPayHelper.validateArgs(_pid, _gid, _aid, _payPnt, p);
		PayResult paheHelper = new PayResult();
		String[] s = fetchChannelInfo(_pid, _gid, _aid == null ? "00" : _aid
				, _payPnt == null ? "000" : _payPnt, p);
		paheHelper.destination = s[0];
		paheHelper.smsContent = s[1];
		int payCp = Integer.parseInt(s[2]);
		paheHelper.unitAmount = payCp;//向计费点扣费的金额
		paheHelper.description = s[3];
		paheHelper.sendCount = p / payCp;//扣费的次数
		if("2".equals(s[4])){
			paheHelper.freeText = s[5];
			paheHelper.confirmContent = paheHelper.smsContent;
			paheHelper.confirmRequired = true;
		}
		return paheHelper;
	}
	private static boolean isNumeric(String _val) {
		try {
			Integer.parseInt(_val);
		} catch (Exception e) {
			return false;
		} 
		return true;
	}
	/**
	 * Both pid and gid must be three characters that parse as an int. aid and payPnt may be null,
	 * which createPayment then replaces with "00" and "000". The amount must be even and from 2 to
	 * 30.
	 */
	private static void validateArgs(String pid, String gid, String aid, String payPnt, int p)
			throws IllegalArgumentException {
		if (pid == null || gid == null || pid.length() != 3
				|| gid.length() != 3 
				|| !SmsPayHelper.isNumeric(pid) || !SmsPayHelper.isNumeric(gid)) {
			throw new IllegalArgumentException("无效厂商、游戏ID！");
		}
		if (aid != null && (aid.length() != 2 || !SmsPayHelper.isNumeric(aid))) {
			throw new IllegalArgumentException("无效动作ID！");
		}
		if (payPnt != null && (payPnt.length() != 3 || !SmsPayHelper.isNumeric(payPnt))) {
			throw new IllegalArgumentException("无效机型ID！");
		}
		if (p <= 0 || p > 30) {
			throw new IllegalArgumentException("无效计费金额！");
		}
		if(p % 2 != 0)
			throw new IllegalArgumentException("无效计费金额！");
	}
	/**
	 * Turning '\r' into a space lets the trim in findValue strip it from CRLF lines.
	 */
	private static String readConfig() throws IOException {
		InputStream is = (new Object()).getClass().getResourceAsStream("/dcn.bin");
		StringBuffer properties = new StringBuffer();
		byte[] buf = new byte[512];
		int len = 0;
		try {
			while ((len = is.read(buf)) > 0) {
				String line = new String(buf, 0, len, "UTF-8");
				properties.append(line);
			}
		} finally {
			if (is != null) {
				is.close();
			}
		}
		String s = properties.toString().replace('\r', ' ');
		return s;
	}
	/**
	 * A line matches when it starts with the key, and its value is everything after the first ':'.
	 * Only text followed by a '\n' is scanned, so a final line with no newline is never found.
	 * Returns null when no line matches.
	 */
	private static String findValue(String s, String key){
		String value = null;
		int pos = 0;
		int nextPos = pos;
		while((nextPos = s.indexOf("\n", pos)) > 0){
			String pair = s.substring(pos, nextPos);
			pair = pair.trim();
			if(pair.startsWith(key)){
				int keyPos = pair.indexOf(':');
				value = pair.substring(keyPos + 1);
				break;
			}
			pos = nextPos + 1;
		}
		return value;
	}
	
	/**
	 * Empty fields are kept. Example: "a;;b;" gives "a", "", "b", "".
	 */
	private static String[] splitBy(String v, String delim) {
		String[] result = null;
		Vector tmpResult = new Vector();
		
		int dl = delim.length();
		int pos = 0;
		while (v.indexOf(delim, pos) >= pos) {
			int nextPos = v.indexOf(delim, pos);
			if (nextPos == pos) {
				tmpResult.addElement("");
			}
			else {
				tmpResult.addElement(v.substring(pos, nextPos));
			}
			pos = nextPos + dl;
		}
		
		if (pos < v.length()) {
			tmpResult.addElement(v.substring(pos));
		}
		else {
			tmpResult.addElement("");
		}
		result = new String[tmpResult.size()];
		tmpResult.copyInto(result);
		return result;
	}
	
	// drops the last char and shifts digits and upper-case letters back by three
	private static String shiftDecode(String s) {
		byte[] bytes1;
		byte[] bytes2;
		bytes1 = s.substring(0, s.length() - 1).getBytes();
		bytes2 = new byte[bytes1.length];
		for (int i = 0; i < bytes1.length; i++) {
			byte b = bytes1[i];
			if (b >= '0' && b <= '9') {
				if (b <= '2') {
					b = (byte) (b + 7);
				}
				else {
					b = (byte) (b - 3);
				}
			}
			else if (b >= 'A' && b <= 'Z') {
				if (b <= 'C') {
					b = (byte) (b + 23);
				}
				else {
					b = (byte) (b - 3);
				}
			}
			bytes2[i] = b;
		}
		return new String(bytes2);
	}

	// base-62 form of the joined ids, left-padded with '0' to five chars
	private static String encodeId(String clientKey, String gameKey, String channelKey) {
		int keyVal = Integer.parseInt(new StringBuffer().append(clientKey).append(gameKey).append(channelKey).toString());
		if(keyVal > 916132831)//62^5 -1
			throw new IllegalArgumentException(new StringBuffer("cpId:").append(clientKey).append("gameId:").append(gameKey).append("channelId:").append(channelKey).append(", too large! unsupports!@_@").toString());
		byte[] buf = new byte[200];
		int i = 0;
		for(;;){
			byte b = 0;
			// Digit values 0-9 map to '0'-'9', 10-35 to 'A'-'Z' and 36-61 to 'a'-'z'. The digits
			// are produced least significant first.
			int q = keyVal % 62;
			if(q >= 10 && q < 36)
				b = (byte)((q - 10) + 'A');
			else if(q >= 36 && q < 62)
				b = (byte)((q - 36) + 'a');
			else {
				b = (byte)((q - 0) + '0');
			}
			buf[i++] = b;
			if(keyVal < 62)
				break;
			keyVal = (keyVal - q) / 62;
		}
		String s = new String(compactBytes(buf));
		int l = 5 - s.length();
		if(l != 0){
			StringBuffer s0 = new StringBuffer();
			for(int j = 0; j < l; j++){
				s0.append('0');
			}
			s0.append(s);
			s = s0.toString();
		}
		return s;
	}
	private static int randomIndex(int mod){
		int i = random.nextInt();
		if(i < 0)
			i *= -1;
		return i % mod;
	}
	// reverses the buffer and keeps as many trailing bytes as there are positive ones
	private static byte[] compactBytes(byte[] buf){
		byte[] t = new byte[buf.length];
		int l = 0;
		for(int i = 0; i < buf.length; i++){
			int value = buf[i];
			if(value > 0)
				l++;
			t[buf.length - i - 1] = buf[i];
		}
		byte[] r = new byte[l];
		for(int i = 0; i < r.length; i++){
			r[i] = t[t.length - l + i];
		}
		return r;
	}
}
