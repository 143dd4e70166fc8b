package com.jalsalix.plus.nikefuelengine.intervals;

import com.jalsalix.plus.nikefuelengine.NikeFuelCalculator;
import com.jalsalix.plus.nikefuelengine.SampleMetricsForInterval;
import com.jalsalix.plus.nikefuelengine.SampleMetricsForInterval.Builder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * Cuts the time axis at every start and end of the valid input intervals into adjacent fragments.
 * Each fragment then takes the maximum of each metric over all intervals that cover it.
 */
public final class IntervalMerger {

    private static boolean assertionsDisabled = !IntervalMerger.class.desiredAssertionStatus();

    /**
     * this holds unique start end pairs
     */
    private List<Builder> builders;

    /**
     * input list
     */
    private SampleMetricsForInterval[] intervals;

    public IntervalMerger(SampleMetricsForInterval[] intervals, long rangeStart, long rangeEnd) {
        // Kept for collectIntervals, which walks the same array and the same validity test again
        // to apply the metrics.
        this.intervals = intervals;
        // the given range is not used, the whole time axis is split
        splitIntervals(intervals, 0, Long.MAX_VALUE);
    }

    /**
     * main method to initialize the private member builders
     * from all start and end points of the intervals within the given range
     */
    private void splitIntervals(SampleMetricsForInterval[] intervals, long rangeStart, long rangeEnd) {
        // The map folds repeated times into one key, so intervals that share a boundary produce a
        // single split point whose flags are OR-ed together.
        Map<Long, Integer> splitterPoints = new HashMap<Long, Integer>();

        // the range boundaries are always split points
        splitterPoints.put(rangeStart, 1);
        // With the constructor's 0 and Long.MAX_VALUE, the split points always include two keys,
        // so builders ends up with at least one fragment. Example: [10,20] and [15,30] give
        // 0,10,15,20,30,MAX and fragments [0,10],[10,15],[15,20],[20,30],[30,MAX].
        splitterPoints.put(rangeEnd, 2);


        for(SampleMetricsForInterval si : intervals) {
            // do not consider intervals that do not interest us
            if(isOutside(rangeStart, rangeEnd, si))
            {
                continue;
            }

            // store all split points in this dictionary. bit coded
            // 1 is start of an interval
            // 2 is end of an interval
            // 1 | 2 is a start and end
            Integer value = splitterPoints.get(si.startTime);
            if(value == null)
            {
                splitterPoints.put(si.startTime, 1);
            }
            else
            {
                splitterPoints.put(si.startTime, value | 1);
            }

            value = splitterPoints.get(si.endTime);
            if(value == null)
            {
                splitterPoints.put(si.endTime, 2);
            }
            else
            {
                splitterPoints.put(si.endTime, value | 2);
            }
        }


        // sort the start/endtimes
        List<Long> sortedSplitterPoints = new ArrayList<Long>(splitterPoints.keySet());
        Collections.sort(sortedSplitterPoints);

        builders = new ArrayList<Builder>();

        // now iterate and split unique fragments
        long lastStartTime = sortedSplitterPoints.get(0);
        // Only the first point can yield a zero-length fragment. A later point flagged 3 just
        // closes the fragment before it.
        if(splitterPoints.get(lastStartTime).intValue() == 3)
        {
            // add length zero interval
            builders.add(SampleMetricsForInterval.builder().startTime(lastStartTime).endTime(lastStartTime));
        }

        for(int s = 1; s < sortedSplitterPoints.size(); s++)
        {
            long split = sortedSplitterPoints.get(s);
            int flags = splitterPoints.get(split).intValue();

            if(flags == 3) // start and end point, add builder with different start and end time and advance start marker
            {
                builders.add(SampleMetricsForInterval.builder().startTime(lastStartTime).endTime(split));
                lastStartTime = split;
            }
            else if(flags == 1)// start point only, add the fragment before it unless it is empty
            {
                if(split > lastStartTime) {
                    builders.add(SampleMetricsForInterval.builder().startTime(lastStartTime).endTime(split));
                }
                lastStartTime = split;
            }
            else
            {
                if(IntervalMerger.assertionsDisabled || flags == 2) {
                    builders.add(SampleMetricsForInterval.builder().startTime(lastStartTime).endTime(split));
                    lastStartTime = split;
                } else {
                    throw new AssertionError();
                }
            }
        }
    }

    /**
     * Skips intervals that ActivityRateCalculator rejects or that cross the range bounds. The same
     * test must be used when building the fragments and when applying the intervals.
     */
    private static boolean isOutside(long rangeStart, long rangeEnd, SampleMetricsForInterval si) {
        return ActivityRateCalculator.isInvalidInterval(si) || si.startTime < rangeStart || si.endTime > rangeEnd;
    }


    /**
     * this is an iterative implementation that builds a tree from the given builders
     * must be at least size 1
     */
    private IntervalTreeNode buildTree(int size) {
        // The precondition size >= 1 holds for the constructor's builders. Leaves keep the builder
        // order from left to right, so each inner node spans from its left child's start to its
        // right child's end.
        if(size == 1)
        {
            return new IntervalTreeNode(builders.get(0).getStartTime(), builders.get(0).getEndTime(), null, null, 0);
        }
        // create leaf nodes closest to given size
        int treeHeight = 0;

        int greaterSize = 1;

        // greaterSize becomes the smallest power of two >= size, and treeHeight becomes its log2.
        while(greaterSize < size)
        {
            treeHeight++;
            greaterSize *= 2;
        }

        IntervalTreeNode[] leaves = new IntervalTreeNode[greaterSize];
        // number of leaves placed on the bottom level,
        // the remaining leaves are placed one level above
        int diff = 2 * size - greaterSize;
        // create the first nodes
        for(int i = 0; i < diff; i++) {
            // Example: size 5 gives greaterSize 8 and diff 2. Builders 0 and 1 form the bottom
            // pair, builders 2 to 4 fill leaves[1..3], and two more passes reduce 4 nodes to the
            // root. The builderIndex field holds the builder index for leaves and -1 for inner nodes.
            leaves[i] = new IntervalTreeNode(builders.get(i).getStartTime(), builders.get(i).getEndTime(), null, null, i);
        }

        // merge the inner leaf nodes
        for(int  i = 0; i < diff / 2; i++)
        {
            IntervalTreeNode left = leaves[i * 2];
            IntervalTreeNode right = leaves[i * 2 + 1];
            leaves[i] = new IntervalTreeNode(left.rangeStart, right.rangeEnd, left, right, -1);
        }

        // create leaves from the remaining
        for(int i = diff / 2, j = diff; j < size; i++, j++)
        {
            leaves[i] = new IntervalTreeNode(builders.get(j).getStartTime(), builders.get(j).getEndTime(), null, null, j);
        }

        // iteratively merge the rest of the tree
        treeHeight--;
        // The last pass runs with width 0 and only counts treeHeight down to -1.
        for(int width = greaterSize / 4; treeHeight >= 0; width /= 2)
        {
            for(int i = 0; i < width; i++)
            {
                IntervalTreeNode left = leaves[i * 2];
                IntervalTreeNode right = leaves[i * 2 + 1];
                leaves[i] = new IntervalTreeNode(left.rangeStart, right.rangeEnd, left, right, -1);
            }
            treeHeight--;
        }

        // the root is the first leaf
        return leaves[0];
    }

    /**
     * walks the tree and adds the builders of all leaves lying within the given interval to myData,
     * raising their values to the maxima of the interval
     */
    private <T> void applyInterval(IntervalTreeNode node, int index, SampleMetricsForInterval interval, T myData, boolean returnIndexList)
    {
        while(true)
        {
            // node is completely within given interval
            if (node.rangeStart >= interval.startTime && node.rangeEnd <= interval.endTime)
            {
                // Only leaves carry a builder, so inner nodes fully inside the interval add
                // nothing themselves. The bounds are inclusive, so a zero-length fragment at an
                // interval's edge counts as inside.
                if(node.builderIndex >= 0)
                {
                    Builder builder = this.builders.get(node.builderIndex);

                    // myData must match this flag: a Map<Builder, Set<Integer>> collecting
                    // covering interval indices, or a Set<Builder>. A mismatch throws
                    // ClassCastException.
                    if(returnIndexList)
                    {
                        @SuppressWarnings("unchecked")
                        Map<Builder, Set<Integer>> myMap = (Map<Builder, Set<Integer>>) myData;

                        Set<Integer> indices = myMap.get(builder);
                        if (indices == null)
                        {
                            indices = new TreeSet<Integer>();
                            myMap.put(builder, indices);
                        }
                        indices.add(index);
                    }
                    else
                    {
                        @SuppressWarnings("unchecked")
                        Set<Builder> mySet = (Set<Builder>) myData;
                        if(!mySet.contains(builder))
                        {
                            mySet.add(builder);
                        }
                    }

                    // integrate the values
                    if((!Double.isNaN(interval.calorieRate)) && interval.calorieRate > builder.getCalorieRate()) {
                        builder.calorieRate(interval.calorieRate);
                    }
                    if((!Double.isNaN(interval.grade)) && interval.grade > builder.getGrade())
                    {
                        builder.grade(interval.grade);
                    }
                    if((NikeFuelCalculator.INTEGER_NaN != interval.heartRate) && interval.heartRate > builder.getHeartRate())
                    {
                        builder.heartRate(interval.heartRate);
                    }
                    if((!Double.isNaN(interval.mets)) && interval.mets > builder.getMets())
                    {
                        builder.mets(interval.mets);
                    }
                    if((!Double.isNaN(interval.speed)) && interval.speed > builder.getSpeed())
                    {
                        builder.speed(interval.speed);
                    }
                    if((!Double.isNaN(interval.vo2)) && interval.vo2 > builder.getVo2())
                    {
                        builder.vo2(interval.vo2);
                    }
                    if((!Double.isNaN(interval.watts)) && interval.watts > builder.getWatts())
                    {
                        builder.watts(interval.watts);
                    }
                }
            }

            // decide next node
            if(null == node.left || (node.left.rangeStart > interval.endTime || node.left.rangeEnd < interval.startTime))
            {
                if(null != node.right && (node.right.rangeStart <= interval.endTime && node.right.rangeEnd >= interval.startTime))
                {
                    node = node.right;
                    continue;
                }
                break;
            }

            // The left subtree is handled by recursion and the right by looping, so the stack
            // grows only with left descents.
            applyInterval(node.left, index, interval, myData, returnIndexList);
            if(node.right != null && (node.right.rangeStart <= interval.endTime && node.right.rangeEnd >= interval.startTime))
            {
                node = node.right;
                continue;
            }

            break;
        }
    }

    public final SampleMetricsForInterval[] collectIntervals() {
        int builderCount = this.builders.size();
        // A TreeSet orders builders by their natural ordering, which fixes the output order and
        // which builders count as the same.
        Set<Builder> myData = new TreeSet<Builder>();

        System.currentTimeMillis();

        IntervalTreeNode root = this.buildTree(builderCount);
        System.currentTimeMillis();

        for(int index = 0; index < this.intervals.length; index++) {
            if(!isOutside(0, Long.MAX_VALUE, this.intervals[index])) {
                applyInterval(root, index, this.intervals[index], myData, false);
            }
        }

        System.currentTimeMillis();

        // Only fragments covered by at least one valid interval reach the result. Gaps between
        // intervals are dropped.
        SampleMetricsForInterval[] resultList = new SampleMetricsForInterval[myData.size()];
        int i = 0;
        for(Builder builder : myData) {
            resultList[i] = builder.build();
            i++;
        }

        System.currentTimeMillis();

        return resultList;
    }
}
