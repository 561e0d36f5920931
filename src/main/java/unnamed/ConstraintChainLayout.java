/*
 * Lays out child widgets as chains or as a grid for a constraint solver, and measures children
 * whose size depends on the space available. getWidgetWidth and getWidgetHeight resolve a child's
 * size from its dimension behavior and default mode, and call measureChild when a percentage size
 * differs from the current one. measureChild fills the shared measure object, hands it to a
 * measurer taken from the parent when none is set, and copies the results back onto the child.
 * addToSolver then connects children according to wrapMode, either through the helpers in
 * chainList or by building a grid around the biggest widget of each column and row.
 */
package unnamed;

import java.util.ArrayList;

public final class ConstraintChainLayout
extends WidgetContainerBase {
    public int measuredHeight;
    /**
     * A single spec object reused by every measureChild call; its fields are overwritten each
     * time, so each result is copied onto the child before the call returns.
     */
    public WidgetMeasure measure;
    /**
     * Null until measureChild copies it from the parent; once set, later calls use it directly.
     */
    public MeasureStrategy measurer;
    public int horizontalStyle;
    public int verticalStyle;
    public int firstHorizontalStyle;
    public int firstVerticalStyle;
    public int lastHorizontalStyle;
    public int lastVerticalStyle;
    public float horizontalBias;
    public float verticalBias;
    public float firstHorizontalBias;
    public float firstVerticalBias;
    public float lastHorizontalBias;
    public float lastVerticalBias;
    public int horizontalGap;
    public int verticalGap;
    public int horizontalAlign;
    public int verticalAlign;
    /**
     * Selects how addToSolver connects children: 0 uses only the first chain, 1 and 3 use every
     * chain in chainList, and 2 builds a grid; any other value adds no connections here.
     */
    public int wrapMode;
    public int maxElementsWrap;
    /**
     * When 1, grid cells are read from displayedWidgets column by column instead of row by row.
     */
    public int orientation;
    /**
     * Holds HelperWidget instances; each one's position in the list is passed to its
     * createConstraints call.
     */
    public ArrayList chainList;
    public LayoutWidget[] alignedBiggestElementsInRows;
    public LayoutWidget[] alignedBiggestElementsInCols;
    /**
     * The first entry is the grid's column count and the second its row count; the grid branch of
     * addToSolver runs only when this array and both biggest-element arrays are set.
     */
    public int[] alignedDimensions;
    public LayoutWidget[] displayedWidgets;
    /**
     * Number of leading entries of displayedWidgets whose anchors are reset before grid
     * constraints are built.
     */
    public int displayedWidgetsCount;
    public int paddingTop;
    public int paddingBottom;
    public int paddingStart;
    public int paddingEnd;
    public int paddingLeft;
    public int paddingRight;
    public boolean needsCallbackFromSolver;
    public int measuredWidth;

    @Override
    public final void resetWidgetFlags() {
        for (int i = 0; i < widgetsCount; i++) {
            LayoutWidget widget = widgets[i];
            if (widget != null) {
                widget.inVirtualLayout = true;
            }
        }
    }

    /**
     * Resolves the height to use for a child, given the available space; a null child yields 0.
     * Only a vertical behavior of 3 gets special handling, chosen by matchConstraintDefaultHeight:
     * 0 gives 0, 1 the current height, 2 the percentage times available (0.5 of 300 gives 150, and
     * the child is remeasured with vertical behavior 1 when that differs from its height), and 3
     * the width times dimensionRatio rounded half up (100 by 1.5 gives 150). Every other case
     * returns the current height.
     */
    public final int getWidgetHeight(LayoutWidget widget, int available) {
        if (widget != null) {
            int[] behaviors = widget.dimensionBehaviors;
            if (behaviors[1] == 3) {
                int defaultHeight = widget.matchConstraintDefaultHeight;
                if (defaultHeight == 0) {
                    return 0;
                }
                if (defaultHeight == 2) {
                    int height = (int) (widget.matchConstraintPercentHeight * available);
                    if (height != widget.getHeight()) {
                        widget.measureRequested = true;
                        this.measureChild(behaviors[0], widget.getWidth(), 1, height, widget);
                    }
                    return height;
                }
                if (defaultHeight == 1) {
                    return widget.getHeight();
                }
                if (defaultHeight == 3) {
                    return (int) (widget.getWidth() * widget.dimensionRatio + 0.5F);
                }
            }
            return widget.getHeight();
        }
        return 0;
    }

    /**
     * The same rules as getWidgetHeight on the horizontal axis. For behavior 3 and default width
     * 2, a percentage of 0.25 with 400 available gives 100, and the child is remeasured with
     * horizontal behavior 1 when its width differs; default 3 derives the width from the height
     * and dimensionRatio.
     */
    public final int getWidgetWidth(LayoutWidget widget, int available) {
        if (widget != null) {
            int[] behaviors = widget.dimensionBehaviors;
            if (behaviors[0] == 3) {
                int defaultWidth = widget.matchConstraintDefaultWidth;
                if (defaultWidth == 0) {
                    return 0;
                }
                if (defaultWidth == 2) {
                    int width = (int) (widget.matchConstraintPercentWidth * available);
                    if (width != widget.getWidth()) {
                        widget.measureRequested = true;
                        this.measureChild(1, width, behaviors[1], widget.getHeight(), widget);
                    }
                    return width;
                }
                if (defaultWidth == 1) {
                    return widget.getWidth();
                }
                if (defaultWidth == 3) {
                    return (int) (widget.getHeight() * widget.dimensionRatio + 0.5F);
                }
            }
            return widget.getWidth();
        }
        return 0;
    }

    /**
     * Measures one child with the given behaviors and dimensions, then writes the measured width,
     * height, baseline flag and baseline distance back onto it.
     */
    public final void measureChild(int horizontalBehavior, int width, int verticalBehavior, int height, LayoutWidget widget) {
        WidgetMeasure spec = measure;
        MeasureStrategy strategy;
        // Take the measurer from the nearest ancestor that has one
        while (true) {
            strategy = measurer;
            if (strategy != null) {
                break;
            }
            LayoutWidget parentWidget = parent;
            if (parentWidget == null) {
                break;
            }
            // Storing the parent's measurer in this layout's own field lets later calls skip the
            // lookup.
            measurer = ((ConstraintWidgetRoot) parentWidget).measurer;
        }
        spec.horizontalBehavior = horizontalBehavior;
        spec.verticalBehavior = verticalBehavior;
        spec.horizontalDimension = width;
        spec.verticalDimension = height;
        // The strategy fills in the measured fields of the same spec object that carried the
        // request.
        strategy.measure(widget, spec);
        widget.setWidth(spec.measuredWidth);
        widget.setHeight(spec.measuredHeight);
        widget.hasBaseline = spec.measuredHasBaseline;
        widget.setBaselineDistance(spec.measuredBaseline);
    }

    @Override
    public final void addToSolver(LayoutPass layoutPass, boolean optimize) {
        ArrayList chains = chainList;
        // The base class adds its constraints before the chains or the grid are connected.
        super.addToSolver(layoutPass, optimize);
        LayoutWidget parentWidget = parent;
        boolean isRtl;
        // Right-to-left order comes only from a parent whose rtl flag is set; with no parent, the
        // layout runs left to right.
        if (parentWidget != null && ((ConstraintWidgetRoot) parentWidget).rtl) {
            isRtl = true;
        } else {
            isRtl = false;
        }
        int mode = wrapMode;
        if (mode != 0) {
            if (mode != 1) {
                if (mode != 2) {
                    if (mode == 3) {
                        // Mode 3 hands every chain in chainList its position, exactly as mode 1
                        // does.
                        int size = chains.size();
                        for (int i = 0; i < size; i++) {
                            ((HelperWidget) chains.get(i)).createConstraints(i, isRtl, i == size - 1);
                        }
                    }
                } else if (alignedDimensions != null && alignedBiggestElementsInCols != null && alignedBiggestElementsInRows != null) {
                    // Grid mode: chain the biggest element of each column and row, then align the rest to them
                    for (int i = 0; i < displayedWidgetsCount; i++) {
                        // Anchors of every displayed widget are reset before the grid connections
                        // are made.
                        this.displayedWidgets[i].resetAnchors();
                    }
                    int[] dimensions = alignedDimensions;
                    int columns = dimensions[0];
                    int rows = dimensions[1];
                    float bias = horizontalBias;
                    LayoutWidget previous = null;
                    for (int col = 0; col < columns; col++) {
                        int index;
                        if (isRtl) {
                            // In right-to-left layouts the columns are walked from last to first
                            // and the bias is mirrored, so 0.3 becomes 0.7, and with four columns
                            // col 0 reads index 3.
                            index = columns - col - 1;
                            bias = 1.0F - horizontalBias;
                        } else {
                            index = col;
                        }
                        LayoutWidget widget = alignedBiggestElementsInCols[index];
                        if (widget != null) {
                            WidgetAnchor widgetLeft = widget.left;
                            // Widgets with visibility 8 are skipped, and previous keeps the last
                            // widget that was connected, so the chain links across the skipped
                            // one.
                            if (widget.visibility != 8) {
                                if (col == 0) {
                                    // Only the first column's widget is tied to the layout's left
                                    // edge and carries the chain style and bias; only the last is
                                    // tied to the right edge.
                                    widget.connect(widgetLeft, left, paddingLeft);
                                    widget.horizontalChainStyle = horizontalStyle;
                                    widget.horizontalBiasPercent = bias;
                                }
                                if (col == columns - 1) {
                                    widget.connect(widget.right, right, paddingRight);
                                }
                                if (col > 0 && previous != null) {
                                    WidgetAnchor previousRight = previous.right;
                                    // This widget's left joins the previous right with the gap,
                                    // and the previous right joins back to this left, so the two
                                    // neighbours point at each other.
                                    widget.connect(widgetLeft, previousRight, horizontalGap);
                                    previous.connect(previousRight, widgetLeft, 0);
                                }
                                previous = widget;
                            }
                        }
                    }
                    // Rows are chained top to bottom in the same way, with no mirroring and
                    // verticalBias used as it is.
                    for (int row = 0; row < rows; row++) {
                        LayoutWidget widget = alignedBiggestElementsInRows[row];
                        if (widget != null) {
                            WidgetAnchor widgetTop = widget.top;
                            if (widget.visibility != 8) {
                                if (row == 0) {
                                    widget.connect(widgetTop, top, paddingTop);
                                    widget.verticalChainStyle = verticalStyle;
                                    widget.verticalBiasPercent = verticalBias;
                                }
                                if (row == rows - 1) {
                                    widget.connect(widget.bottom, bottom, paddingBottom);
                                }
                                if (row > 0 && previous != null) {
                                    WidgetAnchor previousBottom = previous.bottom;
                                    widget.connect(widgetTop, previousBottom, verticalGap);
                                    previous.connect(previousBottom, widgetTop, 0);
                                }
                                previous = widget;
                            }
                        }
                    }
                    for (int col = 0; col < columns; col++) {
                        for (int row = 0; row < rows; row++) {
                            // Cell index in displayedWidgets: row by row, 3 columns put row 1, col
                            // 2 at 1*3+2 = 5; with orientation 1, 2 rows put col 2, row 1 at 2*2+1
                            // = 5.
                            int index = row * columns + col;
                            if (orientation == 1) {
                                index = col * rows + row;
                            }
                            LayoutWidget[] displayed = this.displayedWidgets;
                            // Cells past the end of displayedWidgets get no connections.
                            if (index < displayed.length) {
                                LayoutWidget widget = displayed[index];
                                if (widget != null && widget.visibility != 8) {
                                    LayoutWidget biggestInCol = alignedBiggestElementsInCols[col];
                                    LayoutWidget biggestInRow = alignedBiggestElementsInRows[row];
                                    // Every other visible widget is pinned with zero margin to
                                    // both side edges of its column's biggest widget and to the
                                    // top and bottom of its row's biggest, so it takes their
                                    // position.
                                    if (widget != biggestInCol) {
                                        widget.connect(widget.left, biggestInCol.left, 0);
                                        widget.connect(widget.right, biggestInCol.right, 0);
                                    }
                                    if (widget != biggestInRow) {
                                        widget.connect(widget.top, biggestInRow.top, 0);
                                        widget.connect(widget.bottom, biggestInRow.bottom, 0);
                                    }
                                }
                            }
                        }
                    }
                }
            } else {
                int size = chains.size();
                for (int i = 0; i < size; i++) {
                    ((HelperWidget) chains.get(i)).createConstraints(i, isRtl, i == size - 1);
                }
            }
        } else if (chains.size() > 0) {
            ((HelperWidget) chains.get(0)).createConstraints(0, isRtl, true);
        }
        // Cleared at the end of every pass, whatever the mode.
        needsCallbackFromSolver = false;
    }
}
