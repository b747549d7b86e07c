// Stand-in for the fiscal library's Simple XML converter of message ids, not in the tree.
package eu.zentadex.hr.model.adapters;

import java.util.UUID;

import org.simpleframework.xml.convert.Converter;
import org.simpleframework.xml.stream.InputNode;
import org.simpleframework.xml.stream.OutputNode;

public class UUIDAdapter implements Converter<UUID> {

	@Override
	public UUID read(InputNode node) throws Exception {
		return UUID.fromString(node.getValue().trim());
	}

	@Override
	public void write(OutputNode node, UUID value) throws Exception {
		node.setValue(value.toString());
	}
}
