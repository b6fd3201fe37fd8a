/*
 * Builds the six gymnastics metric definitions, appends them to the caller's list and returns a
 * separate list holding just those six. Every entry is a unilateral MEASURE in the GYMNASTICS
 * group with precision 2; they differ in cardinality, unit text, range and one boolean argument.
 * Display texts come from Messages by key, and the NON-NLS markers tell the IDE which literals
 * need no externalizing. Calling the method again appends six more new objects, as nothing checks
 * for existing entries.
 */
package com.zalrito.mobilitylab.cs.modelproviders;

import com.zalrito.common.util.client.Messages;
import com.zalrito.mobilitylab.cs.models.MetricDefinition;
import com.zalrito.mobilitylab.cs.models.MetricDefinition.MetricCardinality;
import com.zalrito.mobilitylab.cs.models.MetricDefinition.MetricGroup;
import com.zalrito.mobilitylab.cs.models.MetricDefinition.MetricRange;
import com.zalrito.mobilitylab.cs.models.MetricDefinition.MetricType;

import java.util.ArrayList;
import java.util.List;

public class MetricDefinitionsGymnastics
{

    static List<MetricDefinition> registerGymnasticsMetrics( List<MetricDefinition> metricDefinitions )
    {
        // Kept apart from the caller's list so the return value holds only this group's
        // definitions.
        List<MetricDefinition> gmd = new ArrayList<MetricDefinition>();
        MetricGroup group = MetricGroup.GYMNASTICS;
        // The first two metrics take MANY and the last four take ONE.
        MetricCardinality many = MetricCardinality.MANY;

        MetricCardinality one = MetricCardinality.ONE;

        // Shared by all six definitions.
        final Integer significantDecimalDigits = 2;
        // Unit text "s" with a POSITIVE range.
        gmd.add( new MetricDefinition( MetricType.UNILATERAL, MetricDefinition.MEASURE, many, group, significantDecimalDigits, "Cycle Duration", "GCD", Messages.getString( "MetricDefinition.494" ), //$NON-NLS-1$
                "s", MetricRange.POSITIVE, Messages.getString( "MetricDefinition.496" ), true, null, null, null ) ); //$NON-NLS-1$ //$NON-NLS-2$
        gmd.add( new MetricDefinition( MetricDefinition.MetricType.UNILATERAL, MetricDefinition.MEASURE, many, group, significantDecimalDigits, "Number of Cycles", "GNC", Messages.getString( "MetricDefinition.498" ), "", //$NON-NLS-1$
                MetricRange.POSITIVE, Messages.getString( "MetricDefinition.500" ), true, null, null, null ) ); //$NON-NLS-1$
        // The first of two entries that allow negative values (POSITIVE_NEGATIVE), with unit text
        // "s/cycle".
        gmd.add( new MetricDefinition( MetricDefinition.MetricType.UNILATERAL, MetricDefinition.MEASURE, one, group, significantDecimalDigits, "Cycle Time Trend Slope", "GCTTS", Messages.getString( "MetricDefinition.502" ), //$NON-NLS-1$
                "s/cycle", MetricDefinition.MetricRange.POSITIVE_NEGATIVE, Messages.getString( "MetricDefinition.504" ), true, null, null, null ) ); //$NON-NLS-1$ //$NON-NLS-2$
        // The only gymnastics entry that passes false for the boolean argument before the three
        // trailing nulls.
        gmd.add( new MetricDefinition( MetricDefinition.MetricType.UNILATERAL, MetricDefinition.MEASURE, one, group, significantDecimalDigits, "Cycle Time Trend Y Intercept", "GCTTYI", Messages.getString( "MetricDefinition.506" ), "s", //$NON-NLS-1$
                MetricDefinition.MetricRange.POSITIVE_NEGATIVE, Messages.getString( "MetricDefinition.508" ), false, null, null, null ) ); //$NON-NLS-1$
        gmd.add( new MetricDefinition( MetricDefinition.MetricType.UNILATERAL, MetricDefinition.MEASURE, one, group, significantDecimalDigits, "Movement Similarity Score", "GMSS", Messages.getString( "MetricDefinition.510" ), "", //$NON-NLS-1$
                MetricDefinition.MetricRange.POSITIVE, Messages.getString( "MetricDefinition.512" ), true, null, null, null ) ); //$NON-NLS-1$
        gmd.add( new MetricDefinition( MetricDefinition.MetricType.UNILATERAL, MetricDefinition.MEASURE, one, group, significantDecimalDigits, "Time Regularity Index", "GTRI", Messages.getString( "MetricDefinition.514" ), "", //$NON-NLS-1$
                MetricDefinition.MetricRange.POSITIVE, Messages.getString( "MetricDefinition.516" ), true, null, null, null ) ); //$NON-NLS-1$

        // The caller's list must be non-null and modifiable; for example a list of 20 grows to 26
        // while the returned list holds 6.
        metricDefinitions.addAll( gmd );
        return gmd;
    }
}
