/*
 * A test outcome serialized with JAXB. ok turns false on any recorded exception, and log collects
 * newline-separated messages. start is set at construction and timeMs at exit.
 */
package com.zalrito.mobilitylab.test;

import cc.alcina.framework.entity.SEUtilities;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class RcpTestResult {
	public boolean ok = true;

	public String log = "";

	public long start = System.currentTimeMillis();

	public long timeMs = 0;

	public void addMessage(Object obj) {
		if (log.length() > 0) {
			log += "\n";
		}
		log += obj.toString();
	}

	public void putException(Exception e) {
		ok = false;
		addMessage(SEUtilities.getFullExceptionMessage(e));
	}
}
