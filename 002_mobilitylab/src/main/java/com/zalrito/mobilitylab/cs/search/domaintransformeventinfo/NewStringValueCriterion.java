/*
 * A TextCriterion subtype whose only addition is the name nsv, given for both search-definition
 * and type serialization. That name keeps it distinct from plain TextCriterion in serialized form.
 */
package com.zalrito.mobilitylab.cs.search.domaintransformeventinfo;

import cc.alcina.framework.common.client.logic.reflection.SearchDefinitionSerializationInfo;
import cc.alcina.framework.common.client.search.TextCriterion;
import cc.alcina.framework.common.client.serializer.TypeSerialization;

@SearchDefinitionSerializationInfo("nsv")
@TypeSerialization("nsv")
public class NewStringValueCriterion extends TextCriterion {

}
