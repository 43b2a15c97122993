// Stand-in for Banner's com.youth.banner.constant.IndicatorConfig: dot count, position, sizes, colours and margins.
package com.youth.banner.constant;

public class IndicatorConfig {

    /** Space around the indicator inside the banner, in px. */
    public static class Margins {
        public int leftMargin;
        public int topMargin;
        public int rightMargin;
        public int bottomMargin;

        public Margins(int leftMargin, int topMargin, int rightMargin, int bottomMargin) {
            this.leftMargin = leftMargin;
            this.topMargin = topMargin;
            this.rightMargin = rightMargin;
            this.bottomMargin = bottomMargin;
        }
    }

    private int indicatorSize;
    private int currentPosition;
    private int indicatorSpace;
    private int normalWidth;
    private int selectedWidth;
    private int normalColor = 0x88FFFFFF;
    private int selectedColor = 0x88000000;
    /**
     * The library's config also has a gravity (left, centre or right) for the indicator; this stub
     * has none, and Banner always places it at the bottom centre.
     */
    private Margins margins = new Margins(0, 0, 0, 0);

    public IndicatorConfig(float density) {
        indicatorSpace = Math.round(5 * density);
        normalWidth = Math.round(5 * density);
        selectedWidth = Math.round(7 * density);
    }

    /** Number of dots (real pages). */
    public int getIndicatorSize() {
        return indicatorSize;
    }

    public void setIndicatorSize(int indicatorSize) {
        this.indicatorSize = indicatorSize;
    }

    /** The selected dot. */
    public int getCurrentPosition() {
        return currentPosition;
    }

    public void setCurrentPosition(int currentPosition) {
        this.currentPosition = currentPosition;
    }

    public int getIndicatorSpace() {
        return indicatorSpace;
    }

    public void setIndicatorSpace(int indicatorSpace) {
        this.indicatorSpace = indicatorSpace;
    }

    public int getNormalWidth() {
        return normalWidth;
    }

    public void setNormalWidth(int normalWidth) {
        this.normalWidth = normalWidth;
    }

    public int getSelectedWidth() {
        return selectedWidth;
    }

    public void setSelectedWidth(int selectedWidth) {
        this.selectedWidth = selectedWidth;
    }

    public int getNormalColor() {
        return normalColor;
    }

    public void setNormalColor(int normalColor) {
        this.normalColor = normalColor;
    }

    public int getSelectedColor() {
        return selectedColor;
    }

    public void setSelectedColor(int selectedColor) {
        this.selectedColor = selectedColor;
    }

    public Margins getMargins() {
        return margins;
    }

    public void setMargins(Margins margins) {
        this.margins = margins == null ? new Margins(0, 0, 0, 0) : margins;
    }
}
