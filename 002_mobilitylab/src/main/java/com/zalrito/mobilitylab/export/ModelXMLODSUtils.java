/*
 * Serializes the study model into XML export documents. toXml creates an empty DOM document and
 * picks one top-level writer from the entity's runtime type, then pretty-prints the result. Each
 * top-level writer (study, subject, trial, site, visit, membership) appends its own root element
 * straight to the document, so only one of them can be used per document. Nested writers attach a
 * child under a parent element they are given. Most writers call writeBaseXML to add id and
 * deleted children. Nullable strings are usually written as empty text.
 */
package com.zalrito.mobilitylab.export;

import cc.alcina.framework.common.client.WrappedRuntimeException;
import cc.alcina.framework.common.client.logic.domain.Entity;
import cc.alcina.framework.common.client.logic.reflection.registry.Registry;
import cc.alcina.framework.common.client.util.CommonUtils;
import cc.alcina.framework.entity.XmlUtils;

import com.zalrito.common.jvm.util.MathUtil;
import com.zalrito.mobilitylab.cs.modelproviders.ModelProvider;
import com.zalrito.mobilitylab.cs.persistent.FileNameFormatter;
import com.zalrito.mobilitylab.cs.persistent.IntegrityConstraint;
import com.zalrito.mobilitylab.cs.persistent.Metric;
import com.zalrito.mobilitylab.cs.persistent.MobilityLabUser;
import com.zalrito.mobilitylab.cs.persistent.MxEntity;
import com.zalrito.mobilitylab.cs.persistent.ProtocolDefinition;
import com.zalrito.mobilitylab.cs.persistent.Session;
import com.zalrito.mobilitylab.cs.persistent.Site;
import com.zalrito.mobilitylab.cs.persistent.Study;
import com.zalrito.mobilitylab.cs.persistent.StudyMembership;
import com.zalrito.mobilitylab.cs.persistent.StudyProperty;
import com.zalrito.mobilitylab.cs.persistent.StudySubject;
import com.zalrito.mobilitylab.cs.persistent.TestDefinition;
import com.zalrito.mobilitylab.cs.persistent.Trial;
import com.zalrito.mobilitylab.cs.persistent.TrialAnnotation;
import com.zalrito.mobilitylab.cs.persistent.device.Device;
import com.zalrito.mobilitylab.cs.persistent.device.DeviceAllocation;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Stateless holder of static writers with no fields; calls share nothing except the Document and
 * parent elements passed in.
 */
public class ModelXMLODSUtils {
  /**
   * Appends one annotation under the given parent with label, startTimes and endTimes; the time
   * lists are written exactly as the annotation serializes them. Unlike the other nested writers,
   * no id or deleted child is added.
   */
  public static void annotationToXML(TrialAnnotation annotation, Document doc, Element trialEle) throws IOException {
    Element annotationEle = doc.createElement("annotation");
    trialEle.appendChild(annotationEle);
    Element labelEle = doc.createElement("label");
    annotationEle.appendChild(labelEle);
    labelEle.setTextContent(annotation.getLabel());
    Element startTimesEle = doc.createElement("startTimes");
    annotationEle.appendChild(startTimesEle);
    startTimesEle.setTextContent(annotation.getSerializedStartTimes());
    Element endTimesEle = doc.createElement("endTimes");
    annotationEle.appendChild(endTimesEle);
    endTimesEle.setTextContent(annotation.getSerializedEndTimes());
  }


  /**
   * Writes one constraint under its test definition element, with id and deleted first. Null names
   * and null enum values become empty text, and enums otherwise use toString.
   */
  public static void integrityConstraintsToXML(IntegrityConstraint constraint, Document doc,
      Element testDefinitionEle) throws IOException {
    Element integrityConstraintEle = doc.createElement("integrityConstraint");
    testDefinitionEle.appendChild(integrityConstraintEle);
    writeBaseXML(constraint, integrityConstraintEle);
    Element metricClassEle = doc.createElement("metricClass");
    integrityConstraintEle.appendChild(metricClassEle);
    metricClassEle.setTextContent(constraint.getMetricClass() == null ? "" : constraint.getMetricClass());
    Element metricGroupEle = doc.createElement("metricGroup");
    integrityConstraintEle.appendChild(metricGroupEle);
    metricGroupEle.setTextContent(constraint.getMetricGroup() == null ? "" : constraint.getMetricGroup());
    Element metricNameEle = doc.createElement("metricName");
    integrityConstraintEle.appendChild(metricNameEle);
    metricNameEle.setTextContent(constraint.getMetricName() == null ? "" : constraint.getMetricName());
    Element constraintTypeEle = doc.createElement("constraintType");
    integrityConstraintEle.appendChild(constraintTypeEle);
    constraintTypeEle.setTextContent(constraint.getConstraintType() == null ? "" : constraint.getConstraintType().toString());
    Element constraintStatisticEle = doc.createElement("constraintStatistic");
    integrityConstraintEle.appendChild(constraintStatisticEle);
    constraintStatisticEle.setTextContent(constraint.getConstraintStatistic() == null ? "" : constraint.getConstraintStatistic().toString());
    Element constraintSeverityEle = doc.createElement("constraintSeverity");
    integrityConstraintEle.appendChild(constraintSeverityEle);
    constraintSeverityEle.setTextContent(constraint.getConstraintSeverity() == null ? "" : constraint.getConstraintSeverity().toString());
    // The value is formatted to 6 decimal places by MathUtil; if that yields an empty string,
    // "0.0" is written so the value element always has text.
    String valueStr = MathUtil.getStringToDecimalPrecision(constraint.getValue(), 6, true);
    if(valueStr.isEmpty()){
      valueStr = "0.0";
    }
    Element valueEle = doc.createElement("value");
    integrityConstraintEle.appendChild(valueEle);
    valueEle.setTextContent(valueStr);
  }


  /**
   * Writes a root user element for the membership's user, judged against the membership's study;
   * the username element carries the user's email.
   */
  public static void membershipToXML(StudyMembership membership, Document doc) throws IOException {
    MobilityLabUser user = membership.getMobilityLabUser();
    Study study = membership.getStudy();
    Element userEle = doc.createElement("user");
    doc.appendChild(userEle);
    Element usernameEle = doc.createElement("username");
    userEle.appendChild(usernameEle);
    usernameEle.setTextContent(user.getEmail());
    String firstName = user.getFirstName() == null ? "" : user.getFirstName();
    String lastName = user.getLastName() == null ? "" : user.getLastName();
    // A space is added only when both parts are non-blank: "Ann"+"Lee" gives "Ann Lee", "Ann"+""
    // gives "Ann", and two nulls give "".
    String firstLastName = firstName + (firstName.isBlank() || lastName.isBlank() ? "" : " ") + lastName;
    Element firstLastNameEle = doc.createElement("firstLastName");
    userEle.appendChild(firstLastNameEle);
    firstLastNameEle.setTextContent(firstLastName);
    String status;
    String role = "";
    String qualificationDate = "";
    // Qualification is checked for recording context BOTH within this study. The status name is
    // always written, while role stays empty unless the result carries a membership.
    MobilityLabUser.SiteUserQualificationResult suqResult = user.provideSiteUserQualificationStatus(ProtocolDefinition.RecordingContext.BOTH, study);
    status = suqResult.status.name();
    if (suqResult.membership != null) {
      role = suqResult.membership.getStudyRole().getName();
    }
    // qualifying session exists and is either passed or failed
    if (suqResult.session != null && suqResult.status.isQuoteUnquoteDone()) {
      // The session's last modification time is converted to UTC and formatted as ISO offset
      // date-time, so the offset prints as "Z".
      ZonedDateTime zdt = ZonedDateTime.ofInstant(suqResult.session.getLastModificationDate().toInstant(), ZoneId.of("UTC"));
      qualificationDate = DateTimeFormatter.ISO_OFFSET_DATE_TIME.format(zdt);
    }
    Element studyRoleEle = doc.createElement("role");
    userEle.appendChild(studyRoleEle);
    studyRoleEle.setTextContent(role);
    Element statusEle = doc.createElement("status");
    userEle.appendChild(statusEle);
    statusEle.setTextContent(status);
    Element qualificationDateEle = doc.createElement("qualificationDate");
    userEle.appendChild(qualificationDateEle);
    qualificationDateEle.setTextContent(qualificationDate);
    Element siteIdEle = doc.createElement("siteId");
    userEle.appendChild(siteIdEle);
    // siteId comes from the membership's own site, not from the user, and is empty when the
    // membership has no site.
    siteIdEle.setTextContent((membership.getSite() == null ? "" : String.valueOf(membership.getSite().getId())));
    // Here id and deleted are appended after all the other fields, so in the user element they
    // come last, unlike in most writers.
    writeBaseXML(user, userEle);
  }


  /**
   * Writes one metric under the given parent. The class, group and name are written without null
   * guards, and qualifiedName comes from displayName.
   */
  public static void metricToXML(Metric metric, Document doc, Element trialEle) throws IOException {
    Element metricEle = doc.createElement("metric");
    trialEle.appendChild(metricEle);
    writeBaseXML(metric, metricEle);
    Element classEle = doc.createElement("class");
    metricEle.appendChild(classEle);
    classEle.setTextContent(metric.getMetricClass());
    Element groupEle = doc.createElement("group");
    metricEle.appendChild(groupEle);
    groupEle.setTextContent(metric.getMetricGroup());
    Element nameEle = doc.createElement("name");
    metricEle.appendChild(nameEle);
    nameEle.setTextContent(metric.getMetricName());
    Element qualifiedNameEle = doc.createElement("qualifiedName");
    metricEle.appendChild(qualifiedNameEle);
    qualifiedNameEle.setTextContent(metric.displayName());
    // The mean and std elements are always present but stay without text when the value is null or
    // NaN, so "NaN" never appears in the output.
    Element meanEle = doc.createElement("mean");
    metricEle.appendChild(meanEle);
    if (metric.getMean() != null && !Double.isNaN(metric.getMean())) {
      meanEle.setTextContent(String.valueOf(metric.getMean()));
    }
    Element stdEle = doc.createElement("std");
    metricEle.appendChild(stdEle);
    if (metric.getStd() != null && !Double.isNaN(metric.getStd())) {
      stdEle.setTextContent(String.valueOf(metric.getStd()));
    }
    // metric values
    Element valuesEle = doc.createElement("metricValues");
    metricEle.appendChild(valuesEle);
    // Each value becomes a metricValue with a zero-based index. For NaN the value element is left
    // empty but the index is kept, so positions stay aligned: [1.5, NaN] gives index 0 with value
    // 1.5, then index 1 with an empty value.
    double[] metricValues = metric.provideValues();
    for (int i = 0; i < metricValues.length; i++) {
      double metricValue = metricValues[i];
      Element metricValueEle = doc.createElement("metricValue");
      valuesEle.appendChild(metricValueEle);
      Element indexEle = doc.createElement("index");
      metricValueEle.appendChild(indexEle);
      indexEle.setTextContent(String.valueOf(String.valueOf(i)));
      Element valueEle = doc.createElement("value");
      metricValueEle.appendChild(valueEle);
      if (!Double.isNaN(metricValue)) {
        valueEle.setTextContent(String.valueOf(metricValue));
      }
    }
  }


  /**
   * Writes a session as a root "visit" element. The session type is written both as the type
   * attribute and as the name element, while the type element holds a trial's recording type.
   */
  public static void sessionToXML(Session session, Document doc) throws IOException {
    Element sessionEle = doc.createElement("visit");
    doc.appendChild(sessionEle);
    // The attribute falls back to "" for a null type, but the name element below writes getType
    // with no such guard.
    sessionEle.setAttribute("type", session.getType() == null ? "" : session.getType());
    Element siteIdEle = doc.createElement("siteId");
    sessionEle.appendChild(siteIdEle);
    siteIdEle.setTextContent(session.getStudySubject().getSite() == null ? "" : String.valueOf(session.getStudySubject().getSite().getId()));
    Element subjectIdEle = doc.createElement("subjectId");
    sessionEle.appendChild(subjectIdEle);
    subjectIdEle.setTextContent(String.valueOf(session.getStudySubject().getId()));
    Element nameEle = doc.createElement("name");
    sessionEle.appendChild(nameEle);
    nameEle.setTextContent(session.getType());
    Element typeEle = doc.createElement("type");
    sessionEle.appendChild(typeEle);
    // The recording type is taken from the first trial in getTrials iteration order, and is empty
    // when the session has no trials.
    typeEle.setTextContent(session.getTrials().stream().findFirst().map(t -> t.getRecordingType().toString()).orElse(""));
    String dateString = "";
    if (session.getStartDate() != null) {
      ZonedDateTime zdt = ZonedDateTime.ofInstant(session.getStartDate().toInstant(), ZoneId.of("UTC"));
      dateString = DateTimeFormatter.ISO_OFFSET_DATE_TIME.format(zdt);
    }
    Element dateEle = doc.createElement("date");
    sessionEle.appendChild(dateEle);
    dateEle.setTextContent(dateString);
    Element isCompleteEle = doc.createElement("isComplete");
    sessionEle.appendChild(isCompleteEle);
    // Completion and the three protocol counts come from separate provide calls on the session;
    // expected, complete and unattempted are sizes of definition collections from
    // provideProtocolStatus.
    isCompleteEle.setTextContent(Boolean.toString(session.provideProtocolComplete()));
    Element numberOfExpectedTestsEle = doc.createElement("numberOfExpectedTests");
    sessionEle.appendChild(numberOfExpectedTestsEle);
    numberOfExpectedTestsEle.setTextContent(String.valueOf(session.provideProtocolStatus().getExpectedDefinitions().size()));
    Element numberOfCompleteTestsEle = doc.createElement("numberOfCompleteTests");
    sessionEle.appendChild(numberOfCompleteTestsEle);
    numberOfCompleteTestsEle.setTextContent(String.valueOf(session.provideProtocolStatus().getCompleteDefinitions().size()));
    Element numberOfRedoneTestsEle = doc.createElement("numberOfRedoneTests");
    sessionEle.appendChild(numberOfRedoneTestsEle);
    // The redone count is the size of provideRedoneTrials, which counts trials rather than
    // definitions.
    numberOfRedoneTestsEle.setTextContent(String.valueOf(session.provideRedoneTrials().size()));
    Element numberOfUnattemptedTestsEle = doc.createElement("numberOfUnattemptedTests");
    sessionEle.appendChild(numberOfUnattemptedTestsEle);
    numberOfUnattemptedTestsEle.setTextContent(String.valueOf(session.provideProtocolStatus().getUnattemptedDefinitions().size()));
    // As with membership, id and deleted are appended last inside the visit element.
    writeBaseXML(session, sessionEle);
  }


  /**
   * Writes a root site element with its fields and a visit progress summary limited to the given
   * study. Subjects and sessions from other studies do not affect the counts.
   */
  public static void siteToXML(Site site, Study study, Document doc) throws IOException {
    Element siteEle = doc.createElement("site");
    doc.appendChild(siteEle);
    writeBaseXML(site, siteEle);
    Element nameEle = doc.createElement("name");
    siteEle.appendChild(nameEle);
    nameEle.setTextContent(site.getName());
    Element countryEle = doc.createElement("country");
    siteEle.appendChild(countryEle);
    countryEle.setTextContent(site.getCountry());
    Element guidEle = doc.createElement("GUID");
    siteEle.appendChild(guidEle);
    guidEle.setTextContent(site.getGuid() == null ? "" : site.getGuid());
    Element testSiteEle = doc.createElement("testSite");
    siteEle.appendChild(testSiteEle);
    testSiteEle.setTextContent(Boolean.toString(site.provideTestSite()));
    // Only the site's subjects whose study equals the given study are counted.
    List<StudySubject> subjects = site.provideStudySubjects().stream()
        .filter(subject1 -> subject1.provideStudy().equals(study)).collect(Collectors.toList());
    // only visible protocols that are not site user qualifications count as expected visits
    long expectedVisitsPerSubject = study.provideProtocolDefinitions().stream()
        .filter(def -> def.provideVisible() && !def.provideIsSiteUserQualification()).count();
    long numberOfSubjects = subjects.size();
    // Expected visits = protocols per subject × subjects; for example, 3 counted protocols and 4
    // subjects give 12.
    long expectedNumberOfVisits = expectedVisitsPerSubject * numberOfSubjects;
    long completeVisits = 0;
    long incompleteVisits = 0;
    for (StudySubject subject : subjects) {
      for (Session session : subject.provideSessions()) {
        // Ad-Hoc sessions and site user qualification sessions never count as complete or
        // incomplete. Because getType is dereferenced here, each session of a counted subject
        // needs a non-null type.
        if (!session.getType().equals("Ad-Hoc") && !session.provideIsSiteUserQualification()) {
          if (session.provideProtocolComplete()) {
            completeVisits++;
          } else {
            incompleteVisits++;
          }
        }
      }
    }
    // Remaining = expected − complete − incomplete, e.g. 12 − 5 − 2 = 5. Nothing clamps it, so it
    // goes below zero when more counted sessions exist than protocols expected.
    long remainingVisits = expectedNumberOfVisits - completeVisits - incompleteVisits;
    Element expectedNumberOfVisitsEle = doc.createElement("expectedVisits");
    siteEle.appendChild(expectedNumberOfVisitsEle);
    expectedNumberOfVisitsEle.setTextContent(String.valueOf(expectedNumberOfVisits));
    Element completeVisitsEle = doc.createElement("completeVisits");
    siteEle.appendChild(completeVisitsEle);
    completeVisitsEle.setTextContent(String.valueOf(completeVisits));
    Element incompleteVisitsEle = doc.createElement("incompleteVisits");
    siteEle.appendChild(incompleteVisitsEle);
    incompleteVisitsEle.setTextContent(String.valueOf(incompleteVisits));
    Element remainingVisitsEle = doc.createElement("remainingVisits");
    siteEle.appendChild(remainingVisitsEle);
    remainingVisitsEle.setTextContent(String.valueOf(remainingVisits));
  }


  /**
   * Appends one study property under the study element, with id and deleted first; a null name or
   * value becomes empty text.
   */
  public static void studyPropertyToXML(StudyProperty studyProperty, Document doc, Element studyEle)
      throws IOException {
    Element studyPropertyEle = doc.createElement("studyProperty");
    studyEle.appendChild(studyPropertyEle);
    writeBaseXML(studyProperty, studyPropertyEle);
    Element nameEle = doc.createElement("name");
    studyPropertyEle.appendChild(nameEle);
    nameEle.setTextContent(studyProperty.getName() == null ? "" : studyProperty.getName());
    Element valueEle = doc.createElement("value");
    studyPropertyEle.appendChild(valueEle);
    valueEle.setTextContent(studyProperty.getValue() == null ? "" : studyProperty.getValue());
  }


  /**
   * Writes a root subject element with id, deleted, notes, public id, date of birth and site id.
   * Null fields become empty text.
   */
  public static void studySubjectToXML(StudySubject studySubject, Document doc) throws IOException {
    Element studySubjectEle = doc.createElement("subject");
    doc.appendChild(studySubjectEle);
    writeBaseXML(studySubject, studySubjectEle);
    Element notesEle = doc.createElement("notes");
    studySubjectEle.appendChild(notesEle);
    notesEle.setTextContent(studySubject.getNotes() == null ? "" : studySubject.getNotes());
    Element publicIdEle = doc.createElement("publicId");
    studySubjectEle.appendChild(publicIdEle);
    publicIdEle.setTextContent(studySubject.getPublicID() == null ? "" : studySubject.getPublicID());
    // date format is exact same as for trial
    SimpleDateFormat sdfDOB = Registry.impl(FileNameFormatter.class).getTrialDOBFormat(studySubject);
    Element dateOfBirthEle = doc.createElement("dateOfBirth");
    studySubjectEle.appendChild(dateOfBirthEle);
    // A missing date of birth gives empty text; otherwise the formatter receives getTime() of the
    // stored value.
    dateOfBirthEle.setTextContent(
        studySubject.getDateOfBirth() == null ? "" : sdfDOB.format(studySubject.getDateOfBirth().getTime()));
    Element siteIdEle = doc.createElement("siteId");
    studySubjectEle.appendChild(siteIdEle);
    siteIdEle.setTextContent(studySubject.getSite() == null ? "" : String.valueOf(studySubject.getSite().getId()));
  }


  /**
   * Writes a root study element with its own fields, then its test definitions, protocol
   * definitions and study properties as nested lists.
   */
  public static void studyToXML(Study study, Document doc) throws IOException {
    Element studyEle = doc.createElement("study");
    doc.appendChild(studyEle);
    writeBaseXML(study, studyEle);
    // The study description is written under an element named "sponsor".
    Element descriptionEle = doc.createElement("sponsor");
    studyEle.appendChild(descriptionEle);
    descriptionEle.setTextContent(study.getDescription() == null ? "" : study.getDescription());
    Element nameEle = doc.createElement("name");
    studyEle.appendChild(nameEle);
    nameEle.setTextContent(study.getName() == null ? "" : study.getName());
    Element guidEle = doc.createElement("GUID");
    studyEle.appendChild(guidEle);
    guidEle.setTextContent(study.getGuid() == null ? "" : study.getGuid());
    Element requireSiteQualificationEle = doc.createElement("requireSiteQualification");
    studyEle.appendChild(requireSiteQualificationEle);
    requireSiteQualificationEle.setTextContent(String.valueOf(study.isRequireSiteUserQualification()));
    // test definitions
    Element testDefinitionsEle = doc.createElement("testDefinitions");
    studyEle.appendChild(testDefinitionsEle);
    // Definitions are sorted by display name before deduplication, so among definitions sharing
    // test and condition names the first in sorted order is the one written.
    testDefinitionsToXML(
        ModelProvider.sort(study.provideTestDefinitions(), ModelProvider.getInstance().new ByDisplayName()), doc,
        testDefinitionsEle);
    // test sequences
    Element testSequencesEle = doc.createElement("testSequences");
    studyEle.appendChild(testSequencesEle);
    // Protocol definitions are written unsorted, in provider order, and all are included.
    // Visibility is not filtered, and qualification protocols are marked through their
    // isSiteUserQualification child.
    for (ProtocolDefinition testSequenceDefinition : study.provideProtocolDefinitions()) {
      testSequenceToXML(testSequenceDefinition, doc, testSequencesEle);
    }
    boolean includeStudyProperties = true;
    if (includeStudyProperties) {
      Element studyPropertiesEle = doc.createElement("studyProperties");
      studyEle.appendChild(studyPropertiesEle);
      // Muxed study properties are sorted by display name before being written.
      for (StudyProperty studyProperty : ModelProvider.sort(study.provideMuxedStudyProperties(),
          ModelProvider.getInstance().new ByDisplayName())) {
        studyPropertyToXML(studyProperty, doc, studyPropertiesEle);
      }
    }
  }


  /**
   * Writes each test definition once per test-and-condition name pair, in list order. The key uses
   * the raw test and condition names, not the display names that the definition element itself
   * contains.
   */
  public static void testDefinitionsToXML(List<TestDefinition> testDefinitions, Document doc, Element rootEle)
      throws IOException {
    // skip definitions whose test and condition names were already written
    Set<String> addedTestDefinitions = new HashSet<String>();
    for (TestDefinition testDefinition : testDefinitions) {
      // For example, two definitions Walk/Fast produce one element, while Walk/Slow produces
      // another. Null names concatenate as the text "null", so two definitions with null names
      // also collapse into one.
      String defId = testDefinition.getTestName() + "+" + testDefinition.getConditionName();
      if (addedTestDefinitions.contains(defId)) {
        continue;
      }
      testDefinitionToXML(testDefinition, doc, rootEle);
      addedTestDefinitions.add(defId);
    }
  }


  public static void testDefinitionToXML(TestDefinition testDefinition, Document doc, Element rootEle)
      throws IOException {
    // Writes one test definition under the given parent. Admin instructions go under the element
    // named setupInstructions, and test and condition names use their display forms.
    Element testDefinitionEle = doc.createElement("testDefinition");
    rootEle.appendChild(testDefinitionEle);
    writeBaseXML(testDefinition, testDefinitionEle);
    Element adminInstructionsEle = doc.createElement("setupInstructions");
    testDefinitionEle.appendChild(adminInstructionsEle);
    adminInstructionsEle
        .setTextContent(testDefinition.getAdminInstructions() == null ? "" : testDefinition.getAdminInstructions());
    Element subjectInstructionsEle = doc.createElement("subjectInstructions");
    testDefinitionEle.appendChild(subjectInstructionsEle);
    subjectInstructionsEle.setTextContent(
        testDefinition.getSubjectInstructions() == null ? "" : testDefinition.getSubjectInstructions());
    Element testNameEle = doc.createElement("testName");
    testDefinitionEle.appendChild(testNameEle);
    testNameEle.setTextContent(testDefinition.provideTestDisplayName());
    Element conditionNameEle = doc.createElement("conditionName");
    testDefinitionEle.appendChild(conditionNameEle);
    conditionNameEle.setTextContent(testDefinition.provideConditionDisplayName());
    Element recordTypeEle = doc.createElement("recordType");
    testDefinitionEle.appendChild(recordTypeEle);
    recordTypeEle.setTextContent((testDefinition.getRecordType() == null ? "" :
        testDefinition.getRecordType().toString()));
    Element startDelayEle = doc.createElement("startDelay");
    testDefinitionEle.appendChild(startDelayEle);
    // Start delay and record duration are ints written in decimal; record duration is in seconds,
    // as its getter name shows.
    startDelayEle.setTextContent(Integer.toString(testDefinition.getStartDelay()));
    Element recordDurationEle = doc.createElement("recordDuration");
    testDefinitionEle.appendChild(recordDurationEle);
    recordDurationEle.setTextContent(Integer.toString(testDefinition.getRecordDurationSeconds()));
    Element displayColorEle = doc.createElement("displayColor");
    testDefinitionEle.appendChild(displayColorEle);
    displayColorEle.setTextContent(testDefinition.getDisplayColor() == null ? "" : testDefinition.getDisplayColor());
    Element includeBeepsEle = doc.createElement("includeBeeps");
    testDefinitionEle.appendChild(includeBeepsEle);
    // includeBeeps is written through toString on provideIncludeBeeps, so that value must be
    // non-null.
    includeBeepsEle.setTextContent(testDefinition.provideIncludeBeeps().toString());
    // integrity constraints
    for (IntegrityConstraint constraint : testDefinition.provideIntegrtyConstraints()) {
      integrityConstraintsToXML(constraint, doc, testDefinitionEle);
    }
  }


  /**
   * Writes one protocol definition as a testSequenceDefinition element under the given parent.
   * Test names and condition names are copied as single stored strings, and null becomes empty
   * text.
   */
  public static void testSequenceToXML(ProtocolDefinition testSequenceDefinition, Document doc, Element rootEle)
      throws IOException {
    Element testSequnceDefinitionEle = doc.createElement("testSequenceDefinition");
    rootEle.appendChild(testSequnceDefinitionEle);
    writeBaseXML(testSequenceDefinition, testSequnceDefinitionEle);
    Element nameEle = doc.createElement("name");
    testSequnceDefinitionEle.appendChild(nameEle);
    nameEle.setTextContent(testSequenceDefinition.getName() == null ? "" : testSequenceDefinition.getName());
    Element testNamesEle = doc.createElement("testNames");
    testSequnceDefinitionEle.appendChild(testNamesEle);
    testNamesEle
        .setTextContent(testSequenceDefinition.getTestNames() == null ? "" : testSequenceDefinition.getTestNames());
    Element conditionNamesEle = doc.createElement("conditionNames");
    testSequnceDefinitionEle.appendChild(conditionNamesEle);
    conditionNamesEle.setTextContent(
        testSequenceDefinition.getTestConditions() == null ? "" : testSequenceDefinition.getTestConditions());
    Element recordingContextEle = doc.createElement("recordingContext");
    testSequnceDefinitionEle.appendChild(recordingContextEle);
    // The recording context and the qualification flag are written through toString, so both
    // provide calls must return non-null values.
    recordingContextEle.setTextContent(testSequenceDefinition.provideRecordingContext().toString());
    Element siteUserQualificationEle = doc.createElement("isSiteUserQualification");
    testSequnceDefinitionEle.appendChild(siteUserQualificationEle);
    siteUserQualificationEle.setTextContent(testSequenceDefinition.provideIsSiteUserQualification().toString());
  }


  /**
   * Serializes one entity to a pretty-printed XML string in a fresh document. Any exception,
   * checked or not, is rethrown wrapped in WrappedRuntimeException.
   */
  public static String toXml(Entity entity, Study study) {
    try {
      DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
      DocumentBuilder docBuilder = docFactory.newDocumentBuilder();
      Document doc = docBuilder.newDocument();
      // For a Study the study parameter is serialized, not the entity; the entity only selects
      // this branch. Site export also reads the study parameter, to scope its visit counts.
      if (entity instanceof Study) {
        studyToXML(study, doc);
      } else if (entity instanceof StudySubject) {
        StudySubject studySubject = (StudySubject) entity;
        studySubjectToXML(studySubject, doc);
      } else if (entity instanceof Trial) {
        Trial trial = (Trial) entity;
        trialToXML(trial, doc);
      } else if (entity instanceof Site) {
        Site site = (Site) entity;
        siteToXML(site, study, doc);
      } else if (entity instanceof Session) {
        Session session = (Session) entity;
        sessionToXML(session, doc);
      } else if (entity instanceof StudyMembership) {
        StudyMembership membership = (StudyMembership) entity;
        membershipToXML(membership, doc);
      }
      // An entity type outside these six branches adds nothing to the document before it is
      // printed.
      return XmlUtils.prettyPrintWithDOM3LS(doc);
    } catch (Exception e) {
      throw new WrappedRuntimeException(e);
    }
  }


  /**
   * Collects the test definitions of the given trials, skips trials without one, then sorts and
   * deduplicates them through testDefinitionsToXML. Many trials sharing a definition therefore
   * yield a single element.
   */
  public static void trialTestDefinitionsToXML(List<Trial> trials, Document doc, Element rootEle) throws IOException {
    ArrayList<TestDefinition> testDefinitions = new ArrayList<TestDefinition>();
    for (Trial trial : trials) {
      if (trial.getTestDefinition() != null) {
        testDefinitions.add(trial.getTestDefinition());
      }
    }
    testDefinitionsToXML(ModelProvider.sort(testDefinitions, ModelProvider.getInstance().new ByDisplayName()), doc,
        rootEle);
  }


  /**
   * Writes a root trial element with id and deleted first, then its links, statuses, upload
   * details, log-derived errors and warnings, annotations, devices and metrics.
   */
  public static void trialToXML(Trial trial, Document doc) throws IOException {
    Element trialEle = doc.createElement("trial");
    doc.appendChild(trialEle);
    writeBaseXML(trial, trialEle);
    Element subjectIdEle = doc.createElement("subjectId");
    trialEle.appendChild(subjectIdEle);
    subjectIdEle.setTextContent(String.valueOf(trial.provideStudySubject().getId()));
    Element siteIdEle = doc.createElement("siteId");
    trialEle.appendChild(siteIdEle);
    // The site id is read through the subject's provideSite, and is empty when the subject has no
    // site.
    siteIdEle.setTextContent(
        trial.provideStudySubject().provideSite() == null ? "" : String.valueOf(trial.provideStudySubject().provideSite().getId()));
    Element siteUseIdEle = doc.createElement("userId");
    trialEle.appendChild(siteUseIdEle);
    siteUseIdEle
        .setTextContent(trial.getMobilityLabUser() == null ? "" : String.valueOf(trial.getMobilityLabUser().getId()));
    Element notesEle = doc.createElement("notes");
    trialEle.appendChild(notesEle);
    notesEle.setTextContent(trial.getNotes() == null ? "" : trial.getNotes());
    Element logEle = doc.createElement("log");
    trialEle.appendChild(logEle);
    logEle.setTextContent(trial.getLog() == null ? "" : trial.getLog());
    Element analysisStatusEle = doc.createElement("analysisStatus");
    trialEle.appendChild(analysisStatusEle);
    analysisStatusEle.setTextContent(trial.getAnalysisStatus().toString());
    Element confirmationStatussEle = doc.createElement("confirmationStatus");
    trialEle.appendChild(confirmationStatussEle);
    confirmationStatussEle.setTextContent(trial.getConfirmationStatus().toString());
    Element confirmationReasonEle = doc.createElement("confirmationReason");
    trialEle.appendChild(confirmationReasonEle);
    // The confirmation reason is resolved by ExportUtil from the status name together with the
    // trial's stored status string.
    String resolvedConfirmationReason = ExportUtil.resolveConfirmationStatusReason(trial,
        trial.getConfirmationStatus().toString(), trial.getConfirmationStatusString());
    confirmationReasonEle.setTextContent(resolvedConfirmationReason);
    // The file name is empty when the trial has no upload or the upload has no file name.
    String fileName = (trial.getDataUpload() != null && trial.getDataUpload().getFileName() != null)
        ? trial.getDataUpload().getFileName()
        : "";
    Element fileNameEle = doc.createElement("fileName");
    trialEle.appendChild(fileNameEle);
    fileNameEle.setTextContent(fileName);
    String dateString = "";
    if (trial.getDate() != null) {
      ZonedDateTime zdt = ZonedDateTime.ofInstant(trial.getDate().toInstant(), ZoneId.of("UTC"));
      dateString = DateTimeFormatter.ISO_OFFSET_DATE_TIME.format(zdt);
    }
    Element dateEle = doc.createElement("date");
    trialEle.appendChild(dateEle);
    dateEle.setTextContent(dateString);
    Element visitIdEle = doc.createElement("visitId");
    trialEle.appendChild(visitIdEle);
    // visitId holds the session id, matching the id written for that session by sessionToXML.
    visitIdEle.setTextContent(String.valueOf(trial.getSession().getId()));
    Element testNameEle = doc.createElement("testName");
    trialEle.appendChild(testNameEle);
    // Test and condition names here are the raw names, not the display names used in
    // testDefinition elements.
    testNameEle
        .setTextContent(trial.getTestDefinition().getTestName() == null ? "" : trial.getTestDefinition().getTestName());
    Element conditionNameEle = doc.createElement("conditionName");
    trialEle.appendChild(conditionNameEle);
    conditionNameEle.setTextContent(
        trial.getTestDefinition().getConditionName() == null ? "" : trial.getTestDefinition().getConditionName());
    Element md5Ele = doc.createElement("md5");
    trialEle.appendChild(md5Ele);
    md5Ele.setTextContent(trial.getDataUpload().getMd5() == null ? "" : trial.getDataUpload().getMd5());
    Element timezoneEle = doc.createElement("timezone");
    trialEle.appendChild(timezoneEle);
    timezoneEle.setTextContent(CommonUtils.isNullOrEmpty(trial.getTimezone()) ? "" : trial.getTimezone());
    Element durationEle = doc.createElement("duration");
    trialEle.appendChild(durationEle);
    // The duration is written with Double.toString, and is empty when null.
    durationEle.setTextContent(trial.getDuration() == null ? "" : Double.toString(trial.getDuration()));
    Element validEle = doc.createElement("valid");
    trialEle.appendChild(validEle);
    validEle.setTextContent(String.valueOf(trial.provideIsValidForSessionCompletionCalculation()));
    // Each log entry's key is a message key and its value a severity. Entries marked "Error" or
    // "Warning" are collected, and any other severity is dropped.
    Map<String, String> logMap = trial.provideLogMap();
    List<String> errors = new ArrayList<String>();
    List<String> warnings = new ArrayList<String>();
    for (Map.Entry<String, String> logMessage : logMap.entrySet()) {
      // The message is resolved through ExportUtil; when it resolves to "", the raw key is used
      // instead, so no entry is lost as blank text.
      String resolvedMessage = ExportUtil.resolveAnalysisErrorString(trial, logMessage.getKey());
      // fall back
      if (resolvedMessage.isEmpty()) {
        resolvedMessage = logMessage.getKey();
      }
      if (logMessage.getValue().equals("Error")) {
        errors.add(resolvedMessage);
      } else if (logMessage.getValue().equals("Warning")) {
        warnings.add(resolvedMessage);
      }
    }
    Element numberOfErrorsEle = doc.createElement("numberOfErrors");
    trialEle.appendChild(numberOfErrorsEle);
    numberOfErrorsEle.setTextContent(String.valueOf(errors.size()));
    Element errorsEle = doc.createElement("errors");
    trialEle.appendChild(errorsEle);
    // Messages are joined with ", ". For example, two errors A and B give "A, B", and no errors
    // give an empty string with numberOfErrors 0.
    errorsEle.setTextContent(String.valueOf(errors.stream().collect(Collectors.joining(", "))));
    Element numberOfWarningsEle = doc.createElement("numberOfWarnings");
    trialEle.appendChild(numberOfWarningsEle);
    numberOfWarningsEle.setTextContent(String.valueOf(warnings.size()));
    Element warningsEle = doc.createElement("warnings");
    trialEle.appendChild(warningsEle);
    warningsEle.setTextContent(String.valueOf(warnings.stream().collect(Collectors.joining(", "))));
    Element uploadedEle = doc.createElement("uploaded");
    trialEle.appendChild(uploadedEle);
    uploadedEle.setTextContent(String.valueOf(trial.getIsUploaded()));
    Element annotationsEle = doc.createElement("annotations");
    trialEle.appendChild(annotationsEle);
    for (TrialAnnotation annotation : trial.getAnnotations()) {
      annotationToXML(annotation, doc, annotationsEle);
    }
    Element devicesEle = doc.createElement("devices");
    trialEle.appendChild(devicesEle);
    // Device allocations are flattened from every allocation group that may cover this trial; a
    // device appearing in several groups is written once per allocation.
    List<DeviceAllocation> deviceAllocations = trial.provideDeviceAllocationGroupsThatMayCoverThisTrial().stream()
        .map(dag -> dag.provideDeviceAllocations()).flatMap(Collection::stream).collect(Collectors.toList());
    for (DeviceAllocation deviceAllocation : deviceAllocations) {
      deviceAllocationToXML(deviceAllocation, doc, devicesEle);
    }
    // Metric values
    Element metricsEle = doc.createElement("metrics");
    trialEle.appendChild(metricsEle);
    // A failure while reading or writing metrics is printed and swallowed. Metrics written before
    // the failure stay in the element, and the trial export continues.
    try {
      for (Metric metric : trial.provideMetricsAsList()) {
        metricToXML(metric, doc, metricsEle);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }


  /**
   * Writes one device under the devices element. The id and deleted values come from the device,
   * not the allocation, and placement comes from the allocation.
   */
  public static void deviceAllocationToXML(DeviceAllocation deviceAllocation, Document doc, Element devicesEle)
      throws IOException {
    Device device = deviceAllocation.getDevice();
    Element deviceEle = doc.createElement("device");
    devicesEle.appendChild(deviceEle);
    writeBaseXML(device, deviceEle);
    Element idEle = doc.createElement("deviceId");
    deviceEle.appendChild(idEle);
    idEle.setTextContent(device.getDeviceId());
    Element typeEle = doc.createElement("type");
    deviceEle.appendChild(typeEle);
    // The type enum is written by name and is empty when the device has no type; placement
    // likewise uses its enum name or "".
    typeEle.setTextContent(device.getDeviceType() == null ? "" : deviceAllocation.getDevice().getDeviceType().name());
    Element labelEle = doc.createElement("placement");
    deviceEle.appendChild(labelEle);
    labelEle.setTextContent(deviceAllocation.getPlacement() == null ? "" : deviceAllocation.getPlacement().name());
  }


  /**
   * Appends id and deleted children to ele, creating them through ele's owner document so they
   * belong to the same DOM. A null deleted flag is written as "false". Where each caller invokes
   * this decides where the two children appear among its siblings.
   */
  protected static void writeBaseXML(MxEntity object, Element ele) throws IOException {
    Element idEle = ele.getOwnerDocument().createElement("id");
    Element deletedEle = ele.getOwnerDocument().createElement("deleted");
    ele.appendChild(idEle);
    ele.appendChild(deletedEle);
    idEle.setTextContent(Long.toString(object.getId()));
    deletedEle.setTextContent(Boolean.toString(object.getDeleted() == null ? false : object.getDeleted()));
  }
}
