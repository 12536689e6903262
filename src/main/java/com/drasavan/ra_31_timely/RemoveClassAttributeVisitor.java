package com.drasavan.ra_31_timely;

import org.simpleframework.xml.strategy.Type;
import org.simpleframework.xml.strategy.Visitor;
import org.simpleframework.xml.stream.InputNode;
import org.simpleframework.xml.stream.NodeMap;
import org.simpleframework.xml.stream.OutputNode;

/**
 * Keeps Simple XML's "class" attribute out of the files that XmlManager writes, so they have the
 * server's form. Reading is left as it is.
 */
public class RemoveClassAttributeVisitor implements Visitor {

	@Override
	public void read(Type type, NodeMap<InputNode> node) throws Exception {
	}

	@Override
	public void write(Type type, NodeMap<OutputNode> node) throws Exception {
		node.remove("class");
	}
}
