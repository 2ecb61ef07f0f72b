/*
 * Stand-in for the billing SDK behind fensavia.inter.Pay, which can't be had: no payment is ever
 * made, so pay and isPayed answer unpaid, exit ends the MIDlet and the other calls do nothing.
 */
package otherother;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import fensavia.inter.Pay;

public class PayImpl implements Pay {

	public void gameStart(MIDlet m, Displayable callback) {
	}

	public void gameStart() {
	}

	public boolean pay(MIDlet m, Displayable callback, int payCode, String payName, int price) {
		return false;
	}

	public void more(MIDlet m) {
	}

	public void exit(MIDlet m) {
		m.notifyDestroyed();
	}

	public void setPicUrl(String picUrl) {
	}

	public void setPicUrl(Image i) {
	}

	public boolean isPayed() {
		return false;
	}
}
