package cn.garrilix.lib;

/**
 * Switches of the library.
 */
public class LibFlags {

	/**
	 * When set, a paid store item's payment state is not taken from the list answer: the item
	 * waits for a price query instead.
	 */
	public static boolean forcePriceQuery = false;
}
