// Stand-in for the alcina framework class of this name (not published): written from its callers in this project.
package cc.alcina.framework.common.client.consort;

/**
 * The consort of this package name: the same engine as
 * cc.alcina.framework.common.client.state.Consort (see there).
 */
public class Consort<D> extends cc.alcina.framework.common.client.state.Consort<D> {
}
