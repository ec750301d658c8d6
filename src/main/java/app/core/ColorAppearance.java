/*
 * Converts colors between packed ARGB integers and a CAM16-style appearance description (hue,
 * chroma, lightness and derived values) under a viewing environment, and searches for colors that
 * can be shown. fromIntInViewing runs the forward model from XYZ through adapted, compressed
 * responses to appearance values, and toIntInViewing runs the same steps backwards.
 * solveToIntInViewing bisects chroma and calls findByTone for each trial; findByTone bisects
 * lightness and round-trips each candidate through ARGB. Instances are immutable, and the methods
 * without a viewing argument use ViewingEnvironment.DEFAULT.
 */
package app.core;

class ColorAppearance {

    /**
     * Set once by the constructor, with hue in degrees. lightnessPrime, redGreen and blueYellow
     * form the uniform space that distance compares.
     */
    private final float brightness;
    private final float chroma;
    private final float colorfulness;
    private final float hue;
    private final float lightness;
    private final float lightnessPrime;
    private final float redGreen;
    private final float saturation;
    private final float blueYellow;

    /**
     * Arguments are positional and their order differs from the field order, so callers must keep
     * exactly this sequence.
     */
    ColorAppearance(float hue, float chroma, float lightness, float brightness, float colorfulness, float saturation, float lightnessPrime, float redGreen, float blueYellow) {
        this.hue = hue;
        this.chroma = chroma;
        this.lightness = lightness;
        this.brightness = brightness;
        this.colorfulness = colorfulness;
        this.saturation = saturation;
        this.lightnessPrime = lightnessPrime;
        this.redGreen = redGreen;
        this.blueYellow = blueYellow;
    }

    // Binary search over lightness for a color of the given hue and chroma that reaches the given tone.
    private static ColorAppearance findByTone(float hue, float chroma, float tone) {
        // Bisects lightness J over [0, 100]. The 1000 values are sentinels above any accepted
        // error, and bestColor stays null until a candidate passes both checks.
        float high = 100.0f;
        float low = 0.0f;
        ColorAppearance bestColor = null;
        float bestArgb = 1000.0f;
        float bestTone = 1000.0f;
        // Stops once the interval is at most 0.01, which takes at most 14 halvings of the starting
        // width of 100.
        while (Math.abs(low - high) > 0.01f) {
            float midL = ((high - low) / 2.0f) + low;

            // Builds a color at the trial lightness with fixed hue and chroma, then measures the
            // tone (L*) its ARGB form really has.
            int argb = fromJch(midL, chroma, hue).toInt();
            float e = ColorTables.lstarFromInt(argb);
            float tempTone = Math.abs(tone - e);

            // A candidate within 0.2 of the target tone is re-read from ARGB and rebuilt at the
            // same hue. A distance of at most 1 means it survived conversion with little shift, so
            // it is kept.
            if (tempTone < 0.2f) {
                ColorAppearance campbeforeConversion = fromInt(argb);
                ColorAppearance afterJch = fromJch(campbeforeConversion.getLightness(), campbeforeConversion.getChroma(), hue);
                float f = campbeforeConversion.distance(afterJch);
                if (f <= 1.0f) {
                    bestColor = campbeforeConversion;
                    bestArgb = tempTone;
                    bestTone = f;
                }

            }
            // Ends early only when both the tone error and the round-trip distance are exactly
            // zero.
            if (bestArgb == 0.0f && bestTone == 0.0f) {
                break;
            }
            // Tone rises with lightness, so a result that is too dark raises the lower bound and
            // any other result lowers the upper bound.
            if (e < tone) {
                low = midL;
            } else {
                high = midL;
            }
        }

        // This is the last accepted candidate, not necessarily the closest one. Null means no
        // trial lightness worked at this chroma.
        return bestColor;
    }

    static ColorAppearance fromInt(int argb) {
        return fromIntInViewing(argb, ViewingEnvironment.DEFAULT);
    }

    /**
     * A matrix takes XYZ to cone-like RGB, rgbD applies chromatic adaptation, and the remaining
     * steps derive appearance values from the compressed responses.
     */
    static ColorAppearance fromIntInViewing(int argb, ViewingEnvironment viewingConditions) {
        float t;
        float[] linear = ColorTables.xyzFromInt(argb);
        float redL = linear[0];
        float greenL = linear[1];
        float blueL = linear[2];
        float x = (ColorTables.XYZ_TO_CAM16_RGB[0][0] * redL) + (ColorTables.XYZ_TO_CAM16_RGB[0][1] * greenL) + (ColorTables.XYZ_TO_CAM16_RGB[0][2] * blueL);
        float y = (ColorTables.XYZ_TO_CAM16_RGB[1][0] * redL) + (ColorTables.XYZ_TO_CAM16_RGB[1][1] * greenL) + (ColorTables.XYZ_TO_CAM16_RGB[1][2] * blueL);
        float z = (ColorTables.XYZ_TO_CAM16_RGB[2][0] * redL) + (ColorTables.XYZ_TO_CAM16_RGB[2][1] * greenL) + (ColorTables.XYZ_TO_CAM16_RGB[2][2] * blueL);

        float rA = viewingConditions.getRgbD()[0] * x;
        float gA = viewingConditions.getRgbD()[1] * y;
        float bA = viewingConditions.getRgbD()[2] * z;

        // Compression uses the absolute value because a negative base with a fractional power
        // gives NaN; signum restores the sign afterwards.
        float rAF = (float) Math.pow((viewingConditions.getFl() * Math.abs(rA)) / 100.0d, 0.42d);
        float gAF = (float) Math.pow((viewingConditions.getFl() * Math.abs(gA)) / 100.0d, 0.42d);
        float bAF = (float) Math.pow((viewingConditions.getFl() * Math.abs(bA)) / 100.0d, 0.42d);

        float rP = ((Math.signum(rA) * 400.0f) * rAF) / (rAF + 27.13f);
        float gP = ((Math.signum(gA) * 400.0f) * gAF) / (gAF + 27.13f);
        float bP = ((Math.signum(bA) * 400.0f) * bAF) / (bAF + 27.13f);

        // a and b are the red-green and yellow-blue opponent signals. u feeds the eccentricity
        // denominator and p2 is the achromatic response.
        float a = ((float) ((rP * 11.0d) + (gP * -12.0d) + bP)) / 11.0f;
        float b = ((float) ((rP + gP) - (bP * 2.0d))) / 9.0f;
        float u = (((20.0f * rP) + (20.0f * gP)) + (21.0f * bP)) / 20.0f;
        float p2 = (((40.0f * rP) + (20.0f * gP)) + bP) / 20.0f;
        // Hue is atan2 of b and a, in degrees, wrapped into [0, 360); for example, -30 becomes
        // 330.
        float rT = (float) Math.atan2((double) b, (double) a);
        float rD = (180.0f * rT) / 3.1415927f;
        float rD2 = rD < 0.0f ? 360.0f + rD : rD >= 360.0f ? rD - 360.0f : rD;
        float rDP = (3.1415927f * rD2) / 180.0f;
        float j = ((float) Math.pow((p2 * viewingConditions.getNbb()) / viewingConditions.getAw(), viewingConditions.getC() * viewingConditions.getZ())) * 100.0f;
        float q = ((4.0f / viewingConditions.getC()) * ((float) Math.sqrt(j / 100.0f))) * (viewingConditions.getAw() + 4.0f);
        float m = viewingConditions.getFlRoot() * q;
        float hr = rD2 < 20.14d ? 360.0f + rD2 : rD2;
        float eHue = ((float) (Math.cos(((hr * Math.PI) / 180.0d) + 2.0d) + 3.8d)) * 0.25f;
        // Combines hue eccentricity, the Nc and Ncb factors and the opponent magnitude. Chroma c
        // follows from this value and sqrt(J/100), and colorfulness is c scaled by flRoot.
        float aThing = eHue * 3846.1538f * viewingConditions.getNc() * viewingConditions.getNcb() * ((float) Math.sqrt((a * a) + (b * b))) / (u + 0.305f);
        float pHue = (float) Math.pow(1.64d - Math.pow(0.29d, viewingConditions.getN()), 0.73d);
        float tThing = pHue * ((float) Math.pow(aThing, 0.9d));
        float c = tThing * ((float) Math.sqrt(j / 100.0d));
        float colorfulness = c * viewingConditions.getFlRoot();


        t = (50.0f * ((float) Math.sqrt((tThing * viewingConditions.getC()) / (viewingConditions.getAw() + 4.0f))));
        // Colorfulness is log-compressed and projected onto the hue angle to give the uniform
        // redGreen and blueYellow coordinates.
        float hx = ((float) Math.log((0.0228f * colorfulness) + 1.0f)) * 43.85965f;
        float ax = hx * ((float) Math.cos(rDP));
        float bx = hx * ((float) Math.sin(rDP));

        // The seventh argument is the uniform lightness 1.7J/(1+0.007J); for J = 50 that is
        // 85/1.35, about 62.96.
        return new ColorAppearance(rD2, c, j, m, colorfulness, t, (1.7f * j) / ((0.007f * j) + 1.0f), ax, bx);
    }

    private static ColorAppearance fromJch(float j, float c, float h) {
        return fromJchInViewing(j, c, h, ViewingEnvironment.DEFAULT);
    }

    /**
     * Builds an appearance straight from lightness, chroma and hue without any ARGB step. The
     * uniform coordinates use the forward formulas, so distance can compare the result.
     */
    private static ColorAppearance fromJchInViewing(float j, float c, float h, ViewingEnvironment etoHue) {
        float q = ((4.0f / etoHue.getC()) * ((float) Math.sqrt(j / 100.0d))) * (etoHue.getAw() + 4.0f) * etoHue.getFlRoot();
        float m = c * etoHue.getFlRoot();
        float s = ((float) Math.sqrt(((c / ((float) Math.sqrt(j / 100.0d))) * etoHue.getC()) / (etoHue.getAw() + 4.0f))) * 50.0f;
        double hr = (3.1415927f * h) / 180.0f;
        float ax = ((float) Math.log((m * 0.0228d) + 1.0d)) * 43.85965f * ((float) Math.cos(hr));
        float bx = ((float) Math.log((m * 0.0228d) + 1.0d)) * 43.85965f * ((float) Math.sin(hr));
        return new ColorAppearance(h, c, j, q, m, s, (1.7f * j) / ((0.007f * j) + 1.0f), ax, bx);
    }

    static int solveToInt(float hue, float chroma, float lstar) {
        return solveToIntInViewing(hue, chroma, lstar, ViewingEnvironment.DEFAULT);
    }

    // Binary search over chroma for the most colorful match of the hue at the given tone.
    static int solveToIntInViewing(float hueDegrees, float chroma, float lstar, ViewingEnvironment viewingConditions) {
        // Chroma below 1, or a tone that rounds to 0 or 100, returns the gray of that tone; for
        // example, lstar 99.6 rounds to 100.
        if (chroma < 1.0d || Math.round(lstar) <= 0.0d || Math.round(lstar) >= 100.0d) {
            return ColorTables.intFromLstar(lstar);
        }
        // Clamps the hue, in degrees, into [0, 360] before searching.
        float hueRadians = hueDegrees < 0.0f ? 0.0f : Math.min(360.0f, hueDegrees);
        ColorAppearance bestColor = null;
        boolean isFirstLoop = true;
        float upperBound = chroma;
        float lowerBound = 0.0f;
        float answer = chroma;
        // Bisects chroma until the interval is under 0.4. For chroma 48 with no match at full
        // strength, findByTone runs eight times before the interval reaches 0.375.
        while (Math.abs(lowerBound - upperBound) >= 0.4f) {
            ColorAppearance possibleAnswer = findByTone(hueRadians, answer, lstar);
            // The first trial uses the full requested chroma and returns at once if it fits;
            // otherwise the search continues from the midpoint.
            if (isFirstLoop) {
                if (possibleAnswer != null) {
                    return possibleAnswer.toIntInViewing(viewingConditions);
                } else {
                    isFirstLoop = false;
                    answer = ((upperBound - lowerBound) / 2.0f) + lowerBound;
                }
            } else {
                // A failing chroma lowers the upper bound, and a working one raises the lower
                // bound and becomes the best so far, so the result is the highest chroma found to
                // work.
                if (possibleAnswer == null) {
                    upperBound = answer;
                } else {
                    lowerBound = answer;
                    bestColor = possibleAnswer;
                }
                answer = ((upperBound - lowerBound) / 2.0f) + lowerBound;
            }
        }
        // If no chroma worked, the result falls back to the gray of that tone.
        if (bestColor == null) {
            return ColorTables.intFromLstar(lstar);
        }
        return bestColor.toIntInViewing(viewingConditions);
    }

    /**
     * Takes the Euclidean distance in the uniform space and compresses it as 1.41·d^0.63. d = 1
     * gives 1.41, and findByTone's limit of 1 corresponds to d of about 0.58.
     */
    float distance(ColorAppearance other) {
        double tx;
        float dl = getLightnessPrime() - other.getLightnessPrime();
        float da = getRedGreen() - other.getRedGreen();
        float db = getBlueYellow() - other.getBlueYellow();
        double ty = Math.sqrt((double) ((dl * dl) + (da * da) + (db * db)));
        tx = 0.63d;
        return (float) (Math.pow(ty, tx) * 1.41d);
    }

    float getRedGreen() {
        return this.redGreen;
    }

    float getBlueYellow() {
        return this.blueYellow;
    }

    float getChroma() {
        return this.chroma;
    }

    float getHue() {
        return this.hue;
    }

    float getLightness() {
        return this.lightness;
    }

    float getLightnessPrime() {
        return this.lightnessPrime;
    }

    /**
     * Recovers the response strength from chroma and lightness and rebuilds the opponent and
     * achromatic signals. It then solves for the three compressed responses, undoes compression
     * and adaptation, and maps back to XYZ.
     */
    int toIntInViewing(ViewingEnvironment viewingConditions) {
        // Zero chroma or zero lightness gives t = 0, which avoids dividing by sqrt(0).
        float t = (getChroma() == 0.0f || getLightness() == 0.0f) ? 0.0f : getChroma() / ((float) Math.sqrt(getLightness() / 100.0d));
        double alpha = t / Math.pow(1.64d - Math.pow(0.29d, viewingConditions.getN()), 0.73d);
        float b = (float) Math.pow(alpha, 1.1111111111111112d);
        double hr = (getHue() * 3.1415927f) / 180.0f;
        float eHue = (0.25f * ((float) (Math.cos(hr + 2.0d) + 3.8d))) * 3846.1538f;
        // Raises J/100 to 1/(c·z), undoing the lightness power, to get the achromatic response.
        float aNum = viewingConditions.getAw() * ((float) Math.pow(getLightness() / 100.0d, ((1.0d / viewingConditions.getC()) / viewingConditions.getZ())));
        float aDen = eHue * viewingConditions.getNc() * viewingConditions.getNcb();
        float p2 = aNum / viewingConditions.getNbb();
        // Solves the opponent equations for the magnitude along the hue direction; t2 and u are
        // its cosine and sine parts.
        float y = ((p2 + 0.305f) * 23.0f * b) / ((aDen * 23.0f) + ((11.0f * b) * ((float) Math.cos(hr))) + ((108.0f * b) * ((float) Math.sin(hr))));
        float t2 = y * ((float) Math.cos(hr));
        float u = y * ((float) Math.sin(hr));
        float rA = (460.0f * p2) + (451.0f * t2) + (288.0f * u);
        float rAF = rA / 1403.0f;
        float gAF = ((460.0f * p2) - (891.0f * t2)) - (261.0f * u);
        float gA = gAF / 1403.0f;
        float bA = (((460.0f * p2) - (220.0f * t2)) - (6300.0f * u)) / 1403.0f;
        // Undoes compression with the inverse exponent 1/0.42. max clamps the base to 0 when the
        // response is 400 or more and the denominator is no longer positive.
        float rC = (float) Math.max(0.0d, ((27.13d * Math.abs(rAF)) / (400.0d - Math.abs(rAF))));
        float r = Math.signum(rAF) * (100.0f / viewingConditions.getFl()) * ((float) Math.pow(rC, 2.380952380952381d));
        float gC = (float) Math.max(0.0d, ((27.13d * Math.abs(gA)) / (400.0d - Math.abs(gA))));
        float g = Math.signum(gA) * (100.0f / viewingConditions.getFl()) * ((float) Math.pow(gC, 2.380952380952381d));
        float bC = (float) Math.max(0.0d, ((27.13d * Math.abs(bA)) / (400.0d - Math.abs(bA))));
        float bRes = Math.signum(bA) * (100.0f / viewingConditions.getFl()) * ((float) Math.pow(bC, 2.380952380952381d));
        // Dividing by rgbD reverses the chromatic adaptation before the inverse matrix returns
        // XYZ.
        float rCScaled = r / viewingConditions.getRgbD()[0];
        float gCScaled = g / viewingConditions.getRgbD()[1];
        float bCScaled = bRes / viewingConditions.getRgbD()[2];
        float x = (ColorTables.CAM16_RGB_TO_XYZ[0][0] * rCScaled) + (ColorTables.CAM16_RGB_TO_XYZ[0][1] * gCScaled) + (ColorTables.CAM16_RGB_TO_XYZ[0][2] * bCScaled);
        float y2 = (ColorTables.CAM16_RGB_TO_XYZ[1][0] * rCScaled) + (ColorTables.CAM16_RGB_TO_XYZ[1][1] * gCScaled) + (ColorTables.CAM16_RGB_TO_XYZ[1][2] * bCScaled);
        float z = (ColorTables.CAM16_RGB_TO_XYZ[2][0] * rCScaled) + (ColorTables.CAM16_RGB_TO_XYZ[2][1] * gCScaled) + (ColorTables.CAM16_RGB_TO_XYZ[2][2] * bCScaled);
        return ColorConverter.xyzToInt(x, y2, z);
    }

    int toInt() {
        return toIntInViewing(ViewingEnvironment.DEFAULT);
    }
}
