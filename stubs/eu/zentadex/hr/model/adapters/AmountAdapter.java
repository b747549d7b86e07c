// Stand-in for the fiscal library's Simple XML converter of amounts, not in the tree: two decimals
// with a dot ("12.50").
package eu.zentadex.hr.model.adapters;

import eu.zentadex.utils.Util;

import org.simpleframework.xml.convert.Converter;
import org.simpleframework.xml.stream.InputNode;
import org.simpleframework.xml.stream.OutputNode;

public class AmountAdapter implements Converter<Double> {

	@Override
	public Double read(InputNode node) throws Exception {
		return Util.parseAmount(node.getValue());
	}

	@Override
	public void write(OutputNode node, Double value) throws Exception {
		node.setValue(Util.formatAmount(value));
	}
}
