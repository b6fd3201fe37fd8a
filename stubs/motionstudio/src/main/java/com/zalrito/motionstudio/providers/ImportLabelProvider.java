// Stand-in for the host application class of this name (com.zalrito.motionstudio, not here): written from its callers in this project.
package com.zalrito.motionstudio.providers;

import org.eclipse.jface.viewers.LabelProvider;

/**
 * The label provider of the host's import tables. The project only declares fields of this type.
 */
public class ImportLabelProvider extends LabelProvider {
}
