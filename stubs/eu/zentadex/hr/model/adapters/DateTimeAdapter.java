// Stand-in for the fiscal library's Simple XML converter of date-times, not in the tree (DateUtil format).
package eu.zentadex.hr.model.adapters;

import eu.zentadex.hr.utils.DateUtil;

import java.util.Date;

import org.simpleframework.xml.convert.Converter;
import org.simpleframework.xml.stream.InputNode;
import org.simpleframework.xml.stream.OutputNode;

public class DateTimeAdapter implements Converter<Date> {

	@Override
	public Date read(InputNode node) throws Exception {
		return DateUtil.parseDateTime(node.getValue());
	}

	@Override
	public void write(OutputNode node, Date value) throws Exception {
		node.setValue(DateUtil.formatDateTime(value));
	}
}
