/*
 * Builds the metric definitions for three TBI groups, one method per group: one common event
 * metric, six side-to-side measures and six up-and-down measures. Each method collects new
 * MetricDefinition objects in a local list, appends that list to the caller's list and returns
 * only the local list. A caller can therefore keep a running collection and still see which
 * definitions one group added. Nothing checks for existing entries, so calling a method twice
 * appends a second set.
 */
package com.zalrito.mobilitylab.cs.modelproviders;

import static com.zalrito.mobilitylab.cs.models.MetricDefinition.EVENT;
import static com.zalrito.mobilitylab.cs.models.MetricDefinition.MEASURE;

import com.zalrito.common.util.client.Messages;
import com.zalrito.mobilitylab.cs.models.MetricDefinition;
import com.zalrito.mobilitylab.cs.models.MetricDefinition.MetricCardinality;
import com.zalrito.mobilitylab.cs.models.MetricDefinition.MetricGroup;
import com.zalrito.mobilitylab.cs.models.MetricDefinition.MetricRange;
import com.zalrito.mobilitylab.cs.models.MetricDefinition.TimingPath;

import java.util.ArrayList;
import java.util.List;

public class MetricDefinitionsTBI
{

    // ========== TBI common metrics
    static List<MetricDefinition> registerCommonTBI( List<MetricDefinition> metricDefinitions )
    {
        // Collected separately so the return value holds only this group's definitions, here
        // exactly one.
        List<MetricDefinition> gmd = new ArrayList<MetricDefinition>();
        // Unlike the other twelve TBI metrics, this one passes EVENT instead of MEASURE, precision
        // 3 instead of 2, no timing path and a colour string, and it passes false where all the
        // others pass true.
        gmd.add( new MetricDefinition( MetricDefinition.MetricType.UNILATERAL, EVENT, MetricCardinality.MANY, MetricGroup.TBI_COMMON, 3, "Head Rotation Minima", "TBIHRM_T", Messages.getString( "MetricDefinition.TBIMetricName13" ), "s", //$NON-NLS-1$
                MetricRange.POSITIVE, Messages.getString( "MetricDefinition.TBIMetricName13Desc" ), false, null, "#bcbec0", null ) ); //$NON-NLS-1$ //$NON-NLS-2$

        // The caller's list must be non-null and modifiable; a null list throws
        // NullPointerException before anything is added.
        metricDefinitions.addAll( gmd );
        // Returns a list of size 1 while the caller's list grows by one, for example from 10 to 11
        // entries.
        return gmd;
    }

    // ========== TBI side to side metrics
    static List<MetricDefinition> registerSideSideTBI( List<MetricDefinition> metricDefinitions )
    {
        // Local list of this group's six definitions; it is the return value, and its contents are
        // also appended to the caller's list.
        List<MetricDefinition> gmd = new ArrayList<MetricDefinition>();

        // The group, MANY cardinality and TBI_HEAD_ROTATION_MAXIMA timing path are shared by all
        // six entries; the up-and-down method uses the same cardinality and timing path with its
        // own group.
        MetricGroup group = MetricGroup.TBI_SIDE_SIDE;
        MetricCardinality cardinality = MetricCardinality.MANY;
        TimingPath timingPath = TimingPath.TBI_HEAD_ROTATION_MAXIMA;

        // All six side-to-side definitions use 2, against 3 for the common event metric.
        final Integer precision = 2;
        // Entries come in pairs for forehead, neck and sternum: a maximum velocity whose unit text
        // comes from the degPerSecond key, then a ROM whose unit text comes from
        // MetricDefinition.310. All six use POSITIVE_NEGATIVE, the true flag and the shared timing
        // path, with message keys TBIMetricName1 to TBIMetricName6 plus their Desc keys.
        gmd.add( new MetricDefinition( MetricDefinition.MetricType.UNILATERAL, MEASURE, cardinality, group, precision, "Forehead Transverse Maximum Velocity", "TBIFTXV", Messages.getString( "MetricDefinition.TBIMetricName1" ), //$NON-NLS-1$
                Messages.getString( "MetricDefinitions.degPerSecond" ), MetricRange.POSITIVE_NEGATIVE, Messages.getString( "MetricDefinition.TBIMetricName1Desc" ), true, timingPath, null, null ) ); //$NON-NLS-1$ //$NON-NLS-2$
        gmd.add( new MetricDefinition( MetricDefinition.MetricType.UNILATERAL, MEASURE, cardinality, group, precision, "Forehead Transverse ROM", "TBIFTROM", Messages.getString( "MetricDefinition.TBIMetricName2" ), //$NON-NLS-1$
                Messages.getString( "MetricDefinition.310" ), MetricRange.POSITIVE_NEGATIVE, Messages.getString( "MetricDefinition.TBIMetricName2Desc" ), true, timingPath, null, null ) ); //$NON-NLS-1$ //$NON-NLS-2$
        gmd.add( new MetricDefinition( MetricDefinition.MetricType.UNILATERAL, MEASURE, cardinality, group, precision, "Neck Transverse Maximum Velocity", "TBINTXV", Messages.getString( "MetricDefinition.TBIMetricName3" ), //$NON-NLS-1$
                Messages.getString( "MetricDefinitions.degPerSecond" ), MetricRange.POSITIVE_NEGATIVE, Messages.getString( "MetricDefinition.TBIMetricName3Desc" ), true, timingPath, null, null ) ); //$NON-NLS-1$ //$NON-NLS-2$
        gmd.add( new MetricDefinition( MetricDefinition.MetricType.UNILATERAL, MEASURE, cardinality, group, precision, "Neck Transverse ROM", "TBINTROM", Messages.getString( "MetricDefinition.TBIMetricName4" ), //$NON-NLS-1$
                Messages.getString( "MetricDefinition.310" ), MetricRange.POSITIVE_NEGATIVE, Messages.getString( "MetricDefinition.TBIMetricName4Desc" ), true, timingPath, null, null ) ); //$NON-NLS-1$ //$NON-NLS-2$
        gmd.add( new MetricDefinition( MetricDefinition.MetricType.UNILATERAL, MEASURE, cardinality, group, precision, "Sternum Transverse Maximum Velocity", "TBISTXV", Messages.getString( "MetricDefinition.TBIMetricName5" ), //$NON-NLS-1$
                Messages.getString( "MetricDefinitions.degPerSecond" ), MetricRange.POSITIVE_NEGATIVE, Messages.getString( "MetricDefinition.TBIMetricName5Desc" ), true, timingPath, null, null ) ); //$NON-NLS-1$ //$NON-NLS-2$
        gmd.add( new MetricDefinition( MetricDefinition.MetricType.UNILATERAL, MEASURE, cardinality, group, precision, "Sternum Transverse ROM", "TBISTROM", Messages.getString( "MetricDefinition.TBIMetricName6" ), //$NON-NLS-1$
                Messages.getString( "MetricDefinition.310" ), MetricRange.POSITIVE_NEGATIVE, Messages.getString( "MetricDefinition.TBIMetricName6Desc" ), true, timingPath, null, null ) ); //$NON-NLS-1$ //$NON-NLS-2$

        // Appends in insertion order (forehead, neck, sternum), so the caller's list grows by six,
        // for example from 1 to 7 after registerCommonTBI has run.
        metricDefinitions.addAll( gmd );
        // Returns only the six side-to-side definitions, not the caller's whole list.
        return gmd;
    }

    // ========== TBI up and down metrics
    static List<MetricDefinition> registerUpDownTBI( List<MetricDefinition> metricDefinitions )
    {
        // Built exactly like the side-to-side group, but with the TBI_UP_DOWN group, Sagittal in
        // names and codes, and message keys TBIMetricName7 to TBIMetricName12.
        List<MetricDefinition> gmd = new ArrayList<MetricDefinition>();
        MetricGroup group = MetricGroup.TBI_UP_DOWN;
        MetricCardinality cardinality = MetricCardinality.MANY;
        // The same timing path as the side-to-side group, so both groups' measures are tied to
        // head rotation maxima.
        TimingPath timingPath = TimingPath.TBI_HEAD_ROTATION_MAXIMA;

        // All six up-and-down definitions use 2, matching the side-to-side group.
        final Integer significantDecimalDigits = 2;
        // The velocity and ROM pairs run again for forehead, neck and sternum. Velocities use the
        // degPerSecond unit key and ROM entries use MetricDefinition.310, as in the side-to-side
        // group.
        gmd.add( new MetricDefinition( MetricDefinition.MetricType.UNILATERAL, MEASURE, cardinality, group, significantDecimalDigits, "Forehead Sagittal Maximum Velocity", "TBIFSXV", Messages.getString( "MetricDefinition.TBIMetricName7" ), //$NON-NLS-1$
                Messages.getString( "MetricDefinitions.degPerSecond" ), MetricRange.POSITIVE_NEGATIVE, Messages.getString( "MetricDefinition.TBIMetricName7Desc" ), true, timingPath, null, null ) ); //$NON-NLS-1$ //$NON-NLS-2$
        gmd.add( new MetricDefinition( MetricDefinition.MetricType.UNILATERAL, MEASURE, cardinality, group, significantDecimalDigits, "Forehead Sagittal ROM", "TBIFSROM", Messages.getString( "MetricDefinition.TBIMetricName8" ), //$NON-NLS-1$
                Messages.getString( "MetricDefinition.310" ), MetricRange.POSITIVE_NEGATIVE, Messages.getString( "MetricDefinition.TBIMetricName8Desc" ), true, timingPath, null, null ) ); //$NON-NLS-1$ //$NON-NLS-2$
        gmd.add( new MetricDefinition( MetricDefinition.MetricType.UNILATERAL, MEASURE, cardinality, group, significantDecimalDigits, "Neck Sagittal Maximum Velocity", "TBINSXV", Messages.getString( "MetricDefinition.TBIMetricName9" ), //$NON-NLS-1$
                Messages.getString( "MetricDefinitions.degPerSecond" ), MetricRange.POSITIVE_NEGATIVE, Messages.getString( "MetricDefinition.TBIMetricName9Desc" ), true, timingPath, null, null ) ); //$NON-NLS-1$ //$NON-NLS-2$
        gmd.add( new MetricDefinition( MetricDefinition.MetricType.UNILATERAL, MEASURE, cardinality, group, significantDecimalDigits, "Neck Sagittal ROM", "TBINSROM", Messages.getString( "MetricDefinition.TBIMetricName10" ), //$NON-NLS-1$
                Messages.getString( "MetricDefinition.310" ), MetricRange.POSITIVE_NEGATIVE, Messages.getString( "MetricDefinition.TBIMetricName10Desc" ), true, timingPath, null, null ) ); //$NON-NLS-1$ //$NON-NLS-2$
        gmd.add( new MetricDefinition( MetricDefinition.MetricType.UNILATERAL, MEASURE, cardinality, group, significantDecimalDigits, "Sternum Sagittal Maximum Velocity", "TBISSXV", Messages.getString( "MetricDefinition.TBIMetricName11" ), //$NON-NLS-1$
                Messages.getString( "MetricDefinitions.degPerSecond" ), MetricRange.POSITIVE_NEGATIVE, Messages.getString( "MetricDefinition.TBIMetricName11Desc" ), true, timingPath, null, null ) ); //$NON-NLS-1$ //$NON-NLS-2$
        gmd.add( new MetricDefinition( MetricDefinition.MetricType.UNILATERAL, MEASURE, cardinality, group, significantDecimalDigits, "Sternum Sagittal ROM", "TBISSROM", Messages.getString( "MetricDefinition.TBIMetricName12" ), //$NON-NLS-1$
                Messages.getString( "MetricDefinition.310" ), MetricRange.POSITIVE_NEGATIVE, Messages.getString( "MetricDefinition.TBIMetricName12Desc" ), true, timingPath, null, null ) ); //$NON-NLS-1$ //$NON-NLS-2$

        // If all three methods are called in the order shown, they add 1 + 6 + 6 = 13 definitions
        // to the caller's list.
        metricDefinitions.addAll( gmd );
        // Returns only this group's six definitions.
        return gmd;
    }

}
