/*
 * Hands out cached strokes chosen by a width index and a dash-pattern index into two fixed tables,
 * so each combination is built once and then shared.
 */
package canvas;

import java.awt.BasicStroke;

public class LineStroke extends BasicStroke {
	private static int DEFAULT_CAP = BasicStroke.CAP_BUTT;
	private static int DEFAULT_JOIN = BasicStroke.JOIN_MITER;

	private int patternIndex = 0;
	private int widthIndex = 0;

	/**
	 * Entry 0 is null, which BasicStroke draws as a solid line.
	 */
	private static float[][] patterns = {
		null,
		{1.0f},
		{2.0f},
		{5.0f},
		{10.0f},
		{15.0f},
		{10.0f, 4.0f},
		{10.0f, 8.0f},
		{10.0f, 2.0f, 2.0f, 2.0f},
		{20.0f, 4.0f, 4.0f, 4.0f},
		{10.0f, 2.0f, 2.0f, 2.0f, 2.0f, 2.0f},
		{20.0f, 4.0f, 4.0f, 4.0f, 4.0f, 4.0f},
	};

	private static float[] widths = {
		0f, 0.5f, 0.75f, 1f, 1.5f, 2f, 2.5f, 3f, 4f, 6f, 8f, 10f
	};

	private static LineStroke[][] strokes = new LineStroke[patterns.length][widths.length];

    private LineStroke(int width, int pattern) {
        super(widths[width], DEFAULT_CAP, DEFAULT_JOIN, 10.0f, patterns[pattern], 0.0f);
        widthIndex = width;
        patternIndex = pattern;
    }

    public int getWidthIndex() {return widthIndex;}
    public int getPatternIndex() {return patternIndex;}

    public float getWidth() {return widths[widthIndex];}
    public static float getWidth(int index) {return widths[index];}

    /**
     * Creates the stroke on first request and returns that same instance afterwards; getStroke(4,
     * 0), for example, is a solid 1.5-unit line. Synchronized so one pair is never built twice.
     */
    public static synchronized LineStroke getStroke(int width, int pattern) {
        if (strokes[width][pattern] == null) {
            strokes[width][pattern] = new LineStroke(width, pattern);
        }
        return strokes[width][pattern];
    }
}
