/*
 * Builds fixed lists of metric definitions, one method per metric group, and adds them to a list
 * the caller supplies. Each register method creates its own ArrayList, adds entries in a fixed
 * order, copies all of them onto the caller's list with addAll, and returns its own list. The
 * caller's list therefore grows with every call, while each return value holds only the entries
 * from that call. The methods share no state and none calls another, so the order in which a
 * caller invokes them sets the order of groups in the shared list. Nothing checks for repeats, so
 * calling a method twice adds its entries twice.
 */
package com.zalrito.mobilitylab.cs.modelproviders;

import static com.zalrito.mobilitylab.cs.models.MetricDefinition.EVENT;
import static com.zalrito.mobilitylab.cs.models.MetricDefinition.MEASURE;

import com.zalrito.common.util.client.Messages;
import com.zalrito.mobilitylab.cs.models.MetricDefinition;
import com.zalrito.mobilitylab.cs.models.MetricDefinition.MetricCardinality;
import com.zalrito.mobilitylab.cs.models.MetricDefinition.MetricGroup;
import com.zalrito.mobilitylab.cs.models.MetricDefinition.MetricRange;
import com.zalrito.mobilitylab.cs.models.MetricDefinition.MetricType;
import com.zalrito.mobilitylab.cs.models.MetricDefinition.TimingPath;

import java.util.ArrayList;
import java.util.List;

/**
 * Has no fields; it only holds package-private static methods, so it is used through its class
 * name and is never instantiated here.
 */
public class MetricDefinitionsMobilityLab {

	
	/**
	 * Produces 21 entries for the GAIT_LOWER_BI group: one ONE-cardinality count measure, sixteen
	 * bilateral measures, then four bilateral EVENT entries. For example, with an empty caller
	 * list, after this call both the caller's list and the returned list hold the same 21 entries
	 * in the same order. A null metricDefinitions argument throws NullPointerException at addAll,
	 * and only after every entry has been built and every message looked up.
	 */
	static List<MetricDefinition> registerGaitMetrics(List<MetricDefinition> metricDefinitions) {
	    // Entries are collected in a local list first so the method can return exactly this
	    // group's entries, even if the caller's list already holds other groups.
	    List<MetricDefinition> gmd = new ArrayList<MetricDefinition>();  

        // Every entry in this method is built with this one group, because the variable is never
        // reassigned here.
        MetricGroup group = MetricGroup.GAIT_LOWER_BI;
        
        // This first entry is the only UNILATERAL one in the method and passes 0 where the other
        // entries pass 2 or 3. It also passes no timing path, which matches every ONE-cardinality
        // entry in the file.
        gmd.add(new MetricDefinition(MetricType.UNILATERAL, MEASURE, MetricCardinality.ONE, group, 0, "N", "GLLN", Messages.getString("MetricDefinition.173"), "#", MetricRange.POSITIVE, Messages.getString("MetricDefinition.175"), false, null, null, null));
        
        // Each bilateral MEASURE entry with MANY cardinality names a TimingPath. Most use
        // INITIAL_CONTACT, while the midswing-related entries below use MIDSWING and the toe-off
        // pitch entry uses TOEOFF.
        gmd.add(new MetricDefinition(MetricType.BILATERAL, MEASURE, MetricCardinality.MANY, group, 2, "Cadence", "GLLC", Messages.getString("MetricDefinition.177"), "steps/min", MetricRange.POSITIVE, Messages.getString("MetricDefinition.179"), true, TimingPath.INITIAL_CONTACT, null, null));
        gmd.add(new MetricDefinition(MetricType.BILATERAL, MEASURE, MetricCardinality.MANY, group, 2, "Gait Cycle Duration", "GLLGCD", Messages.getString("MetricDefinition.181"), "s", MetricRange.POSITIVE, Messages.getString("MetricDefinition.183"), true, TimingPath.INITIAL_CONTACT, null, null));
        gmd.add(new MetricDefinition(MetricType.BILATERAL, MEASURE, MetricCardinality.MANY, group, 2, "Gait Speed", "GLLGS", Messages.getString("MetricDefinition.185"), "m/s", MetricRange.POSITIVE, Messages.getString("MetricDefinition.187"), true, TimingPath.INITIAL_CONTACT, null, null));
        gmd.add(new MetricDefinition(MetricType.BILATERAL, MEASURE, MetricCardinality.MANY, group, 2, "Double Support", "GLLDS", Messages.getString("MetricDefinition.189"), "%GCT", MetricRange.POSITIVE, Messages.getString("MetricDefinition.191"), true, TimingPath.INITIAL_CONTACT, null, null));
        gmd.add(new MetricDefinition(MetricType.BILATERAL, MEASURE, MetricCardinality.MANY, group, 2, "Terminal Double Support", "GLLTDS", Messages.getString("MetricDefinition.193"), "%GCT", MetricRange.POSITIVE, Messages.getString("MetricDefinition.195"), true, TimingPath.INITIAL_CONTACT, null, null));
 	    // This line is indented with a tab instead of spaces, but it is a normal list entry, and
 	    // its position in the list still sets its order in both the returned and the shared list.
 	    gmd.add(new MetricDefinition(MetricType.BILATERAL, MEASURE, MetricCardinality.MANY, group, 2, "Elevation at Midswing", "GLLEM", Messages.getString("MetricDefinition.197"), "cm", MetricRange.POSITIVE, Messages.getString("MetricDefinition.199"), true, TimingPath.MIDSWING, null, null));
        // Unlike its neighbours, this entry has ONE cardinality, so it passes no timing path. It
        // uses POSITIVE_NEGATIVE, as do the two angle entries for pitch at initial contact and toe
        // out.
        gmd.add(new MetricDefinition(MetricType.BILATERAL, MEASURE, MetricCardinality.ONE, group, 2, "Lateral Step Variability", "GLLLSV", Messages.getString("MetricDefinition.201"), "cm", MetricRange.POSITIVE_NEGATIVE, Messages.getString("MetricDefinition.203"), true, null, null, null));
        gmd.add(new MetricDefinition(MetricType.BILATERAL, MEASURE, MetricCardinality.MANY, group, 2, "Lateral Swing Max", "GLLLSM", Messages.getString("MetricDefinition.205"), "cm", MetricRange.POSITIVE, Messages.getString("MetricDefinition.207"), true, TimingPath.MIDSWING, null, null));
        // Pitch at initial contact allows POSITIVE_NEGATIVE values, while the pitch at toe off
        // entry on the next line stays POSITIVE. The two entries differ in range as well as in
        // timing path.
        gmd.add(new MetricDefinition(MetricType.BILATERAL, MEASURE, MetricCardinality.MANY, group, 2, "Pitch at Initial Contact", "GLLPIC", Messages.getString("MetricDefinition.209"), "degrees", MetricRange.POSITIVE_NEGATIVE, Messages.getString("MetricDefinition.211"), true, TimingPath.INITIAL_CONTACT, null, null));
        gmd.add(new MetricDefinition(MetricType.BILATERAL, MEASURE, MetricCardinality.MANY, group, 2, "Pitch at Toe Off", "GLLPTO", Messages.getString("MetricDefinition.213"), "degrees", MetricRange.POSITIVE, Messages.getString("MetricDefinition.215"), true, TimingPath.TOEOFF, null, null));
        // This is the only bilateral measure in the method that passes false for the boolean
        // argument; all the other sixteen pass true.
        gmd.add(new MetricDefinition(MetricType.BILATERAL, MEASURE, MetricCardinality.MANY, group, 2, "Single Limb Support", "GLLSLS", Messages.getString("MetricDefinition.217"), "%GCT", MetricRange.POSITIVE, Messages.getString("MetricDefinition.219"), false, TimingPath.INITIAL_CONTACT, null, null));
        gmd.add(new MetricDefinition(MetricType.BILATERAL, MEASURE, MetricCardinality.MANY, group, 2, "Stance", "GLLS", Messages.getString("MetricDefinition.221"), "%GCT", MetricRange.POSITIVE, Messages.getString("MetricDefinition.223"), true, TimingPath.INITIAL_CONTACT, null, null));
        gmd.add(new MetricDefinition(MetricType.BILATERAL, MEASURE, MetricCardinality.MANY, group, 2, "Step Duration", "GLLSD", Messages.getString("MetricDefinition.225"), "s", MetricRange.POSITIVE, Messages.getString("MetricDefinition.227"), true, TimingPath.INITIAL_CONTACT, null, null));
        gmd.add(new MetricDefinition(MetricType.BILATERAL, MEASURE, MetricCardinality.MANY, group, 2, "Stride Length", "GLLSLE", Messages.getString("MetricDefinition.229"), "m", MetricRange.POSITIVE, Messages.getString("MetricDefinition.231"), true, TimingPath.MIDSWING, null, null));
        gmd.add(new MetricDefinition(MetricType.BILATERAL, MEASURE, MetricCardinality.MANY, group, 2, "Swing", "GLLSW", Messages.getString("MetricDefinition.233"), "%GCT", MetricRange.POSITIVE, Messages.getString("MetricDefinition.235"), true, TimingPath.INITIAL_CONTACT, null, null));
        gmd.add(new MetricDefinition(MetricType.BILATERAL, MEASURE, MetricCardinality.MANY, group, 2, "Toe Out Angle", "GLLTOA", Messages.getString("MetricDefinition.237"), "degrees", MetricRange.POSITIVE_NEGATIVE, Messages.getString("MetricDefinition.239"), true, TimingPath.MIDSWING, null, null));

        // The four EVENT entries follow the measures and pass 3 instead of 2. Each event passes a
        // "#"-prefixed string as its second-to-last argument, which no MEASURE entry in the file
        // does. This first event takes its label from Messages, while the next three do not.
        gmd.add(new MetricDefinition(MetricType.BILATERAL, EVENT, MetricCardinality.MANY, group, 3, "Initial Contact", "GLLIC_T", Messages.getString("MetricDefinition.3"), "s", MetricRange.POSITIVE, Messages.getString("MetricDefinition.241"), true, TimingPath.CYCLE_DURATION, "#bcbec0", null));
        // The same MetricDefinition constant is passed as both the name and the label, so this
        // label is not looked up through Messages. This event and the midswing event below are the
        // only MANY-cardinality entries in the file with a null timing path.
        gmd.add(new MetricDefinition(MetricType.BILATERAL, EVENT, MetricCardinality.MANY, group, 3, MetricDefinition.CYCLE_TOEOFF_TIMING_NAME, "GLLTTN_T", MetricDefinition.CYCLE_TOEOFF_TIMING_NAME, "s", MetricRange.POSITIVE, Messages.getString("MetricDefinition.244"), false, null, "#993493", null));
        gmd.add(new MetricDefinition(MetricType.BILATERAL, EVENT, MetricCardinality.MANY, group, 3, MetricDefinition.CYCLE_MIDSWING_TIMING_NAME, "GLLCM_T", MetricDefinition.CYCLE_MIDSWING_TIMING_NAME, "s", MetricRange.POSITIVE, Messages.getString("MetricDefinition.247"), false, null, "#b2235a", null));
        // This event and the initial contact event both point at CYCLE_DURATION and share the same
        // "#" string, while the toe-off and midswing events each have their own string.
        gmd.add(new MetricDefinition(MetricType.BILATERAL, EVENT, MetricCardinality.MANY, group, 3, MetricDefinition.CYCLE_INITIAL_CONTACT_NEXT_TIMING_NAME, "GLLICN_T", MetricDefinition.CYCLE_INITIAL_CONTACT_NEXT_TIMING_NAME, "s", MetricRange.POSITIVE, Messages.getString("MetricDefinition.250"), false, TimingPath.CYCLE_DURATION, "#bcbec0", null));

        // The append happens once, after all entries are built, so a failure while building one
        // entry leaves the caller's list untouched.
        metricDefinitions.addAll(gmd);
        
        // The caller gets the local list, not a copy of the shared one; changing it later does not
        // change what was added to metricDefinitions.
        return gmd;
	}
	
	/**
	 * Produces 8 entries across three groups: 2 bilateral ones in GAIT_UPPER, then 3 unilateral
	 * ones in GAIT_LUMBAR, then 3 in GAIT_TRUNK. Every entry here is a MEASURE with MANY
	 * cardinality.
	 */
	static List<MetricDefinition> registerMobilityLabGaitRomMetrics(List<MetricDefinition> metricDefinitions) {	

	    List<MetricDefinition> gmd = new ArrayList<MetricDefinition>();	     
	    
	    // This variable is reassigned before the lumbar and trunk blocks, so each entry takes
	    // whatever group it holds when that entry is built. Moving an add above a reassignment
	    // would silently change that entry's group.
	    MetricGroup group = MetricGroup.GAIT_UPPER;		 
	    
	    // upper extremity metrics	
	    gmd.add(new MetricDefinition(MetricType.BILATERAL, MEASURE, MetricCardinality.MANY, group, 2, "Maximum Velocity", "GULMV", Messages.getString("MetricDefinition.253"), "degrees/s", MetricRange.POSITIVE, Messages.getString("MetricDefinition.255"), true, TimingPath.INITIAL_CONTACT, null, null));
	    // Both upper entries are bilateral and use INITIAL_CONTACT, unlike the lumbar and trunk
	    // entries below, which are unilateral and use INITIAL_CONTACT_R.
	    gmd.add(new MetricDefinition(MetricType.BILATERAL, MEASURE, MetricCardinality.MANY, group, 2, "Range of Motion", "GULROM", Messages.getString("MetricDefinition.257"), "degrees", MetricRange.POSITIVE, Messages.getString("MetricDefinition.259"), true, TimingPath.INITIAL_CONTACT, null, null));

	    // lumbar metrics
	    group = MetricGroup.GAIT_LUMBAR;	    
		    
	    // The lumbar and trunk blocks use the same three names, so entries are told apart only by
	    // their short code (GLCROM versus GTCROM, and so on) and their group, not by name.
	    gmd.add(new MetricDefinition(MetricType.UNILATERAL, MEASURE, MetricCardinality.MANY, group, 2, "Coronal Range of Motion", "GLCROM", Messages.getString("MetricDefinition.261"), "degrees", MetricRange.POSITIVE, Messages.getString("MetricDefinition.263"), true, TimingPath.INITIAL_CONTACT_R, null, null));
	    
	    gmd.add(new MetricDefinition(MetricType.UNILATERAL, MEASURE, MetricCardinality.MANY, group, 2, "Sagittal Range of Motion", "GLSROM", Messages.getString("MetricDefinition.265"), "degrees", MetricRange.POSITIVE, Messages.getString("MetricDefinition.267"), true, TimingPath.INITIAL_CONTACT_R, null, null));
	    
	    gmd.add(new MetricDefinition(MetricType.UNILATERAL, MEASURE, MetricCardinality.MANY, group, 2, "Transverse Range of Motion", "GLTROM", Messages.getString("MetricDefinition.269"), "degrees", MetricRange.POSITIVE, Messages.getString("MetricDefinition.271"), true, TimingPath.INITIAL_CONTACT_R, null, null));	    
	    
	    // Trunk metrics
	    group = MetricGroup.GAIT_TRUNK;	     		    
	    
	    // This repeats the lumbar pattern with trunk codes and its own message keys, so the two
	    // sets of text can differ even though the names match.
	    gmd.add(new MetricDefinition(MetricType.UNILATERAL, MEASURE, MetricCardinality.MANY, group, 2, "Coronal Range of Motion", "GTCROM", Messages.getString("MetricDefinition.273"), "degrees", MetricRange.POSITIVE, Messages.getString("MetricDefinition.275"), true, TimingPath.INITIAL_CONTACT_R, null, null));
	    
	    gmd.add(new MetricDefinition(MetricType.UNILATERAL, MEASURE, MetricCardinality.MANY, group, 2, "Sagittal Range of Motion", "GTSROM", Messages.getString("MetricDefinition.277"), "degrees", MetricRange.POSITIVE, Messages.getString("MetricDefinition.279"), true, TimingPath.INITIAL_CONTACT_R, null, null));
	    
	    gmd.add(new MetricDefinition(MetricType.UNILATERAL, MEASURE, MetricCardinality.MANY, group, 2, "Transverse Range of Motion", "GTTROM", Messages.getString("MetricDefinition.281"), "degrees", MetricRange.POSITIVE, Messages.getString("MetricDefinition.283"), true, TimingPath.INITIAL_CONTACT_R, null, null));		
	  	    
	    // The caller's list receives lumbar and trunk entries with identical names, so anything
	    // that looks entries up by name alone in that list would find more than one match.
	    metricDefinitions.addAll(gmd);
	    
        return gmd;
	}
	

	/**
	 * Produces 33 entries: 8 in POSTURAL_SWAY_ANGLES, then 25 in POSTURAL_SWAY_ACC. Every entry is
	 * a unilateral MEASURE with ONE cardinality and no timing path. The integer argument varies
	 * between 2, 3 and 4 within each block.
	 */
	static List<MetricDefinition> registerSwayMetrics(List<MetricDefinition> metricDefinitions) {
        List<MetricDefinition> gmd = new ArrayList<MetricDefinition>();

        // The group is declared without a value, so each brace block must assign it before its
        // first add; otherwise the code would not compile.
        MetricGroup group;

        // Sway angle entries
        {
            // The brace blocks only group the code visually; the group variable stays in scope,
            // and the second block overwrites it.
            group = MetricGroup.POSTURAL_SWAY_ANGLES;

            gmd.add(new MetricDefinition(MetricType.UNILATERAL, MEASURE, MetricCardinality.ONE, group, 2, "Duration", "PSD", Messages.getString("MetricDefinition.285"), "s", MetricRange.POSITIVE, Messages.getString("MetricDefinition.287"), true, null, null, null));
            gmd.add(new MetricDefinition(MetricType.UNILATERAL, MEASURE, MetricCardinality.ONE, group, 4, "95% Ellipse Sway Area", "PSAN95ESA", Messages.getString("MetricDefinition.289"), "degrees^2", MetricRange.POSITIVE, Messages.getString("MetricDefinition.291"), true, null, null, null));
            gmd.add(new MetricDefinition(MetricType.UNILATERAL, MEASURE, MetricCardinality.ONE, group, 4, "RMS Sway", "PSANRMS", Messages.getString("MetricDefinition.293"), "degrees", MetricRange.POSITIVE, Messages.getString("MetricDefinition.295"), true, null, null, null));
            gmd.add(new MetricDefinition(MetricType.UNILATERAL, MEASURE, MetricCardinality.ONE, group, 4, "RMS Sway (Coronal)", "PSANCRMS", Messages.getString("MetricDefinition.297"), "degrees", MetricRange.POSITIVE, Messages.getString("MetricDefinition.299"), true, null, null, null));
            gmd.add(new MetricDefinition(MetricType.UNILATERAL, MEASURE, MetricCardinality.ONE, group, 4, "RMS Sway (Sagittal)", "PSANSRMS", Messages.getString("MetricDefinition.301"), "degrees", MetricRange.POSITIVE, Messages.getString("MetricDefinition.303"), true, null, null, null));

            // The unit for the two radius entries and the rotation entry below comes from
            // Messages, while the matching acceleration entries use literal unit strings. The
            // three entries pass false where the other sway-angle entries pass true.
            gmd.add(new MetricDefinition(MetricType.UNILATERAL, MEASURE, MetricCardinality.ONE, group, 3, "95% Ellipse Axis 1 Radius", "PSAN95ER1", Messages.getString("MetricDefinition.305"), Messages.getString("MetricDefinition.310"), MetricRange.POSITIVE, Messages.getString("MetricDefinition.333"), false, null, null, null));
            gmd.add(new MetricDefinition(MetricType.UNILATERAL, MEASURE, MetricCardinality.ONE, group, 3, "95% Ellipse Axis 2 Radius", "PSAN95ER2", Messages.getString("MetricDefinition.308"), Messages.getString("MetricDefinition.310"), MetricRange.POSITIVE, Messages.getString("MetricDefinition.337"), false, null, null, null));
            // This rotation entry allows POSITIVE_NEGATIVE, the only range in the sway-angle block
            // that is not POSITIVE. Its label and description keys are reused by the acceleration
            // rotation entry.
            gmd.add(new MetricDefinition(MetricType.UNILATERAL, MEASURE, MetricCardinality.ONE, group, 3, "95% Ellipse Rotation", "PSAN95ERT", Messages.getString("MetricDefinition.11"), Messages.getString("MetricDefinition.314"), MetricRange.POSITIVE_NEGATIVE, Messages.getString("MetricDefinition.341"), false, null, null, null));
        }

        // Sway acceleration entries
        {
            // From here on every entry belongs to POSTURAL_SWAY_ACC, including those whose names
            // repeat sway-angle names; their codes switch from PSAN to PSAC.
            group = MetricGroup.POSTURAL_SWAY_ACC;

            gmd.add(new MetricDefinition(MetricType.UNILATERAL, MEASURE, MetricCardinality.ONE, group, 4, "95% Ellipse Sway Area", "PSAC95ESA", Messages.getString("MetricDefinition.317"), "m^2/s^4", MetricRange.POSITIVE, Messages.getString("MetricDefinition.319"), true, null, null, null));
            gmd.add(new MetricDefinition(MetricType.UNILATERAL, MEASURE, MetricCardinality.ONE, group, 4, "RMS Sway", "PSACRMS", Messages.getString("MetricDefinition.321"), "m/s^2", MetricRange.POSITIVE, Messages.getString("MetricDefinition.323"), true, null, null, null));
            gmd.add(new MetricDefinition(MetricType.UNILATERAL, MEASURE, MetricCardinality.ONE, group, 4, "RMS Sway (Coronal)", "PSACCRMS", Messages.getString("MetricDefinition.325"), "m/s^2", MetricRange.POSITIVE, Messages.getString("MetricDefinition.327"), true, null, null, null));
            gmd.add(new MetricDefinition(MetricType.UNILATERAL, MEASURE, MetricCardinality.ONE, group, 4, "RMS Sway (Sagittal)", "PSACSRMS", Messages.getString("MetricDefinition.329"), "m/s^2", MetricRange.POSITIVE, Messages.getString("MetricDefinition.331"), true, null, null, null));

            // The label and description keys here (305 and 333) are the same ones the sway-angle
            // radius entry uses, so both groups show the same text from Messages and differ only
            // in unit and code.
            gmd.add(new MetricDefinition(MetricType.UNILATERAL, MEASURE, MetricCardinality.ONE, group, 3, "95% Ellipse Axis 1 Radius", "PSAC95ER1", Messages.getString("MetricDefinition.305"), "m/s^2", MetricRange.POSITIVE, Messages.getString("MetricDefinition.333"), false, null, null, null));
            gmd.add(new MetricDefinition(MetricType.UNILATERAL, MEASURE, MetricCardinality.ONE, group, 3, "95% Ellipse Axis 2 Radius", "PSAC95ER2", Messages.getString("MetricDefinition.308"), "m/s^2", MetricRange.POSITIVE, Messages.getString("MetricDefinition.337"), false, null, null, null));
            // Its code PSAC95ER does not follow the PSAN95ERT pattern of the angle rotation entry,
            // so code that builds codes by swapping the prefix would not find this entry.
            gmd.add(new MetricDefinition(MetricType.UNILATERAL, MEASURE, MetricCardinality.ONE, group, 3, "95% Ellipse Rotation", "PSAC95ER", Messages.getString("MetricDefinition.11"), "radians", MetricRange.POSITIVE_NEGATIVE, Messages.getString("MetricDefinition.341"), false, null, null, null));
            // The frequency, dispersion, jerk, velocity, path length and range entries below come
            // in sets of three: whole, Coronal and Sagittal. Each set shares one unit and one
            // integer argument.
            gmd.add(new MetricDefinition(MetricType.UNILATERAL, MEASURE, MetricCardinality.ONE, group, 3, "Centroidal Frequency", "PSACCF", Messages.getString("MetricDefinition.345"), "Hz", MetricRange.POSITIVE, Messages.getString("MetricDefinition.347"), true, null, null, null));
            gmd.add(new MetricDefinition(MetricType.UNILATERAL, MEASURE, MetricCardinality.ONE, group, 3, "Centroidal Frequency (Coronal)", "PSACCCF", Messages.getString("MetricDefinition.349"), "Hz", MetricRange.POSITIVE, Messages.getString("MetricDefinition.351"), true, null, null, null));
            gmd.add(new MetricDefinition(MetricType.UNILATERAL, MEASURE, MetricCardinality.ONE, group, 3, "Centroidal Frequency (Sagittal)", "PSACSCF", Messages.getString("MetricDefinition.353"), "Hz", MetricRange.POSITIVE, Messages.getString("MetricDefinition.355"), true, null, null, null));

            gmd.add(new MetricDefinition(MetricType.UNILATERAL, MEASURE, MetricCardinality.ONE, group, 3, "Frequency Dispersion", "PSACFD", Messages.getString("MetricDefinition.357"), "AD", MetricRange.POSITIVE, Messages.getString("MetricDefinition.359"), true, null, null, null));
            gmd.add(new MetricDefinition(MetricType.UNILATERAL, MEASURE, MetricCardinality.ONE, group, 3, "Frequency Dispersion (Coronal)", "PSACCFD", Messages.getString("MetricDefinition.361"), "AD", MetricRange.POSITIVE, Messages.getString("MetricDefinition.363"), true, null, null, null));
            gmd.add(new MetricDefinition(MetricType.UNILATERAL, MEASURE, MetricCardinality.ONE, group, 3, "Frequency Dispersion (Sagittal)", "PSACSFD", Messages.getString("MetricDefinition.365"), "AD", MetricRange.POSITIVE, Messages.getString("MetricDefinition.367"), true, null, null, null));

            gmd.add(new MetricDefinition(MetricType.UNILATERAL, MEASURE, MetricCardinality.ONE, group, 3, "Jerk", "PSACJ", Messages.getString("MetricDefinition.12"), "m^2/s^5", MetricRange.POSITIVE, Messages.getString("MetricDefinition.371"), true, null, null, null));
            gmd.add(new MetricDefinition(MetricType.UNILATERAL, MEASURE, MetricCardinality.ONE, group, 3, "Jerk (Coronal)", "PSACCJ", Messages.getString("MetricDefinition.373"), "m^2/s^5", MetricRange.POSITIVE, Messages.getString("MetricDefinition.375"), true, null, null, null));
            gmd.add(new MetricDefinition(MetricType.UNILATERAL, MEASURE, MetricCardinality.ONE, group, 3, "Jerk (Sagittal)", "PSACSJ", Messages.getString("MetricDefinition.377"), "m^2/s^5", MetricRange.POSITIVE, Messages.getString("MetricDefinition.379"), true, null, null, null));

            gmd.add(new MetricDefinition(MetricType.UNILATERAL, MEASURE, MetricCardinality.ONE, group, 4, "Mean Velocity", "PSACMV", Messages.getString("MetricDefinition.381"), "m/s", MetricRange.POSITIVE, Messages.getString("MetricDefinition.383"), true, null, null, null));
            gmd.add(new MetricDefinition(MetricType.UNILATERAL, MEASURE, MetricCardinality.ONE, group, 4, "Mean Velocity (Coronal)", "PSACCMV", Messages.getString("MetricDefinition.385"), "m/s", MetricRange.POSITIVE, Messages.getString("MetricDefinition.387"), true, null, null, null));
            gmd.add(new MetricDefinition(MetricType.UNILATERAL, MEASURE, MetricCardinality.ONE, group, 4, "Mean Velocity (Sagittal)", "PSACSMV", Messages.getString("MetricDefinition.389"), "m/s", MetricRange.POSITIVE, Messages.getString("MetricDefinition.391"), true, null, null, null));

            // The three path length entries use 2, the smallest integer argument in the
            // sway-acceleration block.
            gmd.add(new MetricDefinition(MetricType.UNILATERAL, MEASURE, MetricCardinality.ONE, group, 2, "Path Length", "PSACPLE", Messages.getString("MetricDefinition.393"), "m/s^2", MetricRange.POSITIVE, Messages.getString("MetricDefinition.395"), true, null, null, null));
            gmd.add(new MetricDefinition(MetricType.UNILATERAL, MEASURE, MetricCardinality.ONE, group, 2, "Path Length (Coronal)", "PSACCPLE", Messages.getString("MetricDefinition.397"), "m/s^2", MetricRange.POSITIVE, Messages.getString("MetricDefinition.399"), true, null, null, null));
            gmd.add(new MetricDefinition(MetricType.UNILATERAL, MEASURE, MetricCardinality.ONE, group, 2, "Path Length (Sagittal)", "PSACSPLE", Messages.getString("MetricDefinition.401"), "m/s^2", MetricRange.POSITIVE, Messages.getString("MetricDefinition.403"), true, null, null, null));

            gmd.add(new MetricDefinition(MetricType.UNILATERAL, MEASURE, MetricCardinality.ONE, group, 3, "Range", "PSACRG", Messages.getString("MetricDefinition.405"), "m/s^2", MetricRange.POSITIVE, Messages.getString("MetricDefinition.407"), true, null, null, null));
            gmd.add(new MetricDefinition(MetricType.UNILATERAL, MEASURE, MetricCardinality.ONE, group, 3, "Range (Coronal)", "PSACCRG", Messages.getString("MetricDefinition.409"), "m/s^2", MetricRange.POSITIVE, Messages.getString("MetricDefinition.411"), true, null, null, null));
            gmd.add(new MetricDefinition(MetricType.UNILATERAL, MEASURE, MetricCardinality.ONE, group, 3, "Range (Sagittal)", "PSACSRG", Messages.getString("MetricDefinition.413"), "m/s^2", MetricRange.POSITIVE, Messages.getString("MetricDefinition.415"), true, null, null, null));
        }

        // All 33 sway entries are appended in one step after both blocks run, keeping angle
        // entries ahead of acceleration entries in the caller's list.
        metricDefinitions.addAll(gmd);

        return gmd;
	}

	/**
	 * Produces 5 TURNING entries: a ONE-cardinality count, three MANY measures tied to TURN_START,
	 * and one EVENT tied to TURN_DURATION.
	 */
	static List<MetricDefinition> registerTurnMetrics(List<MetricDefinition> metricDefinitions) {   
        List<MetricDefinition> gmd = new ArrayList<MetricDefinition>();

        MetricGroup group;
        
        // Turn entries
        {       
            group = MetricGroup.TURNING;

            // Like the other count entries in this file, it passes 0, ONE cardinality, false and
            // no timing path.
            gmd.add(new MetricDefinition(MetricType.UNILATERAL, MEASURE, MetricCardinality.ONE, group, 0, "N", "TN", Messages.getString("MetricDefinition.417"), "#", MetricRange.POSITIVE, Messages.getString("MetricDefinition.419"), false, null, null, null));
            gmd.add(new MetricDefinition(MetricType.UNILATERAL, MEASURE, MetricCardinality.MANY, group, 2, "Angle", "TA", Messages.getString("MetricDefinition.421"), "degrees", MetricRange.POSITIVE, Messages.getString("MetricDefinition.423"), true, TimingPath.TURN_START, null, null));
            gmd.add(new MetricDefinition(MetricType.UNILATERAL, MEASURE, MetricCardinality.MANY, group, 2, "Duration", "TD", Messages.getString("MetricDefinition.425"), "s", MetricRange.POSITIVE, Messages.getString("MetricDefinition.427"), true, TimingPath.TURN_START, null, null));
            gmd.add(new MetricDefinition(MetricType.UNILATERAL, MEASURE, MetricCardinality.MANY, group, 2, "Peak Velocity", "TPV", Messages.getString("MetricDefinition.429"), "degrees/s", MetricRange.POSITIVE, Messages.getString("MetricDefinition.431"), true, TimingPath.TURN_START, null, null));
            // The event is built last, after the measures that point at TURN_START; it points at
            // TURN_DURATION and takes its description from a named message key rather than a
            // numbered one.
            gmd.add(new MetricDefinition(MetricType.UNILATERAL, EVENT, MetricCardinality.MANY, group, 3, "Start", "TPS_T", Messages.getString("MetricDefinition.433"), "s", MetricRange.POSITIVE, Messages.getString("MetricDefinition.TurnTiming"), true, TimingPath.TURN_DURATION, "#5e6fb4", null));
        }
        
        // Unlike the other methods, there is no blank line before the return, but the behaviour is
        // the same: the shared list grows by these five entries.
        metricDefinitions.addAll(gmd);
        return gmd;
	}


	/**
	 * Produces a single TURNING_GAIT entry. It goes in its own group and its own method, so a
	 * caller can register it apart from the TURNING entries.
	 */
	static List<MetricDefinition> registerTurningGaitMetrics(List<MetricDefinition> metricDefinitions) {	    
	    
        List<MetricDefinition> gmd = new ArrayList<MetricDefinition>();

        MetricGroup group = MetricGroup.TURNING_GAIT;

        // It uses TURN_START, like the turning measures, even though it is filed under a different
        // group.
        gmd.add(new MetricDefinition(MetricType.UNILATERAL, MEASURE, MetricCardinality.MANY, group, 2, "Steps", "TNS", Messages.getString("MetricDefinition.438"), "#", MetricRange.POSITIVE, Messages.getString("MetricDefinition.440"), true, TimingPath.TURN_START, null, null));

        metricDefinitions.addAll(gmd);
        return gmd;
	}

    /**
     * Produces 4 SIT_TO_STAND entries in the same layout as the turning method: count, two
     * measures tied to SIT_TO_STAND_START, and an event tied to SIT_TO_STAND_DURATION.
     */
    static List<MetricDefinition> registerSitToStandMetrics(List<MetricDefinition> metricDefinitions) {
        List<MetricDefinition> gmd = new ArrayList<MetricDefinition>();

        MetricGroup group = MetricGroup.SIT_TO_STAND;

        // The count comes first, so in both the returned and the shared list it comes before the
        // measures and the event of this group.
        gmd.add(new MetricDefinition(MetricType.UNILATERAL, MEASURE, MetricCardinality.ONE, group, 0, "N", "SSTN", Messages.getString("MetricDefinition.442"), "#", MetricRange.POSITIVE, Messages.getString("MetricDefinition.444"), false, null, null, null));
        gmd.add(new MetricDefinition(MetricType.UNILATERAL, MEASURE, MetricCardinality.MANY, group, 2, "Duration", "SSTD", Messages.getString("MetricDefinition.446"), "s", MetricRange.POSITIVE, Messages.getString("MetricDefinition.448"), true, TimingPath.SIT_TO_STAND_START, null, null));
        gmd.add(new MetricDefinition(MetricType.UNILATERAL, MEASURE, MetricCardinality.MANY, group, 2, "Lean Angle", "SSTLA", Messages.getString("MetricDefinition.450"), "degrees", MetricRange.POSITIVE, Messages.getString("MetricDefinition.452"), true, TimingPath.SIT_TO_STAND_START, null, null));
        // The event's description comes from a named message key, and its "#" string differs from
        // those of the other events.
        gmd.add(new MetricDefinition(MetricType.UNILATERAL, EVENT, MetricCardinality.MANY, group, 3, "Start", "SSTS_T", Messages.getString("MetricDefinition.454"), "s", MetricRange.POSITIVE,  Messages.getString("MetricDefinition.SitToStandStartTiming"), true, TimingPath.SIT_TO_STAND_DURATION, "#479a44", null));
        metricDefinitions.addAll(gmd);
        return gmd;
    }

    /**
     * Produces 4 STAND_TO_SIT entries that mirror the sit-to-stand entries, with STS codes,
     * STAND_TO_SIT timing paths and their own message keys.
     */
    static List<MetricDefinition> registerStandToSitMetrics(List<MetricDefinition> metricDefinitions) {
        List<MetricDefinition> gmd = new ArrayList<MetricDefinition>();

        MetricGroup group = MetricGroup.STAND_TO_SIT;

        gmd.add(new MetricDefinition(MetricType.UNILATERAL, MEASURE, MetricCardinality.ONE, group, 0, "N", "STSN", Messages.getString("MetricDefinition.458"), "#", MetricRange.POSITIVE, Messages.getString("MetricDefinition.460"), false, null, null, null));
        gmd.add(new MetricDefinition(MetricType.UNILATERAL, MEASURE, MetricCardinality.MANY, group, 2, "Duration", "STSD", Messages.getString("MetricDefinition.462"), "s", MetricRange.POSITIVE, Messages.getString("MetricDefinition.464"), true, TimingPath.STAND_TO_SIT_START, null, null));
        gmd.add(new MetricDefinition(MetricType.UNILATERAL, MEASURE, MetricCardinality.MANY, group, 2, "Lean Angle", "STSLA", Messages.getString("MetricDefinition.466"), "degrees", MetricRange.POSITIVE, Messages.getString("MetricDefinition.468"), true, TimingPath.STAND_TO_SIT_START, null, null));
        // The event points at STAND_TO_SIT_DURATION, while the two measures above point at
        // STAND_TO_SIT_START; the same pairing is used for sit-to-stand and turning.
        gmd.add(new MetricDefinition(MetricType.UNILATERAL, EVENT, MetricCardinality.MANY, group, 3, "Start", "STSS_T", Messages.getString("MetricDefinition.470"), "s", MetricRange.POSITIVE,  Messages.getString("MetricDefinition.StandToSitStartTiming"), true, TimingPath.STAND_TO_SIT_DURATION, "#00a38b", null));
        metricDefinitions.addAll(gmd);

        return gmd;
    }

    /**
     * Produces 5 APA entries. All are unilateral MEASURE entries with ONE cardinality, integer
     * argument 2, the flag true and no timing path, so none of them is tied to a timing event.
     */
    static List<MetricDefinition> registerAPAMetrics(List<MetricDefinition> metricDefinitions) {
        List<MetricDefinition> gmd = new ArrayList<MetricDefinition>();

        MetricGroup group = MetricGroup.APA;

        // Only the names, codes, message keys and units change between these five entries; all
        // other arguments are the same.
        gmd.add(new MetricDefinition(MetricType.UNILATERAL, MEASURE, MetricCardinality.ONE, group, 2, "APA Duration", "APAD", Messages.getString("MetricDefinition.474"), "s", MetricRange.POSITIVE, Messages.getString("MetricDefinition.476"), true, null, null, null));
        gmd.add(new MetricDefinition(MetricType.UNILATERAL, MEASURE, MetricCardinality.ONE, group, 2, "First Step Duration", "APAFSD", Messages.getString("MetricDefinition.478"), "s", MetricRange.POSITIVE, Messages.getString("MetricDefinition.480"), true, null, null, null));
        gmd.add(new MetricDefinition(MetricType.UNILATERAL, MEASURE, MetricCardinality.ONE, group, 2, "First Step Range of Motion", "APAFSROM", Messages.getString("MetricDefinition.482"), "degrees", MetricRange.POSITIVE, Messages.getString("MetricDefinition.484"), true, null, null, null));
        gmd.add(new MetricDefinition(MetricType.UNILATERAL, MEASURE, MetricCardinality.ONE, group, 2, "Maximum AP Acceleration", "APAMAA", Messages.getString("MetricDefinition.486"), "m/s^2", MetricRange.POSITIVE, Messages.getString("MetricDefinition.488"), true, null, null, null));
        gmd.add(new MetricDefinition(MetricType.UNILATERAL, MEASURE, MetricCardinality.ONE, group, 2, "Maximum ML Acceleration", "APAMMA", Messages.getString("MetricDefinition.490"), "m/s^2", MetricRange.POSITIVE, Messages.getString("MetricDefinition.492"), true, null, null, null));
        // Appends the five APA entries to the caller's list; the local list is then returned, as
        // in the other methods.
        metricDefinitions.addAll(gmd);

        return gmd;
    }
}
