package com.jalsalix.plus.nikefuelengine.intervals;

import com.jalsalix.plus.nikefuelengine.SampleMetricsForInterval;

/**
 * A tree node over a time range, with child nodes for range traversal.
 */
class IntervalTreeNode extends SampleMetricsForInterval.Builder {

    /** Start of the interval that this node contains. */
    final long rangeStart;

    /** End of the interval that this node contains. */
    final long rangeEnd;

    /** Child to the "left". For leaves, should be <code>null</code>. */
    final IntervalTreeNode left;

    /** Child to the "right". For leaves, should be <code>null</code>. */
    final IntervalTreeNode right;

    /** The index of this leaf's builder, or -1 for an inner node. */
    final int builderIndex;

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        appendTree(sb, 0);
        return sb.toString();
    }

    /**
     * Recurses only into left children and loops down the right ones, indenting two spaces per
     * level, so recursion depth follows left nesting only.
     */
    private void appendTree(StringBuilder sb, int level) {
        IntervalTreeNode node = this;
        while (true) {
            for (int i = 0; i < level; i++) {
                sb.append("  ");
            }
            if (node.left == null) {
                // A node has either both children or neither; these asserts check that when
                // assertions are enabled.
                assert node.right == null;
                sb.append("leaf: " + node.rangeStart + " to " + node.rangeEnd);
            } else {
                sb.append("node: " + node.rangeStart + " to " + node.rangeEnd);
            }
            sb.append('\n');
            if (node.left == null) {
                return;
            }
            assert node.right != null;
            node.left.appendTree(sb, level + 1);
            node = node.right;
            level += 1;
        }
    }

    /**
     * The builder index is stored as given, not derived from the children.
     */
    public IntervalTreeNode(long rangeStart, long rangeEnd, IntervalTreeNode left, IntervalTreeNode right, int builderIndex) {
        super();
        this.rangeStart = rangeStart;
        this.rangeEnd = rangeEnd;
        this.left = left;
        this.right = right;
        this.builderIndex = builderIndex;
    }

}
