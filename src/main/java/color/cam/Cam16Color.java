package color.cam;

import android.graphics.Color;

import convert.CamConverter;

/** CAM16, a color appearance model. Colors are not just defined by their hex code, but rather, a hex
 * code and viewing conditions.
 *
 * <p>CAM16 instances also have coordinates in the CAM16-UCS color space.
 *
 * <p>These coordinates are in a relative color space, not an absolute one like XYZ.
 *
 * @see ViewingConditions
 */
public final class Cam16Color
{
	/**
	 * Immutable. brightness takes the fourth constructor argument, which both factories set to J*
	 * = 1.7J/(1+0.007J); for example J=50 gives 85/1.35 ≈ 62.96.
	 */
	public final float hue, chroma, lightness, brightness;
	/* UCS */
	public final float greenRed, blueYellow;

	public Cam16Color (float hue, float chroma, float lightness, float brightness, float greenRed, final float blueYellow) {
		this.hue = hue;
		this.chroma = chroma;
		this.lightness = lightness;
		this.brightness = brightness;
		this.greenRed = greenRed;
		this.blueYellow = blueYellow;
	}

	/**
	 * Create a color from an ARGB value under the default viewing conditions.
	 * Hue is in degrees 0-360, chroma is [0,?), lightness is [0-100].
	 */
	public static Cam16Color fromArgb (final int argb)
	{
		// Forward conversion always uses the shared default conditions, so a round trip reproduces
		// them only when toArgb is given DEFAULT too.
		final ViewingConditions viewingConditions = ViewingConditions.DEFAULT;
		// Each 0-255 channel is linearized first, because the matrix steps below work on linear
		// light.
		final float redL = ColorSpace.linearized(Color.red(argb));
		final float greenL = ColorSpace.linearized(Color.green(argb));
		final float blueL = ColorSpace.linearized(Color.blue(argb));
		final float x = ColorSpace.SRGB_TO_XYZ[0][0] * redL + ColorSpace.SRGB_TO_XYZ[0][1] * greenL + ColorSpace.SRGB_TO_XYZ[0][2] * blueL;
		final float y = ColorSpace.SRGB_TO_XYZ[1][0] * redL + ColorSpace.SRGB_TO_XYZ[1][1] * greenL + ColorSpace.SRGB_TO_XYZ[1][2] * blueL;
		final float z = ColorSpace.SRGB_TO_XYZ[2][0] * redL + ColorSpace.SRGB_TO_XYZ[2][1] * greenL + ColorSpace.SRGB_TO_XYZ[2][2] * blueL;
		float r = ColorSpace.XYZ_TO_CAM16RGB[0][0] * x + ColorSpace.XYZ_TO_CAM16RGB[0][1] * y + ColorSpace.XYZ_TO_CAM16RGB[0][2] * z;
		float g = ColorSpace.XYZ_TO_CAM16RGB[1][0] * x + ColorSpace.XYZ_TO_CAM16RGB[1][1] * y + ColorSpace.XYZ_TO_CAM16RGB[1][2] * z;
		float bp = ColorSpace.XYZ_TO_CAM16RGB[2][0] * x + ColorSpace.XYZ_TO_CAM16RGB[2][1] * y + ColorSpace.XYZ_TO_CAM16RGB[2][2] * z;
		// Per-channel adaptation factors taken from the viewing conditions.
		r = (viewingConditions.rgbD[0] * r);
		g = (viewingConditions.rgbD[1] * g);
		bp = (viewingConditions.rgbD[2] * bp);
		// Compression works on the magnitude and the sign is restored with signum, so negative
		// cone responses stay negative instead of giving NaN from a fractional power of a negative
		// base.
		float r_af = (float) Math.pow(Math.abs(r) * viewingConditions.fl / 100.0, 0.42);
		float g_af = (float) Math.pow(Math.abs(g) * viewingConditions.fl / 100.0, 0.42);
		float b_af = (float) Math.pow(Math.abs(bp) * viewingConditions.fl / 100.0, 0.42);
		final float r_a = (Math.signum(r) * 400 * r_af / (r_af + 27.13f));
		final float g_a = (Math.signum(g) * 400 * g_af / (g_af + 27.13f));
		final float b_a = (Math.signum(bp) * 400 * b_af / (b_af + 27.13f));
		final float a_af = (float) (11.0 * r_a + -12.0 * g_a + b_a) / 11.0f;
		final float b_af_ = (float) (r_a + g_a - 2.0 * b_a) / 9.0f;
		final float u_af = (20 * r_a + 20 * g_a + 21.0f * b_a) / 20.0f;
		final float p2f = (40 * r_a + 20 * g_a + b_a)         / 20.0f;
		// atan2 gives an angle in -180..180 degrees once converted; the next lines wrap it into
		// [0, 360), so -30 becomes 330.
		final float h_uf = (float) Math.atan2(b_af_, a_af);
		float h_u = 180 * h_uf / (float) Math.PI;
		if (h_u < 0) { h_u += 360; } else if (h_u >= 360f) { h_u -= 360f; }
		final float h_uf_x = h_u * (float) Math.PI / 180.0f;
		// J follows from the achromatic response relative to the white's aw; black (all channels
		// 0) gives p2f = 0 and so J = 0 for a positive exponent.
		final float j = 100 * (float) Math.pow(p2f * viewingConditions.nbb / viewingConditions.aw, viewingConditions.z * viewingConditions.surroundFactor);
		Math.sqrt(j / 100.0f);
		// Hues below 20.14 degrees get 360 added, but after conversion to radians that is a full
		// 2π turn, so the cosine is unchanged.
		final float ch = 1.0f / 4.0f * (float) (Math.cos((h_u < 20.14 ? 360.0f + h_u : h_u) * Math.PI / 180.0 + 2.0) + 3.8) * 3846.1538f * viewingConditions.nc * viewingConditions.ncb * (float) Math.sqrt(a_af * a_af + b_af_ * b_af_) / (u_af + 0.305f);
		final float h_ = (float) Math.pow(1.64 - Math.pow(0.29, viewingConditions.backgroundRatio), 0.73) * (float) Math.pow(ch, 0.9);
		// Chroma C = t·sqrt(J/100); toArgb inverts this by dividing by the same root.
		final float c_ = (h_ * (float) Math.sqrt(j / 100.0));
		final float m = c_ * viewingConditions.flRoot;
		Math.sqrt(h_ * viewingConditions.surroundFactor / (viewingConditions.aw + 4.0f));
		// UCS coordinates: J* from J, M* logarithmic in colorfulness M = C·flRoot, and a*, b* as
		// M* projected onto the hue angle.
		final float jstar = (1.7f * j) / (1.0f + 0.007f * j);
		final float mstar = (float) Math.log(m * 0.0228f + 1.0f) * 43.85965f;
		final float astar = mstar * (float) Math.cos(h_uf_x);
		final float bstar = mstar * (float) Math.sin(h_uf_x);
		return new Cam16Color(h_u, c_, j, jstar, astar,
				bstar);
	}

	/**
	 * Create a color from lightness, chroma and hue under the default viewing conditions.
	 *
	 * @param j  lightness
	 * @param c  chroma
	 * @param h  hue in degrees
	 * @return CAM16 instance with the given lightness, chroma and hue.
	 */
	public static Cam16Color fromJch (final float j, final float c, final float h)
	{
		final ViewingConditions viewingConditions = ViewingConditions.DEFAULT;
		final double jRatio = j / 100.0;
		Math.sqrt(jRatio);
		final float awPlusFour = viewingConditions.aw + 4.0f;
		// Colorfulness is derived exactly as in fromArgb, so both factories produce matching UCS
		// fields for the same J, C and h.
		final float m = viewingConditions.flRoot * c;
		Math.sqrt(c / (float) Math.sqrt(jRatio) * viewingConditions.surroundFactor / awPlusFour);
		final float mstar = (float) Math.log(m * 0.0228 + 1.0) * 43.85965f;
		final double h_uf_x = 3.1415927f * h / 180.0f;
		final float astar = mstar * (float) Math.cos(h_uf_x);
		final float bstar = mstar * (float) Math.sin(h_uf_x);
		return new Cam16Color(h, c, j, 1.7f * j / (0.007f * j + 1.0f), astar, bstar);
	}

	/**
	 * Converts a CAM16 color to an RGB color.
	 *
	 * @param viewingConditions Information about the environment where the color was
	 *     observed.
	 */
	public int toArgb (final ViewingConditions viewingConditions)
	{
		float t_in = 0f;
		// Zero chroma or zero lightness leaves t at 0, which avoids dividing by sqrt(0) and makes
		// a and b both 0, giving a gray.
		if ((chroma != 0) && (lightness != 0)) {
			t_in = chroma / (float) Math.sqrt(lightness / 100.0);
		}
		final float t = (float) Math.pow(t_in / Math.pow(1.64 - Math.pow(0.29, viewingConditions.backgroundRatio), 0.73), 1.0 / 0.9);
		final float h = (hue * (float) Math.PI / 180.0f);
		final float e_p = (float) (Math.cos(2.0 + h) + 3.8) * 0.25f * 3846.1538f * viewingConditions.nc * viewingConditions.ncb;
		// Inverts the J formula: raising J/100 to 1/(surroundFactor·z) recovers the achromatic
		// ratio, which is then scaled by aw and divided by nbb.
		final float p1 = (float) Math.pow(lightness / 100.0, 1.0 / viewingConditions.surroundFactor / viewingConditions.z);
		final float p2 = ((viewingConditions.aw * p1));
		final float h2 = (p2 / viewingConditions.nbb);
		final float gammaX = ((23.0f * (h2 + 0.305f) * t) / (23.0f * e_p + 11.0f * t * (float) Math.cos(h) + 108.0f * t * (float) Math.sin(h)));
		final float gammaY = gammaX;
		final float a = gammaX * (float) Math.cos(h);
		final float b = gammaY * (float) Math.sin(h);
		// Rebuilds the compressed cone responses from the achromatic signal and the a/b opponent
		// components.
		final float r_a = ((460.0f * h2 + 451.0f * a + 288.0f * b) / 1403.0f);
		final float g_a = ((460.0f * h2 - 891.0f * a - 261.0f * b) / 1403.0f);
		final float b_a = ((460.0f * h2 - 220.0f * a - 6300.0f * b) / 1403.0f);
		// Undoes the compression on magnitudes. A magnitude above 400 makes the denominator
		// negative and max clamps it to 0; for example 500·27.13/(−100) becomes 0. signum then
		// restores the direction.
		final float r_c_base = (float) Math.max(0, Math.abs(r_a) * 27.13 / (400.0 - Math.abs(r_a)));
		final float r_cf = (Math.signum(r_a) * (100f / viewingConditions.fl) * (float) Math.pow(r_c_base, 1.0 / 0.42));
		final float g_c_base = (float) Math.max(0, Math.abs(g_a) * 27.13 / (400.0 - Math.abs(g_a)));
		final float g_cf = (Math.signum(g_a) * (100f / viewingConditions.fl) * (float) Math.pow(g_c_base, 1.0 / 0.42));
		final float b_c_base = (float) Math.max(0, Math.abs(b_a) * 27.13 / (400.0 - Math.abs(b_a)));
		final float b_cf = (Math.signum(b_a) * (100f / viewingConditions.fl) * (float) Math.pow(b_c_base, 1.0 / 0.42));
		// Dividing by rgbD reverses the adaptation scaling that fromArgb applied.
		final float r_f = (r_cf / viewingConditions.rgbD[0]);
		final float g_f = (g_cf / viewingConditions.rgbD[1]);
		final float b_f = (b_cf / viewingConditions.rgbD[2]);
		final float x = (ColorSpace.CAM16RGB_TO_XYZ[0][0] * r_f + ColorSpace.CAM16RGB_TO_XYZ[0][1] * g_f + ColorSpace.CAM16RGB_TO_XYZ[0][2] * b_f);
		final float y = (ColorSpace.CAM16RGB_TO_XYZ[1][0] * r_f + ColorSpace.CAM16RGB_TO_XYZ[1][1] * g_f + ColorSpace.CAM16RGB_TO_XYZ[1][2] * b_f);
		final float z = (ColorSpace.CAM16RGB_TO_XYZ[2][0] * r_f + ColorSpace.CAM16RGB_TO_XYZ[2][1] * g_f + ColorSpace.CAM16RGB_TO_XYZ[2][2] * b_f);
		// The step from XYZ to the packed ARGB int is left to CamConverter.
		return CamConverter.fromXyz(x, y, z);
	}
}
/* EOF */
