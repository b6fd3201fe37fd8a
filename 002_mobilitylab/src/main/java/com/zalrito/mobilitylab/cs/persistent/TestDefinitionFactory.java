/*
 * Keeps one shared factory: register replaces it, and get returns it or null before any
 * registration. The base getTestDefinition always throws.
 */
package com.zalrito.mobilitylab.cs.persistent;

public class TestDefinitionFactory {

    private static TestDefinitionFactory _instance;

    public static TestDefinitionFactory get() {
        return _instance;
    }

    public static void register(TestDefinitionFactory testDefinitionFactory) {
        TestDefinitionFactory._instance = testDefinitionFactory;
    }

    protected TestDefinitionFactory() {
    }

    public TestDefinition getTestDefinition(String name, String condition) {
        throw new UnsupportedOperationException();
    }

}
