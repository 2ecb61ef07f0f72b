/*
 * Hands out one Pay, created as a PayImpl on the first getPay call and returned again on later
 * calls.
 */
package peltevel;

import otherother.PayImpl;

import fensavia.inter.Pay;

public class PayFactory {

	private static Pay instance;
	
	public static Pay getPay(){
		if (instance == null) {
			instance = new PayImpl();
		}
		return instance;
	}
}
