/*
 * Groups fixed attribute id arrays into five public static tables for lookup elsewhere; the class
 * is abstract with only static members, and the id 16843173 appears in both scaleAttrs and
 * shadowAttrs.
 */
package app.attrs;

public abstract class StyleableAttrs {

	public static final int[] scaleAttrs = new int[] {
			16843173, 16843551, 16844359, 2130968625, 2130968770
	};

	public static final int[] colorAttrs = new int[] {
			2130968731, 2130968732, 2130968733, 2130968734, 2130968735, 2130968736, 2130968737
	};

	public static final int[] sizeAttrs = new int[] {
			16844082, 16844083, 16844095, 16844143, 16844144, 2130968729, 2130968738, 2130968739,
			2130968740, 2130968946
	};

	public static final int[] paddingAttrs = new int[] {
			16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275,
			16844048, 16844049, 16844050, 16844051
	};

	public static final int[] shadowAttrs = new int[] {
			16843173, 16844052
	};

}
