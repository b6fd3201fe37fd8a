/*
 * Builds one JSON document that describes every test sequence and test definition for the client,
 * covering both the selected study's versions and the default versions. processRequest reads the
 * selected study from ModelProvider and collects the data from TestSequenceUtil and TestTypesUtil.
 * It turns sequences into lists of maps through createProtocolDefinitionArray and groups
 * definitions by test name through createTestDefinitionMap. Jackson then serialises the combined
 * map to a string, and any failure along the way comes back as a ModelProtocolException.
 */
package com.zalrito.mobilitylab.cs.modelproviders.modelprotocol;

import cc.alcina.framework.common.client.logic.reflection.Registration;
import cc.alcina.framework.common.client.logic.reflection.reachability.Reflected;

import com.zalrito.mobilitylab.cs.modelproviders.ModelProtocol;
import com.zalrito.mobilitylab.cs.modelproviders.ModelProtocolException;
import com.zalrito.mobilitylab.cs.modelproviders.ModelProtocolHandler;
import com.zalrito.mobilitylab.cs.modelproviders.ModelProvider;
import com.zalrito.mobilitylab.cs.modelproviders.TestSequenceUtil;
import com.zalrito.mobilitylab.cs.modelproviders.TestTypesUtil;
import com.zalrito.mobilitylab.cs.persistent.ProtocolDefinition;
import com.zalrito.mobilitylab.cs.persistent.Study;
import com.zalrito.mobilitylab.cs.persistent.TestDefinition;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @category ModelProtocolHandler.
 */
@Reflected
@Registration(ModelProtocolHandler.class)
public class GetAllTestDefinitionsProtocolHandler implements ModelProtocolHandler {

    /**
     * Creates a json map representation of the {@link ProtocolDefinition}s.
     * 
     * @param definitions
     *            the {@link ProtocolDefinition}s to be mapped.
     * @return a list of mapped {@link ProtocolDefinition}s.
     */
    private List<Map<String, Object>> createProtocolDefinitionArray(List<ProtocolDefinition> definitions) {
        // Keeps the order of the source list: each sequence adds one map, in the order it was
        // given.
        ArrayList<Map<String, Object>> sequenceMap = new ArrayList<Map<String, Object>>();
        for (ProtocolDefinition sequence : definitions) {
            sequenceMap.add(sequence.generateJsonMap());
        }
        return sequenceMap;
    }

    /**
     * Creates a map of test names to map of esch test's conditions to json map representation of the particular
     * test's particular condition. The goal is to group test conditions under the test to which they apply target.
     * 
     * @param definitions
     *            the {@link TestDefinition}s to be grouped
     * @return a mapped of grouped {@link TestDefinition}s.
     */
    @SuppressWarnings("unchecked")
    private Map<String, Map<String, Object>> createTestDefinitionMap(List<TestDefinition> definitions) {
        // Result shape: test name maps to {"testDisplayName": ..., "conditions": {condition name:
        // definition map}}.
        Map<String, Map<String, Object>> definitionMap = new HashMap<String, Map<String, Object>>();
        for (TestDefinition def : definitions) {
            // A repeated test name adds its condition to the existing group. For example,
            // definitions (walk, slow) and (walk, fast) give one "walk" entry with two conditions.
            // A repeated condition name under the same test overwrites the earlier map.
            if (definitionMap.containsKey(def.getTestName())) {
                ((Map<String, Object>) definitionMap.get(def.getTestName()).get("conditions")).put(def.getConditionName(),
                        def.generateJsonMap());
            } else {
                // The first definition seen for a test name supplies the group's display name;
                // later definitions of that test never change it.
                Map<String, Object> testType = new HashMap<String, Object>();
                testType.put("testDisplayName", def.provideTestDisplayName());
                Map<String, Object> conditions = new HashMap<String, Object>();
                conditions.put(def.getConditionName(), def.generateJsonMap());
                testType.put("conditions", conditions);
                definitionMap.put(def.getTestName(), testType);
            }
        }
        return definitionMap;
    }

    @Override
    public ModelProtocol handlesRequest() {
        // Ties this handler to the get_all_test_definitions protocol value.
        return ModelProtocol.get_all_test_definitions;
    }

    @Override
    public String processRequest(Map<String, String[]> parameterMap) throws ModelProtocolException {
        try {
            // The selected study is read once, so both study-specific lookups below use the same
            // study.
            Study study = ModelProvider.getInstance().getSelectedStudy();

            Map<String, Object> exportMap = new HashMap<String, Object>();

            // Study sequences and default sequences go under separate keys, so the client gets
            // both sets side by side.
            exportMap.put("testSequences", createProtocolDefinitionArray(TestSequenceUtil.getTestSequences(study)));
            exportMap.put("defaultSequences",
                    createProtocolDefinitionArray(TestSequenceUtil.getDefaultTestSequenceDefinitions()));

            // Study definitions and default definitions are grouped the same way and stored under
            // separate keys.
            exportMap.put("testDefinitions", createTestDefinitionMap(TestTypesUtil.getTestDefinitions(study, false)));
            exportMap.put("defaultDefinitions", createTestDefinitionMap(TestTypesUtil.getDefaultTestDefinitions()));

            // The test-type list is passed through as it stands under "displayOrder", next to the
            // list of types that require left and right conditions.
            exportMap.put("displayOrder", TestTypesUtil.getTestTypes());
            exportMap.put("requireConditionLeftRightTestTypes", TestTypesUtil.getRequireConditionLeftRightTestTypes());

            ObjectMapper mapper = new ObjectMapper();
            return mapper.writeValueAsString(exportMap);
        } catch (Exception ex) {
            // Any exception, from lookup or from serialisation, is wrapped with one fixed message
            // and keeps the original as its cause.
            throw new ModelProtocolException("Unable get supported test definitions.", ex);
        }
    }

}
