/*
 * Defines a persisted node in a doubly linked chain that places test definitions in order under a
 * protocol definition. Each node refers to one TestDefinition and one owning ProtocolDefinition,
 * and to its neighbours through next and previous one-to-one links whose Association annotations
 * name each other as the inverse property. The head and tail of a chain are the nodes with no
 * previous or no next link. Each setter fires a property change carrying the old and new values.
 * The study is reached only through the protocol definition.
 */
package com.zalrito.mobilitylab.cs.persistent;

import cc.alcina.framework.common.client.actions.instances.CreateAction;
import cc.alcina.framework.common.client.actions.instances.DeleteAction;
import cc.alcina.framework.common.client.actions.instances.EditAction;
import cc.alcina.framework.common.client.actions.instances.ViewAction;
import cc.alcina.framework.common.client.logic.domaintransform.spi.AccessLevel;
import cc.alcina.framework.common.client.logic.reflection.Action;
import cc.alcina.framework.common.client.logic.reflection.Association;
import cc.alcina.framework.common.client.logic.reflection.ObjectActions;
import cc.alcina.framework.common.client.logic.reflection.ObjectPermissions;
import cc.alcina.framework.common.client.logic.reflection.Permission;
import cc.alcina.framework.common.client.logic.reflection.reachability.Bean;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.OneToOne;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;

/**
 * Create, write and delete need ADMIN access under the study write rule, and reading needs the
 * study read rule. An allocation size of 1 means each new row takes its id from one fresh sequence
 * value.
 */
@Entity
@Table(name = "test_definition_ordered_reference")
@Bean
@ObjectActions({ @Action(actionClass = ViewAction.class), @Action(actionClass = EditAction.class),
	@Action(actionClass = CreateAction.class), @Action(actionClass = DeleteAction.class) })
@SequenceGenerator(allocationSize = 1, name = "test_definition_ordered_reference_id_seq", sequenceName = "test_definition_ordered_reference_id_seq")
@ObjectPermissions(create = @Permission(access = AccessLevel.ADMIN, rule = "RULE_STUDY_WRITE"), read = @Permission(access = AccessLevel.ADMIN, rule = "RULE_STUDY_READ"), write = @Permission(access = AccessLevel.ADMIN, rule = "RULE_STUDY_WRITE"), delete = @Permission(access = AccessLevel.ADMIN, rule = "RULE_STUDY_WRITE"))
public class TestDefinitionOrderedReference extends MxEntity implements HasStudy {
	public TestDefinitionOrderedReference() {
	}

	// Sets only the id and leaves every link null, so the node starts out as both head and tail.
	public TestDefinitionOrderedReference(long id) {
		this.id = id;
	}

	@Override
	public String displayName() {
		// The label is just the numeric id, so a node that has not been given an id shows as "0".
		return String.valueOf(id);
	}

	@Override
	@Id
	@Column(name = "id", unique = true, nullable = false)
	@GeneratedValue(generator = "test_definition_ordered_reference_id_seq")
	public long getId() {
		return this.id;
	}

	// Only this side of the pair is mapped here, and the Association names previous as the
	// matching property on the next node.
	@OneToOne(fetch = FetchType.LAZY)
	@Association(implementationClass = TestDefinitionOrderedReference.class, propertyName = "previous")
	public TestDefinitionOrderedReference getNext() {
		return this.next;
	}

	@OneToOne(fetch = FetchType.LAZY)
	@Association(implementationClass = TestDefinitionOrderedReference.class, propertyName = "next")
	public TestDefinitionOrderedReference getPrevious() {
		return this.previous;
	}

	@ManyToOne(fetch = FetchType.LAZY)
	@Association(implementationClass = ProtocolDefinition.class, propertyName = "testDefinitionOrderedReferences")
	public ProtocolDefinition getProtocolDefinition() {
		return this.protocolDefinition;
	}

	@ManyToOne(fetch = FetchType.LAZY)
	@Association(implementationClass = TestDefinition.class, propertyName = "testDefinitionOrderedReferences")
	public TestDefinition getTestDefinition() {
		return this.testDefinition;
	}

	public boolean provideIsHead(TestDefinition node) {
		// A node counts as the head when no previous link is set.
		return previous == null;
	}

	public boolean provideIsTail(TestDefinition node) {
		// A node counts as the tail when no next link is set.
		return next == null;
	}

	@Override
	public Study provideStudy() {
		// Returns null when the node has no protocol definition, because the study is reached only
		// through it.
		if (protocolDefinition != null) {
			return protocolDefinition.provideStudy();
		}
		return null;
	}

	public void setId(long id) {
		this.id = id;
	}

	// Changes only this node's next link and leaves the other node's previous link as it is, so a
	// caller that relinks the chain must set both sides.
	public void setNext(TestDefinitionOrderedReference next) {
		TestDefinitionOrderedReference old_next = this.next;
		this.next = next;
		propertyChangeSupport().firePropertyChange("next", old_next, next);
	}

	public void setPrevious(TestDefinitionOrderedReference previous) {
		TestDefinitionOrderedReference old_previous = this.previous;
		this.previous = previous;
		propertyChangeSupport().firePropertyChange("previous", old_previous, previous);
	}

	public void setProtocolDefinition(ProtocolDefinition protocolDefinition) {
		ProtocolDefinition old_protocolDefinition = this.protocolDefinition;
		this.protocolDefinition = protocolDefinition;
		propertyChangeSupport().firePropertyChange("protocolDefinition", old_protocolDefinition, protocolDefinition);
	}

	public void setTestDefinition(TestDefinition testDefinition) {
		TestDefinition old_testDefinition = this.testDefinition;
		this.testDefinition = testDefinition;
		propertyChangeSupport().firePropertyChange("testDefinition", old_testDefinition, testDefinition);
	}

	// Holds 0 until an id is assigned.
	protected volatile long id = 0;
	private TestDefinitionOrderedReference previous = null;
	private TestDefinitionOrderedReference next = null;
	private TestDefinition testDefinition;
	private ProtocolDefinition protocolDefinition = null;
}
