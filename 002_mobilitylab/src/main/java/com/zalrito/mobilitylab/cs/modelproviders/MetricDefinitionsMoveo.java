/*
 * Builds the catalogue of joint range-of-motion metric definitions, one static method per body
 * region, each creating a fixed set of MetricDefinition objects measured in "degrees". Every
 * method takes the same path: it fills a fresh local list with entries that share one metric group
 * and one timing path, appends that whole list to the list the caller passes in, and returns the
 * fresh list. The caller's list is the only state the methods touch, and each call writes to it
 * only once, at its end. Nothing checks for earlier registrations, so calling a method twice
 * appends duplicate definitions.
 */
package com.zalrito.mobilitylab.cs.modelproviders;

import static com.zalrito.mobilitylab.cs.models.MetricDefinition.MEASURE;

import com.zalrito.common.util.client.Messages;
import com.zalrito.mobilitylab.cs.models.MetricDefinition;
import com.zalrito.mobilitylab.cs.models.MetricDefinition.MetricCardinality;
import com.zalrito.mobilitylab.cs.models.MetricDefinition.MetricRange;
import com.zalrito.mobilitylab.cs.models.MetricDefinition.MetricType;
import com.zalrito.mobilitylab.cs.models.MetricDefinition.TimingPath;

import java.util.ArrayList;
import java.util.List;

/**
 * Has no fields and keeps no state between calls. Every method is static and package-private, so
 * only code in the same package can register these groups, and the methods can be called in any
 * order without an instance.
 */
public class MetricDefinitionsMoveo {
    /**
     * Registers nine neck definitions: Maximum, Minimum and ROM for each of Abduction, Flexion and
     * Rotation, in that order. The argument must be a non-null list that accepts additions. A null
     * list fails with a NullPointerException only at the final addAll, after all nine entries have
     * been built. The returned list holds just the neck entries, so a caller can work with this
     * group without searching the combined list.
     */
    static ArrayList<MetricDefinition> registerGaitRomNeck(List<MetricDefinition> metricDefinitions) {
        // Entries are collected apart from the caller's list, so if building any entry throws
        // partway (inside Messages.getString or the constructor), the caller's list is left
        // exactly as it was.
        ArrayList<MetricDefinition> gmd = new ArrayList<MetricDefinition>();
        // Every entry in this method takes this one group value, so changing it here moves all
        // nine neck entries at once.
        MetricDefinition.MetricGroup mgroup = MetricDefinition.MetricGroup.GAIT_ROM_NECK;
        // The neck and back methods use INITIAL_CONTACT_R together with MetricType.UNILATERAL. The
        // six limb methods further down use INITIAL_CONTACT together with MetricType.BILATERAL, so
        // a new entry should copy the type and timing path of the method it joins.
        TimingPath tpath = TimingPath.INITIAL_CONTACT_R;
        // Each constructor call passes fifteen positional arguments, in the same order throughout
        // the file: the MetricType, the MEASURE constant, MetricCardinality.MANY, the group, the
        // literal 2, a slash-separated name, a short code, text looked up by one message key, the
        // unit "degrees", a MetricRange, a description looked up by a second key, true, the timing
        // path, null, and one of the letters X, Y or Z. Within a method, only the name, code,
        // keys, range and letter change from entry to entry.
        gmd.add(new MetricDefinition(
                MetricType.UNILATERAL,
                MEASURE,
                MetricCardinality.MANY,
                mgroup,
                2,
                "Abduction/Maximum",
                "GRNAX",
                Messages.getString("MetricDefinition.518"),
                "degrees",
                MetricRange.POSITIVE_NEGATIVE,
                Messages.getString("MetricDefinition.NeckAbAdMaxDesc"),
                true,
                tpath,
                null,
                "X"
        ));
        // Mirrors the Maximum entry above with its own code and keys and the same letter X.
        // Throughout the file, each Maximum/Minimum/ROM triple for one movement shares a single
        // letter.
        gmd.add(new MetricDefinition(
                MetricType.UNILATERAL,
                MEASURE,
                MetricCardinality.MANY,
                mgroup,
                2,
                "Abduction/Minimum",
                "GRNAM",
                Messages.getString("MetricDefinition.522"),
                "degrees",
                MetricRange.POSITIVE_NEGATIVE,
                Messages.getString("MetricDefinition.NeckAbAdMinDesc"),
                true,
                tpath,
                null,
                "X"
        ));
        // ROM entries use MetricRange.POSITIVE, while Maximum and Minimum entries use
        // POSITIVE_NEGATIVE; this split holds in every method. The code here is "GRNROM", which
        // has no A before ROM, unlike the other Abduction/ROM codes such as "GRBAROM" and
        // "GRSAROM". Anything that matches on codes must use this exact string.
        gmd.add(new MetricDefinition(
                MetricType.UNILATERAL,
                MEASURE,
                MetricCardinality.MANY,
                mgroup,
                2,
                "Abduction/ROM",
                "GRNROM",
                Messages.getString("MetricDefinition.526"),
                "degrees",
                MetricRange.POSITIVE,
                Messages.getString("MetricDefinition.NeckAbAdRangeDesc"),
                true,
                tpath,
                null,
                "X"
        ));
        // Flexion carries Y in the neck, back, shoulder and hip groups, Z in the elbow, knee and
        // ankle groups, and X in the wrist group. The letter is therefore set per entry and cannot
        // be derived from the movement name.
        gmd.add(new MetricDefinition(
                MetricType.UNILATERAL,
                MEASURE,
                MetricCardinality.MANY,
                mgroup,
                2,
                "Flexion/Maximum",
                "GRNFX",
                Messages.getString("MetricDefinition.530"),
                "degrees",
                MetricRange.POSITIVE_NEGATIVE,
                Messages.getString("MetricDefinition.NeckFlexExMaxDesc"),
                true,
                tpath,
                null,
                "Y"
        ));
        // Codes in this method start with GRN, then F, A or R for Flexion, Abduction or Rotation,
        // then X, M or ROM for Maximum, Minimum or ROM. For example, "GRNFM" is GRN + F + M for
        // Flexion/Minimum, with "GRNROM" as the one exception to this pattern.
        gmd.add(new MetricDefinition(
                MetricType.UNILATERAL,
                MEASURE,
                MetricCardinality.MANY,
                mgroup,
                2,
                "Flexion/Minimum",
                "GRNFM",
                Messages.getString("MetricDefinition.534"),
                "degrees",
                MetricRange.POSITIVE_NEGATIVE,
                Messages.getString("MetricDefinition.NeckFlexExMinDesc"),
                true,
                tpath,
                null,
                "Y"
        ));
        // Label keys in this method rise by four per entry, from 518 for Abduction/Maximum to 550
        // for Rotation/ROM. The description keys are named strings instead, so the two lookups are
        // independent and each must exist for Messages.getString to return the intended text.
        gmd.add(new MetricDefinition(
                MetricType.UNILATERAL,
                MEASURE,
                MetricCardinality.MANY,
                mgroup,
                2,
                "Flexion/ROM",
                "GRNFROM",
                Messages.getString("MetricDefinition.538"),
                "degrees",
                MetricRange.POSITIVE,
                Messages.getString("MetricDefinition.NeckFlexExRangeDesc"),
                true,
                tpath,
                null,
                "Y"
        ));
        // Rotation entries in the neck group take Z, matching the X, Y, Z order that the back,
        // shoulder and hip groups also use for Abduction, Flexion and Rotation.
        gmd.add(new MetricDefinition(
                MetricType.UNILATERAL,
                MEASURE,
                MetricCardinality.MANY,
                mgroup,
                2,
                "Rotation/Maximum",
                "GRNRX",
                Messages.getString("MetricDefinition.542"),
                "degrees",
                MetricRange.POSITIVE_NEGATIVE,
                Messages.getString("MetricDefinition.NeckRotMaxDesc"),
                true,
                tpath,
                null,
                "Z"
        ));
        // The Minimum entry differs from the Maximum one only in name, code and keys. The group,
        // timing path, range, trailing flag, null argument and letter are all the same.
        gmd.add(new MetricDefinition(
                MetricType.UNILATERAL,
                MEASURE,
                MetricCardinality.MANY,
                mgroup,
                2,
                "Rotation/Minimum",
                "GRNRM",
                Messages.getString("MetricDefinition.546"),
                "degrees",
                MetricRange.POSITIVE_NEGATIVE,
                Messages.getString("MetricDefinition.NeckRotMinDesc"),
                true,
                tpath,
                null,
                "Z"
        ));
        // Last neck entry, so the local list now holds exactly nine definitions, three per
        // movement.
        gmd.add(new MetricDefinition(
                MetricType.UNILATERAL,
                MEASURE,
                MetricCardinality.MANY,
                mgroup,
                2,
                "Rotation/ROM",
                "GRNRROM",
                Messages.getString("MetricDefinition.550"),
                "degrees",
                MetricRange.POSITIVE,
                Messages.getString("MetricDefinition.NeckRotRangeDesc"),
                true,
                tpath,
                null,
                "Z"
        ));
        // Appends every entry in one step, only after all of them have been built. addAll keeps
        // the local list's order, so the caller's list gains them in the order they were added
        // here. No existing code is checked, so a repeated call appends a second copy of each
        // entry.
        metricDefinitions.addAll(gmd);

        // Returns the local list rather than the caller's list. Adding to or removing from one
        // list does not change the other, but both hold the same MetricDefinition objects, so a
        // change made to an object through one list is visible through the other.
        return gmd;
    }
    
    /**
     * Registers nine back definitions in the same order and shape as the neck method: Maximum,
     * Minimum and ROM for Abduction (X), Flexion (Y) and Rotation (Z). Like the neck entries, they
     * are UNILATERAL and use INITIAL_CONTACT_R. The same non-null list precondition applies, and
     * the returned list holds only these nine entries.
     */
    static ArrayList<MetricDefinition> registerGaitRomBack(List<MetricDefinition> metricDefinitions) {
        ArrayList<MetricDefinition> gmd = new ArrayList<MetricDefinition>();
        // Shared by all nine entries below. Each method in this file sets its own group, so a
        // group value never spans two methods.
        MetricDefinition.MetricGroup mgroup = MetricDefinition.MetricGroup.GAIT_ROM_BACK;
        // Same timing path as the neck group. All unilateral groups in this file use
        // INITIAL_CONTACT_R.
        TimingPath tpath = TimingPath.INITIAL_CONTACT_R;
        // Codes here start with GRB. Label keys rise by four per entry, from 590 to 622.
        gmd.add(new MetricDefinition(
                MetricType.UNILATERAL,
                MEASURE,
                MetricCardinality.MANY,
                mgroup,
                2,
                "Abduction/Maximum",
                "GRBAX",
                Messages.getString("MetricDefinition.590"),
                "degrees",
                MetricRange.POSITIVE_NEGATIVE,
                Messages.getString("MetricDefinition.BackAbAdMaxDesc"),
                true,
                tpath,
                null,
                "X"
        ));
        gmd.add(new MetricDefinition(
                MetricType.UNILATERAL,
                MEASURE,
                MetricCardinality.MANY,
                mgroup,
                2,
                "Abduction/Minimum",
                "GRBAM",
                Messages.getString("MetricDefinition.594"),
                "degrees",
                MetricRange.POSITIVE_NEGATIVE,
                Messages.getString("MetricDefinition.BackAbAdMinDesc"),
                true,
                tpath,
                null,
                "X"
        ));
        // Unlike the neck method, this Abduction/ROM code keeps the movement letter: "GRBAROM".
        gmd.add(new MetricDefinition(
                MetricType.UNILATERAL,
                MEASURE,
                MetricCardinality.MANY,
                mgroup,
                2,
                "Abduction/ROM",
                "GRBAROM",
                Messages.getString("MetricDefinition.598"),
                "degrees",
                MetricRange.POSITIVE,
                Messages.getString("MetricDefinition.BackAbAdRangeDesc"),
                true,
                tpath,
                null,
                "X"
        ));
        // Flexion in the back group takes Y, the same letter as neck and hip flexion.
        gmd.add(new MetricDefinition(
                MetricType.UNILATERAL,
                MEASURE,
                MetricCardinality.MANY,
                mgroup,
                2,
                "Flexion/Maximum",
                "GRBFX",
                Messages.getString("MetricDefinition.602"),
                "degrees",
                MetricRange.POSITIVE_NEGATIVE,
                Messages.getString("MetricDefinition.BackFlexExMaxDesc"),
                true,
                tpath,
                null,
                "Y"
        ));
        gmd.add(new MetricDefinition(
                MetricType.UNILATERAL,
                MEASURE,
                MetricCardinality.MANY,
                mgroup,
                2,
                "Flexion/Minimum",
                "GRBFM",
                Messages.getString("MetricDefinition.606"),
                "degrees",
                MetricRange.POSITIVE_NEGATIVE,
                Messages.getString("MetricDefinition.BackFlexExMinDesc"),
                true,
                tpath,
                null,
                "Y"
        ));
        gmd.add(new MetricDefinition(
                MetricType.UNILATERAL,
                MEASURE,
                MetricCardinality.MANY,
                mgroup,
                2,
                "Flexion/ROM",
                "GRBFROM",
                Messages.getString("MetricDefinition.610"),
                "degrees",
                MetricRange.POSITIVE,
                Messages.getString("MetricDefinition.BackFlexExRangeDesc"),
                true,
                tpath,
                null,
                "Y"
        ));
        // The Rotation entries look up BackIERot description keys, while their names say only
        // Rotation. Names and keys are separate literals, so renaming one leaves the other
        // unchanged.
        gmd.add(new MetricDefinition(
                MetricType.UNILATERAL,
                MEASURE,
                MetricCardinality.MANY,
                mgroup,
                2,
                "Rotation/Maximum",
                "GRBRX",
                Messages.getString("MetricDefinition.614"),
                "degrees",
                MetricRange.POSITIVE_NEGATIVE,
                Messages.getString("MetricDefinition.BackIERotMaxDesc"),
                true,
                tpath,
                null,
                "Z"
        ));
        // The code here is "GRBEM", with E in the movement position, while the neighbouring
        // rotation codes use R ("GRBRX", "GRBRROM"). Lookups by code must use the string exactly
        // as written.
        gmd.add(new MetricDefinition(
                MetricType.UNILATERAL,
                MEASURE,
                MetricCardinality.MANY,
                mgroup,
                2,
                "Rotation/Minimum",
                "GRBEM",
                Messages.getString("MetricDefinition.618"),
                "degrees",
                MetricRange.POSITIVE_NEGATIVE,
                Messages.getString("MetricDefinition.BackIERotMinDesc"),
                true,
                tpath,
                null,
                "Z"
        ));
        // The ROM entry, like every ROM entry in the file, uses MetricRange.POSITIVE and shares
        // the letter of its Maximum and Minimum entries, here Z.
        gmd.add(new MetricDefinition(
                MetricType.UNILATERAL,
                MEASURE,
                MetricCardinality.MANY,
                mgroup,
                2,
                "Rotation/ROM",
                "GRBRROM",
                Messages.getString("MetricDefinition.622"),
                "degrees",
                MetricRange.POSITIVE,
                Messages.getString("MetricDefinition.BackIERotRangeDesc"),
                true,
                tpath,
                null,
                "Z"
        ));
        // Same all-at-once append as in the neck method: the caller's list changes only after all
        // nine back entries exist.
        metricDefinitions.addAll(gmd);

        // The returned list contains only the back group, in insertion order.
        return gmd;
    }
    
    /**
     * Registers nine shoulder definitions with MetricType.BILATERAL and the INITIAL_CONTACT timing
     * path. The movements and letters follow the neck layout: Abduction X, Flexion Y, Rotation Z.
     * The caller's list must be non-null, and the new entries are returned as a separate list.
     */
    static ArrayList<MetricDefinition> registerGaitRomShoulder(List<MetricDefinition> metricDefinitions) {
        ArrayList<MetricDefinition> gmd = new ArrayList<MetricDefinition>();
        // Every shoulder entry takes this group. Codes in this method start with GRS, and label
        // keys run from 662 to 694 in steps of four.
        MetricDefinition.MetricGroup mgroup = MetricDefinition.MetricGroup.GAIT_ROM_SHOULDER;
        // INITIAL_CONTACT, without the _R suffix, is the timing path for this group and for all
        // later ones: elbow, wrist, hip, knee and ankle.
        TimingPath tpath = TimingPath.INITIAL_CONTACT;
        // BILATERAL is passed on every shoulder entry, in contrast to the UNILATERAL neck and back
        // entries. The name, code and unit arguments follow the same pattern as those groups.
        gmd.add(new MetricDefinition(
                MetricType.BILATERAL,
                MEASURE,
                MetricCardinality.MANY,
                mgroup,
                2,
                "Abduction/Maximum",
                "GRSAX",
                Messages.getString("MetricDefinition.662"),
                "degrees",
                MetricRange.POSITIVE_NEGATIVE,
                Messages.getString("MetricDefinition.ShoulderAbAdMaxDesc"),
                true,
                tpath,
                null,
                "X"
        ));
        gmd.add(new MetricDefinition(
                MetricType.BILATERAL,
                MEASURE,
                MetricCardinality.MANY,
                mgroup,
                2,
                "Abduction/Minimum",
                "GRSAM",
                Messages.getString("MetricDefinition.666"),
                "degrees",
                MetricRange.POSITIVE_NEGATIVE,
                Messages.getString("MetricDefinition.ShoulderAbAdMinDesc"),
                true,
                tpath,
                null,
                "X"
        ));
        gmd.add(new MetricDefinition(
                MetricType.BILATERAL,
                MEASURE,
                MetricCardinality.MANY,
                mgroup,
                2,
                "Abduction/ROM",
                "GRSAROM",
                Messages.getString("MetricDefinition.670"),
                "degrees",
                MetricRange.POSITIVE,
                Messages.getString("MetricDefinition.ShoulderAbAdRangeDesc"),
                true,
                tpath,
                null,
                "X"
        ));
        gmd.add(new MetricDefinition(
                MetricType.BILATERAL,
                MEASURE,
                MetricCardinality.MANY,
                mgroup,
                2,
                "Flexion/Maximum",
                "GRSFX",
                Messages.getString("MetricDefinition.674"),
                "degrees",
                MetricRange.POSITIVE_NEGATIVE,
                Messages.getString("MetricDefinition.ShoulderFlexExMaxDesc"),
                true,
                tpath,
                null,
                "Y"
        ));
        gmd.add(new MetricDefinition(
                MetricType.BILATERAL,
                MEASURE,
                MetricCardinality.MANY,
                mgroup,
                2,
                "Flexion/Minimum",
                "GRSFM",
                Messages.getString("MetricDefinition.678"),
                "degrees",
                MetricRange.POSITIVE_NEGATIVE,
                Messages.getString("MetricDefinition.ShoulderFlexExMinDesc"),
                true,
                tpath,
                null,
                "Y"
        ));
        gmd.add(new MetricDefinition(
                MetricType.BILATERAL,
                MEASURE,
                MetricCardinality.MANY,
                mgroup,
                2,
                "Flexion/ROM",
                "GRSFROM",
                Messages.getString("MetricDefinition.682"),
                "degrees",
                MetricRange.POSITIVE,
                Messages.getString("MetricDefinition.ShoulderFlexExRangeDesc"),
                true,
                tpath,
                null,
                "Y"
        ));
        // Rotation entries use ShoulderIERot description keys, following the back group's key
        // naming rather than the neck's NeckRot keys.
        gmd.add(new MetricDefinition(
                MetricType.BILATERAL,
                MEASURE,
                MetricCardinality.MANY,
                mgroup,
                2,
                "Rotation/Maximum",
                "GRSRX",
                Messages.getString("MetricDefinition.686"),
                "degrees",
                MetricRange.POSITIVE_NEGATIVE,
                Messages.getString("MetricDefinition.ShoulderIERotMaxDesc"),
                true,
                tpath,
                null,
                "Z"
        ));
        gmd.add(new MetricDefinition(
                MetricType.BILATERAL,
                MEASURE,
                MetricCardinality.MANY,
                mgroup,
                2,
                "Rotation/Minimum",
                "GRSRM",
                Messages.getString("MetricDefinition.690"),
                "degrees",
                MetricRange.POSITIVE_NEGATIVE,
                Messages.getString("MetricDefinition.ShoulderIERotMinDesc"),
                true,
                tpath,
                null,
                "Z"
        ));
        gmd.add(new MetricDefinition(
                MetricType.BILATERAL,
                MEASURE,
                MetricCardinality.MANY,
                mgroup,
                2,
                "Rotation/ROM",
                "GRSRROM",
                Messages.getString("MetricDefinition.694"),
                "degrees",
                MetricRange.POSITIVE,
                Messages.getString("MetricDefinition.ShoulderIERotRangeDesc"),
                true,
                tpath,
                null,
                "Z"
        ));
        // Appends the shoulder entries after the back ones only if the caller invokes the methods
        // in that order. Each method appends to the end of whatever the list already holds.
        metricDefinitions.addAll(gmd);

        return gmd;
    }
    
    /**
     * Registers six elbow definitions, not nine, because it has no Abduction entries: Flexion and
     * Rotation, each with Maximum, Minimum and ROM. Flexion takes Z and Rotation takes Y, the
     * reverse of the neck, back, shoulder and hip pattern for those two movements.
     */
    static ArrayList<MetricDefinition> registerGaitRomElbow(List<MetricDefinition> metricDefinitions) {
        ArrayList<MetricDefinition> gmd = new ArrayList<MetricDefinition>();
        // Codes in this method start with GRE, and label keys run from 710 to 730 in steps of
        // four.
        MetricDefinition.MetricGroup mgroup = MetricDefinition.MetricGroup.GAIT_ROM_ELBOW;
        TimingPath tpath = TimingPath.INITIAL_CONTACT;
        // Flexion/Maximum comes first here because the elbow group has no Abduction entries. Its
        // range and flag match the other Maximum entries.
        gmd.add(new MetricDefinition(
                MetricType.BILATERAL,
                MEASURE,
                MetricCardinality.MANY,
                mgroup,
                2,
                "Flexion/Maximum",
                "GREFX",
                Messages.getString("MetricDefinition.710"),
                "degrees",
                MetricRange.POSITIVE_NEGATIVE,
                Messages.getString("MetricDefinition.ElbowFlexExMaxDesc"),
                true,
                tpath,
                null,
                "Z"
        ));
        gmd.add(new MetricDefinition(
                MetricType.BILATERAL,
                MEASURE,
                MetricCardinality.MANY,
                mgroup,
                2,
                "Flexion/Minimum",
                "GREFM",
                Messages.getString("MetricDefinition.714"),
                "degrees",
                MetricRange.POSITIVE_NEGATIVE,
                Messages.getString("MetricDefinition.ElbowFlexExMinDesc"),
                true,
                tpath,
                null,
                "Z"
        ));
        gmd.add(new MetricDefinition(
                MetricType.BILATERAL,
                MEASURE,
                MetricCardinality.MANY,
                mgroup,
                2,
                "Flexion/ROM",
                "GREFROM",
                Messages.getString("MetricDefinition.718"),
                "degrees",
                MetricRange.POSITIVE,
                Messages.getString("MetricDefinition.ElbowFlexExRangeDesc"),
                true,
                tpath,
                null,
                "Z"
        ));
        // Rotation in the elbow group takes Y and ElbowIERot description keys.
        gmd.add(new MetricDefinition(
                MetricType.BILATERAL,
                MEASURE,
                MetricCardinality.MANY,
                mgroup,
                2,
                "Rotation/Maximum",
                "GRERX",
                Messages.getString("MetricDefinition.722"),
                "degrees",
                MetricRange.POSITIVE_NEGATIVE,
                Messages.getString("MetricDefinition.ElbowIERotMaxDesc"),
                true,
                tpath,
                null,
                "Y"
        ));
        gmd.add(new MetricDefinition(
                MetricType.BILATERAL,
                MEASURE,
                MetricCardinality.MANY,
                mgroup,
                2,
                "Rotation/Minimum",
                "GRERM",
                Messages.getString("MetricDefinition.726"),
                "degrees",
                MetricRange.POSITIVE_NEGATIVE,
                Messages.getString("MetricDefinition.ElbowIERotMinDesc"),
                true,
                tpath,
                null,
                "Y"
        ));
        // Last elbow entry, so the local list holds six definitions.
        gmd.add(new MetricDefinition(
                MetricType.BILATERAL,
                MEASURE,
                MetricCardinality.MANY,
                mgroup,
                2,
                "Rotation/ROM",
                "GRERROM",
                Messages.getString("MetricDefinition.730"),
                "degrees",
                MetricRange.POSITIVE,
                Messages.getString("MetricDefinition.ElbowIERotRangeDesc"),
                true,
                tpath,
                null,
                "Y"
        ));
        // Appends the six elbow entries. A caller that counts on a fixed total must allow for this
        // group being smaller than most.
        metricDefinitions.addAll(gmd);

        return gmd;
    }
    
    /**
     * Registers six wrist definitions, Abduction and Flexion only, with no Rotation. Abduction
     * takes Z and Flexion takes X, a letter assignment unlike any other group in this file. The
     * non-null list precondition and the separate returned list work as in the other methods.
     */
    static ArrayList<MetricDefinition> registerGaitRomWrist(List<MetricDefinition> metricDefinitions) {
        ArrayList<MetricDefinition> gmd = new ArrayList<MetricDefinition>();
        // Codes in this method start with GRW, and label keys run from 734 to 754 in steps of
        // four.
        MetricDefinition.MetricGroup mgroup = MetricDefinition.MetricGroup.GAIT_ROM_WRIST;
        TimingPath tpath = TimingPath.INITIAL_CONTACT;
        gmd.add(new MetricDefinition(
                MetricType.BILATERAL,
                MEASURE,
                MetricCardinality.MANY,
                mgroup,
                2,
                "Abduction/Maximum",
                "GRWAX",
                Messages.getString("MetricDefinition.734"),
                "degrees",
                MetricRange.POSITIVE_NEGATIVE,
                Messages.getString("MetricDefinition.WristAbAdMaxDesc"),
                true,
                tpath,
                null,
                "Z"
        ));
        gmd.add(new MetricDefinition(
                MetricType.BILATERAL,
                MEASURE,
                MetricCardinality.MANY,
                mgroup,
                2,
                "Abduction/Minimum",
                "GRWAM",
                Messages.getString("MetricDefinition.738"),
                "degrees",
                MetricRange.POSITIVE_NEGATIVE,
                Messages.getString("MetricDefinition.WristAbAdMinDesc"),
                true,
                tpath,
                null,
                "Z"
        ));
        gmd.add(new MetricDefinition(
                MetricType.BILATERAL,
                MEASURE,
                MetricCardinality.MANY,
                mgroup,
                2,
                "Abduction/ROM",
                "GRWAROM",
                Messages.getString("MetricDefinition.742"),
                "degrees",
                MetricRange.POSITIVE,
                Messages.getString("MetricDefinition.WristAbAdRangeDesc"),
                true,
                tpath,
                null,
                "Z"
        ));
        // Wrist flexion takes X, the only Flexion entries in this file that do.
        gmd.add(new MetricDefinition(
                MetricType.BILATERAL,
                MEASURE,
                MetricCardinality.MANY,
                mgroup,
                2,
                "Flexion/Maximum",
                "GRWFX",
                Messages.getString("MetricDefinition.746"),
                "degrees",
                MetricRange.POSITIVE_NEGATIVE,
                Messages.getString("MetricDefinition.WristFlexExMaxDesc"),
                true,
                tpath,
                null,
                "X"
        ));
        gmd.add(new MetricDefinition(
                MetricType.BILATERAL,
                MEASURE,
                MetricCardinality.MANY,
                mgroup,
                2,
                "Flexion/Minimum",
                "GRWFM",
                Messages.getString("MetricDefinition.750"),
                "degrees",
                MetricRange.POSITIVE_NEGATIVE,
                Messages.getString("MetricDefinition.WristFlexExMinDesc"),
                true,
                tpath,
                null,
                "X"
        ));
        // Last wrist entry; its range is POSITIVE, like every ROM entry in the file.
        gmd.add(new MetricDefinition(
                MetricType.BILATERAL,
                MEASURE,
                MetricCardinality.MANY,
                mgroup,
                2,
                "Flexion/ROM",
                "GRWFROM",
                Messages.getString("MetricDefinition.754"),
                "degrees",
                MetricRange.POSITIVE,
                Messages.getString("MetricDefinition.WristFlexExRangeDesc"),
                true,
                tpath,
                null,
                "X"
        ));
        // Appends the six wrist entries in one step, as in every other method.
        metricDefinitions.addAll(gmd);

        return gmd;
    }
    
    /**
     * Registers nine hip definitions with the same movement order and letters as the neck, back
     * and shoulder groups: Abduction X, Flexion Y, Rotation Z. Entries are BILATERAL with the
     * INITIAL_CONTACT timing path.
     */
    static ArrayList<MetricDefinition> registerGaitRomHip(List<MetricDefinition> metricDefinitions) {
        ArrayList<MetricDefinition> gmd = new ArrayList<MetricDefinition>();
        // Codes in this method start with GRH, and label keys run from 770 to 802 in steps of
        // four.
        MetricDefinition.MetricGroup mgroup = MetricDefinition.MetricGroup.GAIT_ROM_HIP;
        TimingPath tpath = TimingPath.INITIAL_CONTACT;
        gmd.add(new MetricDefinition(
                MetricType.BILATERAL,
                MEASURE,
                MetricCardinality.MANY,
                mgroup,
                2,
                "Abduction/Maximum",
                "GRHAX",
                Messages.getString("MetricDefinition.770"),
                "degrees",
                MetricRange.POSITIVE_NEGATIVE,
                Messages.getString("MetricDefinition.HipAbAdMaxDesc"),
                true,
                tpath,
                null,
                "X"
        ));
        gmd.add(new MetricDefinition(
                MetricType.BILATERAL,
                MEASURE,
                MetricCardinality.MANY,
                mgroup,
                2,
                "Abduction/Minimum",
                "GRHAM",
                Messages.getString("MetricDefinition.774"),
                "degrees",
                MetricRange.POSITIVE_NEGATIVE,
                Messages.getString("MetricDefinition.HipAbAdMinDesc"),
                true,
                tpath,
                null,
                "X"
        ));
        gmd.add(new MetricDefinition(
                MetricType.BILATERAL,
                MEASURE,
                MetricCardinality.MANY,
                mgroup,
                2,
                "Abduction/ROM",
                "GRHAROM",
                Messages.getString("MetricDefinition.778"),
                "degrees",
                MetricRange.POSITIVE,
                Messages.getString("MetricDefinition.HipAbAdRangeDesc"),
                true,
                tpath,
                null,
                "X"
        ));
        gmd.add(new MetricDefinition(
                MetricType.BILATERAL,
                MEASURE,
                MetricCardinality.MANY,
                mgroup,
                2,
                "Flexion/Maximum",
                "GRHFX",
                Messages.getString("MetricDefinition.782"),
                "degrees",
                MetricRange.POSITIVE_NEGATIVE,
                Messages.getString("MetricDefinition.HipFlexExMaxDesc"),
                true,
                tpath,
                null,
                "Y"
        ));
        gmd.add(new MetricDefinition(
                MetricType.BILATERAL,
                MEASURE,
                MetricCardinality.MANY,
                mgroup,
                2,
                "Flexion/Minimum",
                "GRHFM",
                Messages.getString("MetricDefinition.786"),
                "degrees",
                MetricRange.POSITIVE_NEGATIVE,
                Messages.getString("MetricDefinition.HipFlexExMinDesc"),
                true,
                tpath,
                null,
                "Y"
        ));
        gmd.add(new MetricDefinition(
                MetricType.BILATERAL,
                MEASURE,
                MetricCardinality.MANY,
                mgroup,
                2,
                "Flexion/ROM",
                "GRHFROM",
                Messages.getString("MetricDefinition.790"),
                "degrees",
                MetricRange.POSITIVE,
                Messages.getString("MetricDefinition.HipFlexExRangeDesc"),
                true,
                tpath,
                null,
                "Y"
        ));
        // Hip rotation takes Z and HipIERot description keys, matching the back and shoulder key
        // naming.
        gmd.add(new MetricDefinition(
                MetricType.BILATERAL,
                MEASURE,
                MetricCardinality.MANY,
                mgroup,
                2,
                "Rotation/Maximum",
                "GRHRX",
                Messages.getString("MetricDefinition.794"),
                "degrees",
                MetricRange.POSITIVE_NEGATIVE,
                Messages.getString("MetricDefinition.HipIERotMaxDesc"),
                true,
                tpath,
                null,
                "Z"
        ));
        gmd.add(new MetricDefinition(
                MetricType.BILATERAL,
                MEASURE,
                MetricCardinality.MANY,
                mgroup,
                2,
                "Rotation/Minimum",
                "GRHRM",
                Messages.getString("MetricDefinition.798"),
                "degrees",
                MetricRange.POSITIVE_NEGATIVE,
                Messages.getString("MetricDefinition.HipIERotMinDesc"),
                true,
                tpath,
                null,
                "Z"
        ));
        gmd.add(new MetricDefinition(
                MetricType.BILATERAL,
                MEASURE,
                MetricCardinality.MANY,
                mgroup,
                2,
                "Rotation/ROM",
                "GRHRROM",
                Messages.getString("MetricDefinition.802"),
                "degrees",
                MetricRange.POSITIVE,
                Messages.getString("MetricDefinition.HipIERotRangeDesc"),
                true,
                tpath,
                null,
                "Z"
        ));
        // Appends the nine hip entries only after all have been built, so a failed lookup leaves
        // the caller's list unchanged.
        metricDefinitions.addAll(gmd);

        return gmd;
    }
    
    /**
     * Registers nine knee definitions in Abduction, Flexion, Rotation order. Abduction takes X,
     * Flexion Z and Rotation Y, the same Flexion/Rotation letter swap as the elbow group. Entries
     * are BILATERAL with INITIAL_CONTACT.
     */
    static ArrayList<MetricDefinition> registerGaitRomKnee(List<MetricDefinition> metricDefinitions) {
        ArrayList<MetricDefinition> gmd = new ArrayList<MetricDefinition>();
        // Codes in this method start with GRK, and label keys run from 806 to 838 in steps of
        // four.
        MetricDefinition.MetricGroup mgroup = MetricDefinition.MetricGroup.GAIT_ROM_KNEE;
        TimingPath tpath = TimingPath.INITIAL_CONTACT;
        gmd.add(new MetricDefinition(
                MetricType.BILATERAL,
                MEASURE,
                MetricCardinality.MANY,
                mgroup,
                2,
                "Abduction/Maximum",
                "GRKAX",
                Messages.getString("MetricDefinition.806"),
                "degrees",
                MetricRange.POSITIVE_NEGATIVE,
                Messages.getString("MetricDefinition.KneeAbAdMaxDesc"),
                true,
                tpath,
                null,
                "X"
        ));
        gmd.add(new MetricDefinition(
                MetricType.BILATERAL,
                MEASURE,
                MetricCardinality.MANY,
                mgroup,
                2,
                "Abduction/Minimum",
                "GRKAM",
                Messages.getString("MetricDefinition.810"),
                "degrees",
                MetricRange.POSITIVE_NEGATIVE,
                Messages.getString("MetricDefinition.KneeAbAdMinDesc"),
                true,
                tpath,
                null,
                "X"
        ));
        gmd.add(new MetricDefinition(
                MetricType.BILATERAL,
                MEASURE,
                MetricCardinality.MANY,
                mgroup,
                2,
                "Abduction/ROM",
                "GRKAROM",
                Messages.getString("MetricDefinition.814"),
                "degrees",
                MetricRange.POSITIVE,
                Messages.getString("MetricDefinition.KneeAbAdRangeDesc"),
                true,
                tpath,
                null,
                "X"
        ));
        // Knee flexion takes Z, not the Y that the hip group above uses for Flexion.
        gmd.add(new MetricDefinition(
                MetricType.BILATERAL,
                MEASURE,
                MetricCardinality.MANY,
                mgroup,
                2,
                "Flexion/Maximum",
                "GRKFX",
                Messages.getString("MetricDefinition.818"),
                "degrees",
                MetricRange.POSITIVE_NEGATIVE,
                Messages.getString("MetricDefinition.KneeFlexExMaxDesc"),
                true,
                tpath,
                null,
                "Z"
        ));
        gmd.add(new MetricDefinition(
                MetricType.BILATERAL,
                MEASURE,
                MetricCardinality.MANY,
                mgroup,
                2,
                "Flexion/Minimum",
                "GRKFM",
                Messages.getString("MetricDefinition.822"),
                "degrees",
                MetricRange.POSITIVE_NEGATIVE,
                Messages.getString("MetricDefinition.KneeFlexExMinDesc"),
                true,
                tpath,
                null,
                "Z"
        ));
        gmd.add(new MetricDefinition(
                MetricType.BILATERAL,
                MEASURE,
                MetricCardinality.MANY,
                mgroup,
                2,
                "Flexion/ROM",
                "GRKFROM",
                Messages.getString("MetricDefinition.826"),
                "degrees",
                MetricRange.POSITIVE,
                Messages.getString("MetricDefinition.KneeFlexExRangeDesc"),
                true,
                tpath,
                null,
                "Z"
        ));
        // Knee rotation takes Y and KneeIERot description keys.
        gmd.add(new MetricDefinition(
                MetricType.BILATERAL,
                MEASURE,
                MetricCardinality.MANY,
                mgroup,
                2,
                "Rotation/Maximum",
                "GRKRX",
                Messages.getString("MetricDefinition.830"),
                "degrees",
                MetricRange.POSITIVE_NEGATIVE,
                Messages.getString("MetricDefinition.KneeIERotMaxDesc"),
                true,
                tpath,
                null,
                "Y"
        ));
        gmd.add(new MetricDefinition(
                MetricType.BILATERAL,
                MEASURE,
                MetricCardinality.MANY,
                mgroup,
                2,
                "Rotation/Minimum",
                "GRKRM",
                Messages.getString("MetricDefinition.834"),
                "degrees",
                MetricRange.POSITIVE_NEGATIVE,
                Messages.getString("MetricDefinition.KneeIERotMinDesc"),
                true,
                tpath,
                null,
                "Y"
        ));
        gmd.add(new MetricDefinition(
                MetricType.BILATERAL,
                MEASURE,
                MetricCardinality.MANY,
                mgroup,
                2,
                "Rotation/ROM",
                "GRKRROM",
                Messages.getString("MetricDefinition.838"),
                "degrees",
                MetricRange.POSITIVE,
                Messages.getString("MetricDefinition.KneeIERotRangeDesc"),
                true,
                tpath,
                null,
                "Y"
        ));
        // Appends the nine knee entries in insertion order.
        metricDefinitions.addAll(gmd);

        return gmd;
    }
    
    /**
     * Registers nine ankle definitions in a different movement order from the other groups:
     * Rotation, then Flexion, then Abduction, each as Maximum, Minimum and ROM. Rotation takes X,
     * Flexion Z and Abduction Y. Entries are BILATERAL with INITIAL_CONTACT, and the returned list
     * holds only these nine.
     */
    static ArrayList<MetricDefinition> registerGaitRomAnkle(List<MetricDefinition> metricDefinitions) {
        ArrayList<MetricDefinition> gmd = new ArrayList<MetricDefinition>();
        // Codes in this method start with GRA, and label keys run from 842 to 874 in steps of
        // four, following the order the entries are added.
        MetricDefinition.MetricGroup mgroup = MetricDefinition.MetricGroup.GAIT_ROM_ANKLE;
        TimingPath tpath = TimingPath.INITIAL_CONTACT;
        // The Rotation entries look up AnkleAbAd description keys and take X. The Abduction
        // entries further down look up AnkleIERot keys and take Y. Name, key and letter are
        // separate literals on each entry, so all three must be edited together if any of them
        // changes.
        gmd.add(new MetricDefinition(
                MetricType.BILATERAL,
                MEASURE,
                MetricCardinality.MANY,
                mgroup,
                2,
                "Rotation/Maximum",
                "GRARX",
                Messages.getString("MetricDefinition.842"),
                "degrees",
                MetricRange.POSITIVE_NEGATIVE,
                Messages.getString("MetricDefinition.AnkleAbAdMaxDesc"),
                true,
                tpath,
                null,
                "X"
        ));
        gmd.add(new MetricDefinition(
                MetricType.BILATERAL,
                MEASURE,
                MetricCardinality.MANY,
                mgroup,
                2,
                "Rotation/Minimum",
                "GRARM",
                Messages.getString("MetricDefinition.846"),
                "degrees",
                MetricRange.POSITIVE_NEGATIVE,
                Messages.getString("MetricDefinition.AnkleAbAdMinDesc"),
                true,
                tpath,
                null,
                "X"
        ));
        gmd.add(new MetricDefinition(
                MetricType.BILATERAL,
                MEASURE,
                MetricCardinality.MANY,
                mgroup,
                2,
                "Rotation/ROM",
                "GRARROM",
                Messages.getString("MetricDefinition.850"),
                "degrees",
                MetricRange.POSITIVE,
                Messages.getString("MetricDefinition.AnkleAbAdRangeDesc"),
                true,
                tpath,
                null,
                "X"
        ));
        // Ankle flexion takes Z, like elbow and knee flexion. Its description keys, AnkleFlexEx,
        // follow the same naming as the other groups' flexion keys.
        gmd.add(new MetricDefinition(
                MetricType.BILATERAL,
                MEASURE,
                MetricCardinality.MANY,
                mgroup,
                2,
                "Flexion/Maximum",
                "GRAFX",
                Messages.getString("MetricDefinition.854"),
                "degrees",
                MetricRange.POSITIVE_NEGATIVE,
                Messages.getString("MetricDefinition.AnkleFlexExMaxDesc"),
                true,
                tpath,
                null,
                "Z"
        ));
        gmd.add(new MetricDefinition(
                MetricType.BILATERAL,
                MEASURE,
                MetricCardinality.MANY,
                mgroup,
                2,
                "Flexion/Minimum",
                "GRAFM",
                Messages.getString("MetricDefinition.858"),
                "degrees",
                MetricRange.POSITIVE_NEGATIVE,
                Messages.getString("MetricDefinition.AnkleFlexExMinDesc"),
                true,
                tpath,
                null,
                "Z"
        ));
        gmd.add(new MetricDefinition(
                MetricType.BILATERAL,
                MEASURE,
                MetricCardinality.MANY,
                mgroup,
                2,
                "Flexion/ROM",
                "GRAFROM",
                Messages.getString("MetricDefinition.862"),
                "degrees",
                MetricRange.POSITIVE,
                Messages.getString("MetricDefinition.AnkleFlexExRangeDesc"),
                true,
                tpath,
                null,
                "Z"
        ));
        // The Abduction entries come last in this method and use the AnkleIERot description keys
        // with the letter Y. Their codes still follow the movement-letter pattern: "GRAAX",
        // "GRAAM", "GRAAROM".
        gmd.add(new MetricDefinition(
                MetricType.BILATERAL,
                MEASURE,
                MetricCardinality.MANY,
                mgroup,
                2,
                "Abduction/Maximum",
                "GRAAX",
                Messages.getString("MetricDefinition.866"),
                "degrees",
                MetricRange.POSITIVE_NEGATIVE,
                Messages.getString("MetricDefinition.AnkleIERotMaxDesc"),
                true,
                tpath,
                null,
                "Y"
        ));
        gmd.add(new MetricDefinition(
                MetricType.BILATERAL,
                MEASURE,
                MetricCardinality.MANY,
                mgroup,
                2,
                "Abduction/Minimum",
                "GRAAM",
                Messages.getString("MetricDefinition.870"),
                "degrees",
                MetricRange.POSITIVE_NEGATIVE,
                Messages.getString("MetricDefinition.AnkleIERotMinDesc"),
                true,
                tpath,
                null,
                "Y"
        ));
        // Last ankle entry, so the local list holds nine definitions, three per movement.
        gmd.add(new MetricDefinition(
                MetricType.BILATERAL,
                MEASURE,
                MetricCardinality.MANY,
                mgroup,
                2,
                "Abduction/ROM",
                "GRAAROM",
                Messages.getString("MetricDefinition.874"),
                "degrees",
                MetricRange.POSITIVE,
                Messages.getString("MetricDefinition.AnkleIERotRangeDesc"),
                true,
                tpath,
                null,
                "Y"
        ));
        // Appends all nine ankle entries after the rest have been built. As everywhere in the
        // file, nothing here prevents duplicates if the method runs twice on the same list.
        metricDefinitions.addAll(gmd);

        // Returns only the ankle entries. They share MetricDefinition objects with the caller's
        // list, though the two lists are separate.
        return gmd;
    }
}
