/*
 * Holds one domain transform event as a flat search-result row that only admins can read. It
 * records who made the change (user id and name, IP address, request id) and when (server commit
 * and UTC dates). It records what changed (object class and id, property, transform type, new
 * string value, value id, reason tag) and which study, subject, site and trial the change relates
 * to. Each private field has a plain getter and setter, and @Display and @Custom on the getters
 * choose each displayed property's label, position and renderer. Setters fire no events and
 * listener registration is ignored, so nothing is notified when a field changes.
 */
package com.zalrito.mobilitylab.cs.misc.search;

import cc.alcina.framework.common.client.csobjects.SearchResult;
import cc.alcina.framework.common.client.logic.domain.HasId;
import cc.alcina.framework.common.client.logic.domaintransform.DomainTransformEvent;
import cc.alcina.framework.common.client.logic.domaintransform.TransformType;
import cc.alcina.framework.common.client.logic.domaintransform.spi.AccessLevel;
import cc.alcina.framework.common.client.logic.reflection.Custom;
import cc.alcina.framework.common.client.logic.reflection.Display;
import cc.alcina.framework.common.client.logic.reflection.NamedParameter;
import cc.alcina.framework.common.client.logic.reflection.ObjectPermissions;
import cc.alcina.framework.common.client.logic.reflection.Permission;
import cc.alcina.framework.common.client.logic.reflection.reachability.Bean;
import cc.alcina.framework.common.client.util.Ax;
import cc.alcina.framework.gwt.client.dirndl.model.Model;
import cc.alcina.framework.gwt.client.gwittir.customiser.AliasCustomiser;
import cc.alcina.framework.gwt.client.gwittir.customiser.ClassSimpleNameCustomiser;
import cc.alcina.framework.gwt.client.gwittir.customiser.DateBoxCustomiser.ISO_8601_DateRenderer;
import cc.alcina.framework.gwt.client.gwittir.customiser.ExpandableLabelCustomiser;
import cc.alcina.framework.gwt.client.gwittir.customiser.RenderedLabelCustomiser;

import java.beans.PropertyChangeListener;
import java.util.Date;

import javax.persistence.Transient;

/**
 * Reading needs ADMIN access together with the RULE_SEARCH_AUDIT_LOGS rule.
 */
@Bean
@ObjectPermissions(read = @Permission(access = AccessLevel.ADMIN, rule = "RULE_SEARCH_AUDIT_LOGS"))
public class DomainTransformEventInfo extends Model
		implements SearchResult, HasId {
	private long userId;

	private Date serverCommitDate;

	private Date utcDate;

	private String tag;

	private String ipAddress;

	private String userName;

	private long requestId;

	/**
	 * The four related ids are boxed Long, so an event with no related study, subject, site or
	 * trial can hold null, while the primitive long ids default to 0.
	 */
	private Long relatedStudyId;

	private Long relatedStudySubjectId;

	private Long relatedSiteId;

	private Long relatedTrialId;

	/**
	 * These text labels pair with the related ids: each related-id getter names one of them
	 * through its aliasField parameter.
	 */
	private String studyRef;

	private String studySubjectRef;

	private String siteRef;

	private String trialRef;

	/**
	 * Shown as the Sequence column; setId takes it under the parameter name persistentId.
	 */
	private long id;

	private String newStringValue;

	private String objectClassName;

	private long objectId;

	private long valueId;

	private String propertyName;

	private TransformType transformType;

	/**
	 * It is public, so callers access it directly, and the transient modifier keeps it out of
	 * default Java serialization.
	 */
	public transient DomainTransformEvent typedEvent;

	// listener registration is a no-op for this search result
	@Override
	public void addPropertyChangeListener(PropertyChangeListener l) {
	}

	@Override
	public void addPropertyChangeListener(String propertyName,
			PropertyChangeListener l) {
	}

	@Display(name = "Sequence", orderingHint = 10)
	@Transient
	public long getId() {
		return this.id;
	}

	@Display(name = "IP Address", orderingHint = 100)
	public String getIpAddress() {
		return this.ipAddress;
	}

	/**
	 * Rendered as an expandable label with a forced column width, popup display and a maximum
	 * label width of 30.
	 */
	@Display(name = "New Value", orderingHint = 70)
	@Custom(customiserClass = ExpandableLabelCustomiser.class, parameters = {
			@NamedParameter(name = "forceColumnWidth", booleanValue = true),
			@NamedParameter(name = "SHOW_AS_POPUP", booleanValue = true),
			@NamedParameter(name = "maxLabelWidth", intValue = 30) })
	public String getNewStringValue() {
		return this.newStringValue;
	}

	/**
	 * Holds the dotted class name that toString cuts down to its last segment.
	 */
	@Display(name = "Object", orderingHint = 30)
	@Custom(customiserClass = ClassSimpleNameCustomiser.class)
	public String getObjectClassName() {
		return this.objectClassName;
	}

	/**
	 * Rendered by DomainTransformEventInfoPlaceCustomiser rather than as a plain number.
	 */
	@Display(name = "Object Id", orderingHint = 40)
	@Custom(customiserClass = DomainTransformEventInfoPlaceCustomiser.class)
	public long getObjectId() {
		return this.objectId;
	}

	@Display(name = "Property", orderingHint = 50)
	public String getPropertyName() {
		return this.propertyName;
	}

	/**
	 * aliasField points at siteRef, the String property paired with this id. Study, Subject and
	 * Trial follow the same pattern with their own ref fields.
	 */
	@Display(name = "Site", orderingHint = 120)
	@Custom(customiserClass = AliasCustomiser.class, parameters = {
			@NamedParameter(name = "aliasField", stringValue = "siteRef") })
	public Long getRelatedSiteId() {
		return this.relatedSiteId;
	}

	@Display(name = "Study", orderingHint = 110)
	@Custom(customiserClass = AliasCustomiser.class, parameters = {
			@NamedParameter(name = "aliasField", stringValue = "studyRef") })
	public Long getRelatedStudyId() {
		return this.relatedStudyId;
	}

	@Display(name = "Subject", orderingHint = 130)
	@Custom(customiserClass = AliasCustomiser.class, parameters = {
			@NamedParameter(name = "aliasField", stringValue = "studySubjectRef") })
	public Long getRelatedStudySubjectId() {
		return this.relatedStudySubjectId;
	}

	@Display(name = "Trial", orderingHint = 140)
	@Custom(customiserClass = AliasCustomiser.class, parameters = {
			@NamedParameter(name = "aliasField", stringValue = "trialRef") })
	public Long getRelatedTrialId() {
		return this.relatedTrialId;
	}

	public long getRequestId() {
		return this.requestId;
	}

	/**
	 * Rendered through RenderedLabelCustomiser with the ISO 8601 date renderer.
	 */
	@Display(name = "Date", orderingHint = 80)
	@Custom(customiserClass = RenderedLabelCustomiser.class, parameters = {
			@NamedParameter(name = "RENDERER_CLASS", classValue = ISO_8601_DateRenderer.class) })
	public Date getServerCommitDate() {
		return this.serverCommitDate;
	}

	public String getSiteRef() {
		return this.siteRef;
	}

	public String getStudyRef() {
		return this.studyRef;
	}

	public String getStudySubjectRef() {
		return this.studySubjectRef;
	}

	/**
	 * The tag is labelled as the reason for the change.
	 */
	@Display(name = "Reason for Change", orderingHint = 90)
	public String getTag() {
		return this.tag;
	}

	@Display(name = "Type of Change", orderingHint = 60)
	public TransformType getTransformType() {
		return this.transformType;
	}

	public String getTrialRef() {
		return this.trialRef;
	}

	@Transient
	public long getUserId() {
		return this.userId;
	}

	@Display(name = "User", orderingHint = 20)
	public String getUserName() {
		return this.userName;
	}

	public Date getUtcDate() {
		return this.utcDate;
	}

	@Display(name = "Reference", orderingHint = 150)
	public long getValueId() {
		return this.valueId;
	}

	/**
	 * Returns null, consistent with the no-op registration methods, which hold no listeners.
	 */
	@Override
	public PropertyChangeListener[] propertyChangeListeners() {
		return null;
	}

	@Override
	public void removePropertyChangeListener(PropertyChangeListener l) {
	}

	@Override
	public void removePropertyChangeListener(String propertyName,
			PropertyChangeListener l) {
	}

	/**
	 * The parameter name differs from the field, but it sets the same id that getId returns.
	 */
	public void setId(long persistentId) {
		this.id = persistentId;
	}

	public void setIpAddress(String ipAddress) {
		this.ipAddress = ipAddress;
	}

	public void setNewStringValue(String newStringValue) {
		this.newStringValue = newStringValue;
	}

	public void setObjectClassName(String objectClassName) {
		this.objectClassName = objectClassName;
	}

	public void setObjectId(long objectId) {
		this.objectId = objectId;
	}

	public void setPropertyName(String propertyName) {
		this.propertyName = propertyName;
	}

	public void setRelatedSiteId(Long relatedSiteId) {
		this.relatedSiteId = relatedSiteId;
	}

	public void setRelatedStudyId(Long relatedStudyId) {
		this.relatedStudyId = relatedStudyId;
	}

	public void setRelatedStudySubjectId(Long relatedStudySubjectId) {
		this.relatedStudySubjectId = relatedStudySubjectId;
	}

	public void setRelatedTrialId(Long relatedTrialId) {
		this.relatedTrialId = relatedTrialId;
	}

	public void setRequestId(long requestId) {
		this.requestId = requestId;
	}

	public void setServerCommitDate(Date serverCommitDate) {
		this.serverCommitDate = serverCommitDate;
	}

	public void setSiteRef(String siteRef) {
		this.siteRef = siteRef;
	}

	public void setStudyRef(String studyRef) {
		this.studyRef = studyRef;
	}

	public void setStudySubjectRef(String studySubjectRef) {
		this.studySubjectRef = studySubjectRef;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public void setTransformType(TransformType transformType) {
		this.transformType = transformType;
	}

	public void setTrialRef(String trialRef) {
		this.trialRef = trialRef;
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public void setUtcDate(Date utcDate) {
		this.utcDate = utcDate;
	}

	public void setValueId(long valueId) {
		this.valueId = valueId;
	}

	@Override
	public String toString() {
		// Greedy .+ runs up to the last dot, so replaceFirst keeps only the final segment:
		// com.example.Foo prints as Foo, and a name with no dot does not match and prints
		// unchanged. objectClassName must be non-null here, because replaceFirst is called on it
		// directly.
		return Ax.format("id: %s - objid: %s - objclass: %s - type: %s",
				getId(), getObjectId(),
				getObjectClassName().replaceFirst(".+\\.(.+)", "$1"),
				getTransformType());
	}
}
