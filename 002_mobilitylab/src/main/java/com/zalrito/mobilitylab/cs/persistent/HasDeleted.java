package com.zalrito.mobilitylab.cs.persistent;

/**
 *
 * Marker for classes which have 'delete'-flag behaviour in addition to the
 * regular delete lifecycle operations
 * 
 */
public interface HasDeleted {

}
